// Stand-in for the IM server's XMPP service: a small XMPP endpoint on 127.0.0.1 that speaks only
// what a Smack client's login needs (stream, SASL PLAIN, resource binding, session; no TLS) and
// answers pings. It records each login (user, password, resource) and pushes to a logged-in user
// the messages that a run or test gives it, as NotificationIQPacket IQs.
package stub.backend;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.jivesoftware.smack.packet.NotificationIQPacket;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;

public class XmppServer {

    /** One login as received. */
    public static final class Login {
        public final String user, password, resource;

        Login(String user, String password, String resource) {
            this.user = user;
            this.password = password;
            this.resource = resource;
        }
    }

    /** A client's socket, the domain that it asked for, and its full address once it is bound. */
    private static final class Client {
        final Socket socket;
        String domain;
        String jid;

        Client(Socket socket) {
            this.socket = socket;
        }

        synchronized void send(String xml) throws IOException {
            OutputStream out = socket.getOutputStream();
            out.write(xml.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    private final List<Login> logins = Collections.synchronizedList(new ArrayList<Login>());
    /** The bound clients by user name. */
    private final Map<String, Client> clients = new ConcurrentHashMap<String, Client>();
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final AtomicInteger ids = new AtomicInteger();
    private ServerSocket server;

    /** Starts listening on a free port of 127.0.0.1, which it returns. */
    public int start() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        pool.execute(new Runnable() {
            @Override
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        pool.execute(new Runnable() {
                            @Override
                            public void run() {
                                serve(new Client(socket));
                            }
                        });
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        });
        return server.getLocalPort();
    }

    public void stop() {
        try {
            server.close();
        } catch (IOException ignored) {
        }
        for (Client client : clients.values()) {
            close(client);
        }
        pool.shutdownNow();
    }

    public List<Login> getLogins() {
        synchronized (logins) {
            return new ArrayList<Login>(logins);
        }
    }

    public boolean isLoggedIn(String user) {
        return clients.containsKey(user);
    }

    /**
     * Pushes the messages, a JSON array of objects of field names to values, to the user's
     * connection as one NotificationIQPacket. Returns false when the user is not logged in.
     */
    public boolean push(String user, String messages) throws IOException, JSONException {
        Client client = clients.get(user);
        if (client == null) {
            return false;
        }
        NotificationIQPacket packet = new NotificationIQPacket();
        JSONArray array = new JSONArray(messages);
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            Map<String, String> message = new HashMap<String, String>();
            for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
                String key = keys.next();
                message.put(key, object.get(key).toString());
            }
            packet.addMessage(message);
        }
        packet.setTo(client.jid);
        packet.setStanzaId("push-" + ids.incrementAndGet());
        client.send(packet.toXML().toString());
        return true;
    }

    /** Closes the user's connection, as a server that goes away does. */
    public void drop(String user) {
        Client client = clients.remove(user);
        if (client != null) {
            close(client);
        }
    }

    private static void close(Client client) {
        try {
            client.socket.close();
        } catch (IOException ignored) {
        }
    }

    /** Reads the client's streams until it leaves or is dropped. */
    private void serve(Client client) {
        String user = null;
        String password = null;
        try {
            XmlPullParser parser = PacketParserUtils.newXmppParser(
                    new InputStreamReader(client.socket.getInputStream(), StandardCharsets.UTF_8));
            for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if ("stream".equals(name)) {
                    // a new stream: before SASL it offers PLAIN, after it binding and a session
                    client.domain = parser.getAttributeValue("", "to");
                    client.send("<stream:stream xmlns='jabber:client' xmlns:stream='http://etherx.jabber.org/streams'"
                            + " id='s-" + ids.incrementAndGet() + "' from='" + client.domain
                            + "' version='1.0'><stream:features>" + (user == null
                            ? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
                            : "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>")
                            + "</stream:features>");
                } else if ("auth".equals(name)) {
                    // PLAIN: authorization id, user and password, each after a zero byte
                    String[] plain = new String(Base64.getDecoder().decode(parser.nextText().trim()),
                            StandardCharsets.UTF_8).split("\0", -1);
                    user = plain[1];
                    password = plain[2];
                    client.send("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
                } else if ("iq".equals(name)) {
                    iq(client, parser, user, password);
                }
            }
        } catch (Exception e) {
            // the client left, or was dropped
        } finally {
            if (user != null) {
                clients.remove(user, client);
            }
            close(client);
        }
    }

    /** Answers binding, the session and pings; other requests are not served. */
    private void iq(Client client, XmlPullParser parser, String user, String password) throws Exception {
        String id = parser.getAttributeValue("", "id");
        String type = parser.getAttributeValue("", "type");
        String child = parser.nextTag() == XmlPullParser.START_TAG ? parser.getName() : "";
        if ("bind".equals(child)) {
            String resource = "";
            while (!(parser.next() == XmlPullParser.END_TAG && "bind".equals(parser.getName()))) {
                if (parser.getEventType() == XmlPullParser.START_TAG && "resource".equals(parser.getName())) {
                    resource = parser.nextText();
                }
            }
            logins.add(new Login(user, password, resource));
            client.jid = user + "@" + client.domain + "/" + resource;
            clients.put(user, client);
            client.send("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>"
                    + client.jid + "</jid></bind></iq>");
        } else if ("session".equals(child) || "ping".equals(child)) {
            client.send("<iq type='result' id='" + id + "'/>");
        } else if ("get".equals(type) || "set".equals(type)) {
            client.send("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable"
                    + " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
        }
    }
}
