package com.zebra.android.ui.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.article.ArticleDetailWebActivity;
import com.zebra.android.bo.Article;
import com.zebra.android.bo.Label;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.ui.LabelDiscoverPushActivity;
import com.zebra.android.ui.ZebraActivity;
import com.zebra.android.view.LabelsView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.ArrayList;
import java.util.List;

import in.srain.cube.views.ptr.PtrFrameLayout;
import stub.backend.BackendRule;
import stub.backend.BackendServer;

/**
 * The Discover tab: movement and article rows from getDiscoverPagePush.do, the next page after
 * the first page's lastId, a pull that starts again from the top, the label panel that asks for
 * the chosen class and labels, and rows that open the movement, the article or a label's feed.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1600dp")
public class DiscoverFragmentTest {

    private static final String PUSH = "/Application/Activity/getDiscoverPagePush.do";
    private static final String CLASSES = "/Application/Activity/getActivityClass.do";
    private static final String LABELS = "/Application/Activity/getActivityLabel.do";

    /**
     * The main screen with the Discover tab in its tab content (the tab asks its host to hide and
     * show the tab bar).
     */
    public static class HostActivity extends ZebraActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .add(R.id.tab_content, new DiscoverFragment(), ZebraActivity.TAG_TAB_FIND).commitNow();
            }
        }
    }

    @Rule
    public BackendRule backend = new BackendRule();

    static String feedPage(String prefix, boolean hasNext, long lastId) throws Exception {
        JSONArray pushes = new JSONArray();
        pushes.put(new JSONObject().put("type", 1).put("activityDetail", new JSONObject()
                .put("activityId", "31").put("theme", prefix + " hike")));
        pushes.put(new JSONObject().put("type", 2).put("articleDetail", new JSONObject()
                .put("articleId", "7").put("articleTitle", prefix + " story")
                .put("activityId", "31").put("activityTitle", prefix + " hike")
                .put("labelList", new JSONArray().put(new JSONObject().put("id", 4).put("name", "Outdoor")))));
        return new JSONObject().put("result", "success").put("hasNext", hasNext).put("lastId", lastId)
                .put("pageSize", 10).put("pushList", pushes).toString();
    }

    private List<JSONObject> feedRequests() throws Exception {
        List<JSONObject> bodies = new ArrayList<>();
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (PUSH.equals(r.path) && r.body != null && r.body.startsWith("{")) {
                bodies.add(new JSONObject(r.body));
            }
        }
        return bodies;
    }

    /** Moves the clock on by a frame every few milliseconds, until interrupted. */
    private static Thread tickingClock() {
        Thread clock = new Thread(() -> {
            while (!Thread.currentThread().isInterrupted()) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(16));
                try {
                    Thread.sleep(2);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        clock.setDaemon(true);
        clock.start();
        return clock;
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void feedPagesRefreshesFiltersByLabelsAndOpensRows() throws Exception {
        // The pull-to-refresh header slides by the clock, so the clock runs on through the test.
        Thread clock = tickingClock();
        try {
            discoverTab();
        } finally {
            clock.interrupt();
            clock.join();
        }
    }

    private void discoverTab() throws Exception {
        backend.serve(PUSH, feedPage("First", true, 5));
        backend.serve(CLASSES, "{\"result\":\"success\",\"classList\":[{\"id\":3,\"name\":\"Sports\"},"
                + "{\"id\":8,\"name\":\"Arts\"}]}");
        backend.serve(LABELS, "{\"result\":\"success\",\"parentLabelList\":[{\"id\":3,\"name\":\"Sports\","
                + "\"labelList\":[{\"id\":11,\"name\":\"Running\"},{\"id\":12,\"name\":\"Cycling\"}]}]}");
        final HostActivity activity = Robolectric.buildActivity(HostActivity.class).setup().get();
        // The main screen holds the home tab too: the Discover tab's views are looked up in its own.
        final View tab = activity.getSupportFragmentManager().findFragmentByTag(ZebraActivity.TAG_TAB_FIND).getView();
        final ListView list = (ListView) tab.findViewById(R.id.listview);

        // The first page shows a movement and an article; the next page asks after its lastId and
        // is appended.
        Await.until(() -> rows(list) >= 4);
        assertEquals("First hike", ((com.zebra.android.bo.DiscoverPush) list.getAdapter().getItem(0)).getMovement().getTitle());
        assertEquals("First story", ((com.zebra.android.bo.DiscoverPush) list.getAdapter().getItem(1)).getArticle().getTitle());
        List<JSONObject> sent = feedRequests();
        assertEquals(0, sent.get(0).getLong("lastId"));
        assertEquals(10, sent.get(0).getInt("pageSize"));
        assertTrue(sent.toString(), sent.size() >= 2 && sent.get(1).getLong("lastId") == 5);

        // A pull starts again from the top and replaces the rows.
        backend.serve(PUSH, feedPage("Fresh", false, 9));
        final PtrFrameLayout pull = (PtrFrameLayout) tab.findViewById(R.id.pulltorefresh_layout);
        // A pull while a page is still loading is dropped; the user pulls again.
        Await.until(() -> {
            if (!pull.isRefreshing()) {
                pull.autoRefresh(true);
            }
            return rows(list) == 2 && "Fresh hike".equals(
                    ((com.zebra.android.bo.DiscoverPush) list.getAdapter().getItem(0)).getMovement().getTitle());
        });
        List<JSONObject> all = feedRequests();
        assertEquals(0, all.get(all.size() - 1).getLong("lastId"));

        // The label panel: pick a class and a label, OK, and the feed is asked for them.
        Await.until(() -> backend.server().lastRequest(LABELS) != null && backend.server().lastRequest(CLASSES) != null);
        ShadowLooper.idleMainLooper();
        tab.findViewById(R.id.iv_label).performClick();
        View panel = tab.findViewById(R.id.ll_label);
        assertNotNull(panel);
        assertEquals(View.GONE, activity.findViewById(R.id.tab_bar).getVisibility());
        LabelsView classes = (LabelsView) tab.findViewById(R.id.label_class);
        assertEquals(2, classes.getChildCount());
        classes.getChildAt(0).performClick();
        LabelsView labels = (LabelsView) ((android.view.ViewGroup) tab.findViewById(R.id.ll_labels)).getChildAt(0);
        assertEquals(2, labels.getChildCount());
        labels.getChildAt(1).performClick();
        int before = feedRequests().size();
        tab.findViewById(R.id.tv_ok).performClick();
        Await.until(() -> {
            ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
            return feedRequests().size() > before;
        });
        JSONObject filtered = feedRequests().get(feedRequests().size() - 1);
        assertEquals(3, filtered.getInt("activityClassId"));
        assertEquals("12", filtered.getString("activityLabelIds"));
        assertEquals(0, filtered.getLong("lastId"));
        Await.until(() -> activity.findViewById(R.id.tab_bar).getVisibility() == View.VISIBLE);

        // Rows open the movement and the article (the home tab beside it may have asked for a
        // permission meanwhile).
        Await.until(() -> rows(list) == 2);
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // drops what was started before
        }
        list.performItemClick(null, 0, 0);
        Intent movement = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementActivity.class.getName(), movement.getComponent().getClassName());
        // A second tap right after the first is dropped; a second later it goes through.
        list.performItemClick(null, 1, 1);
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        list.performItemClick(null, 1, 1);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailWebActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("7", ((Article) article.getParcelableExtra("constant_data")).getId());

        // A label of an article row opens that label's feed; the linked movement opens it.
        View articleRow = list.getChildAt(1);
        LabelsView rowLabels = (LabelsView) articleRow.findViewById(R.id.labels);
        rowLabels.getChildAt(0).performClick();
        Intent labelFeed = shadowOf(activity).getNextStartedActivity();
        assertEquals(LabelDiscoverPushActivity.class.getName(), labelFeed.getComponent().getClassName());
        assertEquals(4, ((Label) labelFeed.getParcelableExtra("LABEL")).getId());
        articleRow.findViewById(R.id.rl_movement_info).performClick();
        Intent linked = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementActivity.class.getName(), linked.getComponent().getClassName());
        assertFalse(activity.isFinishing());
    }
}
