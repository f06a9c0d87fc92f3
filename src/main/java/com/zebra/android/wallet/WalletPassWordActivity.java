/*
 * Lets the signed-in user either set a wallet payment password or change it with an SMS
 * verification code; the mode is an int passed in the launching Intent. onCreate reads the session
 * and user, binds the views, and then refreshViews shows the fields for that mode. Text watchers
 * enable the confirm button, and a click sends the password off the UI thread through
 * SubmitPasswordTask, which finishes with RESULT_OK on success. In change mode, asking for a code
 * starts a 60-step countdown on the shared Handler at once. SendVerifyCodeTask resets that
 * countdown only if the request fails, and onDestroy cancels it.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zebra.android.R;
import com.zebra.android.bo.User;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.CountdownTimer;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.AuthApi;
import app.api.RequestHelper;
import app.api.WalletApi;
import app.http.RequestResult;

import task.BaseAsyncTask;
import session.Session;
import executor.BackgroundExecutor;
import common.ScreenUtils;

public class WalletPassWordActivity extends ActivityBase {
    /**
     * Drives the countdown ticks. onDestroy and a failed code request clear all of its pending
     * callbacks, so no queued tick writes to the views afterwards.
     */
    private final Handler handler = new Handler();

    @BindView(R.id.title_bar)
    TopTitleView mTopTitleView;

    @BindView(R.id.rl_get_code)
    View mGetCodeView;

    @BindView(R.id.ll_enter_password)
    View mEnterPasswordView;

    @BindView(R.id.tv_new_password_title)
    TextView tvPasswordTitle;

    @BindView(R.id.btn_enter)
    Button btn_enter;

    @BindView(R.id.et_new_password)
    EditText et_new_password;
    @BindView(R.id.et_password)
    EditText et_password;
    @BindView(R.id.et_verify_code)
    EditText et_verify_code;
    @BindView(R.id.tv_get_verify_code)
    TextView tv_get_verify_code;
    @BindView(R.id.tv_area_code)
    TextView tv_area_code;
    @BindView(R.id.tv_number)
    TextView tv_number;

    /**
     * Mode values carried in the launch extra. Any other value, including the default 0 when the
     * extra is absent, gets the change-mode titles and visibility in refreshViews, skips the phone
     * masking, and gets no action from the confirm button.
     */
    public static final int TYPE_SET_PASSWORD = 1;
    public static final int TYPE_REVISE_PASSWORD = 2;

    /**
     * Minimum lengths that editTextChangeAfter checks before it enables the confirm button.
     */
    private static final int VERIFY_CODE_MIN_LENGTH = 4;
    private static final int PASSWORD_MIN_LENGTH = 6;

    private Session session;
    private int contentType;
    private CountdownTimer countDown;
    private User user;

    /**
     * The extra key must match the one read in onCreate. The caller gets RESULT_OK only after the
     * server result reports success.
     */
    public static void startForResult(Activity context, int contentType, int requestCode) {
        Intent lIntent = new Intent(context, WalletPassWordActivity.class);
        lIntent.putExtra("contant_type", contentType);
        context.startActivityForResult(lIntent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_password);
        session = SessionManager.getSession(this);
        user = SessionManager2.getUser(session);
        contentType = getIntent().getIntExtra("contant_type", 0);
        // Binding must come before refreshViews, because refreshViews writes to the bound views.
        ButterKnife.bind(this);
        refreshViews();
        initCountDown();
    }

    @OnClick({R.id.btn_enter, R.id.tv_get_verify_code})
    public void onClick(View view) {

        switch (view.getId()) {
            // 确认提交
            case R.id.btn_enter:
                ScreenUtils.hideKeyboard(mActivity);
                final String nweString = et_new_password.getText().toString();
                // Set mode needs the two entries to match before anything is sent. Change mode
                // sends the new password with the SMS code and does no local comparison.
                if (contentType == TYPE_SET_PASSWORD) {
                    if (et_password.getText().toString().equals(nweString)) {
                        setPassword(nweString);
                    } else {
                        ScreenUtils.showToast(mActivity, getString(R.string.wallet_set_password_inconformity));
                    }
                } else if (contentType == TYPE_REVISE_PASSWORD) {
                    submitPassword(nweString, et_verify_code.getText().toString());
                }
                break;
            // 获取验证码
            case R.id.tv_get_verify_code:
                // The countdown starts at once, before the request returns. SendVerifyCodeTask
                // rolls it back only on failure.
                requestVerifyCode(user.getAreaCode(), user.getTelnumber());
                startCountDown();
                break;
        }
    }

    private void refreshViews() {
        mTopTitleView.setTitle(getString(contentType == TYPE_SET_PASSWORD ?
                R.string.wallet_set_password_title : R.string.wallet_revise_password_title));
        mGetCodeView.setVisibility(contentType == TYPE_SET_PASSWORD ? View.GONE : View.VISIBLE);
        mEnterPasswordView.setVisibility(contentType == TYPE_SET_PASSWORD ? View.VISIBLE : View.GONE);
        tvPasswordTitle.setText(getString(contentType == TYPE_SET_PASSWORD ?
                R.string.wallet_enter_password_again : R.string.wallet_enter_new_password));
        btn_enter.setText(getString(contentType == TYPE_SET_PASSWORD ?
                R.string.button_ok : R.string.wallet_enter_revise));

        if (contentType == TYPE_REVISE_PASSWORD) {
            // Masks all but the last four characters. For 123456789, five stars are followed by
            // 6789, giving *****6789. A number of four or fewer characters is shown unmasked.
            tv_area_code.setText("+" + user.getAreaCode());
            String mobile = user.getTelnumber();
            StringBuffer star_mobile = new StringBuffer();
            if (mobile.length() > 4) {
                int start_lengh = mobile.length() - 4;
                for (int i = 0; i < start_lengh; i++) {
                    star_mobile.append("*");
                }
                star_mobile.append(mobile.subSequence(start_lengh, mobile.length()));
            } else {
                star_mobile.append(mobile);
            }
            tv_number.setText(star_mobile);
        }
    }

    /**
     * Any of the three fields fires this. In set mode the hidden code field stays empty, so the
     * confirm field has to meet the first condition. When startCountDown clears the code field,
     * this also runs and can disable the button.
     */
    @OnTextChanged(value = {R.id.et_password, R.id.et_verify_code, R.id.et_new_password},
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void editTextChangeAfter(Editable editable) {
        // 密码或验证码长度足够且新密码长度足够时按钮可点击，否则不可点击
        if ((et_password.getText().toString().length() >= PASSWORD_MIN_LENGTH
                || et_verify_code.getText().toString().length() >= VERIFY_CODE_MIN_LENGTH)
                && et_new_password.getText().toString().length() >= PASSWORD_MIN_LENGTH) {
            btn_enter.setEnabled(true);
        } else {
            btn_enter.setEnabled(false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the timer first, then drops whatever it has already posted to the handler.
        countDown.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    // 初始化倒计时
    private void initCountDown() {
        countDown = new CountdownTimer(handler) {

            @Override
            public void onTick(int position) {
                // position is passed as the format argument of the resend text.
                tv_get_verify_code.setText(getString(R.string.some_seconed_send_again, position));
            }

            @Override
            public void onFinish() {
                // Restores the button that startCountDown disabled.
                tv_get_verify_code.setEnabled(true);
                tv_get_verify_code.setTextColor(getResources().getColor(R.color.text_color_green));
                tv_get_verify_code.setText(R.string.get_verify_code);
            }
        };
        // The same 60-step timer is reused by every code request.
        countDown.setDuration(60);
    }

    // 启动倒计时
    public void startCountDown() {
        // Clearing the old code makes the user type the new one. Through the text watcher, it also
        // disables the confirm button unless the other fields still meet the length rule.
        et_verify_code.setText("");
        tv_get_verify_code.setEnabled(false);
        tv_get_verify_code.setTextColor(getResources().getColor(R.color.button_unable_color));
        countDown.start();
    }

    void requestVerifyCode(String areaCode, String phone) {
        new SendVerifyCodeTask(areaCode, phone).executeTask();
    }

    private void setPassword(String password) {
        // Set mode sends no check code, so null is passed.
        submitPassword(password, null);
    }

    private void submitPassword(String password, String checkCode) {
        // From Honeycomb on, plain AsyncTask.execute runs tasks one at a time on a serial
        // executor, so the shared background executor is used instead. Older versions call
        // execute().
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new SubmitPasswordTask(password, checkCode).executeOnExecutor(
                    BackgroundExecutor.getExecutor());
        } else {
            new SubmitPasswordTask(password, checkCode).execute();
        }
    }

    private class SendVerifyCodeTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private final String areaCode;
        private final String phone;

        public SendVerifyCodeTask(String areaCode, String phone) {
            super(mActivity);
            this.areaCode = areaCode;
            this.phone = phone;
        }

        @Override
        protected void onPostExecute(RequestResult requestResult) {
            super.onPostExecute(requestResult);
            // A null result counts as a failure. The error is shown, the countdown is stopped and
            // its queued ticks removed, and the get-code button is restored so the user can ask
            // again at once. On success the countdown keeps running.
            if (requestResult == null || !requestResult.isSuccess()) {
                RequestHelper.showResultError(mActivity, requestResult);
                countDown.cancel();
                handler.removeCallbacksAndMessages(null);
                tv_get_verify_code.setText(getString(R.string.get_verify_code));
                tv_get_verify_code.setTextColor(getResources().getColor(R.color.text_color_green));
                tv_get_verify_code.setEnabled(true);
            }
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            return AuthApi.requestSmsPasswordCode(mActivity, areaCode, phone);
        }
    }

    private class SubmitPasswordTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private String password;
        private String checkCode;

        public SubmitPasswordTask(String password, String checkCode) {
            super(mActivity);
            this.password = password;
            this.checkCode = checkCode;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            // Runs off the UI thread and reads the user id from the session captured in onCreate.
            String userId = SessionManager2.getUserId(session);
            if (contentType == TYPE_SET_PASSWORD) {
                return WalletApi.setPayPassword(mActivity, userId, password);
            } else {
                // Change mode sends the stored phone and area code with the typed code and the new
                // password.
                return WalletApi.resetPayPassword(mActivity, userId, user.getTelnumber(), user
                        .getAreaCode(), checkCode, password);
            }
        }

        @Override
        protected void onPostExecute(RequestResult requestResult) {
            super.onPostExecute(requestResult);
            // Only a non-null successful result closes the screen. Otherwise the error is shown
            // and the user can try again.
            if (requestResult != null && requestResult.isSuccess()) {
                ScreenUtils.showToast(mActivity,
                        getString(contentType == TYPE_SET_PASSWORD ?
                        R.string.wallet_set_password_success : R.string.wallet_modify_success));
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                RequestHelper.showResultError(mActivity, requestResult);
            }
        }
    }
}
