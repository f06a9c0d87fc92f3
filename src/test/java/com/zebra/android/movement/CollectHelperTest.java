package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.user.RegisterActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * Collecting and uncollecting a movement from a list row (CollectHelper.toggleCollect).
 */
@RunWith(RobolectricTestRunner.class)
public class CollectHelperTest {

    private static final String LIST = "/Application/Activity/getActivityList.do";
    private static final String COLLECT = "/Application/Activity/collect.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\","
                        + "\"areaCode\":\"86\",\"telnumber\":\"13800000000\"}")));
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

    /** A class list of one movement, collected or not, as the app opens it. */
    private ListView openList(boolean collected) throws Exception {
        backend.serve(LIST, "{\"result\":\"success\",\"pageNo\":1,\"hasNext\":false,\"activityList\":[{"
                + "\"activityId\":\"31\",\"theme\":\"Night run\",\"isCollected\":" + (collected ? 1 : 0)
                + ",\"collectionTimes\":3}]}");
        MovementClass sport = new MovementClass();
        sport.readFromJson(new JSONObject("{\"id\":7,\"name\":\"Sport\"}"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ClassMovementListActivity.start(host, sport);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final ListView list = (ListView) Robolectric.buildActivity(ClassMovementListActivity.class, intent)
                .setup().get().findViewById(R.id.listview);
        Await.until(() -> list.getAdapter().getCount() > 0 && list.getAdapter().getItem(0) != null);
        return list;
    }

    private static View collectIcon(ListView list) {
        return list.getAdapter().getView(0, null, list).findViewById(R.id.iv_collect);
    }

    @Test
    public void collectingSendsTheRequestAndTakesTheServersCount() throws Exception {
        logIn();
        backend.serve(COLLECT, "{\"result\":\"success\",\"isCollected\":1,\"collectionTimes\":4}");
        ListView list = openList(false);
        final Movement movement = (Movement) list.getAdapter().getItem(0);

        collectIcon(list).performClick();

        Await.until(movement::isCollected);
        assertEquals(4, movement.getCollectionTimes());
        JSONObject sent = new JSONObject(backend.server().lastRequest(COLLECT).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("31", sent.getString("activityId"));
        assertEquals(CollectHelper.ACTION_COLLECT, sent.getInt("option"));
    }

    @Test
    public void uncollectingAsksFirst() throws Exception {
        logIn();
        backend.serve(COLLECT, "{\"result\":\"success\",\"isCollected\":0,\"collectionTimes\":2}");
        ListView list = openList(true);
        final Movement movement = (Movement) list.getAdapter().getItem(0);

        collectIcon(list).performClick();

        assertEquals(app.getString(R.string.confirm_cancel_collect),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        assertNull(backend.server().lastRequest(COLLECT));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Await.until(() -> !movement.isCollected());
        assertEquals(2, movement.getCollectionTimes());
        assertEquals(CollectHelper.ACTION_CANCEL_COLLECT,
                new JSONObject(backend.server().lastRequest(COLLECT).body).getInt("option"));
    }

    @Test
    public void signedOutTheUserIsAskedToSignIn() throws Exception {
        signOut();
        ListView list = openList(false);
        Activity activity = (Activity) list.getContext();

        collectIcon(list).performClick();

        assertEquals(app.getString(R.string.pls_login),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), login.getComponent().getClassName());
        assertNull(backend.server().lastRequest(COLLECT));
        assertTrue(!((Movement) list.getAdapter().getItem(0)).isCollected());
    }
}
