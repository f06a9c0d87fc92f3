package com.zebra.android.integral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.LevelRank;
import com.zebra.android.circle.CircleActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * My level (ObjectLevelActivity, opened from the More tab) and the members of a rank
 * (UserRankListActivity, opened from a rank list there).
 */
@RunWith(RobolectricTestRunner.class)
public class LevelAndRankTest {

    private static final String USER_INFO = "/Auth/banMaAccount/getUserInfo.do";
    private static final String RANK_LISTS = "/Application/level/getLevelRankList.do";
    private static final String MEMBERS = "/Application/level/getLevelRankListDetail.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void myLevelShowsTheLevelAndTheRankListsThatOpenTheirMembers() throws Exception {
        backend.serve(RANK_LISTS, "{\"result\":\"success\",\"rankList\":["
                + "{\"id\":\"r-1\",\"type\":1,\"name\":\"Top members\",\"description\":\"Most experience\"},"
                + "{\"id\":\"r-2\",\"type\":2,\"name\":\"Top circles\"}]}");
        backend.serve(USER_INFO, "{\"result\":\"success\",\"userInfo\":{\"userId\":\"u-1\",\"userName\":\"Ann\",\"exp_level\":3}}");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        Fragment tab = new Fragment();
        host.getSupportFragmentManager().beginTransaction().add(tab, "more").commitNow();
        ObjectLevelActivity.start(tab, "u-1");
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(ObjectLevelActivity.class.getName(), intent.getComponent().getClassName());
        final ObjectLevelActivity activity = Robolectric.buildActivity(ObjectLevelActivity.class, intent).setup().get();

        final ListView list = (ListView) activity.findViewById(R.id.listview);
        final TextView level = (TextView) activity.findViewById(R.id.tv_level);
        Await.until(() -> rows(list) == 2 && "VIP3".equals(level.getText().toString()));
        assertEquals("u-1", new JSONObject(backend.server().lastRequest(USER_INFO).body).getString("userId"));
        View first = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("Top members", ((TextView) first.findViewById(R.id.tv_rank_name)).getText().toString());

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent ranks = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserRankListActivity.class.getName(), ranks.getComponent().getClassName());
        assertEquals("r-1", ((LevelRank) ranks.getParcelableExtra("constant_data")).getId());
    }

    @Test
    public void rankMembersShowMedalsForTheTopThreeAndOpenTheMember() throws Exception {
        backend.serve(RANK_LISTS, "{\"result\":\"success\",\"rankList\":["
                + "{\"id\":\"r-1\",\"type\":1,\"name\":\"Top members\"}]}");
        backend.serve(MEMBERS, "{\"result\":\"success\",\"memberList\":["
                + "{\"id\":\"u-5\",\"name\":\"Eve\",\"exp\":900,\"score\":1,\"sex\":\"female\"},"
                + "{\"id\":\"u-6\",\"name\":\"Dan\",\"exp\":800,\"score\":2},"
                + "{\"id\":\"u-7\",\"name\":\"Cat\",\"exp\":700,\"score\":3},"
                + "{\"id\":\"u-8\",\"name\":\"Bo\",\"exp\":600,\"score\":4}]}");
        UserRankListActivity activity = openRank(1);
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 4);
        assertEquals("r-1", new JSONObject(backend.server().lastRequest(MEMBERS).body).getString("rankListId"));
        for (int i = 0; i < 4; i++) {
            View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
            ImageView medal = (ImageView) row.findViewById(R.id.iv_rank);
            TextView place = (TextView) row.findViewById(R.id.tv_rank);
            assertEquals(i < 3 ? View.VISIBLE : View.INVISIBLE, medal.getVisibility());
            assertEquals(i < 3 ? View.INVISIBLE : View.VISIBLE, place.getVisibility());
        }
        View fourth = list.getAdapter().getView(list.getHeaderViewsCount() + 3, null, list);
        assertEquals("4", ((TextView) fourth.findViewById(R.id.tv_rank)).getText().toString());
        assertEquals("600", ((TextView) fourth.findViewById(R.id.tv_exp)).getText().toString());

        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent member = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zebra.android.user.UserDetailActivity", member.getComponent().getClassName());
        assertEquals("u-5", member.getStringExtra("cloudconstant_userid"));
        assertEquals("Eve", member.getStringExtra("name"));
    }

    @Test
    public void aCircleRankOpensTheCircle() throws Exception {
        backend.serve(MEMBERS, "{\"result\":\"success\",\"memberList\":["
                + "{\"id\":\"c-1\",\"name\":\"Hikers\",\"circleNum\":12,\"circleNumMax\":\"50\"}]}");
        UserRankListActivity activity = openRank(2);
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_circle_num).getVisibility());
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertEquals(CircleActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedLoadLeavesTheListEmpty() throws Exception {
        // No data for the members path: the stand-in answers 404.
        UserRankListActivity activity = openRank(1);
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> backend.server().lastRequest(MEMBERS) != null);
        Await.until(() -> activity.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(list));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** Opened as a row of the level screen opens it. */
    private UserRankListActivity openRank(int type) throws Exception {
        LevelRank rank = (LevelRank) LevelRank.JSON_CREATOR.parse(new JSONObject(
                "{\"id\":\"r-1\",\"type\":" + type + ",\"name\":\"Top\"}"));
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        UserRankListActivity.start(host, rank);
        return Robolectric.buildActivity(UserRankListActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }
}
