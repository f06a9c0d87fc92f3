package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementComment;
import com.zebra.android.share.SharePlatformActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class MovementActivityTest {

    private static final String DETAIL = "/Application/Activity/getActivityDetail.do";
    private static final String COMMENTS = "/Application/Comment/getActivityComment.do";
    private static final String ADD_COMMENT = "/Application/Comment/addActivityComment.do";
    private static final String SHARE_SUCCESS = "/Application/level/shareSuccess.do";
    private static final String CANCEL = "/Application/Activity/getCancelActivity.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\","
                        + "\"areaCode\":\"86\",\"telnumber\":\"13800000000\"}")));
    }

    /** Opened as a list item opens it: a movement that carries only its id. */
    private MovementActivity open(boolean preview) {
        Movement movement = new Movement();
        movement.setId("31");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        if (preview) {
            MovementActivity.launchPreview(from, movement, null);
        } else {
            MovementActivity.launch(from, movement);
        }
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MovementActivity.class, intent).setup().get();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheMovementThatTheServerSent() throws Exception {
        long day = 24L * 3600 * 1000;
        backend.serve(DETAIL, "{\"result\":\"success\",\"activityDetailList\":{\"id\":\"31\","
                + "\"theme\":\"Night run\",\"area\":\"City park\",\"budget\":20,\"maxBudget\":35,"
                + "\"publisherUserId\":\"u-9\",\"publisherName\":\"Bob\",\"signUpNumber\":4,"
                + "\"startingTime\":" + (System.currentTimeMillis() + 2 * day) + ","
                + "\"endTime\":" + (System.currentTimeMillis() + 3 * day) + ","
                + "\"closeTime\":" + (System.currentTimeMillis() + day) + "}}");
        final MovementActivity activity = open(false);

        Await.until(() -> "Night run".equals(text(activity, R.id.tv_subject)));

        assertEquals("31", new JSONObject(backend.server().lastRequest(DETAIL).body).getString("id"));
        assertEquals("City park", text(activity, R.id.tv_location));
        assertEquals("Bob", text(activity, R.id.tv_publisher_name));
        assertEquals("￥ 20.00 - 35.00", text(activity, R.id.tv_fee));
        assertTrue(text(activity, R.id.tv_sign_info).startsWith(activity.getString(R.string.sign_content_signed, 4)));
        assertEquals(activity.getString(R.string.sign_now), text(activity, R.id.tv_action));
        assertTrue(activity.findViewById(R.id.bt_action).isEnabled());
    }

    @Test
    public void anotherTicketIsPickedInTheTicketPanel() throws Exception {
        long day = 24L * 3600 * 1000;
        String tickets = "\"ticketList\":[{\"id\":5,\"name\":\"Adult\",\"budget\":20},"
                + "{\"id\":6,\"name\":\"Child\",\"budget\":10}]";
        backend.serve(DETAIL, "{\"result\":\"success\",\"activityDetailList\":{\"id\":\"31\","
                + "\"theme\":\"Night run\",\"budget\":10,\"maxBudget\":20,\"publisherUserId\":\"u-9\","
                + "\"closeTime\":" + (System.currentTimeMillis() + day) + "," + tickets + "}}");
        backend.serve("/Application/level/getActivityTicketList.do", "{\"result\":\"success\"," + tickets + "}");
        final MovementActivity activity = open(false);
        Await.until(() -> activity.getString(R.string.sign_now).equals(text(activity, R.id.tv_action)));

        activity.findViewById(R.id.bt_action).performClick();
        Await.until(() -> activity.findViewById(R.id.ll_ticket) != null);
        assertEquals("￥ 20.00", text(activity, R.id.tv_fee));
        ListView list = (ListView) activity.findViewById(R.id.ll_ticket).findViewById(R.id.listview);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        list.getChildAt(1).findViewById(R.id.rl_ticket).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        assertEquals("￥ 10.00", text(activity, R.id.tv_fee));
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.iv_select).getVisibility());
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.iv_select).getVisibility());
    }

    @Test
    public void theNextStepSignsUpWithoutATicketWhenTheServerSendsNoTicketList() throws Exception {
        long day = 24L * 3600 * 1000;
        backend.serve(DETAIL, "{\"result\":\"success\",\"activityDetailList\":{\"id\":\"31\","
                + "\"theme\":\"Night run\",\"budget\":10,\"publisherUserId\":\"u-9\","
                + "\"closeTime\":" + (System.currentTimeMillis() + day) + ",\"ticketList\":[]}}");
        backend.serve("/Application/level/getActivityTicketList.do", "{\"result\":\"success\"}");
        final MovementActivity activity = open(false);
        Await.until(() -> activity.getString(R.string.sign_now).equals(text(activity, R.id.tv_action)));

        activity.findViewById(R.id.bt_action).performClick();
        Await.until(() -> activity.getString(R.string.next_step).equals(text(activity, R.id.tv_action)));
        activity.findViewById(R.id.bt_action).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SignUpWithTicketActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void previewHidesCollectAndShare() {
        MovementActivity activity = open(true);

        assertEquals(View.GONE, activity.findViewById(R.id.iv_collect).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_share).getVisibility());
    }

    /** The comment tab's list, once the served page is in it. */
    private static ListView commentList(final MovementActivity activity) throws Exception {
        activity.findViewById(R.id.tv_comment).performClick();
        final ListView list = (ListView) activity.commentTabFragment.getView().findViewById(R.id.listview);
        // The load-more footer counts as a row: wait for the first comment itself.
        Await.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0
                && list.getAdapter().getItem(0) != null);
        return list;
    }

    @Test
    public void theCommentTabShowsTheCommentsAndAddsOne() throws Exception {
        backend.serve(COMMENTS, "{\"result\":\"success\",\"hasNext\":false,\"commentList\":[{\"id\":7,"
                + "\"userId\":\"u-5\",\"userName\":\"Cid\",\"text\":\"See you there\"}]}");
        backend.serve(ADD_COMMENT, "{\"result\":\"success\"}");
        MovementActivity activity = open(false);

        ListView list = commentList(activity);
        assertEquals("See you there", ((MovementComment) list.getAdapter().getItem(0)).getText());
        assertEquals("31", new JSONObject(backend.server().lastRequest(COMMENTS).body).getString("activityId"));

        activity.commentTabFragment.getView().findViewById(R.id.add).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        final MovementCommentEditActivity edit =
                Robolectric.buildActivity(MovementCommentEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_text)).setText("  Count me in ");
        edit.findViewById(R.id.bt_right).performClick();
        Await.until(edit::isFinishing);

        JSONObject sent = new JSONObject(backend.server().lastRequest(ADD_COMMENT).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("31", sent.getString("activityId"));
        assertEquals("Count me in", sent.getString("text"));
    }

    @Test
    public void anEmptyCommentIsRefused() {
        MovementActivity activity = open(false);
        activity.findViewById(R.id.tv_comment).performClick();
        activity.commentTabFragment.getView().findViewById(R.id.add).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        MovementCommentEditActivity edit =
                Robolectric.buildActivity(MovementCommentEditActivity.class, intent).setup().get();
        ((EditText) edit.findViewById(R.id.et_text)).setText("   ");

        edit.findViewById(R.id.bt_right).performClick();

        assertEquals(edit.getString(R.string.comment_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(!edit.isFinishing());
        assertNull(backend.server().lastRequest(ADD_COMMENT));
    }

    /** The share screen as the share icon opens it, with the cell of the target labelled so. */
    private static View shareCell(SharePlatformActivity share, String label) {
        GridView grid = (GridView) ((android.support.v4.view.ViewPager) share.findViewById(R.id.viewpager)).getChildAt(0);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (label.equals(((TextView) cell.findViewById(R.id.tv_app_name)).getText().toString())) {
                return cell;
            }
        }
        return null;
    }

    private static SharePlatformActivity openShare(MovementActivity activity, Intent[] started) {
        activity.findViewById(R.id.iv_share).performClick();
        started[0] = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(SharePlatformActivity.class, started[0]).setup().get();
    }

    @Test
    public void aSystemShareSendsTheLink() {
        MovementActivity activity = open(false);
        SharePlatformActivity share = openShare(activity, new Intent[1]);

        shareCell(share, share.getString(R.string.system_share_label)).performClick();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("/detail?id=31"));
        assertTrue(share.isFinishing());
    }

    @Test
    public void anInAppShareIsReportedAndPicksTheChat() throws Exception {
        backend.serve(SHARE_SUCCESS, "{\"result\":\"success\"}");
        MovementActivity activity = open(false);
        Intent[] started = new Intent[1];
        SharePlatformActivity share = openShare(activity, started);

        shareCell(share, share.getString(R.string.app_name)).performClick();

        assertTrue(share.isFinishing());
        Await.until(() -> backend.server().lastRequest(SHARE_SUCCESS) != null);
        JSONObject report = new JSONObject(backend.server().lastRequest(SHARE_SUCCESS).body);
        assertEquals("31", report.getString("activityId"));
        assertEquals("u-1", report.getString("userId"));
        shadowOf(activity).receiveResult(started[0], Activity.RESULT_OK, null);
        Intent forward = shadowOf(activity).getNextStartedActivity();
        assertEquals(com.zebra.android.xmpp.ForwardActivity.class.getName(), forward.getComponent().getClassName());
    }

    @Test
    public void thePublisherCancelsAndIsToldWhenSignUpsBlockIt() throws Exception {
        long day = 24L * 3600 * 1000;
        backend.serve(DETAIL, "{\"result\":\"success\",\"activityDetailList\":{\"id\":\"31\","
                + "\"theme\":\"Night run\",\"publisherUserId\":\"u-1\","
                + "\"closeTime\":" + (System.currentTimeMillis() + day) + "}}");
        backend.serve(CANCEL, "{\"result\":\"failed\",\"errno\":-403,\"message\":\"has sign-ups\"}");
        final MovementActivity activity = open(false);
        Await.until(() -> activity.findViewById(R.id.tv_cancel).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.i_bt_hide), text(activity, R.id.tv_action));

        activity.findViewById(R.id.tv_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Await.until(() -> ShadowDialog.getLatestDialog().isShowing() && activity.getString(
                R.string.movement_cancel_fail_dialog_text).equals(((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.tv_content)).getText().toString()));
        JSONObject sent = new JSONObject(backend.server().lastRequest(CANCEL).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("31", sent.getString("activityId"));
    }
}
