package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.view.wheel.WheelView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;

import stub.backend.BackendRule;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RecommendMovementListActivityTest {

    private static final String CHOOSE = "/Application/Activity/chooseActivityList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    private static MovementClass movementClass(int id, String name) throws Exception {
        MovementClass c = new MovementClass();
        c.readFromJson(new JSONObject().put("id", id).put("name", name).put("classType", 2));
        return c;
    }

    /** The last list request of class 3 (the pager also loads the next class), or null. */
    private JSONObject lastChoose() throws Exception {
        JSONObject found = null;
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (r.path.equals(CHOOSE) && new JSONObject(r.body).optInt("activityClassId") == 3) {
                found = new JSONObject(r.body);
            }
        }
        return found;
    }

    /** Lets the running loads finish (a list ignores a reload while one runs). */
    private static void settle() throws Exception {
        for (int i = 0; i < 25; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    @Test
    public void theChosenFilterAndSortReachTheServer() throws Exception {
        backend.serve(CHOOSE, new JSONObject().put("result", "success").put("pageNo", 1).put("hasNext", false)
                .put("activityList", new JSONArray().put(new JSONObject().put("activityId", "m1")
                        .put("theme", "Morning run"))).toString());
        ArrayList<MovementClass> classes = new ArrayList<MovementClass>();
        classes.add(movementClass(3, "Running"));
        classes.add(movementClass(5, "Yoga"));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RecommendMovementListActivity.start(host, classes.get(0), classes);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final RecommendMovementListActivity activity = Robolectric.buildActivity(RecommendMovementListActivity.class,
                intent).setup().get();
        Await.until(() -> lastChoose() != null);
        settle();
        assertEquals(3, lastChoose().getInt("activityClassId"));
        assertFalse(lastChoose().has("beginTimeId"));

        // Filter: this weekend, HK dollars, 50 to 200.
        activity.findViewById(R.id.bt_right).performClick();
        Dialog filter = ShadowDialog.getLatestDialog();
        filter.findViewById(R.id.time_weekend).performClick();
        filter.findViewById(R.id.hk).performClick();
        ((EditText) filter.findViewById(R.id.mini)).setText("50");
        ((EditText) filter.findViewById(R.id.max)).setText("200");
        backend.server().clearRequests();
        filter.findViewById(R.id.ok).performClick();

        Await.until(() -> lastChoose() != null);
        settle();
        JSONObject sent = lastChoose();
        assertEquals(3, sent.getInt("activityClassId"));
        assertEquals(4, sent.getInt("beginTimeId"));
        assertEquals(3, sent.getInt("currencyType"));
        assertEquals(50, sent.getInt("minPrice"));
        assertEquals(200, sent.getInt("maxPrice"));

        // Sort: the third order of the wheel goes out as orderId 3, with the filter kept.
        activity.findViewById(R.id.bt_right2).performClick();
        Dialog sort = ShadowDialog.getLatestDialog();
        ((WheelView) sort.findViewById(R.id.list_wheel)).setCurrentItem(2);
        backend.server().clearRequests();
        sort.findViewById(R.id.bt_ok).performClick();

        Await.until(() -> lastChoose() != null);
        settle();
        sent = lastChoose();
        assertEquals(3, sent.getInt("orderId"));
        assertEquals(4, sent.getInt("beginTimeId"));
    }
}
