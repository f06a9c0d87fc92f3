package com.zebra.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.jude.rollviewpager.RollPagerView;
import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.ClassMovementListActivity;
import com.zebra.android.movement.DiscountMovementListActivity;
import com.zebra.android.movement.MovementActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import app.account.SessionManager;
import app.movement.list.BaseMovementListFragment;
import in.srain.cube.views.ptr.PtrFrameLayout;
import stub.backend.BackendServer;
import stub.backend.BackendRule;

/**
 * The home tab: the city, the banner, the class grid and the four list tabs show what the backend
 * served; a class opens its list; a pull reloads; a movement opens its detail.
 */
@RunWith(RobolectricTestRunner.class)
public class DiscoverFragment2Test {

    private static final String ROTATES = "/Application/discover/getRotateList.do";
    private static final String CLASSES = "/Application/Activity/getActivityClass.do";
    private static final String RECOMMEND = "/Application/Activity/getRecommendActivity.do";
    private static final String TAGGED = "/Application/Activity/chooseActivityList.do";

    /** Hosts the tab the way the main screen does, until ZebraActivity hosts it. */
    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction().add(android.R.id.content, new DiscoverFragment2(), "home")
                        .commitNow();
            }
        }
    }

    @Rule
    public BackendRule backend = new BackendRule();

    private static String page(String prefix) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= 3; i++) {
            list.put(new JSONObject().put("activityId", prefix + i).put("theme", prefix + " " + i));
        }
        return new JSONObject().put("result", "success").put("pageNo", 1).put("hasNext", false)
                .put("activityList", list).toString();
    }

    /** The recommend list is read from a "data" object. */
    private static String recommendPage(String prefix) throws Exception {
        return new JSONObject().put("result", "success").put("data", new JSONObject(page(prefix))).toString();
    }

    @Before
    public void serve() throws Exception {
        backend.serve(ROTATES, "{\"result\":\"success\",\"rotateList\":[{\"type\":1,\"objectId\":\"m9\","
                + "\"imgUrl\":\"\",\"description\":\"Banner\"},{\"type\":4,\"linkUrl\":\"http://x\"}]}");
        backend.serve(CLASSES, "{\"result\":\"success\",\"classList\":[{\"id\":79,\"name\":\"Deals\"},"
                + "{\"id\":5,\"name\":\"Sports\"}]}");
        backend.serve(RECOMMEND, recommendPage("Rec"));
        backend.serve(TAGGED, page("Tag"));
        City city = new City();
        city.setId(12);
        city.setName("Shenzhen");
        city.setEnName("Shenzhen");
        SessionManager.getSession(RuntimeEnvironment.getApplication()).setCity(city);
    }

    @Test
    public void homeShowsWhatTheBackendServedAndOpensClassesAndMovements() throws Exception {
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        final RollPagerView banner = (RollPagerView) activity.findViewById(R.id.ll_gallery_view);
        final ViewPager classPager = (ViewPager) activity.findViewById(R.id.viewpager);

        Await.until(() -> banner.getViewPager().getAdapter().getCount() == 2
                && classPager.getAdapter() != null && classPager.getAdapter().getCount() == 1
                && listOf(activity, 0) != null && listOf(activity, 0).getAdapter().getCount() > 3);
        assertEquals("Shenzhen", ((TextView) activity.findViewById(R.id.bt_city)).getText().toString());
        assertEquals(12, new JSONObject(backend.server().lastRequest(CLASSES).body).getInt("cityId"));

        // The recommend tab lists the recommend page (after the list's own header space).
        ListView recommend = listOf(activity, 0);
        assertEquals("Rec 1", ((Movement) recommend.getAdapter().getItem(1)).getTitle());

        // The other three tabs ask for their labels: weekend 61, nearby 62, little-age 63.
        ViewPager tabs = (ViewPager) activity.findViewById(R.id.mhvp_pager);
        for (int i = 1; i < 4; i++) {
            tabs.setCurrentItem(i, false);
            final int tab = i;
            Await.until(() -> listOf(activity, tab) != null && listOf(activity, tab).getAdapter().getCount() > 3);
        }
        List<Integer> labels = new ArrayList<>();
        for (BackendServer.Recorded r : requests(TAGGED)) {
            labels.add(new JSONObject(r.body).getInt("activityLabelId"));
        }
        assertTrue(labels.toString(), labels.contains(61) && labels.contains(62) && labels.contains(63));

        // Class 79 opens the discount list, any other class its class list.
        Await.until(() -> classPager.getChildCount() > 0);
        GridView grid = (GridView) classPager.getChildAt(0);
        grid.performItemClick(null, 0, 0);
        assertEquals(DiscountMovementListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        grid.performItemClick(null, 1, 1);
        assertEquals(ClassMovementListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A pull reloads the header and the lists.
        int before = requests(CLASSES).size();
        backend.serve(RECOMMEND, recommendPage("Fresh"));
        tabs.setCurrentItem(0, false);
        // The pull's end, as the layout reports it (its scroll animation needs a running clock).
        PtrFrameLayout pull = (PtrFrameLayout) activity.findViewById(R.id.pulltorefresh_layout);
        java.lang.reflect.Field handler = PtrFrameLayout.class.getDeclaredField("mPtrHandler");
        handler.setAccessible(true);
        ((in.srain.cube.views.ptr.PtrHandler) handler.get(pull)).onRefreshBegin(pull);
        Await.until(() -> requests(CLASSES).size() > before
                && "Fresh 1".equals(((Movement) listOf(activity, 0).getAdapter().getItem(1)).getTitle()));

        // A movement opens its detail.
        ListView list = listOf(activity, 0);
        list.performItemClick(null, 1, 1);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(MovementActivity.class.getName(), opened.getComponent().getClassName());
    }

    private List<BackendServer.Recorded> requests(String path) {
        List<BackendServer.Recorded> found = new ArrayList<>();
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    /** The list of the home tab's list fragment at a tab position, once its view exists. */
    private static ListView listOf(HostActivity activity, int position) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseMovementListFragment && f.getView() != null) {
                String type = ((BaseMovementListFragment) f).getType();
                String wanted = new String[] {"TYPE_RECOMMEND", "TYPE_HEAT", "TYPE_NEARBY", "TYPE_FRIEND"}[position];
                if (wanted.equals(type)) {
                    return (ListView) f.getView().findViewById(R.id.listView);
                }
            }
        }
        return null;
    }
}
