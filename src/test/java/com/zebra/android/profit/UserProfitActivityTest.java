package com.zebra.android.profit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.ui.DialogActivity;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import alert.ConfirmDialog;
import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;
import stub.backend.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class UserProfitActivityTest {

    private static final String INVITED = "/Application/level/getInvitedList.do";
    private static final String SHARE_URL = "/Application/level/getInvitedUrl.do";
    private static final String LEVELS = "/Application/Profit/getProfitPageList.do";
    private static final String BIND = "/Application/level/setInviteNumber.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(
                new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\"}")));
        backend.serve(INVITED, "{\"result\":\"success\",\"inviteCode\":\"ZB123\",\"hasInviter\":0}");
        backend.serve(SHARE_URL, "{\"result\":\"success\",\"url\":\"http://a.app.example/i\",\"content\":\"Join\"}");
        backend.serve(LEVELS, "{\"result\":\"success\",\"hasNext\":false,\"totalProfitCNY\":12.5,"
                + "\"inviteUserName\":\"Bob\",\"profitList\":[{\"userId\":\"u-2\",\"userIconUrl\":\"\","
                + "\"number\":3,\"profit\":4.5}]}");
    }

    /** Opened as the More tab's invite row opens it. */
    private UserProfitActivity open() throws Exception {
        final UserProfitActivity activity = Robolectric.buildActivity(UserProfitActivity.class,
                new Intent(app, UserProfitActivity.class)).setup().get();
        Await.until(() -> activity.tv_incentive.getText().toString().equals("12.50")
                && activity.tv_invite_code_text.getText().toString().contains("ZB123")
                && levelRequests().size() == 3);
        return activity;
    }

    /**
     * A tap as the user makes it. ButterKnife's click debounce is one static flag, set again by a
     * runnable that it posts on the main looper; it is armed before each tap.
     */
    private static void click(View view) throws Exception {
        java.lang.reflect.Field enabled = butterknife.internal.DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        view.performClick();
    }

    private List<Integer> levelRequests() throws Exception {
        List<Integer> levels = new ArrayList<>();
        for (BackendServer.Recorded r : backend.server().getRequests()) {
            if (r.path.equals(LEVELS)) {
                levels.add(new JSONObject(r.body).getInt("level"));
            }
        }
        return levels;
    }

    private static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void showsTotalsTheOwnCodeWithItsQrCodeAndTheThreeLevels() throws Exception {
        UserProfitActivity activity = open();
        assertTrue(levelRequests().containsAll(java.util.Arrays.asList(1, 2, 3)));
        ImageView qr = (ImageView) activity.findViewById(R.id.iv_qr_code);
        assertTrue(qr.getDrawable() instanceof BitmapDrawable);
        assertNotNull(((BitmapDrawable) qr.getDrawable()).getBitmap());
        // An account without an inviter is offered the code field.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_invite_code).getVisibility());

        final ListView list = (ListView) activity.findViewById(R.id.listview);
        Await.until(() -> rows(list) == 1);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        assertEquals("4.50", ((TextView) row.findViewById(R.id.tv_profit)).getText().toString());

        // The second level's tab shows its own list; a row opens that user's earnings per movement.
        click(activity.findViewById(R.id.btn_profit2));
        assertTrue(activity.findViewById(R.id.btn_profit2).isSelected());
        Await.until(() -> rows(list) == 1);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProfitMovementActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("u-2", next.getStringExtra("cloudconstant_key"));
        assertEquals(2, next.getIntExtra("cloudconstant_type", 0));
    }

    @Test
    public void bindsAnInviterIgnoringAnEmptyCodeAndRefusingTheOwnOne() throws Exception {
        backend.serve(BIND, "{\"result\":\"success\",\"inviterName\":\"Carl\",\"inviterId\":\"u-9\"}");
        UserProfitActivity activity = open();
        EditText code = (EditText) activity.findViewById(R.id.et_invite_code);
        View ok = activity.findViewById(R.id.tv_ok);

        click(ok);
        ShadowLooper.idleMainLooper();
        assertEquals(null, ShadowDialog.getLatestDialog());

        code.setText("ZB123");
        click(ok);
        assertEquals(app.getString(R.string.profit_invite_myself), ShadowToast.getTextOfLatestToast());
        assertEquals(null, ShadowDialog.getLatestDialog());

        code.setText("AB9");
        click(ok);
        ConfirmDialog dialog = (ConfirmDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_ok).performClick();
        Await.until(() -> backend.server().lastRequest(BIND) != null
                && activity.tv_my_invite_name.getVisibility() == View.VISIBLE);
        JSONObject sent = new JSONObject(backend.server().lastRequest(BIND).body);
        assertEquals("AB9", sent.getString("inviteNumber"));
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("Carl", activity.tv_my_invite_name.getText().toString());
        assertEquals(View.GONE, code.getVisibility());
        assertEquals(DialogActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aRefusedCodeShowsTheServersMessage() throws Exception {
        backend.serve(BIND, "{\"result\":\"failed\",\"errno\":-410,\"message\":\"Code already bound\"}");
        UserProfitActivity activity = open();
        ((EditText) activity.findViewById(R.id.et_invite_code)).setText("AB9");
        click(activity.findViewById(R.id.tv_ok));
        ((ConfirmDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.btn_ok).performClick();
        Await.until(() -> "Code already bound".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_invite_code).getVisibility());
    }
}
