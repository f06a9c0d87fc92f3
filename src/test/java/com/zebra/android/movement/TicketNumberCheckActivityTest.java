package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

@RunWith(RobolectricTestRunner.class)
public class TicketNumberCheckActivityTest {

    private static final String CHECK = "/Application/Consignation/checkNumberCode.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    /** Opened as the ticket scanner's "enter the code" button opens it. */
    private TicketNumberCheckActivity open() {
        Movement movement = new Movement();
        movement.setId("31");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        TicketNumberCheckActivity.start(from, movement, false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(TicketNumberCheckActivity.class, intent).setup().get();
    }

    private static void type(EditText field, String digits) {
        for (char c : digits.toCharArray()) {
            field.getText().append(c);
        }
    }

    @Test
    public void twelveTypedDigitsAreCheckedAndTheCountShows() throws Exception {
        backend.serve(CHECK, "{\"result\":\"success\",\"codestatus\":1,\"signUpNumber\":2}");
        TicketNumberCheckActivity activity = open();
        EditText field = (EditText) activity.findViewById(R.id.et_text);

        type(field, "123456789012");
        assertEquals("1234 5678 9012", field.getText().toString());
        final TextView result = (TextView) activity.findViewById(R.id.tv_success);
        Await.until(() -> activity.getString(R.string.ticket_check_success_number, 2)
                .equals(result.getText().toString()));

        JSONObject sent = new JSONObject(backend.server().lastRequest(CHECK).body);
        assertEquals("123456789012", sent.getString("numberCode"));
        assertEquals("31", sent.getString("activityId"));
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.success_view).getVisibility());
        // A passed ticket clears the field for the next one.
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aTicketCheckedBeforeShowsItsDuplicateText() throws Exception {
        backend.serve(CHECK, "{\"result\":\"success\",\"codestatus\":3,\"signUpNumber\":1}");
        TicketNumberCheckActivity activity = open();
        EditText field = (EditText) activity.findViewById(R.id.et_text);

        type(field, "111122223333");
        final TextView result = (TextView) activity.findViewById(R.id.tv_success);
        Await.until(() -> activity.getString(R.string.ticket_check_duplicate_number, 1)
                .equals(result.getText().toString()));
        assertEquals("1111 2222 3333", field.getText().toString());
    }

    @Test
    public void aShortCodeIsRefusedByTheScreen() throws Exception {
        TicketNumberCheckActivity activity = open();
        EditText field = (EditText) activity.findViewById(R.id.et_text);

        type(field, "12345");
        field.onEditorAction(EditorInfo.IME_ACTION_DONE);
        ShadowLooper.idleMainLooper();

        assertEquals(activity.getString(R.string.ticket_number_length), ShadowToast.getTextOfLatestToast());
        assertNull(backend.server().lastRequest(CHECK));
    }
}
