package com.zebra.android.user;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.User;
import com.zebra.android.ui.InternationalCodeActivity;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.util.CountdownTimer;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.AuthApi;
import app.http.RequestResult;
import common.ScreenUtils;
import session.Session;

/**
 * 绑定手机号: a phone number proven by the code that the server sends to it. Two uses:
 * <ul>
 * <li>with an area code and a number (a sign-up's contact number): the code is only checked, and
 * the result carries the area code ({@link #EXTRA_AREA_CODE}) and the number
 * ({@link #EXTRA_NUMBER});</li>
 * <li>with the signed-in user: the number becomes the account's, bound when it has none yet and
 * changed otherwise; the session's user takes it and the result carries it ({@link #EXTRA_KEY}).</li>
 * </ul>
 */
public class RegisterBindActivity extends DialogActivityBase implements View.OnClickListener {

    public static final String EXTRA_AREA_CODE = "contant_from";
    public static final String EXTRA_NUMBER = "constant_number";
    public static final String EXTRA_KEY = "constant_key";
    static final String EXTRA_USER = "constant_data";

    private static final int REQUEST_AREA_CODE = 1;
    private static final int CODE_INTERVAL = 60;

    private User user;
    private Session session;
    private String areaCode = "86";
    private TextView areaCodeView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private CountdownTimer countdown;

    public static void startForResult(Activity activity, String areaCode, String phone, int requestCode) {
        Intent intent = new Intent(activity, RegisterBindActivity.class);
        intent.putExtra(EXTRA_AREA_CODE, areaCode);
        intent.putExtra(EXTRA_NUMBER, phone);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startForResult(Activity activity, User user, int requestCode) {
        Intent intent = new Intent(activity, RegisterBindActivity.class);
        intent.putExtra(EXTRA_USER, user);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_bind);
        handler = new Handler(Looper.getMainLooper());
        session = SessionManager.getSession(this);
        user = getIntent().getParcelableExtra(EXTRA_USER);
        String phone;
        if (user != null) {
            if (!TextUtils.isEmpty(user.getAreaCode())) {
                areaCode = user.getAreaCode();
            }
            phone = user.getTelnumber();
        } else {
            if (!TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_AREA_CODE))) {
                areaCode = getIntent().getStringExtra(EXTRA_AREA_CODE);
            }
            phone = getIntent().getStringExtra(EXTRA_NUMBER);
        }
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString(EXTRA_AREA_CODE, areaCode);
        }

        TopTitleView titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTitle(user != null && !TextUtils.isEmpty(user.getTelnumber())
                ? R.string.bind_change_title : R.string.bind_title);
        areaCodeView = (TextView) findViewAndClick(R.id.tv_area_code, this);
        phoneEdit = (EditText) findView(R.id.et_phone);
        codeEdit = (EditText) findView(R.id.et_code);
        getCodeView = (TextView) findViewAndClick(R.id.tv_get_code, this);
        findViewAndClick(R.id.bt_submit, this);
        areaCodeView.setText("+" + areaCode);
        // A number to change is typed anew; a contact number is offered for editing.
        if (user == null && !TextUtils.isEmpty(phone)) {
            phoneEdit.setText(phone);
        }

        countdown = new CountdownTimer(handler) {
            @Override
            public void onTick(int seconds) {
                getCodeView.setText(getString(R.string.login_code_resend_in, seconds));
            }

            @Override
            public void onFinish() {
                getCodeView.setEnabled(true);
                getCodeView.setText(R.string.login_get_code);
            }
        };
        countdown.setDuration(CODE_INTERVAL);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(EXTRA_AREA_CODE, areaCode);
    }

    @Override
    protected void onDestroy() {
        countdown.cancel();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_area_code) {
            startActivityForResult(new Intent(this, InternationalCodeActivity.class), REQUEST_AREA_CODE);
        } else if (id == R.id.tv_get_code) {
            requestCode();
        } else if (id == R.id.bt_submit) {
            submit();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AREA_CODE && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra(InternationalCodeActivity.EXTRA_CODE);
            if (!TextUtils.isEmpty(code)) {
                areaCode = code;
                areaCodeView.setText("+" + areaCode);
            }
        }
    }

    private String readPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ScreenUtils.showToast(this, R.string.login_phone_empty);
            phoneEdit.requestFocus();
            return null;
        }
        return phone;
    }

    /**
     * Whether the account's number is changed (it has one) rather than bound or only checked.
     */
    private boolean isChange() {
        return user != null && !TextUtils.isEmpty(user.getTelnumber());
    }

    private void requestCode() {
        final String phone = readPhone();
        if (phone == null) {
            return;
        }
        final String area = areaCode;
        getCodeView.setEnabled(false);
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                return isChange() ? AuthApi.requestSmsReplaceCode(context, area, phone)
                        : AuthApi.requestSmsCheckCode(context, area, phone);
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                if (isFinishing()) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    ScreenUtils.showToast(context, R.string.login_code_sent);
                    countdown.start();
                    codeEdit.requestFocus();
                } else {
                    getCodeView.setEnabled(true);
                    showError(result);
                }
            }
        }.execute();
    }

    private void submit() {
        final String phone = readPhone();
        if (phone == null) {
            return;
        }
        final String code = codeEdit.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            ScreenUtils.showToast(this, R.string.login_code_empty);
            codeEdit.requestFocus();
            return;
        }
        final String area = areaCode;
        showLoading("");
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                if (user == null) {
                    return AuthApi.checkAuthCode(context, area, phone, code);
                }
                RequestResult result = isChange()
                        ? AuthApi.updateUserTel(context, user.getUserId(), area, phone, code)
                        : AuthApi.bindTelNumber(context, area, phone, code, user.getUserId());
                if (result != null && result.isSuccess()) {
                    User own = SessionManager2.getUser(session);
                    if (own != null && user.getUserId().equals(own.getUserId())) {
                        own.setAreaCode(area);
                        own.setTelnumber(phone);
                        SessionManager2.updateUser(session, own);
                    }
                }
                return result;
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                if (isFinishing()) {
                    return;
                }
                dismissLoading();
                if (result != null && result.isSuccess()) {
                    Intent data = new Intent();
                    if (user == null) {
                        data.putExtra(EXTRA_AREA_CODE, area);
                        data.putExtra(EXTRA_NUMBER, phone);
                    } else {
                        data.putExtra(EXTRA_KEY, phone);
                    }
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    showError(result);
                }
            }
        }.execute();
    }

    private void showError(RequestResult result) {
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            ScreenUtils.showToast(this, result.getText());
        } else if (result == null) {
            ScreenUtils.showToast(this, R.string.common_loading_no_service);
        } else {
            ScreenUtils.showToast(this, R.string.operation_fail);
        }
    }
}
