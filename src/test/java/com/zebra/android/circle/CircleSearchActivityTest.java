package com.zebra.android.circle;

import static com.zebra.android.user.UsersTestSupport.follow;
import static com.zebra.android.user.UsersTestSupport.rows;
import static com.zebra.android.user.UsersTestSupport.started;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.user.UsersTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendRule;

/**
 * Searching circles from the circle tab's search row: the text goes to the server, a found circle
 * opens, and no hit says so.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleSearchActivityTest {

    static final String SEARCH = "/Application/circle/searchcircle.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    private CircleSearchActivity search;

    @Before
    public void openSearch() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(UserCircleActivityTest.BY_USER, "{\"result\":\"success\",\"circle_list\":[]}");
        UserCircleActivity circles = UserCircleActivityTest.openMyCircles();
        circles.findViewById(R.id.tv_circle_discover).performClick();
        circles.getSupportFragmentManager().executePendingTransactions();
        search = follow(circles, circles.findViewById(R.id.ll_search_view), CircleSearchActivity.class);
    }

    private void searchFor(String text) {
        EditText field = (EditText) search.findViewById(R.id.et_search);
        field.setText(text);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void aFoundCircleOpens() throws Exception {
        backend.serve(SEARCH, "{\"result\":\"success\",\"circlelist\":["
                + "{\"circle_id\":\"c-3\",\"circle_name\":\"Park runners\"}]}");
        searchFor("run");
        final ListView list = (ListView) search.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 1);
        assertEquals("run", new JSONObject(backend.server().lastRequest(SEARCH).body).getString("text"));
        list.performItemClick(null, 0, 0);
        Intent next = started(search);
        assertEquals(CircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c-3", next.getStringExtra("cloudconstant_id"));
    }

    @Test
    public void noHitSaysSo() throws Exception {
        backend.serve(SEARCH, "{\"result\":\"success\",\"circlelist\":[]}");
        searchFor("nothing");
        final View empty = search.findViewById(R.id.empty_layout);
        Await.until(() -> empty.getVisibility() == View.VISIBLE
                && search.getString(R.string.circle_search_empty).equals(
                        ((TextView) empty.findViewById(R.id.empty_text)).getText().toString()));
    }
}
