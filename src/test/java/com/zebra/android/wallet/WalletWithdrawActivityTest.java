package com.zebra.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zebra.android.wallet.MyWalletActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

import stub.backend.BackendRule;

/**
 * The withdraw screen, opened from the wallet once every check passes.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletWithdrawActivityTest {

    private static final String WITHDRAW = "/Application/Wallet/Withdraw.do";
    static final String ACCOUNTS = "/Application/Wallet/getPayAccountList.do";
    static final String PAYPAL_ACCOUNTS = "{\"result\":\"success\",\"payAccountList\":["
            + "{\"id\":31,\"accountName\":\"Ann Lee\",\"accountNumber\":\"ann@example.com\",\"bankType\":1,\"imgUrl\":\"\"},"
            + "{\"id\":32,\"accountName\":\"Ann L\",\"accountNumber\":\"al@example.com\",\"bankType\":1,\"imgUrl\":\"\"}]}";

    @Rule
    public BackendRule backend = new BackendRule();

    private WalletWithdrawActivity activity;

    private WalletWithdrawActivity openFromTheWallet() throws Exception {
        MyWalletActivityTest.logIn("61234567");
        MyWalletActivity wallet = MyWalletActivityTest.open(backend, "{\"result\":\"success\",\"idStatus\":3,"
                + "\"pdStatus\":1,\"wdStatus\":1,\"budgetCNY\":10,\"budgetHKD\":1234.5,"
                + "\"withdrawTips\":\"Arrives in 3 days\"}");
        tap(wallet.findViewById(R.id.it_iv_withdraw));
        Intent intent = shadowOf(wallet).getNextStartedActivityForResult().intent;
        final WalletWithdrawActivity screen = Robolectric.buildActivity(WalletWithdrawActivity.class, intent).setup().get();
        Await.until(() -> MyWalletActivityTest.text(screen, R.id.tv_cash_tips).length() > 0);
        return screen;
    }

    /** Picks the first account in the account screen that the account row opens. */
    private void pickAccount() throws Exception {
        backend.serve(ACCOUNTS, PAYPAL_ACCOUNTS);
        tap(activity.findViewById(R.id.rl_account));
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WalletAccountActivity.class.getName(), pick.intent.getComponent().getClassName());
        final WalletAccountActivity accounts = Robolectric.buildActivity(WalletAccountActivity.class, pick.intent)
                .setup().get();
        final ListView list = (ListView) accounts.findViewById(R.id.listview);
        Await.until(() -> list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() >= 2);
        list.performItemClick(null, list.getHeaderViewsCount(), 0);
        assertTrue(accounts.isFinishing());
        shadowOf(activity).receiveResult(pick.intent, shadowOf(accounts).getResultCode(),
                shadowOf(accounts).getResultIntent());
    }

    private void fill(String amount, String password) {
        ((EditText) activity.findViewById(R.id.et_money)).setText(amount);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        ((CheckBox) activity.findViewById(R.id.cb_agree)).setChecked(true);
    }

    private String amount() {
        return ((EditText) activity.findViewById(R.id.et_money)).getText().toString();
    }

    @Test
    public void theAmountFollowsTheAreasCurrencyAndTheBalance() throws Exception {
        activity = openFromTheWallet();
        // A Hong Kong number withdraws Hong Kong dollars.
        assertEquals(activity.getString(R.string.symbol_HKdollar), MyWalletActivityTest.text(activity, R.id.tv_currency));
        assertEquals(activity.getString(R.string.wallet_can_withdraw_money, 1234.5),
                MyWalletActivityTest.text(activity, R.id.tv_can_withdraw_money));
        assertEquals("Arrives in 3 days", MyWalletActivityTest.text(activity, R.id.tv_cash_tips));

        tap(activity.findViewById(R.id.tv_withdraw_all));
        assertEquals("1234.50", amount());

        // Two decimals at most, and no leading zero before a digit.
        ((EditText) activity.findViewById(R.id.et_money)).setText("12.345");
        assertEquals("12.34", amount());
        ((EditText) activity.findViewById(R.id.et_money)).setText("05");
        assertEquals("0", amount());
        ((EditText) activity.findViewById(R.id.et_money)).setText(".");
        assertEquals("0.", amount());
    }

    @Test
    public void aWithdrawalSendsAccountAmountAndPasswordThenShowsSuccess() throws Exception {
        backend.serve(WITHDRAW, "{\"result\":\"success\"}");
        activity = openFromTheWallet();
        View button = activity.findViewById(R.id.btn_withdraw);
        fill("100", "123456");
        // No account yet.
        assertFalse(button.isEnabled());
        pickAccount();
        assertEquals("Ann Lee  " + activity.getString(R.string.wallet_account_number, "ann@example.com"),
                MyWalletActivityTest.text(activity, R.id.tv_text));
        assertTrue(button.isEnabled());

        tap(button);
        Await.until(() -> {
            ShadowActivity.IntentForResult next = shadowOf(activity).peekNextStartedActivityForResult();
            return next != null && WithdrawSuccessActivity.class.getName().equals(next.intent.getComponent().getClassName());
        });
        ShadowActivity.IntentForResult success = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(WithdrawSuccessActivity.class.getName(), success.intent.getComponent().getClassName());
        JSONObject sent = new JSONObject(backend.server().lastRequest(WITHDRAW).body);
        assertEquals(31, sent.getInt("payAccountId"));
        assertEquals("100", sent.getString("budget"));
        assertEquals("123456", sent.getString("password"));
        assertEquals(3, sent.getInt("currencyType"));
        assertEquals(1, sent.getInt("walletType"));

        // The success screen's back button closes it and the withdraw screen behind it.
        WithdrawSuccessActivity done = Robolectric.buildActivity(WithdrawSuccessActivity.class, success.intent)
                .setup().get();
        tap(done.findViewById(R.id.bt_left));
        assertTrue(done.isFinishing());
        shadowOf(activity).receiveResult(success.intent, shadowOf(done).getResultCode(), null);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    @Test
    public void withdrawAllUnderACommaDecimalLocaleSendsTheAmountWithAPoint() throws Exception {
        Locale old = Locale.getDefault();
        Locale.setDefault(Locale.GERMANY);
        try {
            backend.serve(WITHDRAW, "{\"result\":\"success\"}");
            activity = openFromTheWallet();
            pickAccount();
            fill("", "123456");
            tap(activity.findViewById(R.id.tv_withdraw_all));
            assertEquals("1234.50", amount());
            tap(activity.findViewById(R.id.btn_withdraw));
            Await.until(() -> backend.server().lastRequest(WITHDRAW) != null);
            assertEquals("1234.50", new JSONObject(backend.server().lastRequest(WITHDRAW).body).getString("budget"));
        } finally {
            Locale.setDefault(old);
        }
    }

    @Test
    public void anAmountOverTheBalanceIsRefusedWithoutARequest() throws Exception {
        activity = openFromTheWallet();
        pickAccount();
        fill("1234.51", "123456");
        tap(activity.findViewById(R.id.btn_withdraw));
        assertEquals(activity.getString(R.string.wallet_withdraw_error2), ShadowToast.getTextOfLatestToast());
        Thread.sleep(200);
        assertNull(backend.server().lastRequest(WITHDRAW));
    }

    @Test
    public void aWrongPasswordShowsTheTriesLeft() throws Exception {
        backend.serve(WITHDRAW, "{\"result\":\"failed\",\"errno\":-403,\"retryNumber\":2}");
        activity = openFromTheWallet();
        pickAccount();
        fill("100", "111111");
        tap(activity.findViewById(R.id.btn_withdraw));
        final TextView tip = (TextView) activity.findViewById(R.id.tv_password_fail_tips);
        Await.until(() -> tip.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.wallet_password_fail_times, 2), tip.getText().toString());
    }

    @Test
    public void tooManyWrongPasswordsOfferThePasswordScreen() throws Exception {
        backend.serve(WITHDRAW, "{\"result\":\"failed\",\"errno\":-406}");
        activity = openFromTheWallet();
        pickAccount();
        fill("100", "111111");
        tap(activity.findViewById(R.id.btn_withdraw));
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.wallet_password_fail_beyond_limit),
                ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());
        tap(dialog.findViewById(R.id.btn_ok));
        Intent next = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(WalletPassWordActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(WalletPassWordActivity.TYPE_REVISE_PASSWORD, next.getIntExtra("contant_type", 0));
    }
}
