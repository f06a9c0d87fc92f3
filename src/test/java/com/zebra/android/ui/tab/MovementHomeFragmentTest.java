package com.zebra.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jude.rollviewpager.RollPagerView;
import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.movement.MovementListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.account.SessionManager;
import stub.backend.BackendRule;

/**
 * MovementHomeTab's sections show the classes and movements that the backend served, and a
 * section header opens the full list of its type.
 */
@RunWith(RobolectricTestRunner.class)
public class MovementHomeFragmentTest {

    public static class HostActivity extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(android.R.id.content, new MovementHomeFragment(), "home").commitNow();
            }
        }
    }

    @Rule
    public BackendRule backend = new BackendRule();

    private static String page(String prefix, int count) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= count; i++) {
            list.put(new JSONObject().put("activityId", prefix + i).put("theme", prefix + " " + i));
        }
        return new JSONObject().put("result", "success").put("pageNo", 1).put("hasNext", false)
                .put("activityList", list).toString();
    }

    @Test
    public void sectionsShowTheirMovementsAndHeadersOpenTheirLists() throws Exception {
        JSONArray classes = new JSONArray();
        for (int i = 1; i <= 10; i++) {
            classes.put(new JSONObject().put("id", i).put("name", "Class " + i));
        }
        backend.serve("/Application/Activity/getActivityClass.do",
                new JSONObject().put("result", "success").put("classList", classes).toString());
        backend.serve("/Application/Activity/getActivityList.do", page("Rec", 4));
        backend.serve("/Application/Activity/getFavouriteActivity.do", page("Fav", 5));
        backend.serve("/Application/Activity/getCityHotActivity.do", page("Hot", 4));
        RuntimeEnvironment.setQualifiers("w400dp");
        City city = new City();
        city.setId(12);
        SessionManager.getSession(RuntimeEnvironment.getApplication()).setCity(city);

        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        final RollPagerView classPager = (RollPagerView) activity.findViewById(R.id.ll_class);
        final RollPagerView favorite = (RollPagerView) activity.findViewById(R.id.ll_favorite);
        final RollPagerView cityHot = (RollPagerView) activity.findViewById(R.id.ll_cityhot);
        final RecyclerView recommend = (RecyclerView) activity.findViewById(R.id.recyclerview_recommend);

        Await.until(() -> classPager.getViewPager().getAdapter().getCount() == 2
                && recommend.getAdapter() != null
                && favorite.getViewPager().getAdapter() != null && cityHot.getViewPager().getAdapter() != null);
        // Ten classes make two grid pages, five guesses two pages of three, four hot ones one page.
        assertEquals(2, favorite.getViewPager().getAdapter().getCount());
        assertEquals(1, cityHot.getViewPager().getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_recommend).getVisibility());
        // A recommended movement's cover is half the screen wide, at 4:3.
        Await.until(() -> recommend.getChildCount() > 0);
        View cover = recommend.getChildAt(0).findViewById(R.id.iv);
        assertEquals(200, cover.getLayoutParams().width);
        assertEquals(150, cover.getLayoutParams().height);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_favorite).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_cityhot).getVisibility());
        assertEquals(12, new JSONObject(backend.server().lastRequest("/Application/Activity/getCityHotActivity.do")
                .body).getInt("cityId"));

        activity.findViewById(R.id.tv_favorite).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementListActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(MovementListActivity.TYPE_GUESS_FAVORITE, intent.getIntExtra("contant_type", 0));

        activity.findViewById(R.id.tv_cityhot).performClick();
        assertEquals(MovementListActivity.TYPE_SAME_CITY_HOT,
                shadowOf(activity).getNextStartedActivity().getIntExtra("contant_type", 0));
        activity.findViewById(R.id.tv_recommend).performClick();
        assertEquals(MovementListActivity.TYPE_ZEBRA_RECOMMEND,
                shadowOf(activity).getNextStartedActivity().getIntExtra("contant_type", 0));
    }
}
