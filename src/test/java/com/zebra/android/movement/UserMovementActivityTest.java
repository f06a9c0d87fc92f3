package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import stub.backend.BackendRule;

/**
 * Another user's movements: the list from getRelatedActivityList.do for the user in
 * cloudconstant_userid, and a row opens the movement.
 */
@RunWith(RobolectricTestRunner.class)
public class UserMovementActivityTest {

    private static final String RELATED = "/Application/Activity/getRelatedActivityList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void listsTheUsersMovementsAndARowOpensIt() throws Exception {
        backend.serve(RELATED, "{\"result\":\"success\",\"pageNo\":1,\"pageSize\":20,\"activityList\":["
                + "{\"activityId\":\"a-1\",\"theme\":\"Hike\",\"activityStatus\":1},"
                + "{\"activityId\":\"a-2\",\"theme\":\"Picnic\",\"activityStatus\":4}]}");
        Intent intent = new Intent(app, UserMovementActivity.class).putExtra("cloudconstant_userid", "u-9");
        UserMovementActivity activity = Robolectric.buildActivity(UserMovementActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.his_movement),
                ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString());
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(RELATED).body);
        assertEquals("u-9", sent.getString("userId"));
        assertEquals(1, sent.getInt("pageNo"));

        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementActivity.class.getName(), detail.getComponent().getClassName());

        // A running movement opens for a result, so the list can reload after it.
        list.performItemClick(null, first + 1, 1);
        ShadowActivity.IntentForResult running = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MovementActivity.class.getName(), running.intent.getComponent().getClassName());
        assertEquals(12, running.requestCode);
    }

    @Test
    public void withoutAUserItCloses() {
        UserMovementActivity activity = Robolectric.buildActivity(UserMovementActivity.class,
                new Intent(app, UserMovementActivity.class)).create().get();
        assertTrue(activity.isFinishing());
    }
}
