package com.zebra.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zcw.togglebutton.ToggleButton;
import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.ui.SettingActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    private static final String GET = "/Auth/account/getVisible.do";
    private static final String SET = "/Auth/account/setVisible.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    @Test
    public void theSettingsLoadAndEachChangeIsSaved() throws Exception {
        backend.serve(GET, "{\"result\":\"success\",\"idvisible\":0,\"numvisible\":1,\"phtotsvisible\":1,"
                + "\"hotroomsvisible\":1,\"activityvisible\":0,\"localvisible\":1}");
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.it_iv_privacy).performClick();
        final PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        final ToggleButton byId = (ToggleButton) activity.findViewById(R.id.tb_visible_id);
        final ToggleButton byNumber = (ToggleButton) activity.findViewById(R.id.tb_visible_num);
        Await.until(byId::isEnabled);
        assertFalse(byId.isToggleOn());
        assertTrue(byNumber.isToggleOn());
        assertFalse(((ToggleButton) activity.findViewById(R.id.tb_visible_activity)).isToggleOn());

        backend.serve(SET, "{\"result\":\"success\"}");
        byId.performClick();
        Await.until(() -> byId.isEnabled() && backend.server().lastRequest(SET) != null);
        assertTrue(byId.isToggleOn());
        JSONObject sent = new JSONObject(backend.server().lastRequest(SET).body);
        assertEquals("u-1", sent.getString("userid"));
        assertEquals(1, sent.getInt("idvisible"));

        // A change that the server refuses flips back.
        backend.serve(SET, "{\"result\":\"failed\",\"message\":\"Not now\"}");
        byNumber.performClick();
        Await.until(() -> "Not now".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(byNumber.isToggleOn());
        assertEquals(0, new JSONObject(backend.server().lastRequest(SET).body).getInt("numvisible"));
    }
}
