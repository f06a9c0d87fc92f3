package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class DiscountMovementListActivityTest {

    private static final String LIST = "/Application/Discount/getActivityList.do";
    private static final String CLOCK = "/Application/Discount/setSeckillClock.do";

    /** The server's clock, far from the device's: the list must count from it. */
    private static final long SERVER_TIME = 1700000000000L;

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private static View row(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            if (child.findViewById(R.id.tv_countdown_sec) != null) {
                return child;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void aCouponCountsDownOnTheServerClockAndRemindsMe() throws Exception {
        JSONObject coupon = new JSONObject().put("activityId", 12).put("theme", "Half-price coffee")
                .put("isSecKill", 1).put("ticketNum", 20)
                .put("seckillBeginTime", SERVER_TIME + 65000L).put("seckillEndTime", SERVER_TIME + 3600000L)
                .put("endTime", SERVER_TIME + 86400000L);
        backend.serve(LIST, new JSONObject().put("result", "success").put("serverTime", SERVER_TIME)
                .put("hasNext", false).put("data", new JSONObject().put("activityList", new JSONArray().put(coupon)))
                .toString());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DiscountMovementListActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        DiscountMovementListActivity activity = Robolectric.buildActivity(DiscountMovementListActivity.class, intent)
                .setup().get();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> list.getAdapter().getCount() > 0 && list.isShown());

        // One tick of the list's clock: 64 s remain before the seckill opens.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        View row = row(list);
        assertEquals("01", text(row, R.id.tv_countdown_min));
        assertEquals("04", text(row, R.id.tv_countdown_sec));
        assertEquals(app.getString(R.string.coupon_remind_me), text(row, R.id.tv_button));

        row.findViewById(R.id.tv_button).performClick();
        Await.until(() -> backend.server().lastRequest(CLOCK) != null);
        JSONObject sent = new JSONObject(backend.server().lastRequest(CLOCK).body);
        assertEquals(12, sent.getInt("activityId"));
        assertEquals("u-1", sent.getString("userId"));
    }
}
