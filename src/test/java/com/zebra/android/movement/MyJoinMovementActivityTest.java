package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class MyJoinMovementActivityTest {

    private static final String JOINED = "/Application/Activity/getParticipateActivityList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    @Test
    public void theJoinedTabListsMyMovementsAndARowOpensItsOrderOrDetail() throws Exception {
        backend.serve(JOINED, "{\"result\":\"success\",\"pageNo\":1,\"pageSize\":10,\"activityList\":["
                + "{\"activityId\":\"a-1\",\"theme\":\"Hike\",\"codeStatus\":0,\"budget\":20,\"paymentPrice\":40,"
                + "\"participantId\":31,\"signUpNumber\":2,\"activityStatus\":1},"
                + "{\"activityId\":\"a-2\",\"theme\":\"Picnic\",\"codeStatus\":3,\"budget\":0,\"paymentPrice\":0,"
                + "\"activityStatus\":1}]}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyJoinMovementActivity.start(host);
        final MyJoinMovementActivity activity = Robolectric.buildActivity(MyJoinMovementActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) activity.movementFragment.getView().findViewById(R.id.listview);
        Await.until(() -> list.getAdapter() != null
                && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        int first = list.getHeaderViewsCount();
        assertEquals("u-1", new JSONObject(backend.server().lastRequest(JOINED).body).getString("userId"));

        TextView theme = (TextView) list.getAdapter().getView(first, null, list).findViewById(R.id.tv_theme);
        assertEquals("Hike", theme.getText().toString());

        list.performItemClick(null, first, 0);
        assertEquals(MovementTicketOrderActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        list.performItemClick(null, first + 1, 1);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(MovementActivity.class.getName(), detail.getComponent().getClassName());

        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.tv_detail_out).performClick();
        assertEquals(1, activity.mViewPager.getCurrentItem());
    }
}
