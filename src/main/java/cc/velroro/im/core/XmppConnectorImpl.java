package cc.velroro.im.core;

import android.text.TextUtils;

import cc.velroro.im.xmpp.IXMPPMessage;
import cc.velroro.im.xmpp.MessageRequestUtils;
import cc.velroro.im.xmpp.SendResult;

import com.zebra.android.util.ApiConfig;

import hk.taldazo.common.log.LogUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.jivesoftware.smack.AbstractConnectionListener;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.iqrequest.AbstractIqRequestHandler;
import org.jivesoftware.smack.iqrequest.IQRequestHandler;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.NotificationIQPacket;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.sasl.SASLErrorException;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;
import org.jivesoftware.smackx.ping.PingManager;
import org.json.JSONObject;

/**
 * The connector over the IM server's XMPP service (Smack). A connection logs the user in with the
 * IUserParameter's name, password and resource at the host of the XMPP domain, on the IM server's
 * XMPP port (ApiConfig.getImXmppPort), and then receives the messages pushed to the user as
 * NotificationIQPacket IQs, which MessageParser turns into IXMPPMessages for the callbacks.
 * Messages are sent, and the user logged out (session.do?action=loginOut), over the IM server's
 * HTTP actions (MessageRequestUtils) at the connect parameter's HTTP address.
 */
class XmppConnectorImpl implements XmppConnector {

    private static final String TAG = "XmppConnectorImpl";

    /** A connection not heard from for this long is no longer alive. */
    static final long ALIVE_MS = 375 * 1000;
    /** How many delivered message ids a connection remembers, so that none is handed on twice. */
    private static final int DELIVERED_LIMIT = 500;

    static {
        ProviderManager.addIQProvider(NotificationIQPacket.ELEMENT, NotificationIQPacket.NAMESPACE,
                new NotificationIQPacket.Provider());
    }

    private final ConnectorService service;
    private final CallbackManager callbacks;
    private final ConnectConfigStore store;
    private final Map<String, Connection> connections = new LinkedHashMap<String, Connection>();
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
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

    /** One app's connection: its profile, the XMPP port and its current XMPP connection. */
    private final class Connection {
        final ConnectionProfile profile;
        final int port = ApiConfig.getImXmppPort();
        volatile XMPPTCPConnection xmpp;
        volatile boolean closed;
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

        boolean isConnected() {
            XMPPTCPConnection x = xmpp;
            return x != null && x.isConnected();
        }

        boolean isLoggedIn() {
            XMPPTCPConnection x = xmpp;
            return x != null && x.isAuthenticated();
        }

        /** When the server was last heard from; 0 if never. */
        long lastActiveTime() {
            XMPPTCPConnection x = xmpp;
            return x == null ? 0 : x.getLastStanzaReceived();
        }

        /** The IM server's HTTP address with its trailing slash, from the connect parameters. */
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

        /**
         * A new XMPP connection to the IM server, not connected yet, that reports its closing and
         * hands the pushed notifications on, answering each with a result.
         */
        XMPPTCPConnection create() {
            String domain = profile.getConnectParameter().getXmppDomain();
            IUserParameter user = profile.getUserParameter();
            final XMPPTCPConnection x = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                    .setServiceName(domain)
                    .setHost(domain)
                    .setPort(port)
                    .setUsernameAndPassword(user.getUserName(), user.getPassword())
                    .setResource(user.getResource())
                    .setSecurityMode(ConnectionConfiguration.SecurityMode.disabled)
                    .build());
            // the app keeps its contacts itself, not in the XMPP roster
            Roster.getInstanceFor(x).setRosterLoadedAtLogin(false);
            x.addConnectionListener(new AbstractConnectionListener() {
                @Override
                public void connectionClosed() {
                    lost(Connection.this, x, null);
                }

                @Override
                public void connectionClosedOnError(Exception e) {
                    lost(Connection.this, x, e);
                }
            });
            x.registerIQRequestHandler(new AbstractIqRequestHandler(NotificationIQPacket.ELEMENT,
                    NotificationIQPacket.NAMESPACE, IQ.Type.set, IQRequestHandler.Mode.async) {
                @Override
                public IQ handleIQRequest(IQ iq) {
                    deliver(Connection.this, (NotificationIQPacket) iq);
                    return IQ.createResultIQ(iq);
                }
            });
            return x;
        }
    }

    private static IExceptionHolder holder(int code, String message) {
        IExceptionHolder holder = new IExceptionHolder();
        holder.setError(new IError(code, message));
        return holder;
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

    /** Closes the connection for good, off the caller's thread. */
    private void close(Connection connection) {
        connection.closed = true;
        final XMPPTCPConnection x = connection.xmpp;
        if (x != null) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    x.disconnect();
                }
            });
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
     * Connects the connection anew and logs the user in. Reports the result to the package's
     * callbacks; returns whether the user is logged in.
     */
    private synchronized boolean login(final Connection connection) {
        String pkg = connection.packageName();
        if (connection.closed) {
            return false;
        }
        XMPPTCPConnection old = connection.xmpp;
        XMPPTCPConnection x = connection.create();
        connection.xmpp = x;
        if (old != null) {
            old.disconnect();
        }
        try {
            x.connect();
            callbacks.notifyConnected(pkg);
            x.login();
            LogUtil.verbose(TAG, "login#package=" + pkg + ";ok");
            callbacks.notifyLoginResult(pkg, true, new IExceptionHolder());
            service.cancelReconnect();
            service.scheduleKeepAlive(false);
            return true;
        } catch (SASLErrorException e) {
            LogUtil.verbose(TAG, "login#package=" + pkg + ";refused=" + e.getMessage());
            callbacks.notifyLoginResult(pkg, false, holder(401, e.getMessage()));
        } catch (Exception e) {
            LogUtil.verbose(TAG, "login#package=" + pkg + ";error=" + e);
            connection.xmpp = null;
            x.disconnect();
            callbacks.notifyConnectionError(pkg, holder(1, e.getMessage()));
            // the service's check logs in again later
            service.scheduleKeepAlive(false);
        }
        return false;
    }

    /**
     * The server closed the connection, or it broke: the callbacks hear of it and the service's
     * check logs in again later. A connection closed or replaced here is not reported.
     */
    private void lost(Connection connection, XMPPTCPConnection x, Exception e) {
        if (connection.closed || connection.xmpp != x) {
            return;
        }
        String pkg = connection.packageName();
        LogUtil.verbose(TAG, "closed#package=" + pkg + ";error=" + e);
        callbacks.notifyConnectionError(pkg, holder(1, e == null ? "closed" : e.getMessage()));
        service.scheduleKeepAlive(false);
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

    /** Tells the server (session.do?action=loginOut), then closes the XMPP connection. */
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
        final boolean wasLoggedIn = connection.isLoggedIn();
        final XMPPTCPConnection x = connection.xmpp;
        connection.closed = true;
        callbacks.notifyConnectionError(packageName, new IExceptionHolder());
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (wasLoggedIn) {
                    try {
                        MessageRequestUtils.logout(service, connection.baseUrl(), connection.headers(),
                                connection.profile.getUserParameter().getResource(),
                                connection.profile.getUserParameter().getUserName());
                    } catch (Exception e) {
                        LogUtil.verbose(TAG, "logout#error=" + e);
                    }
                }
                if (x != null) {
                    x.disconnect();
                }
            }
        });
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
            last = Math.max(last, c.lastActiveTime());
        }
        return last;
    }

    @Override
    public boolean reconnect(String packageName) {
        List<Connection> list = select(packageName);
        boolean all = !list.isEmpty();
        for (Connection c : list) {
            all &= login(c);
        }
        return all;
    }

    /** Pings the server on every connection (XEP-0199); returns whether all answered. */
    @Override
    public boolean ping() {
        List<Connection> list = select(null);
        boolean all = !list.isEmpty();
        for (Connection c : list) {
            XMPPTCPConnection x = c.xmpp;
            try {
                all &= c.isLoggedIn() && PingManager.getInstanceFor(x).pingMyServer(false);
            } catch (SmackException.NotConnectedException e) {
                all = false;
            }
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
            if (!c.isLoggedIn()) {
                login(c);
            }
            any |= c.isConnected();
        }
        return any;
    }

    @Override
    public boolean isAlive() {
        long now = System.currentTimeMillis();
        for (Connection c : select(null)) {
            if (c.isLoggedIn() && now - c.lastActiveTime() < ALIVE_MS) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean isOnline(String packageName) {
        Connection c = get(packageName);
        return c != null && c.isConnected();
    }

    @Override
    public boolean isLoggedIn(String packageName) {
        Connection c = get(packageName);
        return c != null && c.isLoggedIn();
    }

    @Override
    public boolean isAvailable(String packageName) {
        Connection c = get(packageName);
        return c != null && c.isLoggedIn() && System.currentTimeMillis() - c.lastActiveTime() < ALIVE_MS;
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
