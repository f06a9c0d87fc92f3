package com.zebra.android.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.MovementActivity;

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

@RunWith(RobolectricTestRunner.class)
public class MyCollectActivityTest {

    private static final String COLLECTED = "/Application/Activity/getCollectedActivity.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    @Test
    public void myCollectionListsTheCollectedMovementsAndOpensOne() throws Exception {
        backend.serve(COLLECTED, "{\"result\":\"success\",\"pageNo\":1,\"hasNext\":false,\"lastId\":8,\"activityList\":["
                + "{\"activityId\":\"a-1\",\"theme\":\"Hike\",\"activityStatus\":1},"
                + "{\"activityId\":\"a-2\",\"theme\":\"Picnic\",\"activityStatus\":1}]}");
        // The More tab opens it with a plain intent.
        MyCollectActivity activity = Robolectric.buildActivity(MyCollectActivity.class,
                new Intent(app, MyCollectActivity.class)).setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(COLLECTED).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(0, sent.getLong("lastId"));

        list.performItemClick(null, list.getHeaderViewsCount() + 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Picnic", ((Movement) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getTitle());
    }
}
