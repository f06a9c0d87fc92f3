package com.zebra.android.ui.tab;

import static com.zebra.android.user.UsersTestSupport.rows;
import static com.zebra.android.user.UsersTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Gallery;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.circle.UserCircleActivity;
import com.zebra.android.movement.MovementClassActivity;
import com.zebra.android.user.UsersTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.BackendRule;

/**
 * The circle tab, reached from my circles ("Discover circles"): the recommended banner and the
 * nearby circles from the stand-in, a class filter, and opening a circle.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleTabFragmentTest {

    static final String BY_USER = "/Application/circle/getcirclelistbyuser.do";
    static final String RECOMMENDED = "/Application/circle/getrecommendedcircle.do";
    static final String NEARBY = "/Application/circle/getnearby.do";
    static final String SEARCH = "/Application/circle/searchcircle.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    private UserCircleActivity host;
    private ListView list;

    /** Opens my circles as the More tab does, then the circle tab from its first row. */
    @Before
    public void openCircleTab() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(BY_USER, "{\"result\":\"success\",\"circle_list\":[]}");
        backend.serve(RECOMMENDED, "{\"result\":\"success\",\"circlelist\":["
                + "{\"circle_id\":\"c-1\",\"circle_name\":\"Top runners\"},{\"circle_id\":\"c-2\",\"circle_name\":\"Top chess\"}]}");
        backend.serve(NEARBY, "{\"result\":\"success\",\"circlelist\":["
                + "{\"circle_id\":\"c-3\",\"circle_name\":\"Park yoga\",\"member_count\":8,\"member_limit\":40},"
                + "{\"circle_id\":\"c-4\",\"circle_name\":\"Go club\"},{\"circle_id\":\"c-5\",\"circle_name\":\"Hikers\"}]}");
        Activity more = Robolectric.buildActivity(Activity.class).setup().get();
        more.startActivity(new Intent(more, UserCircleActivity.class));
        host = Robolectric.buildActivity(UserCircleActivity.class, shadowOf(more).getNextStartedActivity())
                .setup().get();
        host.findViewById(R.id.tv_circle_discover).performClick();
        host.getSupportFragmentManager().executePendingTransactions();
        final CircleTabFragment tab = (CircleTabFragment) host.getSupportFragmentManager().findFragmentByTag("circle_tab");
        assertNotNull(tab);
        list = (ListView) tab.getView().findViewById(R.id.listview);
        Await.until(() -> rows(list) == 3);
    }

    @Test
    public void theBannerAndTheNearbyCirclesShow() throws Exception {
        Gallery banner = (Gallery) list.findViewById(R.id.banner);
        assertEquals(2, banner.getAdapter().getCount());
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals("Park yoga", ((CircleInfo) list.getItemAtPosition(list.getHeaderViewsCount())).getName());
        JSONObject sent = new JSONObject(backend.server().lastRequest(NEARBY).body);
        assertEquals("1", sent.getString("pagenumber"));
        assertEquals(66, sent.getInt("cityid"));
    }

    @Test
    public void aClassShowsItsCircles() throws Exception {
        backend.serve(SEARCH, "{\"result\":\"success\",\"circlelist\":[{\"circle_id\":\"c-7\",\"circle_name\":\"Ball\"}]}");
        list.getRootView().findViewById(R.id.bt_recommand).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MovementClassActivity.class.getName(), picker.intent.getComponent().getClassName());
        MovementClass sports = new MovementClass();
        sports.readFromJson(new JSONObject("{\"id\":5,\"name\":\"Sports\"}"));
        shadowOf(host).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(MovementClassActivity.MOVEMENT_CLASS_KEY, sports));
        Await.until(() -> rows(list) == 1);
        assertEquals(5, new JSONObject(backend.server().lastRequest(SEARCH).body).getInt("circle_type"));
        assertEquals(View.GONE, list.findViewById(R.id.ll_gallery_view).getVisibility());
    }

    @Test
    public void aTappedCircleOpens() throws Exception {
        list.performItemClick(null, list.getHeaderViewsCount() + 2, 0);
        Intent next = started(host);
        assertEquals(CircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c-5", next.getStringExtra("cloudconstant_id"));
    }
}
