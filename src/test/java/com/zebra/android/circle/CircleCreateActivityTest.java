package com.zebra.android.circle;

import static com.zebra.android.user.UsersTestSupport.ME;
import static com.zebra.android.user.UsersTestSupport.follow;
import static com.zebra.android.user.UsersTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.EditText;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.movement.MovementClassActivity;
import com.zebra.android.user.UsersTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stub.backend.BackendRule;

/**
 * Creating a circle from my circles: name and class go to the server, and the new circle's page
 * opens.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleCreateActivityTest {

    static final String CREATE = "/Application/circle/createcircle.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private CircleCreateActivity screen;

    @Before
    public void openCreate() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(UserCircleActivityTest.BY_USER, "{\"result\":\"success\",\"circle_list\":[]}");
        UserCircleActivity circles = UserCircleActivityTest.openMyCircles();
        screen = follow(circles, circles.findViewById(R.id.bt_right), CircleCreateActivity.class);
    }

    @Test
    public void aNamedCircleOfAClassIsCreatedAndOpened() throws Exception {
        backend.serve(CREATE, "{\"result\":\"success\",\"circle_data\":{\"circle_id\":\"c-9\","
                + "\"circle_name\":\"Night runs\",\"circle_type\":5,\"member_count\":1,\"member_limit\":100}}");
        ((EditText) screen.findViewById(R.id.et_circle_name)).setText("Night runs");
        screen.findViewById(R.id.tv_circle_class).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(MovementClassActivity.class.getName(), picker.intent.getComponent().getClassName());
        MovementClass sports = new MovementClass();
        sports.readFromJson(new JSONObject("{\"id\":5,\"name\":\"Sports\"}"));
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(MovementClassActivity.MOVEMENT_CLASS_KEY, sports));

        screen.findViewById(R.id.bt_right).performClick();
        Await.until(screen::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(CREATE).body);
        assertEquals("Night runs", sent.getString("circle_name"));
        assertEquals(5, sent.getInt("circle_type"));
        assertEquals(ME, sent.getString("userid"));
        Intent opened = started(screen);
        assertEquals(CircleActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("c-9", opened.getStringExtra("cloudconstant_id"));
    }

    @Test
    public void aCircleNeedsAName() throws Exception {
        screen.findViewById(R.id.bt_right).performClick();
        assertEquals(app.getString(R.string.circle_name_empty), ShadowToast.getTextOfLatestToast());
        Thread.sleep(100);
        assertNull(backend.server().lastRequest(CREATE));
    }
}
