/*
 * Shows the signed-in user's wallet balances and guards the withdraw and payment-password actions.
 * onCreate reads the session and user, restores any saved wallet and always starts a background
 * load. The loaded wallet reaches showWallet through onProgressUpdate; showWallet stores it and
 * may pop a one-time notice. Each tap checks in order that a phone number is bound, that a wallet
 * has loaded, and then the wallet's state, and it either opens the next screen or shows a dialog.
 * Those screens report back through onActivityResult, which patches the local state and reloads.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.bo.User;
import com.zebra.android.bo.Wallet;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.user.RegisterBindActivity;
import com.zebra.android.view.ImageTextItemView;

import alert.ConfirmDialog;

import session.Session;

import app.account.SessionManager;

import app.api.WalletApi;
import app.api.RequestHelper;

import app.http.RequestResult;

import app.dialog.DialogBuilder;

import task.BaseAsyncTask;

import executor.BackgroundExecutor;
import app.account.SessionManager2;

/**
 * 我的钱包
 */
public class MyWalletActivity extends ActivityBase {
    /**
     * Dialog kinds understood only by showWalletDialog.
     */
    private static final int DIALOG_VERIFY = 1;
    private static final int DIALOG_VERIFYING = 2;
    private static final int DIALOG_VERIFY_FAILED = 3;
    private static final int DIALOG_VERIFY_SUCCESS = 4;
    private static final int DIALOG_BINDING = 5;
    private static final int DIALOG_BEYOND_LIMIT = 6;
    private static final int DIALOG_WITHDRAW_FAIL = 7;
    private static final int DIALOG_NO_PASSWORD = 8;

    /**
     * Request codes matched in onActivityResult; each success case updates local state before the
     * reload.
     */
    private static final int REQUEST_BIND = 101;
    private static final int REQUEST_PASSWORD = 102;
    private static final int REQUEST_WITHDRAW = 103;
    private static final int REQUEST_IDENTIFY = 104;

    private static final String KEY_DATA = "state_data";

    /**
     * Read once in onCreate; the user's phone number decides whether the withdraw and password
     * taps go further.
     */
    private Session session;
    private User user;
    /**
     * Null until a load succeeds or saved state restores it; onClick ignores the withdraw and
     * password taps while it is null.
     */
    private Wallet wallet;

    /**
     * Data returned by a cancelled identification screen, passed back on the next launch; null
     * before any such result.
     */
    private String[] identifyArgs;

    @BindView(R.id.tv_withdraw_rmb)
    TextView tv_withdraw_rmb;
    @BindView(R.id.tv_withdraw_hd)
    TextView tv_withdraw_hd;
    @BindView(R.id.tv_incentive_hd)
    TextView tv_incentive_hd;
    @BindView(R.id.tv_incentive_rmb)
    TextView tv_incentive_rmb;
    @BindView(R.id.it_iv_password)
    ImageTextItemView it_iv_password;
    @BindView(R.id.tv_wallet_tips)
    TextView tv_wallet_tips;

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, MyWalletActivity.class);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        session = SessionManager.getSession(this);
        user = SessionManager2.getUser(session);
        ButterKnife.bind(this);
        // Restoring first lets taps use the last known wallet while the fresh load runs.
        if (savedInstanceState != null) {
            wallet = savedInstanceState.getParcelable(KEY_DATA);
        }
        // Runs even after a restore, so the screen picks up any server-side change.
        loadWallet();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Skipped when null, so a restore then yields null just like a fresh start.
        if (wallet != null) {
            outState.putParcelable(KEY_DATA, wallet);
        }
    }

    @OnClick({ R.id.bt_left, R.id.it_iv_withdraw, R.id.tv_detail, R.id.it_iv_password }) public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.bt_left:
                finish();
                break;
            case R.id.tv_detail:
                WalletDetailActivity.start(this);
                break;
            case R.id.it_iv_withdraw:
                if (TextUtils.isEmpty(user.getTelnumber())) {//未绑定手机
                    showWalletDialog(DIALOG_BINDING);
                } else if (wallet == null) {//未查询成功
                } else if (wallet.getIdStatus() == 3
                        && wallet.isWithdrawAvailable()
                        && wallet.isPaymentDeposited()) { //身份验证成功及可提现及已存入支付密码
                    // Reached only when idStatus is 3, withdrawal is available and a password is
                    // deposited. For example, status 3 with no password goes to checkWalletState
                    // and shows DIALOG_NO_PASSWORD.
                    WalletWithdrawActivity.start(this, REQUEST_WITHDRAW);
                } else { //判断失败原因
                    checkWalletState(wallet);
                }
                break;
            case R.id.it_iv_password:
                if (TextUtils.isEmpty(user.getTelnumber())) {//未绑定手机
                    showWalletDialog(DIALOG_BINDING);
                } else if (wallet == null) {//未查询成功
                } else {
                    // Passes 2 when a password is already deposited and 1 when not; the result
                    // comes back under REQUEST_PASSWORD.
                    WalletPassWordActivity.startForResult(this, wallet.isPaymentDeposited() ? 2 : 1, REQUEST_PASSWORD);
                }
                break;
        }
    }

    /**
     * 判断提现的失败原因
     */
    private void checkWalletState(Wallet wallet) {
        // The checks run in order and the first match wins, so identity status outranks the
        // password and limit checks. A wallet that passes every check gets no dialog.
        if (wallet.getIdStatus() == 0 || wallet.getIdStatus() == 2) {//身份验证未认证或身份验证失败
            showWalletDialog(DIALOG_VERIFY);
        } else if (wallet.getIdStatus() == 1) {//身份验证中
            showWalletDialog(DIALOG_VERIFYING);
        } else if (!wallet.isPaymentDeposited()) {
            showWalletDialog(DIALOG_NO_PASSWORD);
        } else if (!wallet.isWithdrawAvailable()) {
            showWalletDialog(DIALOG_BEYOND_LIMIT);
        }
    }

    /**
     * 弹窗控制
     *
     * @param type  弹窗的类型
     */
    private void showWalletDialog(int type) {
        // Each type sets the body through setText and a second string through setMessage. Types
        // with a confirm listener open another screen for a result, while the information-only
        // types are made non-cancelable. An unknown type still shows a dialog with only the empty
        // title set.
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle("");
        if (type == DIALOG_VERIFY) {
            builder.setText(getString(R.string.wallet_dialog_verify_tips));
            builder.setMessage(getString(R.string.wallet_verify));
            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    // Passes identifyArgs so the identification screen can start from the data of
                    // an earlier cancelled attempt.
                    IdentificationActivity.launch(activity, REQUEST_IDENTIFY, identifyArgs);
                }
            });
        } else if (type == DIALOG_BINDING) {
            builder.setMessage(getString(R.string.binding));
            builder.setText(getString(R.string.wallet_dialog_binding_tips));
            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    RegisterBindActivity.startForResult(activity, user, REQUEST_BIND);
                }
            });

        } else if (type == DIALOG_VERIFYING) {
            builder.setMessage(getString(R.string.i_knew));
            builder.setText(getString(R.string.wallet_dialog_verifying));
            builder.makeNotCancelable();

        } else if (type == DIALOG_VERIFY_FAILED) {
            builder.setMessage(getString(R.string.wallet_verify));
            builder.setText(getString(R.string.wallet_dialog_verify_failed));
            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    IdentificationActivity.launch(activity, REQUEST_IDENTIFY, identifyArgs);
                }
            });

        } else if (type == DIALOG_VERIFY_SUCCESS) {
            builder.setMessage(getString(R.string.i_knew));
            builder.setText(getString(R.string.wallet_dialog_verify_success));
            builder.makeNotCancelable();

        } else if (type == DIALOG_BEYOND_LIMIT) {
            builder.setMessage(getString(R.string.i_knew));
            builder.setText(getString(R.string.wallet_dialog_beyond_limit));
            builder.makeNotCancelable();

        } else if (type == DIALOG_WITHDRAW_FAIL) {
            builder.setMessage(getString(R.string.i_knew));
            // Reads this.wallet, which showWallet assigns before it asks for this dialog type.
            builder.setText(getString(R.string.wallet_dialog_withdraw_fail, wallet.getOrderId()));
            builder.makeNotCancelable();

        } else if (type == DIALOG_NO_PASSWORD) {
            builder.setMessage(getString(R.string.wallet_dialog_button_setting));
            builder.setText(getString(R.string.wallet_dialog_no_password));
            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    WalletPassWordActivity.startForResult(activity, 1, REQUEST_PASSWORD);
                }
            });
        }
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Each success first patches the local fields, then reloads to get the server's copy. For
        // example, after REQUEST_IDENTIFY, idStatus becomes 1, so a withdraw tap before the reload
        // shows DIALOG_VERIFYING.
        if (resultCode == RESULT_OK) { //成功后需继续刷新数据
            if (requestCode == REQUEST_BIND) {
                if (intent != null) {
                    String number =
                            intent.getStringExtra("constant_key");
                    user.setTelnumber(number);
                }
            } else if (requestCode == REQUEST_PASSWORD) {
                wallet.setPaymentDeposited(true);
            } else if (requestCode == REQUEST_IDENTIFY) {
                wallet.setIdStatus(1);
            }
            loadWallet();
        } else if (resultCode == RESULT_CANCELED) {
            // A cancelled identification still returns the data entered so far, which is kept for
            // the next launch.
            if (requestCode==REQUEST_IDENTIFY&&intent!=null){ //得到上一次的数据
                identifyArgs = intent
                        .getStringArrayExtra("constant_key");
            }
        }
    }

    /**
     * 显示钱包
     */
    private void showWallet(final Wallet wallet) {
        // A null wallet leaves both the screen and the stored field unchanged.
        if (wallet != null) {
            this.wallet = wallet;
            // idTips 1 reports a finished identity check (status 2 failed, 3 succeeded, any other
            // status shows nothing), and idTips 2 reports a failed withdrawal. This runs on every
            // load, so the dialog returns as long as the server keeps sending the flag.
            if (wallet.getIdTips() == 1) { //提示验证失败和验证成功
                if (wallet.getIdStatus() == 2) {//身份验证失败
                    showWalletDialog(DIALOG_VERIFY_FAILED);
                } else if (wallet.getIdStatus() == 3) {// 身份验证成功
                    showWalletDialog(DIALOG_VERIFY_SUCCESS);
                }
            } else if (wallet.getIdTips() == 2) { //提现失败
                showWalletDialog(DIALOG_WITHDRAW_FAIL);
            }
            tv_withdraw_rmb.setText(getString(R.string.wallet_rmb, wallet.getBudgetCny()));
            tv_withdraw_hd.setText(getString(R.string.wallet_hkdollar, wallet.getBudgetHkd()));
            tv_incentive_rmb.setText(getString(R.string.wallet_rmb, wallet.getIncentiveFundCny()));
            tv_incentive_hd.setText(getString(R.string.wallet_hkdollar, wallet.getIncentiveFundHkd()));
            // Empty tips leave the previous text in place rather than clearing it.
            if (!TextUtils.isEmpty(wallet.getWalletTips())) {
                tv_wallet_tips.setText(wallet.getWalletTips());
            }

            // The label shows revise when a password is deposited and set otherwise.
            it_iv_password.setText(getString(wallet.isPaymentDeposited() ?
                    R.string.wallet_revise_password_title :
                    R.string.wallet_set_password_title));
        }
    }

    /**
     * 加载钱包数据
     */
    private void loadWallet() {
        // executeOnExecutor exists only from API 11, so older versions fall back to execute().
        if (Build.VERSION.SDK_INT >= 11) {
            new LoadWalletTask().executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            new LoadWalletTask().execute();
        }
    }

    /**
     * Hands the wallet on through publishProgress instead of the return value, which is always
     * null, so showWallet runs from onProgressUpdate.
     */
    private class LoadWalletTask extends BaseAsyncTask<Void, Object, RequestResult> {
        public LoadWalletTask() {
            super(activity);
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            String userId = SessionManager2.getUserId(session);
            RequestResult result = WalletApi.queryWallet(activity, userId);
            // A null or failed result goes to showResultError, while a successful result with null
            // data does nothing.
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
            // Only a single Wallet is ever published, so the first value is the only one.
            Wallet wallet = (Wallet) values[0];
            showWallet(wallet);
        }
    }
}
