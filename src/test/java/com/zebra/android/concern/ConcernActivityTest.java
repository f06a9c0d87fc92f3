package com.zebra.android.concern;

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
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.user.RegisterActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * The followed feed: logged out it shows its sign-in prompt and asks nothing; logged in it lists
 * the movements, follows and comments of the people followed, a follow button follows through
 * addConcern.do and, after a confirm, unfollows; the title bar opens my follows, listed from
 * getConcernUserList.do.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class ConcernActivityTest {

    private static final String FEED = "/Application/Concern/getConcernPagePush.do";
    private static final String CONCERN = "/Application/Concern/addConcern.do";
    private static final String USERS = "/Application/Concern/getConcernUserList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static ConcernActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ConcernActivity.launch(caller);
        return Robolectric.buildActivity(ConcernActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void loggedOutItShowsItsPrompt() throws Exception {
        SessionManager2.logout(app, SessionManager.getSession(app));
        ConcernActivity activity = open();
        View login = activity.findViewById(R.id.bt_login);
        assertEquals(View.VISIBLE, login.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.rl_content).getVisibility());
        login.performClick();
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        Thread.sleep(100);
        assertNull(backend.server().lastRequest(FEED));
    }

    @Test
    public void feedFollowToggleAndMyFollows() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
        JSONArray pushes = new JSONArray()
                .put(new JSONObject().put("type", 1).put("activityDetail",
                        new JSONObject().put("activityId", "31").put("theme", "Trail run")))
                .put(new JSONObject().put("type", 2).put("concernDetail",
                        new JSONObject().put("userId", "u-9").put("userName", "Bob").put("status", 0)))
                .put(new JSONObject().put("type", 3).put("commentDetail",
                        new JSONObject().put("id", 4).put("text", "Great day").put("userName", "Cy").put("createTime", 1700000000000L)
                                .put("activityId", 31)));
        backend.serve(FEED, new JSONObject().put("result", "success").put("hasNext", false).put("lastId", 3)
                .put("status", 1).put("pushList", pushes).toString());
        backend.serve(CONCERN, "{\"result\":\"success\",\"status\":1}");

        final ConcernActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 3);
        JSONObject sent = new JSONObject(backend.server().lastRequest(FEED).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(0, sent.getLong("lastId"));

        // Follow Bob.
        View followRow = list.getChildAt(1);
        final TextView status = (TextView) followRow.findViewById(R.id.tv_status);
        assertEquals("Follow", status.getText().toString());
        followRow.findViewById(R.id.ll_status).performClick();
        Await.until(() -> "Following".equals(status.getText().toString()));
        JSONObject follow = new JSONObject(backend.server().lastRequest(CONCERN).body);
        assertEquals("u-1", follow.getString("userId"));
        assertEquals("u-9", follow.getString("targetUserId"));
        assertEquals(1, follow.getInt("operationType"));

        // Unfollowing asks first.
        backend.serve(CONCERN, "{\"result\":\"success\",\"status\":0}");
        followRow.findViewById(R.id.ll_status).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Await.until(() -> "Follow".equals(status.getText().toString()));
        assertEquals(2, new JSONObject(backend.server().lastRequest(CONCERN).body).getInt("operationType"));

        // The movement row opens the movement.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(MovementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // My follows.
        backend.serve(USERS, "{\"result\":\"success\",\"hasNext\":false,\"lastId\":1,\"userList\":["
                + "{\"userId\":\"u-9\",\"userName\":\"Bob\",\"status\":2},{\"userId\":\"u-8\",\"userName\":\"Dee\",\"remark\":\"Aunt Dee\",\"status\":1}]}");
        activity.findViewById(R.id.bt_right).performClick();
        Intent users = shadowOf(activity).getNextStartedActivity();
        assertEquals(ConcernUserListActivity.class.getName(), users.getComponent().getClassName());
        ConcernUserListActivity follows = Robolectric.buildActivity(ConcernUserListActivity.class, users).setup().get();
        final ListView userList = (ListView) follows.findViewById(R.id.listview);
        Await.until(() -> rows(userList) == 2);
        assertEquals("u-1", new JSONObject(backend.server().lastRequest(USERS).body).getString("userId"));
        assertEquals("Mutual", ((TextView) userList.getChildAt(0).findViewById(R.id.tv_status)).getText().toString());
        assertEquals("Aunt Dee", ((TextView) userList.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
        assertTrue(follows.findViewById(R.id.tv_title_text) != null);
    }
}
