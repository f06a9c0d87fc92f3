package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.article.ArticleDetailWebActivity;
import com.zebra.android.bo.DiscoverPush;
import com.zebra.android.bo.Label;
import com.zebra.android.movement.MovementActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendRule;

/**
 * One label's feed: asked for with the label's id, titled with its name, rows that open the
 * movement or the article; a failed request leaves the list empty.
 */
@RunWith(RobolectricTestRunner.class)
public class LabelDiscoverPushActivityTest {

    private static final String PUSH = "/Application/Activity/getDiscoverPagePush.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private static Intent labelIntent() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        Label label = new Label();
        label.setId(4);
        label.setName("Outdoor");
        LabelDiscoverPushActivity.startWithLabel(caller, label);
        return shadowOf(caller).getNextStartedActivity();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void labelFeedListsTheLabelsRowsAndOpensThem() throws Exception {
        JSONArray pushes = new JSONArray()
                .put(new JSONObject().put("type", 1).put("activityDetail",
                        new JSONObject().put("activityId", "31").put("theme", "Trail run")))
                .put(new JSONObject().put("type", 2).put("articleDetail",
                        new JSONObject().put("articleId", "7").put("articleTitle", "Why we run")));
        backend.serve(PUSH, new JSONObject().put("result", "success").put("hasNext", false).put("lastId", 2)
                .put("pushList", pushes).toString());

        final LabelDiscoverPushActivity activity = Robolectric.buildActivity(LabelDiscoverPushActivity.class,
                labelIntent()).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(PUSH).body);
        assertEquals("4", sent.getString("activityLabelIds"));
        assertFalse(sent.has("activityClassId"));
        assertEquals("Outdoor", ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals("Why we run", ((DiscoverPush) list.getAdapter().getItem(1)).getArticle().getTitle());

        list.performItemClick(null, 0, 0);
        assertEquals(MovementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, 1, 1);
        assertEquals(ArticleDetailWebActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aFailedRequestLeavesTheFeedEmpty() throws Exception {
        backend.serve(PUSH, "{\"result\":\"failed\",\"message\":\"Busy\"}");
        final LabelDiscoverPushActivity activity = Robolectric.buildActivity(LabelDiscoverPushActivity.class,
                labelIntent()).setup().get();
        Await.until(() -> backend.server().lastRequest(PUSH) != null);
        Await.until(() -> activity.findViewById(R.id.pulltorefresh_layout_empty).getVisibility() == android.view.View.VISIBLE);
        assertTrue(rows((ListView) activity.findViewById(R.id.listview)) == 0);
    }
}
