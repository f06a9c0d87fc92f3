package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementComment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * The detail screen's jobs that MovementActivityTest leaves out: the publisher hiding, showing and
 * cancelling, the intro tab, a discount's countdown, and the comments' next page and replies.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementActivityMoreTest {

    private static final String DETAIL = "/Application/Activity/getActivityDetail.do";
    private static final String HIDDEN = "/Application/Activity/hiddenActivity.do";
    private static final String DISCOUNT_DETAIL = "/Application/Discount/getActivityDetail.do";
    private static final String CANCEL = "/Application/Activity/getCancelActivity.do";
    private static final String COMMENTS = "/Application/Comment/getActivityComment.do";
    private static final String ADD_COMMENT = "/Application/Comment/addActivityComment.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\","
                        + "\"areaCode\":\"86\",\"telnumber\":\"13800000000\"}")));
    }

    /** Movement 31 as its publisher u-1 sees it. */
    private void serveOwnMovement() throws Exception {
        backend.serve(DETAIL, "{\"result\":\"success\",\"activityDetailList\":{\"id\":\"31\","
                + "\"theme\":\"Night run\",\"publisherUserId\":\"u-1\",\"activityStatus\":1,"
                + "\"introduction\":\"Bring a torch\","
                + "\"closeTime\":" + (System.currentTimeMillis() + 24L * 3600 * 1000) + "}}");
    }

    /** Opened as a list item opens it. */
    private MovementActivity open() {
        Movement movement = new Movement();
        movement.setId("31");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MovementActivity.launch(from, movement);
        return Robolectric.buildActivity(MovementActivity.class, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    private long requests(String path) {
        return backend.server().getRequests().stream().filter(r -> r.path.equals(path)).count();
    }

    /**
     * Waits, without running the main looper, until the stand-in has had n requests on the path,
     * and a moment more for it to have read its answer.
     */
    private void awaitRequests(String path, int n) throws InterruptedException {
        long until = System.currentTimeMillis() + 5000;
        while (requests(path) < n && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void thePublisherHidesAndShowsTheMovement() throws Exception {
        serveOwnMovement();
        backend.serve(HIDDEN, "{\"result\":\"success\"}");
        final MovementActivity activity = open();
        final String hide = activity.getString(R.string.i_bt_hide);
        final String show = activity.getString(R.string.i_bt_show);
        Await.until(() -> hide.equals(text(activity, R.id.tv_action)));

        activity.findViewById(R.id.bt_action).performClick();
        Await.until(() -> show.equals(text(activity, R.id.tv_action)));
        JSONObject sent = new JSONObject(backend.server().lastRequest(HIDDEN).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("31", sent.getString("activityId"));
        assertEquals(1, sent.getInt("option"));

        activity.findViewById(R.id.bt_action).performClick();
        Await.until(() -> hide.equals(text(activity, R.id.tv_action)));
        assertEquals(0, new JSONObject(backend.server().lastRequest(HIDDEN).body).getInt("option"));
    }

    @Test
    public void thePublisherCancelsTheMovementAndItIsReloaded() throws Exception {
        serveOwnMovement();
        backend.serve(CANCEL, "{\"result\":\"success\"}");
        final MovementActivity activity = open();
        Await.until(() -> activity.findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE);
        // Once cancelled, the server has the movement in status 2.
        backend.serve(DETAIL, "{\"result\":\"success\",\"activityDetailList\":{\"id\":\"31\","
                + "\"theme\":\"Night run\",\"publisherUserId\":\"u-1\",\"activityStatus\":2,"
                + "\"closeTime\":" + (System.currentTimeMillis() + 24L * 3600 * 1000) + "}}");
        final long detailsBefore = requests(DETAIL);

        activity.findViewById(R.id.tv_cancel).performClick();
        assertEquals(activity.getString(R.string.movement_cancel_confirm),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        final String cancelled = activity.getString(R.string.i_activity_status_2);
        Await.until(() -> requests(DETAIL) > detailsBefore && cancelled.equals(text(activity, R.id.tv_action)));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_cancel).getVisibility());
        assertTrue(!activity.findViewById(R.id.bt_action).isEnabled());
        assertEquals("31", new JSONObject(backend.server().lastRequest(CANCEL).body).getString("activityId"));
    }

    @Test
    public void theIntroTabShowsTheIntroduction() throws Exception {
        serveOwnMovement();
        final MovementActivity activity = open();
        Await.until(() -> "Night run".equals(text(activity, R.id.tv_subject)));

        activity.findViewById(R.id.tv_second).performClick();

        TextView intro = (TextView) activity.tabSecondFragment.getView().findViewById(R.id.tv_movement_des);
        assertEquals("Bring a torch", intro.getText().toString());
        assertEquals(View.VISIBLE, intro.getVisibility());
    }

    @Test
    public void aSeckillDiscountCountsDownToItsStart() throws Exception {
        long now = System.currentTimeMillis();
        long untilStart = ((24L * 60 + 60 + 1) * 60 + 30) * 1000;
        backend.serve(DISCOUNT_DETAIL, "{\"result\":\"success\",\"serverTime\":" + now + ","
                + "\"activityDetailList\":{\"id\":\"31\",\"theme\":\"Flash sale\",\"isSecKill\":1,"
                + "\"seckillBeginTime\":" + (now + untilStart) + ",\"seckillEndTime\":" + (now + 3 * untilStart) + ","
                + "\"closeTime\":" + (now + 3 * untilStart) + "}}");
        Movement movement = new Movement();
        movement.setId("31");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MovementActivity.launchWithType(from, movement);
        final MovementActivity activity = Robolectric.buildActivity(MovementActivity.class,
                shadowOf(from).getNextStartedActivity()).setup().get();

        Await.until(() -> activity.findViewById(R.id.ll_countdown).getVisibility() == View.VISIBLE);
        assertEquals(31, new JSONObject(backend.server().lastRequest(DISCOUNT_DETAIL).body).getInt("id"));
        assertEquals("01", text(activity, R.id.tv_countdown_day));
        assertEquals("01", text(activity, R.id.tv_countdown_hour));
        assertEquals("01", text(activity, R.id.tv_countdown_min));
        assertEquals(activity.getString(R.string.coupon_seckill_start_tips), text(activity, R.id.tv_countdown_status));
        assertEquals(activity.getString(R.string.coupon_remind_me), text(activity, R.id.tv_action));
        int seconds = Integer.parseInt(text(activity, R.id.tv_countdown_sec));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(seconds - 1, Integer.parseInt(text(activity, R.id.tv_countdown_sec)));
    }

    @Test
    public void theCommentsPageOnAndAReplyReachesTheServer() throws Exception {
        backend.serve(ADD_COMMENT, "{\"result\":\"success\"}");
        final MovementActivity activity = open();
        activity.findViewById(R.id.tv_comment).performClick();
        final View tab = activity.commentTabFragment.getView();
        final View empty = tab.findViewById(R.id.empty_layout);
        // No comments served yet: the first load fails and the empty view offers a retry.
        Await.until(() -> requests(COMMENTS) == 1 && empty.getVisibility() == View.VISIBLE
                && empty.findViewById(R.id.empty_progress).getVisibility() == View.GONE);

        backend.serve(COMMENTS, "{\"result\":\"success\",\"hasNext\":true,\"lastId\":7,\"commentList\":[{\"id\":7,"
                + "\"userId\":\"u-5\",\"userName\":\"Cid\",\"text\":\"See you there\"}]}");
        empty.performClick();
        // The next page is served once the stand-in has answered the retry; the screen asks for it
        // only after the main looper has shown the first one.
        awaitRequests(COMMENTS, 2);
        backend.serve(COMMENTS, "{\"result\":\"success\",\"hasNext\":false,\"lastId\":3,\"commentList\":[{\"id\":3,"
                + "\"userId\":\"u-6\",\"userName\":\"Dee\",\"text\":\"Me too\"}]}");

        final ListView list = (ListView) tab.findViewById(R.id.listview);
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() >= 2
                && list.getAdapter().getItem(1) != null);
        assertEquals("See you there", ((MovementComment) list.getAdapter().getItem(0)).getText());
        assertEquals("Me too", ((MovementComment) list.getAdapter().getItem(1)).getText());
        assertEquals(7, new JSONObject(backend.server().lastRequest(COMMENTS).body).getLong("lastId"));

        final MovementComment first = (MovementComment) list.getAdapter().getItem(0);
        list.getAdapter().getView(0, null, list).findViewById(R.id.icon_reply).performClick();
        assertEquals(View.VISIBLE, tab.findViewById(R.id.ll_reply).getVisibility());
        ((EditText) tab.findViewById(R.id.et_comment_content)).setText("Count me in");
        tab.findViewById(R.id.btn_send).performClick();

        Await.until(() -> first.getReplies() != null && first.getReplies().size() == 1);
        JSONObject sent = new JSONObject(backend.server().lastRequest(ADD_COMMENT).body);
        assertEquals(7, sent.getInt("commentId"));
        assertEquals("31", sent.getString("activityId"));
        assertEquals("Count me in", sent.getString("text"));
        assertEquals("Count me in", first.getReplies().get(0).getText());
    }
}
