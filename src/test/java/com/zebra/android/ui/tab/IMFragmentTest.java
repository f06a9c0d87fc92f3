package com.zebra.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cc.velroro.im.core.ConnectorService;
import cc.velroro.im.xmpp.IXMPPMessage;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.circle.CircleNotificationActivity;
import com.zebra.android.data.user.CircleNoticeStore;
import com.zebra.android.data.user.UnreadCountStore;
import com.zebra.android.movement.MovementNotificationActivity;
import com.zebra.android.service.ZebraCoreService;
import com.zebra.android.xmpp.ChatActivity;
import com.zebra.android.xmpp.XMPPMessageWapper;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import app.account.AuthActions;
import app.account.SessionManager;
import app.account.SessionManager2;
import session.Session;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class IMFragmentTest {

    private static final String NOTIFICATION = "/imserver/notification.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private Session session;

    /** Hosts the messages tab as ZebraActivity does. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new IMFragment(), "im")
                        .commitNow();
            }
        }
    }

    @Before
    public void logIn() throws Exception {
        session = SessionManager.getSession(app);
        SessionManager2.login(app, session, (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\",\"token\":\"t-1\"}")));
    }

    private final java.util.List<org.robolectric.android.controller.ActivityController<?>> opened =
            new java.util.ArrayList<org.robolectric.android.controller.ActivityController<?>>();

    private HostActivity openTab() {
        org.robolectric.android.controller.ActivityController<HostActivity> controller =
                Robolectric.buildActivity(HostActivity.class).setup();
        opened.add(controller);
        return controller.get();
    }

    @org.junit.After
    public void closeScreens() {
        for (org.robolectric.android.controller.ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
    }

    private static ListView list(HostActivity host) {
        return (ListView) host.findViewById(R.id.listview);
    }

    /** The conversation rows, below the search header. */
    private static int rows(HostActivity host) {
        ListView list = list(host);
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount();
    }

    private static View row(HostActivity host, int index) {
        ListView list = list(host);
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * After a login the app runs the connector, with no client bound to it yet; once it is logged
     * in, the IM server pushes the message, which the connector's broadcast hands to ZebraReceiver
     * and on to ZebraCoreService.
     */
    private void push(String message) throws Exception {
        AuthActions.startImService(app, session, SessionManager2.getUser(session), "s-1");
        Intent connectorStart = shadowOf(app).getNextStartedService();
        shadowOf(app).getNextStartedService(); // ZebraCoreService's own start
        Robolectric.buildService(ConnectorService.class, connectorStart).create().startCommand(0, 1);
        Await.until(() -> backend.xmpp().isLoggedIn("u-1"));
        backend.xmpp().push("u-1", "[" + message + "]");
        Await.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent delivered = shadowOf(app).getNextStartedService();
        assertEquals(ZebraCoreService.class.getName(), delivered.getComponent().getClassName());
        Robolectric.buildService(ZebraCoreService.class, delivered).create().startCommand(0, 1);
    }

    @Test
    public void aPushedMessageIsStoredListedNotifiedAndReadInTheChat() throws Exception {
        backend.serve(NOTIFICATION, "{\"code\":200}");
        PowerManager power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        shadowOf(power).setIsInteractive(false);

        push("{\"id\":\"m-1\",\"sender\":\"u-2\",\"receiver\":\"u-1\",\"senderName\":\"Bob\","
                + "\"message\":\"hi there\",\"type\":\"0\",\"fileType\":\"0\"}");

        // a notification that opens the chat
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(nm).getNotification(1001);
        assertNotNull(notification);
        assertEquals("Bob", shadowOf(notification).getContentTitle().toString());
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ChatActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("u-2", open.getStringExtra("cloudconstant_userid"));

        // the conversation list shows it, unread
        final HostActivity host = openTab();
        Await.until(() -> rows(host) == 1);
        View row = row(host, 0);
        assertEquals("Bob", text(row, R.id.tv_name));
        assertEquals("hi there", text(row, R.id.tv_message));
        assertEquals("1", text(row, R.id.tv_unread));

        // opened from the notification, the chat shows the message and marks it read
        org.robolectric.android.controller.ActivityController<ChatActivity> chatController =
                Robolectric.buildActivity(ChatActivity.class, open).setup();
        opened.add(chatController);
        final ChatActivity chat = chatController.get();
        final ListView messages = (ListView) chat.findViewById(R.id.listview);
        Await.until(() -> messages.getAdapter().getCount() == 1);
        assertEquals("hi there", ((XMPPMessageWapper) messages.getAdapter().getItem(0)).getXmppMessage().getBody());
        Await.until(() -> backend.server().lastRequest(NOTIFICATION) != null);
        assertEquals("m-1", backend.server().lastRequest(NOTIFICATION).parts.get("id"));
        assertEquals("0", backend.server().lastRequest(NOTIFICATION).parts.get("receiveType"));
        Await.until(() -> row(host, 0).findViewById(R.id.tv_unread).getVisibility() == View.GONE);
        assertTrue(!UnreadCountStore.hasUnread(app, "u-1", "u-2"));
    }

    @Test
    public void aMessagePushedWhileItsChatIsOpenShowsThereAtOnce() throws Exception {
        backend.serve(NOTIFICATION, "{\"code\":200}");
        android.app.Activity from = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        SessionManager.openChat(from, "u-2", "Bob");
        org.robolectric.android.controller.ActivityController<ChatActivity> chat =
                Robolectric.buildActivity(ChatActivity.class, shadowOf(from).getNextStartedActivity()).setup();
        opened.add(chat);
        final ListView messages = (ListView) chat.get().findViewById(R.id.listview);

        push("{\"id\":\"m-3\",\"sender\":\"u-2\",\"receiver\":\"u-1\",\"senderName\":\"Bob\","
                + "\"message\":\"still there?\",\"type\":\"0\",\"fileType\":\"0\"}");

        Await.until(() -> messages.getAdapter().getCount() == 1);
        assertEquals("still there?", ((XMPPMessageWapper) messages.getAdapter().getItem(0)).getXmppMessage().getBody());
    }

    @Test
    public void aPushedMovementNoticeIsListedByItsTheme() throws Exception {
        push("{\"id\":\"m-5\",\"sender\":\"sys\",\"receiver\":\"u-1\",\"senderName\":\"Zebra\","
                + "\"messageType\":\"activity\",\"type\":\"0\",\"fileType\":\"0\",\"message\":"
                + JSONObject.quote("{\"activityId\":\"a-7\",\"theme\":\"Night hike on Dragon Ridge\"}") + "}");

        final HostActivity host = openTab();
        Await.until(() -> rows(host) == 1);
        assertEquals(app.getString(R.string.activity_message), text(row(host, 0), R.id.tv_name));
        assertEquals("Night hike on Dragon Ridge", text(row(host, 0), R.id.tv_message));
    }

    private XMPPMessageWapper incoming(String from, String name, String body) {
        XMPPMessageWapper message = new XMPPMessageWapper(IXMPPMessage.Direction.IN, new Date());
        message.getXmppMessage().setFromId(from);
        message.getXmppMessage().setSenderName(name);
        message.getXmppMessage().setReceiver("u-1");
        message.getXmppMessage().setBody(body);
        return message;
    }

    @Test
    public void theListOpensChatsAndNoticesAndDeletesAConversation() throws Exception {
        UnreadCountStore.saveChatMessage(app, session, "u-1", null, incoming("u-2", "Bob", "hello"), 2, "Bob");
        XMPPMessageWapper activityNotice = incoming("sys", "Zebra", "Hike starts soon");
        activityNotice.getXmppMessage().setMessageType("activity");
        activityNotice.getXmppMessage().setTitle("Hike starts soon");
        UnreadCountStore.saveActivityNotice(app, "u-1", activityNotice, 1);
        XMPPMessageWapper circleNotice = incoming("u-4", "Dan", "#Circle#Join#Dan asks to join Hikers");
        circleNotice.getXmppMessage().setKind(IXMPPMessage.MessageKind.VERIFY);
        CircleNoticeStore.save(app, "u-1", circleNotice);

        final HostActivity host = openTab();
        Await.until(() -> rows(host) == 3);
        ListView list = list(host);
        int header = list.getHeaderViewsCount();
        int chatRow = -1;
        int activityRow = -1;
        int circleRow = -1;
        for (int i = 0; i < 3; i++) {
            String name = text(row(host, i), R.id.tv_name);
            if (name.equals("Bob")) {
                chatRow = i;
            } else if (name.equals(app.getString(R.string.activity_message))) {
                activityRow = i;
            } else if (name.equals(app.getString(R.string.im_circle_notice))) {
                circleRow = i;
            }
        }
        assertTrue(chatRow >= 0 && activityRow >= 0 && circleRow >= 0);
        assertEquals("2", text(row(host, chatRow), R.id.tv_unread));
        // a movement notice whose body is no JSON shows it as it is
        assertEquals("Hike starts soon", text(row(host, activityRow), R.id.tv_message));

        list.performItemClick(null, header + chatRow, 0);
        Intent chat = shadowOf(host).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("u-2", chat.getStringExtra("cloudconstant_userid"));
        assertEquals("Bob", chat.getStringExtra("cloudconstant_name"));
        // opening the conversation clears its unread count
        Await.until(() -> !UnreadCountStore.hasUnread(app, "u-1", "u-2"));

        list.performItemClick(null, header + activityRow, 0);
        assertEquals(MovementNotificationActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, header + circleRow, 0);
        assertEquals(CircleNotificationActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // long press on Bob's conversation, confirm: it is gone with its messages
        list.getOnItemLongClickListener().onItemLongClick(list, null, header + chatRow, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Await.until(() -> rows(host) == 2);
        for (int i = 0; i < 2; i++) {
            assertTrue(!"Bob".equals(text(row(host, i), R.id.tv_name)));
        }
    }
}
