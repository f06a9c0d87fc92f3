package com.zebra.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.user.RegisterBindActivity;
import com.zebra.android.view.ImageTextItemView;

import butterknife.internal.DebouncingOnClickListener;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * The wallet screen: what it shows, the pop-ups that a load brings, and the order of the checks
 * before a withdrawal.
 */
@RunWith(RobolectricTestRunner.class)
public class MyWalletActivityTest {

    static final String QUERY_WALLET = "/Application/Wallet/queryWallet.do";

    @Rule
    public BackendRule backend = new BackendRule();

    /** Logs a user in; a null phone number leaves the user without one. */
    static void logIn(String telnumber) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject user = new JSONObject("{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\","
                + "\"areaCode\":\"852\"}");
        if (telnumber != null) {
            user.put("telnumber", telnumber);
        }
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(user));
    }

    /** Opens the wallet by its own start method and waits for the wallet query to be shown. */
    static MyWalletActivity open(BackendRule backend, String wallet) throws Exception {
        backend.serve(QUERY_WALLET, wallet);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyWalletActivity.start(host);
        Intent intent = shadowOf(host).getNextStartedActivity();
        final MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class, intent).setup().get();
        Await.until(() -> backend.server().lastRequest(QUERY_WALLET) != null
                && ((TextView) activity.findViewById(R.id.tv_withdraw_rmb)).length() > 0);
        return activity;
    }

    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString();
    }

    private static void confirmDialog() throws Exception {
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
    }

    private static String nextScreen(Activity activity) {
        return shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName();
    }

    @Test
    public void theWalletShowsBalancesTipsAndTheSetPasswordRow() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"budgetCNY\":12.5,\"budgetHKD\":30,"
                + "\"incentiveFundCNY\":1,\"incentiveFundHKD\":2.25,\"walletTips\":\"Paid out monthly\","
                + "\"idStatus\":3,\"pdStatus\":0,\"wdStatus\":1}");

        assertEquals("u-1", new JSONObject(backend.server().lastRequest(QUERY_WALLET).body).getString("userId"));
        assertEquals("¥12.50", text(activity, R.id.tv_withdraw_rmb));
        assertEquals("HK$30.00", text(activity, R.id.tv_withdraw_hd));
        assertEquals("¥1.00", text(activity, R.id.tv_incentive_rmb));
        assertEquals("HK$2.25", text(activity, R.id.tv_incentive_hd));
        assertEquals("Paid out monthly", text(activity, R.id.tv_wallet_tips));
        assertEquals(activity.getString(R.string.wallet_set_password_title), passwordRow(activity));
        // A plain load brings no pop-up.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aWalletWithAPasswordOffersToReviseIt() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"budgetCNY\":1,\"idStatus\":3,"
                + "\"pdStatus\":1,\"wdStatus\":1}");
        assertEquals(activity.getString(R.string.wallet_revise_password_title), passwordRow(activity));
        // Empty tips keep the layout's text.
        assertEquals(activity.getString(R.string.wallet_tips_default), text(activity, R.id.tv_wallet_tips));
    }

    @Test
    public void aFailedLoadShowsTheServersMessage() throws Exception {
        logIn("61234567");
        backend.serve(QUERY_WALLET, "{\"result\":\"failed\",\"message\":\"The wallet is closed\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MyWalletActivity.start(host);
        MyWalletActivity activity = Robolectric.buildActivity(MyWalletActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        Await.until(() -> "The wallet is closed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("", text(activity, R.id.tv_withdraw_rmb));
        // Without a wallet the withdraw row does nothing.
        while (shadowOf(activity).getNextStartedActivityForResult() != null) {
            // drops the screens started so far
        }
        tap(activity.findViewById(R.id.it_iv_withdraw));
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aLoadReportsAFailedVerificationAndOffersToVerifyAgain() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idTips\":1,\"idStatus\":2}");
        assertEquals(activity.getString(R.string.wallet_dialog_verify_failed), dialogText());
        confirmDialog();
        assertEquals(IdentificationActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void aLoadReportsASuccessfulVerification() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idTips\":1,\"idStatus\":3}");
        assertEquals(activity.getString(R.string.wallet_dialog_verify_success), dialogText());
    }

    @Test
    public void aLoadReportsAFailedWithdrawalWithItsOrder() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idTips\":2,\"idStatus\":3,"
                + "\"orderId\":\"W-77\"}");
        assertEquals(activity.getString(R.string.wallet_dialog_withdraw_fail, "W-77"), dialogText());
    }

    @Test
    public void withoutAPhoneTheWithdrawRowAsksToBindOne() throws Exception {
        logIn(null);
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idStatus\":3,\"pdStatus\":1,"
                + "\"wdStatus\":1}");
        tap(activity.findViewById(R.id.it_iv_withdraw));
        assertEquals(activity.getString(R.string.wallet_dialog_binding_tips), dialogText());
        confirmDialog();
        assertEquals(RegisterBindActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void anUnverifiedUserIsAskedToVerify() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idStatus\":0,\"pdStatus\":0,"
                + "\"wdStatus\":0}");
        tap(activity.findViewById(R.id.it_iv_withdraw));
        assertEquals(activity.getString(R.string.wallet_dialog_verify_tips), dialogText());
        confirmDialog();
        assertEquals(IdentificationActivity.class.getName(), nextScreen(activity));
    }

    @Test
    public void aUserBeingVerifiedIsToldToWait() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idStatus\":1,\"pdStatus\":0,"
                + "\"wdStatus\":0}");
        tap(activity.findViewById(R.id.it_iv_withdraw));
        assertEquals(activity.getString(R.string.wallet_dialog_verifying), dialogText());
    }

    @Test
    public void aVerifiedUserWithoutAPasswordIsAskedToSetOne() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idStatus\":3,\"pdStatus\":0,"
                + "\"wdStatus\":0}");
        tap(activity.findViewById(R.id.it_iv_withdraw));
        assertEquals(activity.getString(R.string.wallet_dialog_no_password), dialogText());
        confirmDialog();
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WalletPassWordActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(WalletPassWordActivity.TYPE_SET_PASSWORD, intent.getIntExtra("contant_type", 0));
    }

    @Test
    public void aUserOverTheLimitIsToldSo() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idStatus\":3,\"pdStatus\":1,"
                + "\"wdStatus\":0}");
        tap(activity.findViewById(R.id.it_iv_withdraw));
        assertEquals(activity.getString(R.string.wallet_dialog_beyond_limit), dialogText());
    }

    @Test
    public void whenEveryCheckPassesTheWithdrawScreenOpens() throws Exception {
        logIn("61234567");
        MyWalletActivity activity = open(backend, "{\"result\":\"success\",\"idStatus\":3,\"pdStatus\":1,"
                + "\"wdStatus\":1}");
        tap(activity.findViewById(R.id.it_iv_withdraw));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(WalletWithdrawActivity.class.getName(), nextScreen(activity));
    }

    /**
     * Taps a view. ButterKnife's click debounce is one static flag, set again by a runnable that
     * it posts on the main looper, which a test's paused looper (or an earlier test's) may not
     * have run: it is armed before each tap.
     */
    static void tap(View view) throws Exception {
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        enabled.setBoolean(null, true);
        view.performClick();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String passwordRow(Activity activity) {
        return ((ImageTextItemView) activity.findViewById(R.id.it_iv_password)).getTextView().getText().toString();
    }
}
