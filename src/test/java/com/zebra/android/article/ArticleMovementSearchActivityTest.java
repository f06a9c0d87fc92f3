package com.zebra.android.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.MovementSearchActivity;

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
 * Linking a movement to an article: the search offers the movements I posted, and one picked
 * there comes back to the editor; the movement search for a key lists the movements of that theme,
 * and its pick comes back through the article's search too.
 */
@RunWith(RobolectricTestRunner.class)
public class ArticleMovementSearchActivityTest {

    private static final String RELEASED = "/Application/Activity/getReleaseActivityList.do";
    private static final String LIST = "/Application/Activity/getActivityList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private static String movements(String prefix) {
        return "{\"result\":\"success\",\"pageNo\":1,\"hasNext\":false,\"activityList\":["
                + "{\"activityId\":\"41\",\"theme\":\"" + prefix + " one\",\"activityStatus\":1},"
                + "{\"activityId\":\"42\",\"theme\":\"" + prefix + " two\",\"activityStatus\":1}]}";
    }

    private static ArticleMovementSearchActivity open() {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ArticleMovementSearchActivity.start(caller, 5);
        return Robolectric.buildActivity(ArticleMovementSearchActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup().get();
    }

    private static int positionOf(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof Movement && title.equals(((Movement) item).getTitle())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void aMovementIPostedIsPickedFromTheSearch() throws Exception {
        backend.serve(RELEASED, movements("Posted"));
        final ArticleMovementSearchActivity search = open();
        final ListView list = (ListView) search.findViewById(R.id.listview);
        Await.until(() -> positionOf(list, "Posted two") >= 0);
        assertEquals("u-1", new JSONObject(backend.server().lastRequest(RELEASED).body).getString("userId"));

        list.performItemClick(null, positionOf(list, "Posted two"), 0);
        assertTrue(search.isFinishing());
        assertEquals("42", ((Movement) shadowOf(search).getResultIntent().getParcelableExtra("constant_data")).getId());
    }

    @Test
    public void aSearchKeyOpensTheMovementSearchWhosePickComesBack() throws Exception {
        backend.serve(LIST, movements("Found"));
        ArticleMovementSearchActivity search = open();
        // A key searched for opens the movement search from the article's search (request 1003).
        MovementSearchActivity.start(search, "trail", 1003);
        Intent byTheme = shadowOf(search).getNextStartedActivity();
        assertEquals(MovementSearchActivity.class.getName(), byTheme.getComponent().getClassName());

        final MovementSearchActivity results = Robolectric.buildActivity(MovementSearchActivity.class, byTheme).setup().get();
        final ListView list = (ListView) results.findViewById(R.id.listview);
        Await.until(() -> positionOf(list, "Found one") >= 0);
        assertEquals("trail", new JSONObject(backend.server().lastRequest(LIST).body).getString("activityTheme"));
        list.performItemClick(null, positionOf(list, "Found one"), 0);
        Intent picked = shadowOf(results).getResultIntent();
        assertEquals("41", ((Movement) picked.getParcelableExtra("constant_data")).getId());

        shadowOf(search).receiveResult(byTheme, Activity.RESULT_OK, picked);
        assertTrue(search.isFinishing());
        assertEquals("41", ((Movement) shadowOf(search).getResultIntent().getParcelableExtra("constant_data")).getId());
    }
}
