package com.zebra.android.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.UserInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * The inviter screen keeps its user and code when it is recreated (a rotation, or the process
 * coming back), instead of closing.
 */
@RunWith(RobolectricTestRunner.class)
public class BindInviterRecreateTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    @Test
    public void aRecreatedScreenKeepsTheInviter() throws Exception {
        UserInfo inviter = new UserInfo();
        inviter.readFromJson(new JSONObject("{\"userId\":\"u-9\",\"userName\":\"Carl\",\"exp_level\":2}"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        BindInviterActivity.start(host, "AB9", inviter);
        ActivityController<BindInviterActivity> controller = Robolectric.buildActivity(BindInviterActivity.class,
                shadowOf(host).getNextStartedActivity()).setup();

        controller.recreate();
        BindInviterActivity activity = controller.get();
        assertFalse(activity.isFinishing());
        assertEquals("Carl", ((TextView) activity.findViewById(R.id.tv_username)).getText().toString());
        assertEquals("VIP2", ((TextView) activity.findViewById(R.id.tv_level)).getText().toString());
    }
}
