package com.zebra.android.movement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementQuestion;
import com.zebra.android.bo.MovementSignUpInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/** My e-ticket, the order detail and the publisher's signed-up list. */
@RunWith(RobolectricTestRunner.class)
public class TicketScreensTest {

    private static final String NUMBER_CODE = "/Application/Activity/getActivityNumberCode.do";
    private static final String CANCEL = "/Application/Activity/getActivitySignUpCancel.do";
    private static final String SIGN_UP_LIST = "/Application/Activity/getActivitySignUpList.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void logIn() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
    }

    private static Movement movement() {
        Movement movement = new Movement();
        movement.setId("31");
        movement.setActivityId("31");
        movement.setTheme("Night run");
        movement.setPublisherUserId("u-1");
        return movement;
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull(intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void myTicketShowsItsCodeAndCancelsTheSignUp() throws Exception {
        backend.serve(NUMBER_CODE, "{\"result\":\"success\",\"theme\":\"Night run\",\"budget\":0,"
                + "\"numberCode\":\"123456789012\",\"numberCodeStatus\":0,\"allowCancel\":1}");
        backend.serve(CANCEL, "{\"result\":\"success\"}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MovementTicketActivity.launchForResult(from, movement(), 88, 3);
        final MovementTicketActivity activity = started(from, MovementTicketActivity.class);

        final TextView code = (TextView) activity.findViewById(R.id.tv_num_code);
        Await.until(() -> "1234 5678 9012".equals(code.getText().toString()));
        ImageView qr = (ImageView) activity.findViewById(R.id.iv_qr_code);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        assertEquals(88, new JSONObject(backend.server().lastRequest(NUMBER_CODE).body).getInt("participantId"));

        activity.findViewById(R.id.tv_cancel).performClick();
        confirmLatestDialog();
        Await.until(activity::isFinishing);
        assertEquals(88, new JSONObject(backend.server().lastRequest(CANCEL).body).getInt("participantId"));
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void theOrderLoadsShowsItsAnswersAndCancels() throws Exception {
        backend.serve(NUMBER_CODE, "{\"result\":\"success\",\"theme\":\"Night run\",\"ticketName\":\"Adult\","
                + "\"signupNumber\":2,\"numberCodeStatus\":0,\"allowCancel\":1,"
                + "\"questionList\":[{\"id\":1,\"name\":\"Size\",\"type\":1}],\"answerList\":[{\"Size\":\"XL\"}]}");
        backend.serve(CANCEL, "{\"result\":\"success\"}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        MovementTicketOrderActivity.startBuyForResult(from, movement(), 77, 3);
        final MovementTicketOrderActivity activity = started(from, MovementTicketOrderActivity.class);

        final TextView ticket = (TextView) activity.findViewById(R.id.tv_ticket_name);
        Await.until(() -> "Adult".equals(ticket.getText().toString()));
        assertEquals("Night run", ((TextView) activity.findViewById(R.id.tv_theme)).getText().toString());

        activity.findViewById(R.id.it_iv_info).performClick();
        Intent answers = shadowOf(activity).getNextStartedActivity();
        assertEquals(ViewSignUpInfoActivity.class.getName(), answers.getComponent().getClassName());
        ArrayList<MovementSignUpInfo> infos = answers.getParcelableArrayListExtra("constant_data");
        ArrayList<MovementQuestion> questions = answers.getParcelableArrayListExtra("contant_value");
        assertEquals("XL", infos.get(0).getAnswers().get(0).getContent());
        assertEquals("Size", questions.get(0).getName());
        Robolectric.buildActivity(ViewSignUpInfoActivity.class, answers).setup();

        activity.findViewById(R.id.tv_cancel).performClick();
        confirmLatestDialog();
        Await.until(activity::isFinishing);
        assertEquals(77, new JSONObject(backend.server().lastRequest(CANCEL).body).getInt("participantId"));
    }

    @Test
    public void thePublisherSeesTheSignedUpUsersAndCounts() throws Exception {
        backend.serve(SIGN_UP_LIST, "{\"result\":\"success\",\"pageNo\":1,\"hasNext\":false,"
                + "\"totalNumber\":3,\"checkedNumber\":1,\"noCheckNumber\":2,\"SignUpList\":["
                + "{\"signUpUserId\":\"u-2\",\"signUpUserName\":\"Bob\",\"signUpNumber\":1,\"codeStatus\":1},"
                + "{\"signUpUserId\":\"u-3\",\"signUpUserName\":\"Cid\",\"signUpNumber\":2,\"codeStatus\":0}]}");
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        SignedUpActivity.start(from, movement());
        final SignedUpActivity activity = started(from, SignedUpActivity.class);

        final TextView total = (TextView) activity.findViewById(R.id.sign_count);
        Await.until(() -> "3".equals(total.getText().toString()));
        assertEquals("1", ((TextView) activity.findViewById(R.id.checked_count)).getText().toString());
        assertEquals("2", ((TextView) activity.findViewById(R.id.unchecked_count)).getText().toString());
        assertEquals("activity 31", "31",
                new JSONObject(backend.server().lastRequest(SIGN_UP_LIST).body).getString("activityId"));
        ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }
}
