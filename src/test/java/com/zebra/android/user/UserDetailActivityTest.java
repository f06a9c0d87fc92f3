package com.zebra.android.user;

import static com.zebra.android.user.UsersTestSupport.ME;
import static com.zebra.android.user.UsersTestSupport.rows;
import static com.zebra.android.user.UsersTestSupport.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.ContactUser;
import com.zebra.android.bo.User;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.user.BlacklistStore;
import com.zebra.android.data.user.FriendDao;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.account.SessionManager;
import stub.backend.BackendRule;

/**
 * A user's profile: the info and movements from the stand-in; follow, remark, block and unblock
 * reach the server.
 */
@RunWith(RobolectricTestRunner.class)
public class UserDetailActivityTest {

    static final String USER_INFO = "/Auth/banMaAccount/getUserInfo.do";
    static final String MOVEMENTS = "/Application/Activity/getRelatedActivityList.do";
    static final String CONCERN = "/Application/Concern/addConcern.do";
    static final String REMARK = "/Auth/social/im/remark.do";
    static final String BLACKLIST = "/Auth/social/im/mobBlacklist.do";

    @Rule
    public BackendRule backend = new BackendRule();

    /** The profiles opened, closed after each test so that they stop hearing the app's events. */
    private final List<ActivityController<UserDetailActivity>> opened = new ArrayList<>();

    @After
    public void closeAndLogOut() {
        for (ActivityController<UserDetailActivity> controller : opened) {
            controller.pause().stop().destroy();
        }
        UsersTestSupport.logOut();
    }

    private UserDetailActivity open(Intent intent) {
        ActivityController<UserDetailActivity> controller =
                Robolectric.buildActivity(UserDetailActivity.class, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void serveBob() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(USER_INFO, "{\"result\":\"success\",\"userInfo\":{\"userId\":\"u-2\",\"userName\":\"Bob\","
                + "\"area\":\"Shenzhen\",\"gender\":\"male\",\"status\":0,\"activityListCount\":1}}");
        backend.serve(MOVEMENTS, "{\"result\":\"success\",\"pageNo\":1,\"pageSize\":20,\"hasNext\":false,"
                + "\"activityList\":[{\"activityId\":\"a-1\",\"theme\":\"Hike\",\"activityStatus\":1}]}");
    }

    /** Makes Bob a friend of Ann's, as the friend list from the server would. */
    private void befriendBob() {
        User bob = new User();
        bob.setUserId("u-2");
        bob.setUserName("Bob");
        ContactUser contact = new ContactUser(bob);
        contact.setRelation(0);
        ContactDataHelper.saveContactUser(app, SessionManager.getSession(app), contact);
    }

    /** Opens Bob's profile the way the app's lists do. */
    private UserDetailActivity openBob() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.openUserProfile(host, SessionManager.getSession(app), "u-2", "Bob");
        Intent intent = shadowOf(host).getNextStartedActivity();
        final UserDetailActivity screen = open(intent);
        Await.until(() -> rows((ListView) screen.findViewById(R.id.listview)) == 1
                && screen.findViewById(R.id.iv_setting).getVisibility() == View.VISIBLE);
        return screen;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void theProfileShowsTheUserAndTheirMovements() throws Exception {
        UserDetailActivity screen = openBob();
        assertEquals("Bob", text(screen, R.id.tv_username));
        assertEquals("Shenzhen", text(screen, R.id.tv_area));
        assertEquals("u-2", new JSONObject(backend.server().lastRequest(USER_INFO).body).getString("userId"));
        assertEquals("u-2", new JSONObject(backend.server().lastRequest(MOVEMENTS).body).getString("userId"));
        // The user is kept for the next time.
        assertEquals("Bob", FriendDao.getFriend(app, ME, "u-2").getUser().getUserName());
    }

    @Test
    public void theCirclesRowOfAUserWithoutCirclesOpensNothing() throws Exception {
        UserDetailActivity screen = openBob();
        UsersTestSupport.tap(screen.findViewById(R.id.ll_circle));
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void followReachesTheServer() throws Exception {
        backend.serve(CONCERN, "{\"result\":\"success\"}");
        UserDetailActivity screen = openBob();
        screen.findViewById(R.id.tv_bottom_follow).performClick();
        Await.until(() -> backend.server().lastRequest(CONCERN) != null);
        assertTrue(backend.server().lastRequest(CONCERN).body.contains("u-2"));
    }

    @Test
    public void aFriendsRemarkIsSentAndShown() throws Exception {
        befriendBob();
        backend.serve(REMARK, "{\"result\":\"success\"}");
        UserDetailActivity screen = openBob();
        UsersTestSupport.tap(screen.findViewById(R.id.iv_setting));
        tapDialog(R.id.bt_one);
        ShadowActivity.IntentForResult remarkIntent = shadowOf(screen).getNextStartedActivityForResult();
        UserRemarkActivity remark = Robolectric.buildActivity(UserRemarkActivity.class, remarkIntent.intent)
                .setup().get();
        ((EditText) remark.findViewById(R.id.et_remark)).setText("Bobby");
        remark.findViewById(R.id.bt_right).performClick();
        Await.until(remark::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(REMARK).body);
        assertEquals("u-2", sent.getString("buddyid"));
        assertEquals("Bobby", sent.getString("remark"));

        shadowOf(screen).receiveResult(remarkIntent.intent, Activity.RESULT_OK, shadowOf(remark).getResultIntent());
        assertEquals("Bobby", text(screen, R.id.tv_username));
    }

    @Test
    public void blockReachesTheServerAndClosesTheProfile() throws Exception {
        befriendBob();
        backend.serve(BLACKLIST, "{\"result\":\"success\"}");
        UserDetailActivity screen = openBob();
        UsersTestSupport.tap(screen.findViewById(R.id.iv_setting));
        tapDialog(R.id.bt_two);
        tapDialog(R.id.btn_ok);
        Await.until(screen::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(BLACKLIST).body);
        assertEquals("add", sent.getString("action"));
        assertEquals("u-2", sent.getString("blackid"));
        assertEquals(app.getString(R.string.block_success), ShadowToast.getTextOfLatestToast());
        assertTrue(BlacklistStore.isBlocked(app, ME, "u-2"));
    }

    @Test
    public void aBlockedUserIsUnblockedFromTheProfile() throws Exception {
        User bob = new User();
        bob.setUserId("u-2");
        BlacklistStore.setBlocked(app, ME, bob, true);
        backend.serve(BLACKLIST, "{\"result\":\"success\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.openUserProfile(host, SessionManager.getSession(app), "u-2", "Bob");
        final UserDetailActivity screen = open(shadowOf(host).getNextStartedActivity());
        Await.until(() -> screen.findViewById(R.id.rl_user_unblock).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.rl_user_operate).getVisibility());

        screen.findViewById(R.id.rl_user_unblock).performClick();
        tapDialog(R.id.btn_ok);
        Await.until(() -> screen.findViewById(R.id.rl_user_unblock).getVisibility() == View.GONE);
        assertEquals("delete", new JSONObject(backend.server().lastRequest(BLACKLIST).body).getString("action"));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.rl_user_operate).getVisibility());
    }

    @Test
    public void withoutTheServerTheStoredUserShows() throws Exception {
        // A user whom no other test fetched, so that no earlier answer stands in for the server.
        User dan = new User();
        dan.setUserId("u-6");
        dan.setUserName("Dan (stored)");
        FriendDao.saveFriend(app, ME, new ContactUser(dan));
        backend.serve(USER_INFO, "{\"result\":\"fail\",\"message\":\"Busy\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        SessionManager.openUserProfile(host, SessionManager.getSession(app), "u-6", "Dan");
        final UserDetailActivity screen = open(shadowOf(host).getNextStartedActivity());
        Await.until(() -> "Dan (stored)".equals(text(screen, R.id.tv_username)));
    }
}
