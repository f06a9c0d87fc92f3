package cc.velroro.im.core;

import android.text.TextUtils;

import app.http.OkHttpUtils;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.MessageRequestUtils;
import cc.velroro.im.xmpp.SendResult;

import hk.taldazo.common.log.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.packet.NotificationIQPacket;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The connector over the IM server's HTTP actions. A connection logs the user in
 * (session.do?action=login), then asks the server for the messages pushed to the user
 * (poll.do?action=poll) every few seconds and whenever the service pings; each batch arrives as a
 * NotificationIQPacket that MessageParser turns into IXMPPMessages for the callbacks. Logout is
 * session.do?action=loginOut. Every reply carries "code" (200 is success) and "message".
 */
class XmppConnectorImpl implements XmppConnector {

    private static final String TAG = "XmppConnectorImpl";

    static final String LOGIN_PATH = "session.do?action=login";
    static final String POLL_PATH = "poll.do?action=poll";

    /** How often a logged-in connection asks for pushed messages. */
    static final long POLL_INTERVAL_MS = 5 * 1000;
    /** A connection not heard from for this long is no longer alive. */
    static final long ALIVE_MS = 375 * 1000;
    /** How many delivered message ids a connection remembers, so that none is handed on twice. */
    private static final int DELIVERED_LIMIT = 500;

    private final ConnectorService service;
    private final CallbackManager callbacks;
    private final ConnectConfigStore store;
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "im-connector");
                    t.setDaemon(true);
                    return t;
                }
            });

    XmppConnectorImpl(ConnectorService service, CallbackManager callbacks) {
        this.service = service;
        this.callbacks = callbacks;
        this.store = new ConnectConfigStore(service);
    }

    /** One app's connection: its profile and what the server last told about it. */
    private final class Connection {
        final ConnectionProfile profile;
        volatile boolean connected;
        volatile boolean loggedIn;
        volatile long lastActiveTime;
        volatile boolean closed;
        ScheduledFuture<?> pollTask;
        final Map<String, Boolean> delivered = new LinkedHashMap<String, Boolean>() {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
                return size() > DELIVERED_LIMIT;
            }
        };

        Connection(ConnectionProfile profile) {
            this.profile = profile;
        }

        String packageName() {
            return profile.getPackageName();
        }

        /** The IM server's address with its trailing slash, from the connect parameters. */
        String baseUrl() {
            IConnectParameter p = profile.getConnectParameter();
            String domain = p.getHttpDomain() != null ? p.getHttpDomain() : "http://" + p.getXmppDomain();
            String path = p.getHttpSendPath() != null ? p.getHttpSendPath() : "/";
            if (!path.startsWith("/")) {
                path = "/" + path;
            }
            if (!path.endsWith("/")) {
                path = path + "/";
            }
            boolean defaultPort = p.getHttpPort() <= 0
                    || (p.getHttpPort() == 80 && domain.startsWith("http:"))
                    || (p.getHttpPort() == 443 && domain.startsWith("https:"));
            return defaultPort ? domain + path : domain + ":" + p.getHttpPort() + path;
        }

        Map<String, String> headers() {
            Map<String, String> headers = new HashMap<String, String>();
            String token = profile.getConnectParameter().getConnectToken();
            headers.put("authtoken", token == null ? "" : token);
            return headers;
        }

        Map<String, Object> userParts() {
            IUserParameter user = profile.getUserParameter();
            Map<String, Object> parts = new LinkedHashMap<String, Object>();
            putPart(parts, "account", user.getUserName());
            putPart(parts, "password", user.getPassword());
            putPart(parts, "resource", user.getResource());
            putPart(parts, "token", profile.getConnectParameter().getConnectToken());
            return parts;
        }
    }

    private static void putPart(Map<String, Object> parts, String name, String value) {
        if (value != null) {
            parts.put(name, value);
        }
    }

    private static IExceptionHolder holder(int code, String message) {
        IExceptionHolder holder = new IExceptionHolder();
        holder.setError(new IError(code, message));
        return holder;
    }

    private static SendResult post(String url, Map<String, String> headers, Map<String, Object> parts)
            throws IOException, JSONException {
        String reply = OkHttpUtils.postMultipart(url, headers, parts, null);
        if (TextUtils.isEmpty(reply)) {
            throw new IOException("no reply from " + url);
        }
        return new SendResult(new JSONObject(reply));
    }

    private Connection get(String packageName) {
        synchronized (connections) {
            return connections.get(packageName);
        }
    }

    private List<Connection> select(String packageName) {
        List<Connection> list = new ArrayList<Connection>();
        synchronized (connections) {
            if (packageName == null) {
                list.addAll(connections.values());
            } else if (connections.containsKey(packageName)) {
                list.add(connections.get(packageName));
            }
        }
        return list;
    }

    /** Puts a connection for the profile in place of the package's earlier one. */
    private Connection open(ConnectionProfile profile) {
        Connection connection = new Connection(profile);
        Connection old;
        synchronized (connections) {
            old = connections.put(profile.getPackageName(), connection);
        }
        if (old != null) {
            close(old);
        }
        return connection;
    }

    private void close(Connection connection) {
        connection.closed = true;
        connection.loggedIn = false;
        connection.connected = false;
        synchronized (connection) {
            if (connection.pollTask != null) {
                connection.pollTask.cancel(false);
                connection.pollTask = null;
            }
        }
    }

    @Override
    public void connect(String packageName, IConnectParameter connectParameter, IUserParameter userParameter) {
        ConnectionProfile profile = new ConnectionProfile(packageName, connectParameter, userParameter, null);
        store.saveConnection(profile);
        final Connection connection = open(profile);
        worker.execute(new Runnable() {
            @Override
            public void run() {
                login(connection);
            }
        });
    }

    @Override
    public boolean createConnection(String packageName, String connectToken, String xmppDomain,
            String httpDomain, String httpSendPath, int httpPort, IUserParameter userParameter)
            throws Exception {
        JSONObject json = new JSONObject();
        json.putOpt("connectToken", connectToken);
        json.putOpt("xmppDomain", xmppDomain);
        json.putOpt("httpDomain", httpDomain);
        json.putOpt("httpSendPath", httpSendPath);
        json.put("httpPort", httpPort);
        ConnectionProfile profile = new ConnectionProfile(packageName, new IConnectParameter(json),
                userParameter, null);
        store.saveConnection(profile);
        Connection connection = open(profile);
        if (!login(connection)) {
            throw new IOException("login failed for " + packageName);
        }
        return true;
    }

    /**
     * Logs the connection in and, on success, starts asking for its messages. Reports the result
     * to the package's callbacks; returns whether the user is logged in.
     */
    private boolean login(final Connection connection) {
        String pkg = connection.packageName();
        if (connection.closed) {
            return false;
        }
        try {
            SendResult result = post(connection.baseUrl() + LOGIN_PATH, connection.headers(),
                    connection.userParts());
            connection.connected = true;
            connection.lastActiveTime = System.currentTimeMillis();
            if (result.getCode() == 200) {
                connection.loggedIn = true;
                LogUtil.verbose(TAG, "login#package=" + pkg + ";ok");
                callbacks.notifyConnected(pkg);
                callbacks.notifyLoginResult(pkg, true, new IExceptionHolder());
                startPolling(connection);
                service.cancelReconnect();
                service.scheduleKeepAlive(false);
                return true;
            }
            connection.loggedIn = false;
            LogUtil.verbose(TAG, "login#package=" + pkg + ";code=" + result.getCode());
            callbacks.notifyLoginResult(pkg, false, holder(result.getCode(), result.getMessage()));
        } catch (Exception e) {
            LogUtil.verbose(TAG, "login#package=" + pkg + ";error=" + e);
            connection.connected = false;
            connection.loggedIn = false;
            callbacks.notifyConnectionError(pkg, holder(1, e.getMessage()));
            // the service's check logs in again later
            service.scheduleKeepAlive(false);
        }
        return false;
    }

    private void startPolling(final Connection connection) {
        synchronized (connection) {
            if (connection.pollTask != null || connection.closed) {
                return;
            }
            connection.pollTask = worker.scheduleWithFixedDelay(new Runnable() {
                @Override
                public void run() {
                    if (connection.loggedIn) {
                        poll(connection);
                    }
                }
            }, POLL_INTERVAL_MS, POLL_INTERVAL_MS, TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Asks the server for the messages pushed to the connection's user and hands the new ones to
     * the callbacks. A failed request takes the connection down; returns whether it answered.
     */
    private boolean poll(Connection connection) {
        String pkg = connection.packageName();
        if (connection.closed || !connection.loggedIn) {
            return false;
        }
        try {
            String reply = OkHttpUtils.postMultipart(connection.baseUrl() + POLL_PATH,
                    connection.headers(), connection.userParts(), null);
            if (TextUtils.isEmpty(reply)) {
                throw new IOException("no reply");
            }
            JSONObject json = new JSONObject(reply);
            SendResult result = new SendResult(json);
            if (result.getCode() != 200) {
                connection.loggedIn = false;
                callbacks.notifyConnectionError(pkg, holder(result.getCode(), result.getMessage()));
                return false;
            }
            connection.connected = true;
            connection.lastActiveTime = System.currentTimeMillis();
            deliver(connection, NotificationIQPacket.fromJson(json));
            return true;
        } catch (Exception e) {
            LogUtil.verbose(TAG, "poll#package=" + pkg + ";error=" + e);
            connection.connected = false;
            connection.loggedIn = false;
            callbacks.notifyConnectionError(pkg, holder(1, e.getMessage()));
            return false;
        }
    }

    private void deliver(Connection connection, NotificationIQPacket packet) {
        if (packet.getMessageCount() == 0) {
            return;
        }
        ArrayList<IXMPPMessage> fresh = new ArrayList<IXMPPMessage>();
        for (IXMPPMessage message : MessageParser.fromNotificationPacket(packet)) {
            String id = message.getId();
            synchronized (connection.delivered) {
                if (!TextUtils.isEmpty(id) && connection.delivered.put(id, Boolean.TRUE) != null) {
                    continue;
                }
            }
            fresh.add(message);
        }
        String pkg = connection.packageName();
        if (fresh.size() == 1) {
            callbacks.notifyMessageReceived(pkg, fresh.get(0));
        } else if (fresh.size() > 1) {
            callbacks.notifyMessagesReceived(pkg, fresh);
        }
    }

    @Override
    public void logout(String packageName) {
        final Connection connection = get(packageName);
        store.removeConnection(packageName);
        synchronized (connections) {
            connections.remove(packageName);
        }
        if (connection == null) {
            return;
        }
        boolean wasLoggedIn = connection.loggedIn;
        close(connection);
        callbacks.notifyConnectionError(packageName, new IExceptionHolder());
        if (wasLoggedIn) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        MessageRequestUtils.logout(service, connection.baseUrl(), connection.headers(),
                                connection.profile.getUserParameter().getResource(),
                                connection.profile.getUserParameter().getUserName());
                    } catch (Exception e) {
                        LogUtil.verbose(TAG, "logout#error=" + e);
                    }
                }
            });
        }
    }

    @Override
    public void release(String packageName) {
        Connection connection;
        synchronized (connections) {
            connection = connections.remove(packageName);
        }
        store.removeConnection(packageName);
        if (connection != null) {
            close(connection);
        }
    }

    @Override
    public void restoreConnections() {
        Map<String, ConnectionProfile> open = new HashMap<String, ConnectionProfile>();
        synchronized (connections) {
            for (Connection c : connections.values()) {
                open.put(c.packageName(), c.profile);
            }
        }
        List<ConnectionProfile> profiles = store.loadConnections(open);
        if (profiles == null) {
            return;
        }
        for (ConnectionProfile profile : profiles) {
            final Connection connection = open(profile);
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    login(connection);
                }
            });
        }
    }

    @Override
    public boolean hasConnections() {
        synchronized (connections) {
            if (!connections.isEmpty()) {
                return true;
            }
        }
        return store.hasConfigs();
    }

    @Override
    public long getLastActiveTime(String packageName) {
        long last = 0;
        for (Connection c : select(packageName)) {
            last = Math.max(last, c.lastActiveTime);
        }
        return last;
    }

    @Override
    public boolean reconnect(String packageName) {
        List<Connection> list = select(packageName);
        boolean all = !list.isEmpty();
        for (Connection c : list) {
            c.loggedIn = false;
            all &= login(c);
        }
        return all;
    }

    @Override
    public boolean ping() {
        List<Connection> list = select(null);
        boolean all = !list.isEmpty();
        for (Connection c : list) {
            all &= poll(c);
        }
        return all;
    }

    /**
     * Whether any connection is up, logging in again those that are down first: the service asks
     * this on its timer when a ping failed, and keeps checking while it holds.
     */
    @Override
    public boolean isConnected() {
        boolean any = false;
        for (Connection c : select(null)) {
            if (!c.loggedIn) {
                login(c);
            }
            any |= c.connected;
        }
        return any;
    }

    @Override
    public boolean isAlive() {
        long now = System.currentTimeMillis();
        for (Connection c : select(null)) {
            if (c.loggedIn && now - c.lastActiveTime < ALIVE_MS) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOnline(String packageName) {
        Connection c = get(packageName);
        return c != null && c.connected;
    }

    @Override
    public boolean isLoggedIn(String packageName) {
        Connection c = get(packageName);
        return c != null && c.loggedIn;
    }

    @Override
    public boolean isAvailable(String packageName) {
        Connection c = get(packageName);
        return c != null && c.loggedIn && System.currentTimeMillis() - c.lastActiveTime < ALIVE_MS;
    }

    @Override
    public boolean sendMessage(String packageName, String type, String msgfrom, String msgto,
            String headers, int securityType, IUserParameter user) throws Exception {
        Connection connection = get(packageName);
        if (connection == null) {
            throw new IOException("no connection for " + packageName);
        }
        JSONObject json = TextUtils.isEmpty(headers) ? new JSONObject() : new JSONObject(headers);
        json.put("sender", msgfrom);
        json.put("receiver", msgto);
        if (!TextUtils.isEmpty(type)) {
            json.put("type", type);
        }
        IXMPPMessage message = new IXMPPMessage(IXMPPMessage.Direction.OUT, new Date());
        MessageParser.applyJson(message, json);
        SendResult result = MessageRequestUtils.transferMessage(service, connection.baseUrl(),
                connection.headers(), securityType != 0, message);
        return result != null && result.getCode() == 200;
    }
}
