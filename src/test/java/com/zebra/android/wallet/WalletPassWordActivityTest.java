package com.zebra.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zebra.android.wallet.MyWalletActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zebra.android.Await;
import com.zebra.android.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import android.os.Looper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import stub.backend.BackendRule;

/**
 * The pay password, set or changed from the wallet's password row.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletPassWordActivityTest {

    private static final String SET = "/Auth/Wallet/setPayPassword.do";
    private static final String RESET = "/Auth/Wallet/resetPayPassword.do";
    private static final String GET_CODE = "/Auth/banMaAccount/getAuthCode.do";

    @Rule
    public BackendRule backend = new BackendRule();

    private MyWalletActivity wallet;
    private Intent passwordIntent;

    private WalletPassWordActivity openFromTheWallet(int pdStatus) throws Exception {
        MyWalletActivityTest.logIn("61234567");
        wallet = MyWalletActivityTest.open(backend, "{\"result\":\"success\",\"idStatus\":3,\"pdStatus\":"
                + pdStatus + ",\"wdStatus\":1}");
        tap(wallet.findViewById(R.id.it_iv_password));
        passwordIntent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(WalletPassWordActivity.class, passwordIntent).setup().get();
    }

    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void aNewPasswordMustBeRepeatedAndReachesTheServer() throws Exception {
        backend.serve(SET, "{\"result\":\"success\"}");
        final WalletPassWordActivity activity = openFromTheWallet(0);
        assertEquals(View.GONE, activity.findViewById(R.id.rl_get_code).getVisibility());
        View enter = activity.findViewById(R.id.btn_enter);

        type(activity, R.id.et_new_password, "12345");
        type(activity, R.id.et_password, "12345");
        assertFalse(enter.isEnabled());

        // A mismatch is refused without a request.
        type(activity, R.id.et_new_password, "123456");
        type(activity, R.id.et_password, "654321");
        assertTrue(enter.isEnabled());
        tap(enter);
        assertEquals(activity.getString(R.string.wallet_set_password_inconformity), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        type(activity, R.id.et_password, "123456");
        tap(enter);
        Await.until(activity::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(SET).body);
        assertEquals("u-1", sent.getString("userId"));
        assertEquals("123456", sent.getString("password"));
        assertEquals(activity.getString(R.string.wallet_set_password_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());

        // The wallet now offers to change the password, and reloads.
        backend.server().clearRequests();
        shadowOf(wallet).receiveResult(passwordIntent, Activity.RESULT_OK, null);
        Await.until(() -> backend.server().lastRequest(MyWalletActivityTest.QUERY_WALLET) != null);
    }

    @Test
    public void aPasswordIsChangedWithTheCodeSentToTheBoundPhone() throws Exception {
        backend.serve(GET_CODE, "{\"result\":\"success\"}");
        backend.serve(RESET, "{\"result\":\"success\"}");
        final WalletPassWordActivity activity = openFromTheWallet(1);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_get_code).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_enter_password).getVisibility());
        assertEquals("+852", MyWalletActivityTest.text(activity, R.id.tv_area_code));
        assertEquals("****4567", MyWalletActivityTest.text(activity, R.id.tv_number));

        final View getCode = activity.findViewById(R.id.tv_get_verify_code);
        tap(getCode);
        // The countdown starts at once and keeps the link off.
        assertFalse(getCode.isEnabled());
        assertEquals(activity.getString(R.string.some_seconed_send_again, 60),
                MyWalletActivityTest.text(activity, R.id.tv_get_verify_code));
        Await.until(() -> backend.server().lastRequest(GET_CODE) != null);
        JSONObject codeRequest = new JSONObject(backend.server().lastRequest(GET_CODE).body);
        assertEquals("password", codeRequest.getString("reason"));
        assertEquals("61234567", codeRequest.getString("telnumber"));
        // It counts down, the link staying off until the minute is over.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertFalse(getCode.isEnabled());
        assertTrue(MyWalletActivityTest.text(activity, R.id.tv_get_verify_code).matches("Resend in 3[01] s"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        assertTrue(getCode.isEnabled());
        assertEquals(activity.getString(R.string.get_verify_code),
                MyWalletActivityTest.text(activity, R.id.tv_get_verify_code));

        type(activity, R.id.et_verify_code, "4321");
        type(activity, R.id.et_new_password, "888888");
        tap(activity.findViewById(R.id.btn_enter));
        Await.until(activity::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(RESET).body);
        assertEquals("4321", sent.getString("authCode"));
        assertEquals("888888", sent.getString("password"));
        assertEquals("61234567", sent.getString("telnumber"));
        assertEquals("852", sent.getString("areaCode"));
        assertEquals(activity.getString(R.string.wallet_modify_success), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRefusedCodeRequestStopsTheCountdown() throws Exception {
        backend.serve(GET_CODE, "{\"result\":\"failed\",\"message\":\"Too many codes today\"}");
        final WalletPassWordActivity activity = openFromTheWallet(1);
        final View getCode = activity.findViewById(R.id.tv_get_verify_code);
        tap(getCode);
        Await.until(getCode::isEnabled);
        assertEquals("Too many codes today", ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.get_verify_code),
                MyWalletActivityTest.text(activity, R.id.tv_get_verify_code));
        assertNull(backend.server().lastRequest(RESET));
    }
}
