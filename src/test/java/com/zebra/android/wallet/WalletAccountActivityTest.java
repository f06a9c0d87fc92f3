package com.zebra.android.wallet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.zebra.android.wallet.MyWalletActivityTest.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.Await;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.WalletAccount;
import com.zebra.android.view.ImageTextItemView;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.account.SessionManager;
import app.account.SessionManager2;
import stub.backend.BackendRule;

/**
 * The withdrawal accounts: the list, picking and deleting one, and adding a bank card or a PayPal
 * account.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletAccountActivityTest {

    private static final String DELETE = "/Application/Wallet/delPayAccount.do";
    private static final String ADD = "/Application/Wallet/addPayAccount.do";
    private static final String BANKS = "/Application/Wallet/getBankList.do";
    private static final String CITIES = "/Application/Activity/getActivityCityList.do";
    private static final String BANK_ACCOUNTS = "{\"result\":\"success\",\"payAccountList\":["
            + "{\"id\":21,\"accountName\":\"Ann Lee\",\"accountNumber\":\"6789\",\"bankType\":0,\"imgUrl\":\"\"},"
            + "{\"id\":22,\"accountName\":\"Ann Lee\",\"accountNumber\":\"4321\",\"bankType\":0,\"imgUrl\":\"\"}]}";

    @Rule
    public BackendRule backend = new BackendRule();

    private static void logInFromShenzhen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SessionManager2.login(app, SessionManager.getSession(app), (Credential) Credential.parser.parse(new JSONObject(
                "{\"sessionId\":\"s-1\",\"userId\":\"u-1\",\"userName\":\"Ann\",\"areaCode\":\"86\","
                        + "\"telnumber\":\"13800001234\",\"area\":\"Guangdong Shenzhen\"}")));
    }

    /** Opens the account list by the start method that the withdraw screen uses. */
    private WalletAccountActivity open(boolean bank, String accounts) throws Exception {
        backend.serve(WalletWithdrawActivityTest.ACCOUNTS, accounts);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        if (bank) {
            WalletAccountActivity.startForBank(host, 102);
        } else {
            WalletAccountActivity.startForPaypal(host, 102);
        }
        Intent intent = shadowOf(host).getNextStartedActivityForResult().intent;
        final WalletAccountActivity activity = Robolectric.buildActivity(WalletAccountActivity.class, intent)
                .setup().get();
        Await.until(() -> backend.server().lastRequest(WalletWithdrawActivityTest.ACCOUNTS) != null
                && rows(activity) > 0);
        return activity;
    }

    private static ListView list(Activity activity) {
        return (ListView) activity.findViewById(R.id.listview);
    }

    private static int rows(Activity activity) {
        ListView list = list(activity);
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString();
    }

    @Test
    public void theListShowsTheAccountsAndATapPicksOne() throws Exception {
        logInFromShenzhen();
        WalletAccountActivity activity = open(true, BANK_ACCOUNTS);
        assertEquals(2, rows(activity));
        JSONObject sent = new JSONObject(backend.server().lastRequest(WalletWithdrawActivityTest.ACCOUNTS).body);
        assertEquals(2, sent.getInt("currencyType"));

        ListView list = list(activity);
        list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
        assertTrue(activity.isFinishing());
        WalletAccount picked = shadowOf(activity).getResultIntent().getParcelableExtra("constant_data");
        assertEquals(22, picked.getAccountId());
        assertEquals("4321", picked.getAccountNumber());
    }

    @Test
    public void anAccountIsDeletedOnlyAfterConfirming() throws Exception {
        logInFromShenzhen();
        backend.serve(DELETE, "{\"result\":\"success\"}");
        final WalletAccountActivity activity = open(true, BANK_ACCOUNTS);
        ListView list = list(activity);
        int first = list.getHeaderViewsCount();

        list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
        assertEquals(activity.getString(R.string.wallet_dialog_delete_account), dialogText());
        // Cancelling keeps the account.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel));
        Thread.sleep(100);
        assertNull(backend.server().lastRequest(DELETE));

        list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        Await.until(() -> rows(activity) == 1);
        JSONObject sent = new JSONObject(backend.server().lastRequest(DELETE).body);
        assertEquals(21, sent.getInt("payAccountId"));
        assertEquals("u-1", sent.getString("userId"));
        assertEquals(22, ((WalletAccount) list.getItemAtPosition(first)).getAccountId());
    }

    @Test
    public void aBankCardIsAddedWithItsBankHolderLocationAndNumber() throws Exception {
        logInFromShenzhen();
        backend.serve(BANKS, "{\"result\":\"success\",\"bankList\":[{\"id\":5,\"name\":\"HSBC\",\"imgUrl\":\"\"},"
                + "{\"id\":6,\"name\":\"Bank of China\",\"imgUrl\":\"\"}]}");
        backend.serve(CITIES, "{\"result\":\"success\",\"pNameList\":["
                + "{\"provinceId\":1,\"provinceName\":\"北京\",\"provinceNameEn\":\"Beijing\"},"
                + "{\"provinceId\":2,\"provinceName\":\"广东\",\"provinceNameEn\":\"Guangdong\"}],"
                + "\"cityList\":[{\"id\":10,\"province\":\"1\",\"name\":\"北京\",\"enName\":\"Beijing\"},"
                + "{\"id\":20,\"province\":\"2\",\"name\":\"广州\",\"enName\":\"Guangzhou\"},"
                + "{\"id\":21,\"province\":\"2\",\"name\":\"深圳\",\"enName\":\"Shenzhen\"}]}");
        backend.serve(ADD, "{\"result\":\"success\"}");
        WalletAccountActivity accounts = open(true, BANK_ACCOUNTS);

        tap(accounts.findViewById(R.id.ll_add_account));
        ShadowActivity.IntentForResult bankPick = shadowOf(accounts).getNextStartedActivityForResult();
        assertEquals(WalletBankActivity.class.getName(), bankPick.intent.getComponent().getClassName());
        final WalletBankActivity banks = Robolectric.buildActivity(WalletBankActivity.class, bankPick.intent)
                .setup().get();
        Await.until(() -> rows(banks) == 2);
        list(banks).performItemClick(null, list(banks).getHeaderViewsCount(), 0);
        ShadowActivity.IntentForResult formIntent = shadowOf(banks).getNextStartedActivityForResult();
        final AddBankAccountActivity form = Robolectric.buildActivity(AddBankAccountActivity.class,
                formIntent.intent).setup().get();
        assertEquals("HSBC", ((ImageTextItemView) form.findViewById(R.id.it_iv_name)).getRightTextView().getText()
                .toString());

        // Each empty field is refused in turn, without a request.
        tap(form.findViewById(R.id.bt_right));
        assertEquals(form.getString(R.string.wallet_bank_input_name), ShadowToast.getTextOfLatestToast());
        ((EditText) form.findViewById(R.id.et_bank_username)).setText("Ann Lee");
        tap(form.findViewById(R.id.bt_right));
        assertEquals(form.getString(R.string.wallet_bank_input_location), ShadowToast.getTextOfLatestToast());

        // The location picker opens on the user's own province.
        tap(form.findViewById(R.id.it_iv_location));
        Await.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((com.zebra.android.view.wheel.WheelView) ShadowDialog.getLatestDialog()
                        .findViewById(R.id.wheel_city)).getViewAdapter().getItemsCount() == 2);
        Dialog picker = ShadowDialog.getLatestDialog();
        assertEquals(1, ((com.zebra.android.view.wheel.WheelView) picker.findViewById(R.id.wheel_province))
                .getCurrentItem());
        assertEquals(1, ((com.zebra.android.view.wheel.WheelView) picker.findViewById(R.id.wheel_city))
                .getCurrentItem());
        tap(picker.findViewById(R.id.bt_ok));
        assertFalse(picker.isShowing());
        assertEquals("Guangdong", ((ImageTextItemView) form.findViewById(R.id.it_iv_location)).getRightTextView()
                .getText().toString());

        tap(form.findViewById(R.id.bt_right));
        assertEquals(form.getString(R.string.wallet_bank_input_number), ShadowToast.getTextOfLatestToast());
        assertNull(backend.server().lastRequest(ADD));

        ((EditText) form.findViewById(R.id.et_bank_number)).setText("6222 0000 1111 2222");
        tap(form.findViewById(R.id.bt_right));
        Await.until(form::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(ADD).body);
        assertEquals("5", sent.getString("bankId"));
        assertEquals(0, sent.getInt("bankType"));
        assertEquals("Ann Lee", sent.getString("accountName"));
        assertEquals("6222000011112222", sent.getString("accountNumber"));
        assertEquals("Guangdong", sent.getString("accountLocation"));
        assertEquals("u-1", sent.getString("userId"));

        // Success travels back through the bank list to the account list, which reloads.
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        shadowOf(banks).receiveResult(formIntent.intent, Activity.RESULT_OK, null);
        assertTrue(banks.isFinishing());
        backend.server().clearRequests();
        shadowOf(accounts).receiveResult(bankPick.intent, shadowOf(banks).getResultCode(), null);
        Await.until(() -> backend.server().lastRequest(WalletWithdrawActivityTest.ACCOUNTS) != null);
    }

    @Test
    public void aPaypalAccountNeedsBothFields() throws Exception {
        logInFromShenzhen();
        backend.serve(ADD, "{\"result\":\"success\"}");
        WalletAccountActivity accounts = open(false, WalletWithdrawActivityTest.PAYPAL_ACCOUNTS);
        assertEquals(3, new JSONObject(backend.server().lastRequest(WalletWithdrawActivityTest.ACCOUNTS).body)
                .getInt("currencyType"));

        tap(accounts.findViewById(R.id.ll_add_account));
        Intent intent = shadowOf(accounts).getNextStartedActivityForResult().intent;
        assertEquals(AddPaypalAccountDialogActivity.class.getName(), intent.getComponent().getClassName());
        final AddPaypalAccountDialogActivity dialog = Robolectric.buildActivity(AddPaypalAccountDialogActivity.class,
                intent).setup().get();

        tap(dialog.findViewById(R.id.ok));
        assertEquals(dialog.getString(R.string.wallet_paypal_name_blank), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Ann Lee");
        tap(dialog.findViewById(R.id.ok));
        assertEquals(dialog.getString(R.string.wallet_paypal_account_blank), ShadowToast.getTextOfLatestToast());
        assertNull(backend.server().lastRequest(ADD));

        ((EditText) dialog.findViewById(R.id.et_number)).setText(" ann@example.com ");
        tap(dialog.findViewById(R.id.ok));
        Await.until(dialog::isFinishing);
        JSONObject sent = new JSONObject(backend.server().lastRequest(ADD).body);
        assertEquals(1, sent.getInt("bankType"));
        assertEquals("Ann Lee", sent.getString("accountName"));
        assertEquals("ann@example.com", sent.getString("accountNumber"));
        assertFalse(sent.has("bankId"));
        assertEquals(Activity.RESULT_OK, shadowOf(dialog).getResultCode());
    }

    @Test
    public void aRefusedAccountKeepsTheFormOpenWithTheServersMessage() throws Exception {
        logInFromShenzhen();
        backend.serve(ADD, "{\"result\":\"failed\",\"message\":\"Account already added\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AddPaypalAccountDialogActivity.launch(host, 100);
        final AddPaypalAccountDialogActivity dialog = Robolectric.buildActivity(AddPaypalAccountDialogActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        ((EditText) dialog.findViewById(R.id.et_name)).setText("Ann Lee");
        ((EditText) dialog.findViewById(R.id.et_number)).setText("ann@example.com");
        tap(dialog.findViewById(R.id.ok));
        Await.until(() -> "Account already added".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isFinishing());
    }
}
