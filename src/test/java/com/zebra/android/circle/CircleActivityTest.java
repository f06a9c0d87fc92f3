package com.zebra.android.circle;

import static com.zebra.android.user.UsersTestSupport.ME;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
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
 * A circle's page: its info from the stand-in; opened from the circle's chat, quitting the circle
 * reaches the server and tells the chat.
 */
@RunWith(RobolectricTestRunner.class)
public class CircleActivityTest {

    static final String INFO = "/Application/circle/getcircleinfo.do";
    static final String QUIT = "/Application/social/confgroup/groupquit.do";

    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void logOut() {
        UsersTestSupport.logOut();
    }

    @Before
    public void serveCircle() throws Exception {
        UsersTestSupport.logIn();
        backend.serve(INFO, "{\"result\":\"success\",\"circle_id\":\"c-3\",\"circle_name\":\"Park yoga\","
                + "\"member_count\":8,\"member_limit\":40,\"description\":\"Sundays at nine\"}");
    }

    @Test
    public void theCircleShowsFromTheServer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CircleActivity.launch(host, "c-3");
        final CircleActivity screen = Robolectric.buildActivity(CircleActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Await.until(() -> "Park yoga".equals(((TextView) screen.findViewById(R.id.tv_circle_name)).getText().toString()));
        assertEquals("8/40", ((TextView) screen.findViewById(R.id.tv_circle_number)).getText().toString());
        assertEquals("Sundays at nine", ((TextView) screen.findViewById(R.id.tv_circle_des)).getText().toString());
    }

    @Test
    public void quittingFromTheChatTellsTheChat() throws Exception {
        backend.serve(QUIT, "{\"result\":\"success\"}");
        Activity chat = Robolectric.buildActivity(Activity.class).setup().get();
        CircleActivity.launch(chat, "c-3", 3);
        final CircleActivity screen = Robolectric.buildActivity(CircleActivity.class,
                shadowOf(chat).getNextStartedActivityForResult().intent).setup().get();
        screen.findViewById(R.id.tv_circle_action).performClick();
        Await.until(screen::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(QUIT).body);
        assertEquals("c-3", sent.getString("group_id"));
        assertEquals(ME, sent.getString("userid"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(CircleActivity.VALUE_OPERATE_DELETE,
                shadowOf(screen).getResultIntent().getStringExtra(CircleActivity.EXTRA_OPERATE_TYPE));
    }
}
