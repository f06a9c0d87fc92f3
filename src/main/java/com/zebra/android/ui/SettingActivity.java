/*
 * Settings screen covering privacy, the push-notification switch, update checks, the feedback
 * chat, help and about pages, login or logout, and account deletion. Whether
 * SessionManager2.hasUser finds a user in appPrefs decides the logout label, whether the delete
 * option is visible, and whether privacy and feedback open or prompt a login. The activity
 * registers with EventPoster in onCreate and unregisters in onDestroy, and every UserEvent
 * refreshes the two account views. The push switch keeps the AccountStore flag, the MiPush state
 * and the toggle in step.
 */
package com.zebra.android.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.zcw.togglebutton.ToggleButton;
import com.zebra.android.R;
import com.zebra.android.bo.UpdateInfo;
import com.zebra.android.push.MiPushHelper;
import com.zebra.android.service.DownloadService;
import com.zebra.android.ui.base.DialogActivityBase;
import com.zebra.android.user.PrivacyActivity;
import com.zebra.android.user.RegisterActivity;
import com.zebra.android.util.AppConfig;
import com.zebra.android.view.ImageTextItemView;
import com.zebra.android.view.TopTitleView;

import app.account.AppEvent;
import app.account.AuthActions;
import app.account.EventListener;
import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.AuthApi;

import app.dialog.DialogBuilder;
import app.dialog.LoadingToast;

import app.http.RequestResult;
import app.http.ResultCallback2;

import alert.ConfirmDialog;

import session.AccountStore;
import session.Session;

import common.ScreenUtils;

import update.UpdateDialog;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingActivity extends DialogActivityBase implements View.OnClickListener, EventListener {


    private TopTitleView titleBar;
    private ImageTextItemView privacyItem;
    /**
     * Session read by every hasUser check; it is fetched once in onCreate.
     */
    private Session appPrefs;
    private ToggleButton newsToggle;
    private ImageTextItemView newsNotifyItem;
    private ImageTextItemView updateItem;
    private ImageTextItemView feedbackItem;
    private ImageTextItemView aboutItem;
    private ImageTextItemView helpItem;
    private TextView logoutView;
    private TextView deleteAccountView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        // The handler field is used by checkLatestVersion to deliver its callback.
        handler = new Handler();
        appPrefs = SessionManager.getSession(this);
        initViews();
        // Registered only after initViews, so onEvent always finds logoutView and
        // deleteAccountView set.
        EventPoster.getInstance().register(this);
    }

    private void initViews() {
        titleBar = (TopTitleView) findView(R.id.title_bar);
        privacyItem = (ImageTextItemView) findView(R.id.it_iv_privacy);
        privacyItem.setOnClickListener(this);

        newsToggle = (ToggleButton) findView(R.id.tb_news_off);
        newsToggle.setOnClickListener(this);
        // The toggle starts from the stored flag that the click handler writes.
        if (AccountStore.isPushEnabled(context)) {
            newsToggle.toggleOn();
        } else {
            newsToggle.toggleOff();
        }
        newsNotifyItem = (ImageTextItemView) findView(R.id.it_iv_news_notify);
        newsNotifyItem.setOnClickListener(this);
        updateItem = (ImageTextItemView) findView(R.id.it_iv_check_for_updates);
        updateItem.setOnClickListener(this);
        feedbackItem = (ImageTextItemView) findView(R.id.it_iv_feedback);
        feedbackItem.setOnClickListener(this);
        aboutItem = (ImageTextItemView) findView(R.id.it_iv_about);
        aboutItem.setOnClickListener(this);
        helpItem = (ImageTextItemView) findView(R.id.it_iv_help);
        helpItem.setOnClickListener(this);
        logoutView = (TextView) findView(R.id.tv_logout);
        logoutView.setOnClickListener(this);
        // The text is changed here only when no user exists; otherwise the label from the layout
        // stays.
        if (!SessionManager2.hasUser(appPrefs)) {
            logoutView.setText(getString(R.string.set_login));
        }
        deleteAccountView = (TextView) findView(R.id.tv_del_account);
        deleteAccountView.setOnClickListener(this);

        // Hidden first, then shown again only for a logged-in user.
        deleteAccountView.setVisibility(View.GONE);
        if (SessionManager2.hasUser(appPrefs)) {
            deleteAccountView.setVisibility(View.VISIBLE);
        } else {
            deleteAccountView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.it_iv_privacy) {
            if (SessionManager2.hasUser(appPrefs)) {
                startActivity(new Intent(this, PrivacyActivity.class));
            } else {
                AuthActions.promptLogin(this);
            }
        } else if (id == R.id.it_iv_check_for_updates) {
            checkUpdate();
        } else if (id == R.id.it_iv_about) {
            startActivity(new Intent(this, AboutUsActivity.class));
        } else if (id == R.id.it_iv_help) {
            // The help page address is the official website string with the help path appended.
            WebActivity.start(this, getString(R.string.set_help), getString(R.string.about_official_website_content).concat(getString(R.string.help_url)));
        } else if (id == R.id.tv_logout) {
            // The same view logs out when a user exists and opens registration otherwise.
            if (SessionManager2.hasUser(appPrefs)) {
                AuthActions.logoutAndStopService(context, appPrefs);
            } else {
                RegisterActivity.launch(context);
            }
        } else if (id == R.id.it_iv_news_notify || id == R.id.tb_news_off) {
            if (newsToggle.isToggleOn()) {
                newsToggle.toggleOff();
                MiPushHelper.pausePush(this);
                AccountStore.setPushEnabled(context, false);
            } else {
                newsToggle.toggleOn();
                MiPushHelper.resumePush(this);
                AccountStore.setPushEnabled(context, true);
            }
        } else if (v.getId() == R.id.it_iv_feedback) {
            if (SessionManager2.hasUser(appPrefs)) {
                SessionManager.openChat(context, AppConfig.getTeamUserId(context), getString(R.string.zebra_team));
            } else {
                AuthActions.promptLogin(context);
            }
        } else if (v.getId() == R.id.tv_del_account) {
            // Deletion runs only after the user confirms in this dialog, which has an empty title
            // and can be cancelled.
            DialogBuilder builder = new DialogBuilder(context);
            builder.setText(getString(R.string.is_del_account));
            builder.setCancelable(true);
            builder.setTitle("");
            ConfirmDialog dialog = (ConfirmDialog) builder.show();
            dialog.setConfirmListener(new ConfirmDialog.ConfirmListener() {
                @Override
                public void onConfirm(ConfirmDialog dialog) {
                    dialog.dismiss();
                    LoadingToast dialog1 = new LoadingToast(context);
                    dialog1.show();
                    String userId = SessionManager2.getUserId(appPrefs);
                    // Asks the server to delete the current user id; the loading toast stays until
                    // the callback.
                    AuthApi.destroyAuth(context, userId, null, new ResultCallback2() {
                        @Override
                        public void onResult(RequestResult result) {
                            // On success the session is logged out and ZEBRA_VERSION is reset to
                            // 0. SplashActivity.isNewVersion then treats any version as new and
                            // shows the privacy dialog again. All tasks of the affinity are
                            // finished and the process exits.
                            if (result != null && result.isSuccess()) {
                                AuthActions.logoutAndStopService(context, appPrefs);
                                //清空版本缓存
                                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("ZEBRA_VERSION", 0).apply();
                                dialog1.dismiss();
                                finishAffinity();
                                System.exit(0);
                            } else {
                                dialog1.dismiss();
                                // On failure the server text is toasted, or an empty toast if
                                // there is no result.
                                ScreenUtils.showToast(context, result != null ? (CharSequence) result.getText() : "");
                            }
                        }
                    });
                }
            });
        }
    }

    private void checkUpdate() {
        // While DownloadService is running, a toast is shown instead of starting another check.
        if (ScreenUtils.isServiceRunning(this, DownloadService.class.getName())) {
            ScreenUtils.showToast(context, R.string.download_progressing);
        } else {
            showLoading("");
            AuthApi.checkLatestVersion(context, handler, new ResultCallback2() {
                @Override
                public void onResult(RequestResult result) {
                    dismissLoading();
                    // A successful result carries an UpdateInfo shown in UpdateDialog. A failed
                    // result that has text shows the newest-version toast, and a null result or
                    // one without text shows nothing.
                    if (result != null && result.isSuccess()) {
                        UpdateInfo info = (UpdateInfo) result.getData();
                        UpdateDialog dialog = new UpdateDialog(SettingActivity.this, info, false);
                        dialog.display();
                    } else if (result != null && result.getText() != null) {
                        ScreenUtils.showToast(context, R.string.newest_version);
                    }
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        if (event instanceof AppEvent.UserEvent) {
            logoutView.setText(getString(SessionManager2.hasUser(appPrefs) ? R.string.set_logout : R.string.set_login));
            deleteAccountView.setVisibility(SessionManager2.hasUser(appPrefs) ? View.VISIBLE : View.GONE);
        }
    }
}
