package com.zebra.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.zcw.togglebutton.ToggleButton;
import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.service.DownloadService;
import com.zebra.android.service.ZebraCoreService;
import com.zebra.android.util.ApiConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import alert.ConfirmDialog;
import app.account.SessionManager;
import app.account.SessionManager2;
import session.AccountStore;
import session.Session;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private static final String LATEST_VERSION = "/Auth/getlatestversion.do";
    private static final String DESTROY = "/Application/Activity/auth/destroy.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private Session session;

    @Before
    public void setUp() {
        session = SessionManager.getSession(app);
        SessionManager2.logout(app, session);
    }

    private void logIn() throws Exception {
        Credential credential = (Credential) Credential.parser.parse(new JSONObject(
                "{\"sessionId\":\"s-1\",\"token\":\"t-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}"));
        SessionManager2.login(app, session, credential);
    }

    /** Opened as the More tab opens it. */
    private SettingActivity open() {
        return Robolectric.buildActivity(SettingActivity.class, new Intent(app, SettingActivity.class)).setup().get();
    }

    private static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void thePushSwitchTurnsPushOffAndOn() {
        SettingActivity activity = open();
        ToggleButton toggle = (ToggleButton) activity.findViewById(R.id.tb_news_off);
        assertTrue(toggle.isToggleOn());

        toggle.performClick();
        assertFalse(toggle.isToggleOn());
        assertFalse(AccountStore.isPushEnabled(app));
        assertTrue(app.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE).getBoolean("paused", false));

        activity.findViewById(R.id.it_iv_news_notify).performClick();
        assertTrue(toggle.isToggleOn());
        assertTrue(AccountStore.isPushEnabled(app));
        assertFalse(app.getSharedPreferences("mipush_stub", Context.MODE_PRIVATE).getBoolean("paused", true));
    }

    @Test
    public void aNewerVersionOpensTheUpdateDialogWhoseUpdateStartsTheDownload() throws Exception {
        backend.serve(LATEST_VERSION, "{\"result\":\"success\",\"versionCode\":47,\"versionName\":\"4.4.0\","
                + "\"description\":\"Faster lists\",\"url\":\"http://127.0.0.1:1/zebra.apk\"}");
        SettingActivity activity = open();

        activity.findViewById(R.id.it_iv_check_for_updates).performClick();
        Await.until(() -> latestDialog() instanceof ConfirmDialog && latestDialog().isShowing());

        Dialog dialog = latestDialog();
        assertEquals("Version 4.4.0 is out", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Faster lists", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        Intent download = shadowOf(app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), download.getComponent().getClassName());
        assertEquals("http://127.0.0.1:1/zebra.apk", download.getStringExtra(DownloadService.EXTRA_URL));
    }

    @Test
    public void theSameVersionSaysSo() throws Exception {
        backend.serve(LATEST_VERSION, "{\"result\":\"success\",\"versionCode\":46,\"versionName\":\"4.3.0\","
                + "\"url\":\"http://127.0.0.1:1/zebra.apk\"}");
        final SettingActivity activity = open();

        activity.findViewById(R.id.it_iv_check_for_updates).performClick();

        Await.until(() -> activity.getString(R.string.newest_version).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void feedbackAsksAGuestToLogIn() {
        SettingActivity activity = open();

        activity.findViewById(R.id.it_iv_feedback).performClick();

        assertEquals(activity.getString(R.string.pls_login),
                ((TextView) latestDialog().findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void aboutOpensAboutUs() {
        SettingActivity activity = open();

        activity.findViewById(R.id.it_iv_about).performClick();

        assertEquals(AboutUsActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpOpensTheHelpPageOfTheServer() {
        SettingActivity activity = open();

        activity.findViewById(R.id.it_iv_help).performClick();

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), intent.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
        assertEquals(activity.getString(R.string.set_help),
                ((TextView) web.findViewById(R.id.tv_title_text)).getText().toString());
        assertEquals(System.getProperty(ApiConfig.SERVER_PROPERTY) + "/help.html",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());
    }

    @Test
    public void logOutClearsTheSessionAndStopsTheImService() throws Exception {
        logIn();
        SettingActivity activity = open();
        TextView logout = (TextView) activity.findViewById(R.id.tv_logout);
        assertEquals(activity.getString(R.string.set_logout), logout.getText().toString());

        logout.performClick();

        assertNull(SessionManager2.getSession(session));
        assertNull(session.getCredential());
        assertEquals(ZebraCoreService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(activity.getString(R.string.set_login), logout.getText().toString());
    }

    @Test
    public void deleteAccountAsksTheServerThenLogsOut() throws Exception {
        backend.serve(DESTROY, "{\"result\":\"success\"}");
        logIn();
        SettingActivity activity = open();
        activity.findViewById(R.id.tv_del_account).performClick();
        latestDialog().findViewById(R.id.btn_ok).performClick();

        // The screen ends the app once the account is gone; the exit is held back here.
        ExitTrap trap = ExitTrap.install();
        try {
            Await.until(() -> trap.status != null);
        } catch (SecurityException held) {
            // The held-back exit ends the server's callback there.
        } finally {
            trap.uninstall();
        }

        assertEquals(Integer.valueOf(0), trap.status);
        assertEquals("u-1", new JSONObject(backend.server().lastRequest(DESTROY).body).getString("userId"));
        assertNull(SessionManager2.getSession(session));
        assertNull(session.getCredential());
        assertTrue(activity.isFinishing());
    }

    /** Turns System.exit into a recorded status, for the one test that reaches it. */
    @SuppressWarnings("removal")
    static final class ExitTrap extends SecurityManager {
        volatile Integer status;
        private SecurityManager previous;

        static ExitTrap install() {
            ExitTrap trap = new ExitTrap();
            trap.previous = System.getSecurityManager();
            System.setSecurityManager(trap);
            return trap;
        }

        void uninstall() {
            System.setSecurityManager(previous);
        }

        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            this.status = status;
            throw new SecurityException("exit held back by the test");
        }
    }
}
