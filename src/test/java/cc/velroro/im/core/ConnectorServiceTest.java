package cc.velroro.im.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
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

@RunWith(RobolectricTestRunner.class)
public class ConnectorServiceTest {

    private static final String SESSION = "/imserver/session.do";
    private static final String POLL = "/imserver/poll.do";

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

    @Test
    public void connectsAfterLoginThenTheAlarmPingsOrReconnectsAndLogoutDisconnects() throws Exception {
        backend.serve(SESSION, "{\"code\":200}");
        // the app starts the connector after a login
        AuthActions.startImService(app, session, SessionManager2.getUser(session), "s-1");
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals("cc.velroro.im.core.IConnector", start.getAction());
        shadowOf(app).getNextStartedService(); // ZebraCoreService's own start
        ServiceController<ConnectorService> controller = Robolectric.buildService(ConnectorService.class, start).create();
        String pkg = app.getPackageName();
        ConnectorInterface connector = ConnectorInterface.Stub.asInterface(controller.get().onBind(
                new Intent("cc.velroro.im.core.IConnector").setPackage(pkg)));
        final Events events = new Events();
        connector.register(pkg, events);

        controller.startCommand(0, 1);
        Await.until(() -> events.count("login:true") == 1 && events.count("connected") == 1);
        BackendServerParts login = new BackendServerParts(backend, SESSION);
        assertEquals("u-1", login.get("account"));
        assertEquals("android", login.get("resource"));
        assertTrue(connector.isLoggedIn(pkg));
        assertTrue(new ConnectConfigStore(app).hasConfigs());

        // the service runs: the alarm pings it; the server does not answer, so it logs in again
        markRunning();
        new ConnectorReceiver().onReceive(app, new Intent("cc.velroro.im.action.MESSAGE"));
        Intent ping = shadowOf(app).getNextStartedService();
        assertTrue(ping.getBooleanExtra("PING", false));
        controller.withIntent(ping).startCommand(0, 2);
        Await.until(() -> events.count("disconnected") == 1 && events.count("login:true") == 2);

        // the next alarm's ping brings the message that the server holds
        backend.serve(POLL, "{\"code\":200,\"multimessages\":[{\"id\":\"m-1\",\"sender\":\"u-2\","
                + "\"receiver\":\"u-1\",\"senderName\":\"Bob\",\"message\":\"hi\",\"type\":\"0\",\"fileType\":\"0\"}]}");
        new ConnectorReceiver().onReceive(app, new Intent("cc.velroro.im.action.MESSAGE"));
        controller.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        Await.until(() -> events.messages.size() == 1);
        assertEquals("hi", events.messages.get(0).getBody());
        assertEquals("u-2", events.messages.get(0).getFromId());

        // logout
        Intent logout = new Intent("cc.velroro.im.core.IConnector").setPackage(pkg).putExtra("IM_LOGOUT", true);
        controller.withIntent(logout).startCommand(0, 4);
        Await.until(() -> events.count("disconnected") == 2
                && new BackendServerParts(backend, SESSION).get("deviceid") != null);
        assertEquals("u-1", new BackendServerParts(backend, SESSION).get("account"));
        assertFalse(connector.isLoggedIn(pkg));
        assertFalse(new ConnectConfigStore(app).hasConfigs());
    }

    @Test
    public void aRefusedLoginIsReported() throws Exception {
        backend.serve(SESSION, "{\"code\":401,\"message\":\"bad token\"}");
        AuthActions.startImService(app, session, SessionManager2.getUser(session), "s-1");
        ServiceController<ConnectorService> controller = Robolectric.buildService(ConnectorService.class,
                shadowOf(app).getNextStartedService()).create();
        String pkg = app.getPackageName();
        ConnectorInterface connector = ConnectorInterface.Stub.asInterface(controller.get().onBind(
                new Intent("cc.velroro.im.core.IConnector").setPackage(pkg)));
        final Events events = new Events();
        connector.register(pkg, events);
        controller.startCommand(0, 1);
        Await.until(() -> events.count("login:false") == 1);
        assertFalse(connector.isLoggedIn(pkg));
        assertTrue(connector.isOnline(pkg));
    }

    private void markRunning() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, ConnectorService.class);
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setServices(Collections.singletonList(info));
    }

    /** The text parts of the last request to a path. */
    private static final class BackendServerParts {
        private final java.util.Map<String, String> parts;

        BackendServerParts(BackendRule backend, String path) {
            stub.backend.BackendServer.Recorded recorded = backend.server().lastRequest(path);
            assertNotNull(path + " was not requested", recorded);
            parts = recorded.parts;
        }

        String get(String name) {
            return parts.get(name);
        }
    }
}
