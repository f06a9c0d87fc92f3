package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.movement.MovementActivity;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class MovementOperationActivityTest {

    private static final String OPERATIONS = "/Application/Activity/getActivityOperationPush.do";

    @Rule
    public BackendRule backend = new BackendRule();

    /** Opened as the discover tab opens it. */
    private static MovementOperationActivity open() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MovementOperationActivity.start(from);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(MovementOperationActivity.class, intent).setup().get();
    }

    private long requests() {
        return backend.server().getRequests().stream().filter(r -> r.path.equals(OPERATIONS)).count();
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static String operation(int type, String id, String theme, String user) {
        return "{\"type\":" + type + ",\"activityId\":\"" + id + "\",\"theme\":\"" + theme + "\","
                + "\"signUpUserId\":\"" + user + "\",\"signUpUserName\":\"" + user + " name\","
                + "\"cityName\":\"Paris\",\"collectionTimes\":4,\"isVip\":1}";
    }

    @Test
    public void theFeedPagesByCursorAndARowOpensTheMovement() throws Exception {
        final MovementOperationActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        final View empty = activity.findViewById(R.id.empty_layout);
        // Nothing served yet: the first load fails and the empty view offers a retry.
        Await.until(() -> requests() == 1 && empty.getVisibility() == View.VISIBLE
                && empty.findViewById(R.id.empty_progress).getVisibility() == View.GONE);

        backend.serve(OPERATIONS, "{\"result\":\"success\",\"hasNext\":true,\"lastId\":77,\"signUpList\":["
                + operation(2, "31", "Night run", "u-5") + "]}");
        empty.performClick();
        // The second page is served once the stand-in has answered the retry: the screen asks for
        // the next page only after the main looper has shown the first one.
        long until = System.currentTimeMillis() + 5000;
        while (requests() < 2 && System.currentTimeMillis() < until) {
            Thread.sleep(10);
        }
        Thread.sleep(300);
        backend.serve(OPERATIONS, "{\"result\":\"success\",\"hasNext\":false,\"lastId\":80,\"signUpList\":["
                + operation(1, "40", "Book club", "u-6") + "]}");

        Await.until(() -> rows(list) == 2);
        JSONObject last = new JSONObject(backend.server().lastRequest(OPERATIONS).body);
        assertEquals(77, last.getLong("lastId"));
        assertEquals(15, last.getInt("pageSize"));
        assertEquals(0, new JSONObject(backend.server().getRequests().get(1).body).getLong("lastId"));

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("u-5 name", text(first, R.id.tv_username));
        assertEquals(activity.getString(R.string.operation_signup), text(first, R.id.tv_operation));
        assertEquals("Night run", text(first, R.id.tv_theme));
        assertEquals("Paris", text(first, R.id.tv_position));
        assertEquals(activity.getString(R.string.operation_collect_num, 4), text(first, R.id.tv_collect_num));
        View second = list.getAdapter().getView(1, null, list);
        assertEquals(activity.getString(R.string.operation_pulish), text(second, R.id.tv_operation));
        assertEquals("Book club", text(second, R.id.tv_theme));

        list.performItemClick(second, 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("40", ((Movement) detail.getParcelableExtra("constant_data")).getMovementId());
    }

    @Test
    public void aFailedPageShowsTheServersMessage() throws Exception {
        backend.serve(OPERATIONS, "{\"result\":\"failed\",\"message\":\"Try again later\"}");
        final MovementOperationActivity activity = open();
        final ListView list = (ListView) activity.findViewById(R.id.listview);

        Await.until(() -> "Try again later".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, rows(list));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.empty_layout).getVisibility());
    }
}
