/*
 * Lets the user withdraw wallet money. It loads balances in the background, then lets the user
 * pick a withdraw type (income or incentive fund) and a currency (RMB or HKD), choose a payout
 * account, and enter an amount and password before a second background task submits the request.
 * The pickers change currencyType and withdrawType, and refreshWithdrawInfo then clears the amount
 * and account so they must be entered again. The submit button changes only in updateSubmitButton,
 * which the text, checkbox and account-result callbacks call. On success the success screen opens,
 * and its OK result finishes this activity with RESULT_OK for the caller.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zebra.android.R;
import com.zebra.android.bo.Wallet;
import com.zebra.android.bo.WalletAccount;
import com.zebra.android.ui.WebActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.CountdownTimer;
import com.zebra.android.util.ImageLoaderHelper;

import alert.ConfirmDialog;

import session.Session;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.WalletApi;
import app.api.RequestHelper;

import app.http.RequestResult;

import app.dialog.BottomButtonDialog;
import app.dialog.DialogBuilder;

import executor.BackgroundExecutor;

import task.BaseAsyncTask;

import common.ScreenUtils;

import java.util.Locale;

public class WalletWithdrawActivity extends ActivityBase {

    /**
     * onActivityResult uses these request codes to tell the success screen's result from the
     * account picker's, so the two must differ.
     */
    private static final int REQUEST_WITHDRAW_SUCCESS = 101;
    private static final int REQUEST_ACCOUNT = 102;

    @BindView(R.id.tv_currency)
    TextView tv_currency;
    @BindView(R.id.et_money)
    EditText et_money;
    @BindView(R.id.tv_can_withdraw_money)
    TextView tv_can_withdraw_money;
    @BindView(R.id.tv_withdraw_all)
    TextView tv_withdraw_all;
    @BindView(R.id.et_password)
    EditText et_password;
    @BindView(R.id.tv_password_fail_tips)
    TextView tv_password_fail_tips;
    @BindView(R.id.tv_cash_tips)
    TextView tv_cash_tips;
    @BindView(R.id.btn_withdraw)
    Button btn_cash;
    @BindView(R.id.cb_agree)
    CheckBox cb_agree;
    @BindView(R.id.tv_withdraw_type)
    TextView tv_withdraw_type;

    @BindView(R.id.iv_icon)
    ImageView iv_account_icon;
    @BindView(R.id.tv_symbol)
    TextView tv_account_symbol;
    @BindView(R.id.tv_text)
    TextView tv_account_text;

    /**
     * Payout account, set from the account picker's result or restored from state. Its account id
     * is sent as the withdraw channel, and refreshWithdrawInfo clears it whenever the currency or
     * type changes.
     */
    private WalletAccount selectedAccount;
    /**
     * Balances from LoadWalletTask or restored state. While this is null, withdraw-all and submit
     * do nothing.
     */
    private Wallet wallet;
    private Session userAccount;
    /**
     * Fewest password characters that let updateSubmitButton enable the submit button.
     */
    private static final int PASSWORD_MIN_LENGTH = 6;
    /**
     * Only the withdraw-all shortcut uses this cap, when it fills in the amount.
     */
    private static final int MAX_WITHDRAW_AMOUNT = 50000;
    private static final int MAX_PERCENT = 100;
    private static final int MAX_REMARK_LENGTH = 30;
    /**
     * Number of decimals that editTextChangeChanged keeps after the dot.
     */
    private static final int DECIMAL_DIGITS = 2;

    /**
     * Currency codes sent as they are to WalletApi.withdraw. currencyType always holds one of
     * these values.
     */
    private final int currencyRmb = 2;
    private final int currencyHkd = 3;

    /**
     * Withdraw types sent to WalletApi.withdraw. withdrawType starts as income in onCreate, and
     * only the type picker changes it.
     */
    private final int withdrawTypeIncome = 1;
    private final int withdrawTypeIncentive = 2;

    /**
     * Has the same value as currencyHkd, so the HKD branches match whichever of the two was
     * assigned.
     */
    private final int defaultCurrencyHkd = 3;

    private int currencyType;
    private int withdrawType;

    /**
     * The caller gets RESULT_OK for the given request code only after a successful withdrawal.
     */
    public static void start(Activity from, int requestCode) {
        from.startActivityForResult(new Intent(from, WalletWithdrawActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userAccount = SessionManager.getSession(this);
        // Area code 86 defaults to RMB, any other to HKD
        if ("86".equals(SessionManager2.getUser(userAccount).getAreaCode())) {
            currencyType = currencyRmb;
        } else {
            currencyType = defaultCurrencyHkd;
        }
        withdrawType = withdrawTypeIncome;
        setContentView(R.layout.activity_wallet_cash);
        ButterKnife.bind(this);

        // On recreation the balances, account and currency come back from the bundle. withdrawType
        // is not saved, so it restarts as income.
        if (savedInstanceState != null) {
            wallet = savedInstanceState.getParcelable("state_data");
            selectedAccount = savedInstanceState.getParcelable("state_data2");
            currencyType = savedInstanceState.getInt("state_currency", currencyType);
            showAccount(selectedAccount);
        }

        // Balances are reloaded even after a restore, and a successful load replaces the restored
        // wallet through showWallet.
        loadWallet();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Null values are not stored, so getParcelable returns null on restore, which both fields
        // already allow.
        if (wallet != null) {
            outState.putParcelable("state_data", wallet);
        }
        if (selectedAccount != null) {
            outState.putParcelable("state_data2", selectedAccount);
        }
        outState.putInt("state_currency", currencyType);
    }

    @OnClick({R.id.tv_currency, R.id.tv_withdraw_all, R.id.rl_account, R.id.tv_forget_password,
            R.id.btn_withdraw, R.id.tv_agreement, R.id.rl_withdraw_type})
    public void onClick(View view) {
        final int id = view.getId();
        if (id == R.id.tv_currency) {
            showCurrencyPicker();
        } else if (id == R.id.tv_withdraw_all) {
            if (wallet == null) {
                return;
            }
            // Fills in the balance of the current type and currency, capped at
            // MAX_WITHDRAW_AMOUNT. Locale.US gives a dot separator, which the amount filter
            // expects. An RMB income balance of 1234.5 becomes "1234.50", while 60000 falls
            // through to the last branch and becomes "50000.00".
            if (withdrawType == withdrawTypeIncome) {
                if (currencyType == currencyRmb && wallet.getBudgetCny() < MAX_WITHDRAW_AMOUNT) {
                    et_money.setText(String.format(Locale.US, "%.2f", wallet.getBudgetCny()));
                } else if (currencyType == currencyHkd && wallet.getBudgetHkd() < MAX_WITHDRAW_AMOUNT) {
                    et_money.setText(String.format(Locale.US, "%.2f", wallet.getBudgetHkd()));
                } else {
                    et_money.setText(String.format(Locale.US, "%.2f", (double) MAX_WITHDRAW_AMOUNT));
                }
            } else {
                if (currencyType == currencyRmb && wallet.getIncentiveFundCny() < MAX_WITHDRAW_AMOUNT) {
                    et_money.setText(String.format(Locale.US, "%.2f", wallet.getIncentiveFundCny()));
                } else if (currencyType == currencyHkd && wallet.getIncentiveFundHkd() < MAX_WITHDRAW_AMOUNT) {
                    et_money.setText(String.format(Locale.US, "%.2f", wallet.getIncentiveFundHkd()));
                } else {
                    et_money.setText(String.format(Locale.US, "%.2f", (double) MAX_WITHDRAW_AMOUNT));
                }
            }
        } else if (id == R.id.rl_account) {
            // RMB pays out to a bank account and any other currency to PayPal. The chosen account
            // comes back under REQUEST_ACCOUNT.
            if (currencyType == currencyRmb) {
                WalletAccountActivity.startForBank(this, REQUEST_ACCOUNT);
            } else {
                WalletAccountActivity.startForPaypal(this, REQUEST_ACCOUNT);
            }
        } else if (id == R.id.tv_forget_password) {
            WalletPassWordActivity.startForResult(this, 2, 0);
        } else if (id == R.id.btn_withdraw) {
            ScreenUtils.hideKeyboard(activity);

            // Compares the parsed amount with the balance of the selected type and currency only.
            // For example, "100.50" parses to 100.5 and is rejected when that balance is 100.
            if (wallet != null) {
                double withdrawAmount = Double.parseDouble(et_money.getText().toString());
                if (withdrawType == withdrawTypeIncome) {
                    if ((currencyType == currencyRmb && withdrawAmount > wallet.getBudgetCny())
                            || (currencyType == currencyHkd && withdrawAmount > wallet.getBudgetHkd())) {
                        ScreenUtils.showToast(activity, getString(R.string.wallet_withdraw_error2));
                        return;
                    }
                } else {
                    if ((currencyType == currencyRmb && withdrawAmount > wallet.getIncentiveFundCny())
                            || (currencyType == currencyHkd && withdrawAmount > wallet.getIncentiveFundHkd())) {
                        ScreenUtils.showToast(activity, getString(R.string.wallet_withdraw_error2));
                        return;
                    }
                }

                // The amount is sent as the field's text, not as the parsed double.
                submitWithdraw(selectedAccount.getAccountId(), et_password.getText().toString(), et_money.getText().toString());
            }
        } else if (id == R.id.tv_agreement) {
            // The agreement page address is the official-site base string with the agreement path
            // appended.
            WebActivity.start(activity, getString(R.string.wallet_withdraw_agreement_name_title),
                    getString(R.string.about_official_website_content).concat(getString(R.string.wallet_withdraw_agreement_url)));
        } else if (id == R.id.rl_withdraw_type) {
            showWithdrawTypePicker();
        }
    }

    @OnCheckedChanged(R.id.cb_agree)
    public void onChecked(CompoundButton buttonView, boolean isChecked) {
        // Checking or unchecking the agreement re-evaluates the submit button.
        if (buttonView.getId() == R.id.cb_agree) {
            updateSubmitButton();
        }
    }

    @OnTextChanged(value = R.id.et_money, callback = OnTextChanged.Callback.TEXT_CHANGED)
    public void editTextChangeChanged(CharSequence text, int start, int before, int count) {
        // Keeps at most DECIMAL_DIGITS decimals. For "12.345" the dot is at index 2, and 6 - 1 - 2
        // = 3 > 2, so the text becomes "12.34" with the cursor at the end. setText fires this
        // watcher again, but the shortened text passes every check, so it goes no deeper.
        if (text.toString().contains(".")) {
            if (text.length() - 1 - text.toString().indexOf(".") > DECIMAL_DIGITS) {
                text = text.toString().subSequence(0,
                        text.toString().indexOf(".") + DECIMAL_DIGITS + 1);
                et_money.setText(text);
                et_money.setSelection(text.length());
            }
        }

        // A lone dot becomes "0." with the cursor placed after the dot.
        if (text.toString().trim().substring(0).equals(".")) {
            text = "0" + text;
            et_money.setText(text);
            et_money.setSelection(2);
        }

        //有两位数以上的数字时，开头不能为0
        if (text.toString().startsWith("0")
                && text.toString().trim().length() > 1
                && !text.toString().substring(1, 2).equals(".")) {
            // Input "05" is cut back to "0", while "0.5" passes because its second character is
            // the dot.
            et_money.setText(text.subSequence(0, 1));
            et_money.setSelection(1);
        }
    }

    @OnTextChanged(value = {R.id.et_money, R.id.et_password}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void editTextChangeAfter(Editable s) {
        // Runs after every edit to the amount or the password, so the button state follows each
        // change.
        updateSubmitButton();
    }

    /**
     * All four conditions must hold, and any one failing disables the button. For example, a
     * five-character password keeps it off.
     */
    private void updateSubmitButton() {
        if (!TextUtils.isEmpty(et_money.getText())
                && selectedAccount != null
                && et_password.getText().toString().length() >= PASSWORD_MIN_LENGTH
                && cb_agree.isChecked()) {
            btn_cash.setEnabled(true);
        } else {
            btn_cash.setEnabled(false);
        }
    }

    private void refreshWithdrawInfo() {
        if (currencyType == currencyRmb) {
            tv_currency.setText(getString(R.string.symbol_RMB));
        } else if (currencyType == currencyHkd) {
            tv_currency.setText(getString(R.string.symbol_HKdollar));
        }

        // Clearing the amount fires the text watchers, and the empty amount alone keeps submit
        // disabled. The account is cleared because RMB and HKD use different account kinds.
        et_money.setText("");
        tv_account_text.setText("");
        tv_account_symbol.setText("");
        iv_account_icon.setImageResource(R.drawable.icon_circle_defalut);
        selectedAccount = null;

        // The available-amount line depends on both the withdraw type and the currency. Without
        // loaded balances the old text stays.
        if (wallet != null) {
            if (withdrawType == withdrawTypeIncome) {
                tv_can_withdraw_money.setText(getString(R.string.wallet_can_withdraw_money,
                        currencyType == currencyRmb ? wallet.getBudgetCny() : wallet.getBudgetHkd()));
            } else {
                tv_can_withdraw_money.setText(getString(R.string.wallet_can_withdraw_money,
                        currencyType == currencyRmb ? wallet.getIncentiveFundCny() : wallet.getIncentiveFundHkd()));
            }
        }
    }

    private void showCurrencyPicker() {
        final String[] items = new String[2];
        items[0] = getString(R.string.RMB);
        items[1] = getString(R.string.HKdollar);

        BottomButtonDialog bottomDialog = new BottomButtonDialog(this);
        bottomDialog.setItemListener(new BottomButtonDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, int position, String text, Object data) {
                // Position 0 is RMB and 1 is HKD, matching items. Choosing the current currency
                // returns early, so the amount and account are kept.
                if (position >= 0) {
                    if (position == 0) {
                        if (currencyType == currencyRmb) {
                            return;
                        }
                        currencyType = currencyRmb;
                    } else {
                        if (currencyType == currencyHkd) {
                            return;
                        }
                        currencyType = currencyHkd;
                    }

                    refreshWithdrawInfo();
                }
            }
        });
        bottomDialog.showList(items, null);
    }

    private void refreshWithdrawType() {
        if (withdrawType == withdrawTypeIncome) {
            tv_withdraw_type.setText(getString(R.string.wallet_detail_statement_income));
        } else if (withdrawType == withdrawTypeIncentive){
            tv_withdraw_type.setText(getString(R.string.wallet_detail_incentive));
        }

        // Changing the withdraw type also resets the currency to the area-code default, so a
        // currency picked earlier is discarded.
        if ("86".equals(SessionManager2.getUser(userAccount).getAreaCode())) {
            currencyType = currencyRmb;
        } else {
            currencyType = defaultCurrencyHkd;
        }
        refreshWithdrawInfo();
    }

    private void showWithdrawTypePicker() {
        final String[] items = new String[2];
        items[0] = getString(R.string.wallet_detail_statement_income);
        items[1] = getString(R.string.wallet_detail_incentive);

        BottomButtonDialog bottomDialog = new BottomButtonDialog(this);
        bottomDialog.setItemListener(new BottomButtonDialog.ItemSelectListener() {
            @Override
            public void onItemSelected(View view, int position, String text, Object data) {
                // Position 0 is income and 1 is the incentive fund. Choosing the current type
                // returns early, so all input is kept.
                if (position >= 0) {
                    if (position == 0) {
                        if (withdrawType == withdrawTypeIncome) {
                            return;
                        }
                        withdrawType = withdrawTypeIncome;
                    } else {
                        if (withdrawType == withdrawTypeIncentive) {
                            return;
                        }
                        withdrawType = withdrawTypeIncentive;
                    }

                    refreshWithdrawType();
                }
            }
        });
        bottomDialog.showList(items, null);
    }

    /**
     * Shows only the income balance, matching the type set in onCreate, and also sets the currency
     * symbol and withdraw tips. A null wallet leaves both the screen and the field unchanged.
     */
    private void showWallet(Wallet wallet) {
        if (wallet != null) {
            this.wallet = wallet;
            tv_currency.setText(getString(currencyType == currencyRmb ? R.string.symbol_RMB : R.string.symbol_HKdollar));
            tv_cash_tips.setText(wallet.getWithdrawTips());
            tv_can_withdraw_money.setText(getString(R.string.wallet_can_withdraw_money,
                    currencyType == currencyRmb ? wallet.getBudgetCny() : wallet.getBudgetHkd()));
        }
    }

    /**
     * Confirming opens the password activity with the same arguments as the forget-password link.
     */
    private void showPasswordLimitDialog(final Activity activity) {
        DialogBuilder dlgBuilder = new DialogBuilder(activity);
        dlgBuilder.setTitle("");
        dlgBuilder.setMessage(getString(R.string.i_bt_edit));
        dlgBuilder.setSpannableMessage((Spannable) Html.fromHtml(getString(R.string.wallet_password_fail_beyond_limit)));
        dlgBuilder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dlg) {
                WalletPassWordActivity.startForResult(activity, 2, 0);
            }
        });
        dlgBuilder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, and an account result without data, are ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_WITHDRAW_SUCCESS) {
                // Passing the success screen's OK result on tells whoever called start that the
                // withdrawal succeeded.
                setResult(RESULT_OK);
                finish();
            } else if (requestCode == REQUEST_ACCOUNT) {
                if (data != null) {
                    // The button is re-evaluated because a chosen account is one of its
                    // conditions.
                    selectedAccount = data.getParcelableExtra("constant_data");
                    showAccount(selectedAccount);
                    updateSubmitButton();
                }
            }
        }
    }

    private void showAccount(WalletAccount account) {
        if (account != null) {
            // Bank type 0 shows a masked card prefix before the account number. Other types show
            // the account name and the formatted number with no prefix. A null account leaves the
            // previous display.
            if (account.getBankType() == 0) {
                tv_account_symbol.setText("**** **** **** ");
                tv_account_text.setText(account.getAccountNumber());
            } else {
                StringBuffer sb = new StringBuffer()
                        .append(account.getAccountName())
                        .append("  ")
                        .append(getString(R.string.wallet_account_number, account.getAccountNumber()));
                tv_account_symbol.setText("");
                tv_account_text.setText(sb);
            }
            ImageLoaderHelper.displayCoverImage(activity, iv_account_icon, account.getImageUrl());
        }
    }

    private void loadWallet() {
        // From API 11 the task runs on the shared background executor. Older versions use
        // AsyncTask's default execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new LoadWalletTask().executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            new LoadWalletTask().execute();
        }
    }

    private class LoadWalletTask extends BaseAsyncTask<Void, Object, RequestResult> {

        public LoadWalletTask() {
            super(activity);
        }

        @Override
        protected RequestResult doInBackground(Void... voids) {
            // The wallet reaches the UI thread through publishProgress, so showWallet runs there.
            // The task always returns null. A failed request is reported from here, and a
            // successful one with no data changes nothing.
            String userId = SessionManager2.getUserId(userAccount);
            RequestResult result = WalletApi.queryWallet(activity, userId);
            if (result != null && result.isSuccess()) {
                Wallet data = (Wallet) result.getData();
                if (data != null) {
                    publishProgress(data);
                }
            } else {
                RequestHelper.showResultError(activity, result);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            Wallet wallet = (Wallet) values[0];
            showWallet(wallet);
        }
    }

    private void submitWithdraw(int withdrawChannel, String password, String amount) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new WithdrawTask(withdrawChannel, password, amount).executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            new WithdrawTask(withdrawChannel, password, amount).execute();
        }
    }

    private class WithdrawTask extends BaseAsyncTask {

        private int withdrawChannel;
        private String password;
        private String amount;

        public WithdrawTask(int withdrawChannel, String password, String amount) {
            super(activity);
            this.withdrawChannel = withdrawChannel;
            this.password = password;
            this.amount = amount;
        }

        @Override
        protected RequestResult doInBackground(Object[] params) {
            String userId = SessionManager2.getUserId(userAccount);
            // currencyType and withdrawType are read when the request runs, not when the task was
            // created.
            RequestResult result = WalletApi.withdraw(activity, userId, withdrawChannel, password, amount, currencyType, withdrawType);
            return result;
        }

        @Override
        protected void onPostExecute(Object data) {
            // The raw task type delivers the result as Object, so it is cast back before handling.
            RequestResult r = (RequestResult) data;
            onWithdrawResult(r);
        }

        protected void onWithdrawResult(RequestResult r) {
            // The base class's post-execute step runs with the result before it is handled here.
            super.onPostExecute(r);

            if (r != null && r.isSuccess()) {
                WithdrawSuccessActivity.start(activity, REQUEST_WITHDRAW_SUCCESS);
            } else if (r != null && r.getErrorNo() == -403) {
                // Wrong password: show the remaining retries
                Wallet data = (Wallet) r.getData();
                if (data != null) {
                    if (data.getRetryNumber() > 0) {
                        // Passes 3 as the tip timer's duration, along with the remaining retries.
                        // With zero retries left, no tip is shown.
                        showPasswordFailTimes(3, data.getRetryNumber());
                    }
                }
            } else if (r != null && r.getErrorNo() == -406) {
                // Password failures beyond the limit
                showPasswordLimitDialog(activity);
            } else {
                // Every other failure, including a null result, goes to the shared error display.
                RequestHelper.showResultError(activity, r);
            }
        }
    }

    /**
     * Each tick rewrites the same message with the retry count, so the tip stays visible for the
     * timer's duration. At the end the tip becomes INVISIBLE, which keeps its layout space.
     */
    private void showPasswordFailTimes(int delay, final int retryNumber) {
        CountdownTimer countDownTimer = new CountdownTimer(new Handler()) {
            @Override
            public void onTick(int leftTime) {
                Spanned message = Html.fromHtml(getString(R.string.wallet_password_fail_times,
                        retryNumber));
                tv_password_fail_tips.setText(message);
                tv_password_fail_tips.setVisibility(View.VISIBLE);
            }

            @Override
            public void onFinish() {
                tv_password_fail_tips.setVisibility(View.INVISIBLE);
            }
        };
        countDownTimer.setDuration(delay);
        countDownTimer.start();
    }
}
