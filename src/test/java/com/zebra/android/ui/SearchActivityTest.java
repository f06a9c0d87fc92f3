package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.MessageStore;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void aKeywordIsSearchedAndKeptInTheHistoryUntilCleared() throws Exception {
        backend.serve("/Application/Activity/getHotKeyWord.do",
                "{\"result\":\"success\",\"keyWordList\":[{\"keyWord\":\"Yoga\"},{\"keyWord\":\"Hiking\"}]}");
        backend.serve("/Application/Activity/getHotSearchActivity.do",
                "{\"result\":\"success\",\"activityList\":[{\"activityId\":\"11\",\"theme\":\"Morning Yoga\"}]}");
        backend.serve("/Application/Activity/globalSearch.do",
                "{\"result\":\"success\",\"activityList\":[{\"activityId\":\"12\",\"theme\":\"Hiking Day\"}]}");
        String userId = SessionManager2.getUserId(SessionManager.getSession(context));
        MessageStore.addSearchHistory(context, userId, "Old", SearchCompositeActivity.HISTORY_TYPE);

        SearchActivity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context, SearchActivity.class)).setup().get();
        ViewGroup hot = (ViewGroup) search.findViewById(R.id.labels_hot);
        ViewGroup history = (ViewGroup) search.findViewById(R.id.labels_history);
        ListView list = (ListView) search.findViewById(R.id.listview);
        // The header (keywords and history), then the hot movements under their title.
        Await.until(() -> hot.getChildCount() == 2 && list.getCount() == 3);
        assertEquals("Hiking", ((TextView) hot.getChildAt(1)).getText().toString());
        assertEquals(1, history.getChildCount());
        assertEquals("Morning Yoga", ((Movement) list.getItemAtPosition(2)).getTitle());

        // A typed keyword opens the results, which search the server and join the history.
        EditText field = (EditText) search.findViewById(R.id.et_search);
        field.setText("hiking");
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue(search.isFinishing());
        Intent results = shadowOf(search).getNextStartedActivity();
        SearchCompositeActivity composite =
                Robolectric.buildActivity(SearchCompositeActivity.class, results).setup().get();
        ListView found = (ListView) composite.findViewById(R.id.listview);
        Await.until(() -> found.getCount() == 2);
        assertEquals("Hiking Day", ((Movement) found.getItemAtPosition(1)).getTitle());
        assertEquals("hiking", new JSONObject(
                backend.server().lastRequest("/Application/Activity/globalSearch.do").body).getString("keyword"));
        assertEquals(Arrays.asList("hiking", "Old"), MessageStore.loadSearchHistory(context, userId, 50, 0));

        // Back on the search screen, the bin clears the history.
        SearchActivity again = Robolectric.buildActivity(SearchActivity.class,
                new Intent(context, SearchActivity.class)).setup().get();
        ViewGroup history2 = (ViewGroup) again.findViewById(R.id.labels_history);
        Await.until(() -> history2.getChildCount() == 2);
        again.findViewById(R.id.iv_delete).performClick();
        Await.until(() -> history2.getVisibility() == View.GONE);
        assertTrue(MessageStore.loadSearchHistory(context, userId, 50, 0).isEmpty());
    }
}
