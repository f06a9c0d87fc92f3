package cc.velroro.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import cc.velroro.im.xmpp.IXMPPMessage;

import com.zebra.android.Await;
import com.zebra.android.bo.Credential;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.account.AuthActions;
import app.account.SessionManager;
import app.account.SessionManager2;
import session.Session;
import stub.backend.BackendRule;
import stub.backend.BackendServer;
import stub.backend.XmppServer;

@RunWith(RobolectricTestRunner.class)
public class ConnectorServiceTest {

    private static final String SESSION = "/imserver/session.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private Session session;

    /** What the connector reported to its client. */
    private static class Events extends ConnectionCallback.Stub {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        final List<IXMPPMessage> messages = Collections.synchronizedList(new ArrayList<IXMPPMessage>());

        @Override
        public void onConnected() {
            events.add("connected");
        }

        @Override
        public void onDisconnected(IExceptionHolder exceptionHolder) {
            events.add("disconnected");
        }

        @Override
        public void onLoginResponse(boolean loggedIn, IExceptionHolder exceptionHolder) {
            events.add("login:" + loggedIn);
        }

        @Override
        public void onMessageReceived(IXMPPMessage message) {
            messages.add(message);
        }

        @Override
        public void onMultiMessageReceived(List<IXMPPMessage> listMessage) {
            messages.addAll(listMessage);
        }

        int count(String event) {
            synchronized (events) {
                return Collections.frequency(events, event);
            }
        }
    }

    @Before
    public void logIn() throws Exception {
        session = SessionManager.getSession(app);
        SessionManager2.login(app, session, (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\",\"token\":\"t-1\"}")));
    }

    /** The connector, started by the app after a login, with the test's callback registered. */
    private ConnectorInterface start(ServiceController<ConnectorService>[] controller, Events events) throws Exception {
        AuthActions.startImService(app, session, SessionManager2.getUser(session), "s-1");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("cc.velroro.im.core.IConnector", start.getAction());
        shadowOf(app).getNextStartedService(); // ZebraCoreService's own start
        controller[0] = Robolectric.buildService(ConnectorService.class, start).create();
        ConnectorInterface connector = ConnectorInterface.Stub.asInterface(controller[0].get().onBind(
                new Intent("cc.velroro.im.core.IConnector").setPackage(app.getPackageName())));
        connector.register(app.getPackageName(), events);
        controller[0].startCommand(0, 1);
        return connector;
    }

    @Test
    public void logsInOverXmppAfterTheAppsLogin() throws Exception {
        final Events events = new Events();
        ConnectorInterface connector = start(new ServiceController[1], events);

        Await.until(() -> events.count("login:true") == 1 && events.count("connected") == 1);
        XmppServer.Login login = backend.xmpp().getLogins().get(0);
        assertEquals("u-1", login.user);
        assertEquals("t-1", login.password);
        assertEquals("android", login.resource);
        assertTrue(connector.isLoggedIn(app.getPackageName()));
        assertTrue(connector.isAvailable(app.getPackageName()));
        assertTrue(new ConnectConfigStore(app).hasConfigs());
    }

    @Test
    public void aClosedConnectionIsReportedAndTheKeepAliveLogsInAgain() throws Exception {
        final Events events = new Events();
        ServiceController<ConnectorService>[] controller = new ServiceController[1];
        ConnectorInterface connector = start(controller, events);
        Await.until(() -> events.count("login:true") == 1);

        backend.xmpp().drop("u-1");
        Await.until(() -> events.count("disconnected") == 1);
        assertFalse(connector.isLoggedIn(app.getPackageName()));

        // the service runs: the alarm pings it, and its check logs in again
        markRunning();
        new ConnectorReceiver().onReceive(app, new Intent("cc.velroro.im.action.MESSAGE"));
        Intent ping = shadowOf(app).getNextStartedService();
        assertTrue(ping.getBooleanExtra("PING", false));
        controller[0].withIntent(ping).startCommand(0, 2);
        Await.until(() -> events.count("login:true") == 2 && backend.xmpp().isLoggedIn("u-1"));
        assertEquals(2, backend.xmpp().getLogins().size());
    }

    @Test
    public void aPushedMessageReachesTheCallback() throws Exception {
        final Events events = new Events();
        start(new ServiceController[1], events);
        Await.until(() -> backend.xmpp().isLoggedIn("u-1"));

        backend.xmpp().push("u-1", "[{\"id\":\"m-1\",\"sender\":\"u-2\",\"receiver\":\"u-1\","
                + "\"senderName\":\"Bob\",\"message\":\"hi <you> & me\",\"type\":\"0\",\"fileType\":\"0\"},"
                + "{\"id\":\"m-2\",\"sender\":\"u-3\",\"receiver\":\"u-1\",\"message\":\"yo\",\"type\":\"0\"}]");

        Await.until(() -> events.messages.size() == 2);
        assertEquals("hi <you> & me", events.messages.get(0).getBody());
        assertEquals("u-2", events.messages.get(0).getFromId());
        assertEquals("Bob", events.messages.get(0).getSenderName());
        assertEquals("yo", events.messages.get(1).getBody());
    }

    @Test
    public void logoutTellsTheServerAndClosesTheConnection() throws Exception {
        backend.serve(SESSION, "{\"code\":200}");
        final Events events = new Events();
        ServiceController<ConnectorService>[] controller = new ServiceController[1];
        ConnectorInterface connector = start(controller, events);
        Await.until(() -> backend.xmpp().isLoggedIn("u-1"));

        Intent logout = new Intent("cc.velroro.im.core.IConnector").setPackage(app.getPackageName())
                .putExtra("IM_LOGOUT", true);
        controller[0].withIntent(logout).startCommand(0, 2);

        Await.until(() -> events.count("disconnected") == 1 && !backend.xmpp().isLoggedIn("u-1"));
        BackendServer.Recorded loginOut = backend.server().lastRequest(SESSION);
        assertEquals("u-1", loginOut.parts.get("account"));
        assertFalse(connector.isLoggedIn(app.getPackageName()));
        assertFalse(new ConnectConfigStore(app).hasConfigs());
    }

    private void markRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ConnectorService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(info));
    }
}
