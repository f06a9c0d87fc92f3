package com.zebra.android.circle;

import static com.zebra.android.user.UsersTestSupport.ME;
import static com.zebra.android.user.UsersTestSupport.rows;
import static com.zebra.android.user.UsersTestSupport.started;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.user.UsersTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stub.backend.BackendRule;

/**
 * My circles (the More tab's row) and another user's circles (their profile's row).
 */
@RunWith(RobolectricTestRunner.class)
public class UserCircleActivityTest {

    static final String BY_USER = "/Application/circle/getcirclelistbyuser.do";
    static final String CIRCLES = "{\"result\":\"success\",\"circle_list\":["
            + "{\"circle_id\":\"c-1\",\"circle_name\":\"Runners\",\"member_count\":12,\"member_limit\":100},"
            + "{\"circle_id\":\"c-2\",\"circle_name\":\"Chess\",\"member_count\":3,\"member_limit\":50}]}";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    @Before
    public void logIn() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(BY_USER, CIRCLES);
    }

    /** My circles, started as the More tab starts them. */
    static UserCircleActivity openMyCircles() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivity(new Intent(host, UserCircleActivity.class));
        return Robolectric.buildActivity(UserCircleActivity.class, shadowOf(host).getNextStartedActivity())
                .setup().get();
    }

    @Test
    public void myCirclesShowAndOpen() throws Exception {
        final UserCircleActivity screen = openMyCircles();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 2);
        JSONObject sent = new JSONObject(backend.server().lastRequest(BY_USER).body);
        assertEquals(ME, sent.getString("select_userid"));

        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        Intent next = started(screen);
        assertEquals(CircleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("c-2", ((CircleInfo) next.getParcelableExtra("cloudconstant_circleInfo")).getId());
    }

    @Test
    public void anotherUsersCirclesAreTheirs() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserCircleActivity.launch(host, "u-2");
        final UserCircleActivity screen = Robolectric.buildActivity(UserCircleActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        final ListView list = (ListView) screen.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 2);
        assertEquals(0, list.getHeaderViewsCount());
        assertEquals("u-2", new JSONObject(backend.server().lastRequest(BY_USER).body).getString("select_userid"));
    }
}
