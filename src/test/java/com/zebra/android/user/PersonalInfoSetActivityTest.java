package com.zebra.android.user;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.view.ImageTextItemView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import app.account.SessionManager;
import app.account.SessionManager2;
import session.Session;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class PersonalInfoSetActivityTest {

    private static final String UPDATE_INFO = "/Auth/banMaAccount/getUpdateUserInfo.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private Session session;

    @Before
    public void logIn() throws Exception {
        session = SessionManager.getSession(app);
        SessionManager2.login(app, session, (Credential) Credential.parser.parse(new JSONObject(
                "{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\",\"areaCode\":\"852\","
                        + "\"telnumber\":\"61234567\"}")));
    }

    /** Opened as the More tab opens it. */
    private PersonalInfoSetActivity open() {
        return Robolectric.buildActivity(PersonalInfoSetActivity.class,
                new Intent(app, PersonalInfoSetActivity.class)).setup().get();
    }

    @Test
    public void aChangedNameReachesTheServerAndTheSessionsUser() throws Exception {
        backend.serve(UPDATE_INFO, "{\"result\":\"success\"}");
        PersonalInfoSetActivity activity = open();
        final ImageTextItemView name = (ImageTextItemView) activity.findViewById(R.id.it_name);
        assertEquals("Ann", name.getRightTextView().getText().toString());
        assertEquals(View.VISIBLE, name.getRightTextView().getVisibility());

        name.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_input)).setText("Bob");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Await.until(() -> "Bob".equals(name.getRightTextView().getText().toString()));

        JSONObject sent = new JSONObject(backend.server().lastRequest(UPDATE_INFO).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("userName", sent.getString("filed_name"));
        assertEquals("Bob", sent.getString("filed_value"));
        assertEquals("Bob", SessionManager2.getUser(session).getUserName());
        assertEquals("Bob", session.getCredential().getUser().getUserName());
    }

    @Test
    public void theNumberIsChangedWithACodeInRegisterBind() throws Exception {
        backend.serve("/Auth/banMaAccount/getAuthCode.do", "{\"result\":\"success\"}");
        backend.serve("/Auth/banMaAccount/getUpdateUserTel.do", "{\"result\":\"success\"}");
        PersonalInfoSetActivity activity = open();
        activity.findViewById(R.id.it_phone).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        final RegisterBindActivity bind = Robolectric.buildActivity(RegisterBindActivity.class, intent).setup().get();

        ((EditText) bind.findViewById(R.id.et_phone)).setText("69876543");
        bind.findViewById(R.id.tv_get_code).performClick();
        Await.until(() -> backend.server().lastRequest("/Auth/banMaAccount/getAuthCode.do") != null);
        assertEquals("replace", new JSONObject(
                backend.server().lastRequest("/Auth/banMaAccount/getAuthCode.do").body).getString("reason"));
        ((EditText) bind.findViewById(R.id.et_code)).setText("1234");
        bind.findViewById(R.id.bt_submit).performClick();
        Await.until(bind::isFinishing);

        JSONObject sent = new JSONObject(backend.server().lastRequest("/Auth/banMaAccount/getUpdateUserTel.do").body);
        assertEquals("69876543", sent.getString("telnumber"));
        assertEquals("1234", sent.getString("code"));
        assertEquals("69876543", shadowOf(bind).getResultIntent().getStringExtra(RegisterBindActivity.EXTRA_KEY));
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, shadowOf(bind).getResultIntent());
        TextView phone = ((ImageTextItemView) activity.findViewById(R.id.it_phone)).getRightTextView();
        assertEquals("+852 69876543", phone.getText().toString());
        assertEquals(View.VISIBLE, phone.getVisibility());
        assertEquals("69876543", SessionManager2.getUser(session).getTelnumber());
    }
}
