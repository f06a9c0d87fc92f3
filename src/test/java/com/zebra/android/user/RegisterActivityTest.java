package com.zebra.android.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.Telephony;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.ui.InternationalCodeActivity;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import app.account.AppEvent;
import app.account.AuthActions;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import session.Session;
import stub.backend.BackendRule;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    private static final String GET_CODE = "/Auth/banMaAccount/getAuthCode.do";
    private static final String LOGIN = "/Auth/banMaAccount/getLogin.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private Session session;
    private final Recorder listener = new Recorder();

    /** Hears the app's events, as the tabs do. */
    public static class Recorder implements EventListener {
        final List<AppEvent> events = new ArrayList<>();

        @Override
        @Subscribe
        public void onEvent(AppEvent event) {
            events.add(event);
        }
    }

    @Before
    public void setUp() {
        session = SessionManager.getSession(RuntimeEnvironment.getApplication());
        SessionManager2.logout(RuntimeEnvironment.getApplication(), session);
        EventPoster.getInstance().register(listener);
    }

    @After
    public void tearDown() {
        EventPoster.getInstance().unregister(listener);
    }

    /**
     * Opens the login screen the way the app's login prompts do.
     */
    private RegisterActivity openFromLoginPrompt() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AuthActions.promptLogin(host);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(RegisterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(RegisterActivity.class, intent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aPhoneNumberAndTheAcceptedCodeLogTheUserIn() throws Exception {
        backend.serve(GET_CODE, "{\"result\":\"success\"}");
        backend.serve(LOGIN, "{\"result\":\"success\",\"sessionId\":\"s-1\",\"token\":\"t-1\","
                + "\"userId\":\"u-1\",\"userName\":\"Ann\",\"telnumber\":\"61234567\",\"areaCode\":\"852\"}");
        final RegisterActivity activity = openFromLoginPrompt();

        // The area code comes from the code list.
        activity.findViewById(R.id.tv_area_code).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(InternationalCodeActivity.class.getName(), pick.getComponent().getClassName());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra(InternationalCodeActivity.EXTRA_CODE, "852"));
        assertEquals("+852", ((TextView) activity.findViewById(R.id.tv_area_code)).getText().toString());

        type(activity, R.id.et_phone, "61234567");
        activity.findViewById(R.id.tv_get_code).performClick();
        Await.until(() -> !activity.findViewById(R.id.tv_get_code).isEnabled()
                && backend.server().lastRequest(GET_CODE) != null
                && activity.getString(R.string.login_code_sent).equals(ShadowToast.getTextOfLatestToast()));
        JSONObject codeRequest = new JSONObject(backend.server().lastRequest(GET_CODE).body);
        assertEquals("852", codeRequest.getString("areaCode"));
        assertEquals("61234567", codeRequest.getString("telnumber"));
        assertEquals("login", codeRequest.getString("reason"));
        assertEquals("sms", codeRequest.getString("type"));

        type(activity, R.id.et_code, "4321");
        activity.findViewById(R.id.bt_login).performClick();
        Await.until(activity::isFinishing);

        JSONObject login = new JSONObject(backend.server().lastRequest(LOGIN).body);
        assertEquals("852", login.getString("areaCode"));
        assertEquals("61234567", login.getString("telnumber"));
        assertEquals("4321", login.getString("code"));
        Credential credential = SessionManager2.getSession(session);
        assertEquals("s-1", credential.getSessionId());
        assertEquals("Ann", SessionManager2.getUser(session).getUserName());
        // What the tabs listen to: the UserEvent with the new credential.
        boolean told = false;
        for (AppEvent event : listener.events) {
            told |= event instanceof AppEvent.UserEvent;
        }
        assertTrue(told);
    }

    @Test
    public void aWrongCodeShowsTheServersMessage() throws Exception {
        backend.serve(LOGIN, "{\"result\":\"failed\",\"message\":\"The code is wrong\"}");
        final RegisterActivity activity = openFromLoginPrompt();
        type(activity, R.id.et_phone, "61234567");
        type(activity, R.id.et_code, "0000");

        activity.findViewById(R.id.bt_login).performClick();
        Await.until(() -> "The code is wrong".equals(ShadowToast.getTextOfLatestToast()));

        assertFalse(activity.isFinishing());
        assertNull(SessionManager2.getSession(session));
    }

    @Test
    public void anEmptyPhoneNumberIsRefusedBeforeAnythingIsSent() throws Exception {
        RegisterActivity activity = openFromLoginPrompt();

        activity.findViewById(R.id.tv_get_code).performClick();
        assertEquals(activity.getString(R.string.login_phone_empty), ShadowToast.getTextOfLatestToast());
        type(activity, R.id.et_code, "4321");
        activity.findViewById(R.id.bt_login).performClick();
        assertEquals(2, ShadowToast.shownToastCount());

        assertTrue(backend.server().getRequests().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void weChatLoginSaysThatWeChatIsNotInstalled() {
        RegisterActivity activity = openFromLoginPrompt();

        activity.findViewById(R.id.ll_wechat_login).performClick();

        assertEquals(activity.getString(R.string.login_wechat_not_installed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theCodeIsReadFromTheIncomingSms() throws Exception {
        backend.serve(GET_CODE, "{\"result\":\"success\"}");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_SMS);
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        final RegisterActivity activity = openFromLoginPrompt();
        type(activity, R.id.et_phone, "61234567");
        activity.findViewById(R.id.tv_get_code).performClick();
        Await.until(() -> activity.getString(R.string.login_code_sent).equals(ShadowToast.getTextOfLatestToast()));

        // The SMS arrives.
        SmsProvider.body = "Your Zebra code is 5678, valid for 10 minutes.";
        activity.getContentResolver().notifyChange(Telephony.Sms.CONTENT_URI, null);

        final EditText code = (EditText) activity.findViewById(R.id.et_code);
        Await.until(() -> "5678".equals(code.getText().toString()));
    }

    /** The phone's SMS store, holding one message. */
    public static class SmsProvider extends ContentProvider {
        static volatile String body;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"body"});
            if (body != null) {
                cursor.addRow(new Object[] {body});
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
