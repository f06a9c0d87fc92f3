package com.zebra.android.user;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.share.WxShareHelper;
import com.zebra.android.ui.InternationalCodeActivity;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.util.CountdownTimer;
import com.zebra.android.util.SmsObserver;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.account.AuthActions;
import app.account.SessionManager;
import app.api.AuthApi;
import app.http.RequestResult;
import common.ScreenUtils;
import session.Session;

/**
 * 手机号登录/注册: the area code (picked in InternationalCodeActivity), the phone number and the
 * code that the server sends by SMS or by a voice call. A number the server does not know yet is
 * registered by the same login call. On success the session holds the Credential, the IM service
 * starts and the screen closes; the screens that wait for the login hear of it through the
 * UserEvent that the login posts.
 */
public class RegisterActivity extends DialogActivityBase implements View.OnClickListener {

    private static final int REQUEST_AREA_CODE = 1;
    /** Seconds before another code may be requested. */
    private static final int CODE_INTERVAL = 60;
    private static final String STATE_AREA_CODE = "state_area_code";
    /** A code in an SMS: the first run of 4 to 6 digits. */
    private static final Pattern SMS_CODE = Pattern.compile("(?<!\\d)(\\d{4,6})(?!\\d)");

    private Session session;
    private String areaCode = "86";
    private TextView areaCodeView;
    private EditText phoneEdit;
    private EditText codeEdit;
    private TextView getCodeView;
    private TextView voiceCodeView;
    private CountdownTimer countdown;
    private SmsObserver smsObserver;
    private boolean waitingForCode;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, RegisterActivity.class));
    }

    /**
     * For callers that may not be an activity (a service or the application).
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, RegisterActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public static void startFromFragment(Fragment fragment) {
        fragment.startActivity(new Intent(fragment.getActivity(), RegisterActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        handler = new Handler(Looper.getMainLooper());
        session = SessionManager.getSession(this);
        if (savedInstanceState != null) {
            areaCode = savedInstanceState.getString(STATE_AREA_CODE, areaCode);
        }
        areaCodeView = (TextView) findViewAndClick(R.id.tv_area_code, this);
        phoneEdit = (EditText) findView(R.id.et_phone);
        codeEdit = (EditText) findView(R.id.et_code);
        getCodeView = (TextView) findViewAndClick(R.id.tv_get_code, this);
        voiceCodeView = (TextView) findViewAndClick(R.id.tv_voice_code, this);
        findViewAndClick(R.id.bt_login, this);
        findViewAndClick(R.id.ll_wechat_login, this);
        showAreaCode();

        countdown = new CountdownTimer(handler) {
            @Override
            public void onTick(int seconds) {
                getCodeView.setText(getString(R.string.login_code_resend_in, seconds));
            }

            @Override
            public void onFinish() {
                setCodeButtonsEnabled(true);
                getCodeView.setText(R.string.login_get_code);
            }
        };
        countdown.setDuration(CODE_INTERVAL);

        smsObserver = new SmsObserver(getApplicationContext()) {
            @Override
            public void onSmsLoaded(Cursor cursor) {
                final String code = readCode(cursor);
                if (code != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (waitingForCode && !isFinishing()) {
                                codeEdit.setText(code);
                                codeEdit.setSelection(code.length());
                            }
                        }
                    });
                }
            }
        };
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_AREA_CODE, areaCode);
    }

    @Override
    protected void onDestroy() {
        countdown.cancel();
        smsObserver.unregisterObserver();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_area_code) {
            startActivityForResult(new Intent(this, InternationalCodeActivity.class), REQUEST_AREA_CODE);
        } else if (id == R.id.tv_get_code) {
            requestCode(false);
        } else if (id == R.id.tv_voice_code) {
            requestCode(true);
        } else if (id == R.id.bt_login) {
            login();
        } else if (id == R.id.ll_wechat_login) {
            loginWithWeChat();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AREA_CODE && resultCode == RESULT_OK && data != null) {
            String code = data.getStringExtra(InternationalCodeActivity.EXTRA_CODE);
            if (!TextUtils.isEmpty(code)) {
                areaCode = code;
                showAreaCode();
            }
        }
    }

    private void showAreaCode() {
        areaCodeView.setText("+" + areaCode);
    }

    /**
     * The phone number as typed, or null (with a toast) when it is empty.
     */
    private String readPhone() {
        String phone = phoneEdit.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            ScreenUtils.showToast(this, R.string.login_phone_empty);
            phoneEdit.requestFocus();
            return null;
        }
        return phone;
    }

    private void setCodeButtonsEnabled(boolean enabled) {
        getCodeView.setEnabled(enabled);
        voiceCodeView.setEnabled(enabled);
    }

    private void requestCode(final boolean voice) {
        final String phone = readPhone();
        if (phone == null) {
            return;
        }
        final String area = areaCode;
        setCodeButtonsEnabled(false);
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                return voice ? AuthApi.requestVoiceLoginCode(context, area, phone)
                        : AuthApi.requestSmsLoginCode(context, area, phone);
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                if (isFinishing()) {
                    return;
                }
                if (result != null && result.isSuccess()) {
                    ScreenUtils.showToast(context, voice ? R.string.login_voice_code_sent : R.string.login_code_sent);
                    waitingForCode = true;
                    if (!voice && ContextCompat.checkSelfPermission(context,
                            Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED) {
                        smsObserver.registerObserver();
                    }
                    countdown.start();
                    codeEdit.requestFocus();
                } else {
                    setCodeButtonsEnabled(true);
                    showError(result);
                }
            }
        }.execute();
    }

    private void login() {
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
        ScreenUtils.hideSoftInput(this, codeEdit);
        showLoading(getString(R.string.login_logging_in));
        new AsyncTask<Void, Void, RequestResult>() {
            @Override
            protected RequestResult doInBackground(Void... params) {
                RequestResult result = AuthApi.loginByAuthCode(context, area, phone, code);
                if (result != null && result.isSuccess() && result.getData() instanceof Credential) {
                    // Stores the session and the own user before the screen closes.
                    AuthActions.onLoginSuccess(getApplicationContext(), session, (Credential) result.getData());
                }
                return result;
            }

            @Override
            protected void onPostExecute(RequestResult result) {
                dismissLoading();
                if (result != null && result.isSuccess() && result.getData() instanceof Credential) {
                    Credential credential = (Credential) result.getData();
                    AuthActions.startImService(getApplicationContext(), session, credential.getUser(),
                            credential.getSessionId());
                    setResult(RESULT_OK);
                    finish();
                } else {
                    showError(result);
                }
            }
        }.execute();
    }

    /**
     * WeChat's own app signs the user in and hands the answer back; without it there is nothing to
     * ask.
     */
    private void loginWithWeChat() {
        if (!WxShareHelper.isWeChatInstalled(this)) {
            ScreenUtils.showToast(this, R.string.login_wechat_not_installed);
            return;
        }
        WxShareHelper.sendAuthRequest(this);
    }

    /**
     * The server's message; without an answer, what kept it from coming.
     */
    private void showError(RequestResult result) {
        if (result != null && !TextUtils.isEmpty(result.getText())) {
            ScreenUtils.showToast(this, result.getText());
        } else if (result == null && ScreenUtils.getNetworkType(this) == ScreenUtils.NETWORK_NONE) {
            ScreenUtils.showToast(this, R.string.common_loading_net_error);
        } else if (result == null) {
            ScreenUtils.showToast(this, R.string.common_loading_no_service);
        } else {
            ScreenUtils.showToast(this, R.string.operation_fail);
        }
    }

    /**
     * The code in the newest SMS of the cursor, or null. Closes the cursor.
     */
    static String readCode(Cursor cursor) {
        if (cursor == null) {
            return null;
        }
        try {
            int column = cursor.getColumnIndex(SmsObserver.getBodyColumn());
            if (column >= 0 && cursor.moveToFirst()) {
                String body = cursor.getString(column);
                if (body != null) {
                    Matcher m = SMS_CODE.matcher(body);
                    if (m.find()) {
                        return m.group(1);
                    }
                }
            }
        } finally {
            cursor.close();
        }
        return null;
    }
}
