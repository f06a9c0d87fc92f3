package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ClassMovementListActivityTest {

    private static final String LIST = "/Application/Activity/getActivityList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /** A page of five movements of the class, so the screen asks for no second page. */
    private static String page(String prefix) throws Exception {
        JSONArray list = new JSONArray();
        for (int i = 1; i <= 5; i++) {
            list.put(new JSONObject().put("activityId", prefix + i).put("theme", prefix + " " + i));
        }
        return new JSONObject().put("result", "success").put("pageNo", 1).put("hasNext", false)
                .put("activityList", list).toString();
    }

    @Test
    public void aKeywordSearchesWithinTheClass() throws Exception {
        backend.serve(LIST, page("Yoga"));
        MovementClass yoga = new MovementClass();
        yoga.readFromJson(new JSONObject("{\"id\":7,\"name\":\"Yoga\"}"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ClassMovementListActivity.start(host, yoga);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final ClassMovementListActivity activity = Robolectric.buildActivity(ClassMovementListActivity.class, intent)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);

        Await.until(() -> list.getAdapter().getCount() >= 5);
        // Lets the first load finish: a search is ignored while a load runs.
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("Yoga 1", ((Movement) list.getAdapter().getItem(0)).getTitle());
        JSONObject first = new JSONObject(backend.server().lastRequest(LIST).body);
        assertEquals("7", first.getString("activityClassId"));
        EditText search = (EditText) activity.findViewById(R.id.et_search);
        assertTrue(search.getHint().toString().contains("Yoga"));

        backend.serve(LIST, page("Park"));
        search.setText("park");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);

        Await.until(() -> "Park 1".equals(((Movement) list.getAdapter().getItem(0)).getTitle()));
        JSONObject sent = new JSONObject(backend.server().lastRequest(LIST).body);
        assertEquals("park", sent.getString("activityTheme"));
        assertEquals("7", sent.getString("activityClassId"));
        assertEquals(1, sent.getInt("pageNo"));
    }
}
