package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.ui.ZebraActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * My posted movements in select mode, as the article editor opens them: the list from
 * getReleaseActivityList.do, a tapped row goes back to the caller, a blocked one only says so, a
 * changed movement reloads the list, and an empty list offers the movement home.
 */
@RunWith(RobolectricTestRunner.class)
public class MyMovementActivityTest {

    private static final String POSTED = "/Application/Activity/getReleaseActivityList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private ActivityController<MyMovementActivity> controller;

    /** The screen listens on the app's one event bus: each test's screen leaves it again. */
    @After
    public void destroy() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private MyMovementActivity pickOneOfMine() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyMovementActivity.startWithType(host, MyMovementActivity.SELF_TYPE, 7);
        Intent started = shadowOf(host).getNextStartedActivityForResult().intent;
        controller = Robolectric.buildActivity(MyMovementActivity.class, started).setup();
        return controller.get();
    }

    private static int rows(ListView list) {
        return list.getAdapter() == null ? 0
                : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void inSelectModeATappedMovementGoesBackToTheCaller() throws Exception {
        backend.serve(POSTED, "{\"result\":\"success\",\"pageNo\":1,\"pageSize\":20,\"activityList\":["
                + "{\"activityId\":\"a-1\",\"theme\":\"Hike\",\"activityStatus\":1},"
                + "{\"activityId\":\"a-2\",\"theme\":\"Blocked\",\"activityStatus\":0}]}");
        final MyMovementActivity activity = pickOneOfMine();
        assertEquals(app.getString(R.string.my_post_movement),
                ((TextView) activity.findViewById(R.id.tv_title_text)).getText().toString());
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(POSTED).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(1, sent.getInt("pageNo"));

        // A blocked movement only shows its notice.
        int first = list.getHeaderViewsCount();
        list.performItemClick(null, first + 1, 1);
        Dialog notice = ShadowDialog.getLatestDialog();
        assertTrue(notice.isShowing());
        assertEquals(app.getString(R.string.is_block_movement),
                ((TextView) notice.findViewById(R.id.tv_content)).getText().toString());
        assertFalse(activity.isFinishing());
        notice.dismiss();

        list.performItemClick(null, first, 0);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Movement picked = shadowOf(activity).getResultIntent().getParcelableExtra("constant_data");
        assertEquals("Hike", picked.getTheme());
    }

    @Test
    public void aChangedMovementReloadsTheList() throws Exception {
        backend.serve(POSTED, "{\"result\":\"success\",\"pageNo\":1,\"pageSize\":20,\"activityList\":["
                + "{\"activityId\":\"a-1\",\"theme\":\"Hike\",\"activityStatus\":1}]}");
        MyMovementActivity activity = pickOneOfMine();
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 1);

        backend.serve(POSTED, "{\"result\":\"success\",\"pageNo\":1,\"pageSize\":20,\"activityList\":["
                + "{\"activityId\":\"a-1\",\"theme\":\"Hike at dawn\",\"activityStatus\":1},"
                + "{\"activityId\":\"a-3\",\"theme\":\"Swim\",\"activityStatus\":1}]}");
        EventPoster.getInstance().postMovement((Movement) list.getItemAtPosition(list.getHeaderViewsCount()));
        Await.until(() -> rows(list) == 2);
        assertEquals("Swim", ((Movement) list.getItemAtPosition(list.getHeaderViewsCount() + 1)).getTheme());
    }

    @Test
    public void anEmptyListOffersTheMovementHome() throws Exception {
        backend.serve(POSTED, "{\"result\":\"success\",\"pageNo\":1,\"pageSize\":20,\"activityList\":[]}");
        final MyMovementActivity activity = pickOneOfMine();
        final View empty = activity.findViewById(R.id.empty_layout);
        Await.until(() -> backend.server().lastRequest(POSTED) != null && empty.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.no_movement_yet),
                ((TextView) empty.findViewById(R.id.tip)).getText().toString());

        empty.findViewById(R.id.bt_find).performClick();
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(ZebraActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("MOVEMENT", home.getStringExtra(ZebraActivity.EXTRA_SOURCE));
        assertTrue(activity.isFinishing());
    }
}
