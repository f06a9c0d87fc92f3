package com.zebra.android.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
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
import com.zebra.android.movement.MovementActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class ProfitMovementActivityTest {

    private static final String DETAIL = "/Application/Profit/getProfitDetail.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    /** Started the way a row of the invite-and-earn screen starts it. */
    private ProfitMovementActivity open(String key, int level) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ProfitMovementActivity.start(host, key, "", level);
        return Robolectric.buildActivity(ProfitMovementActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
    }

    @Test
    public void listsTheEarningsPerMovementOfOneInvitedUser() throws Exception {
        backend.serve(DETAIL, "{\"result\":\"success\",\"pageNo\":1,\"hasNext\":false,\"activityList\":["
                + "{\"activityId\":\"a-1\",\"theme\":\"Hike\",\"profit\":3.5,\"collectionTimes\":7,\"activityStatus\":1},"
                + "{\"activityId\":\"a-2\",\"theme\":\"Blocked\",\"profit\":1,\"activityStatus\":0}]}");
        ProfitMovementActivity activity = open("u-2", 2);
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(DETAIL).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("u-2", sent.getString("targetUserId"));
        assertEquals(2, sent.getInt("level"));

        int first = list.getHeaderViewsCount();
        View row = list.getAdapter().getView(first, null, list);
        assertEquals("Hike", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("+ 3.50", ((TextView) row.findViewById(R.id.tv_profit)).getText().toString());
        assertEquals(app.getString(R.string.movement_collect_number, 7),
                ((TextView) row.findViewById(R.id.tv_collect_number)).getText().toString());

        list.performItemClick(null, first, 0);
        assertEquals(MovementActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // A blocked movement only tells so.
        list.performItemClick(null, first + 1, 1);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void withoutAUserOrALevelTheScreenCloses() {
        assertTrue(open("", 2).isFinishing());
        assertTrue(open("u-2", 0).isFinishing());
    }
}
