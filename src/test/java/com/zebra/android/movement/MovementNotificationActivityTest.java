package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.MessageStore;
import com.zebra.android.data.user.UnreadCountStore;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Date;

import app.account.SessionManager;
import app.account.SessionManager2;
import cc.velroro.im.xmpp.IXMPPMessage;
import com.zebra.android.xmpp.XMPPMessageWapper;

@RunWith(RobolectricTestRunner.class)
public class MovementNotificationActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Two notices about movements (the later one first in the list) and their row in the message list. */
    @Before
    public void logInWithTwoNotices() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\","
                        + "\"areaCode\":\"86\",\"telnumber\":\"13800000000\"}")));
        long now = System.currentTimeMillis();
        MessageStore.saveNotification(app, "u-1", "sys", "Zebra", "u-1",
                "{\"id\":\"31\",\"theme\":\"Night run\",\"activityStatus\":\"2\"}", "activity", now - 60000);
        MessageStore.saveNotification(app, "u-1", "sys", "Zebra", "u-1",
                "{\"id\":\"32\",\"theme\":\"Book club\",\"activityStatus\":\"3\"}", "activity", now);
        XMPPMessageWapper notice = new XMPPMessageWapper(IXMPPMessage.Direction.IN, new Date());
        notice.getXmppMessage().setFromId("sys");
        notice.getXmppMessage().setReceiver("u-1");
        notice.getXmppMessage().setBody("{\"id\":\"32\"}");
        notice.getXmppMessage().setMessageType("activity");
        UnreadCountStore.saveActivityNotice(app, "u-1", notice, 2);
    }

    /**
     * Signs out. Subscribers that earlier tests left on the EventBus may refill the static
     * credential cache from their own, older sessions while the sign-out is posted: it is emptied
     * again.
     */
    private void signOut() throws Exception {
        SessionManager2.logout(app, SessionManager.getSession(app));
        java.lang.reflect.Field cache = SessionManager2.class.getDeclaredField("session");
        cache.setAccessible(true);
        ((java.util.concurrent.atomic.AtomicReference<?>) cache.get(null)).set(null);
    }

    /** Opened as the message list opens it. */
    private MovementNotificationActivity open() {
        return Robolectric.buildActivity(MovementNotificationActivity.class,
                new Intent(app, MovementNotificationActivity.class)).setup().get();
    }

    private static ListView list(MovementNotificationActivity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private int activityRows() {
        Cursor cursor = app.getContentResolver().query(UnreadCountStore.getUri(app, "u-1"), null,
                "MESSAGETYPE ='activity'", null, null);
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }

    private static void longPress(ListView list, int position) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
    }

    @Test
    public void theNoticesAreListedAndOpenTheirMovement() throws Exception {
        MovementNotificationActivity activity = open();
        final ListView list = list(activity);
        Await.until(() -> list.getAdapter().getCount() == 2);

        assertEquals("Book club", text(row(list, 0), R.id.tv_title));
        assertEquals(activity.getString(R.string.i_activity_status_3), text(row(list, 0), R.id.tv_activity_status));
        assertEquals("Night run", text(row(list, 1), R.id.tv_title));
        assertEquals(activity.getString(R.string.i_activity_status_2), text(row(list, 1), R.id.tv_activity_status));

        list.performItemClick(row(list, 1), 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("31", ((Movement) detail.getParcelableExtra("constant_data")).getMovementId());

        // A blocked movement is not opened: the screen says so.
        list.performItemClick(row(list, 0), 0, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.is_block_movement),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void deletingTheLastNoticeClearsItsRowInTheMessageList() throws Exception {
        MovementNotificationActivity activity = open();
        final ListView list = list(activity);
        Await.until(() -> list.getAdapter().getCount() == 2);

        longPress(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_one).performClick();
        Await.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("Night run", text(row(list, 0), R.id.tv_title));
        assertEquals(1, activityRows());

        longPress(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_one).performClick();
        Await.until(() -> list.getAdapter().getCount() == 0 && activityRows() == 0);
        assertEquals(0, MessageStore.init(app, "u-1"));
    }

    @Test
    public void deleteAllEmptiesTheList() throws Exception {
        MovementNotificationActivity activity = open();
        final ListView list = list(activity);
        Await.until(() -> list.getAdapter().getCount() == 2);

        activity.findViewById(R.id.bt_right).performClick();
        TextView button = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.bt_one);
        assertEquals(activity.getString(R.string.delete_all), button.getText().toString());
        button.performClick();

        Await.until(() -> list.getAdapter().getCount() == 0 && activityRows() == 0);
        assertEquals(0, MessageStore.init(app, "u-1"));
    }

    @Test
    public void withoutASignInTheScreenCloses() throws Exception {
        signOut();

        assertTrue(open().isFinishing());
    }
}
