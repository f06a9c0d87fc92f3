/*
 * Application entry screen. It sizes the splash artwork in proportion to screen width, starts
 * background upkeep (data migration, city lists, token refresh, IM service, profile, database
 * setup and contact sync), and then picks the next screen. If the stored ZEBRA_VERSION is below
 * the app version code, the privacy dialog must be confirmed first, which saves the version and
 * opens ZebraActivity. Otherwise an AsyncTask waits splashDelayMillis while ad data syncs, then
 * opens AdvActivity for a current ad or goes to ZebraActivity. On first launch it also asks the
 * launcher for a home-screen shortcut.
 */
package com.zebra.android.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zebra.android.R;
import com.zebra.android.bo.AdvInfo;
import com.zebra.android.bo.City;
import com.zebra.android.bo.CityEntity;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.UserInfo;
import com.zebra.android.data.AdvDao;
import com.zebra.android.data.AppDatabase;
import com.zebra.android.data.CityRepository;
import com.zebra.android.data.ContactDataHelper;
import com.zebra.android.data.DataMigration;
import com.zebra.android.data.FriendStore;
import com.zebra.android.util.FileUriHelper;
import com.zebra.android.util.ShortcutUtils;

import app.account.AuthActions;
import app.account.Language;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.ActivityApi;
import app.api.AuthApi;

import app.dialog.PrivacyDialog;

import app.http.RequestResult;

import session.Session;

import executor.BackgroundExecutor;

import utils.DateUtils;
import common.ScreenUtils;

import java.util.Date;

/**
 * Application entry
 */
public class SplashActivity extends AppCompatActivity {

    /**
     * How long the ad task sleeps before choosing the next screen.
     */
    private final int splashDelayMillis = 3000;

    private Session prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);
        StatusBarHelper.setTransparent(this);
        prefs = SessionManager.getSession(this);

        // All sizes scale from screen width against a reference design width, using integer
        // division. At width 720 the TW image becomes 720*180/1080 = 120 by 720*122/1080 = 81.
        int width = ScreenUtils.getScreenWidth(this);
        ImageView imageMain = (ImageView) findViewById(R.id.iv_main);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imageMain.getLayoutParams();
        //适配英文和繁体
        if (Language.fromContext(this) == Language.TW) {
            imageMain.setImageResource(R.drawable.img_splash2tr);
            params.width = width * 180 / 1080;
            params.height = width * 122 / 1080;
        } else if (Language.fromContext(this) == Language.EN) {
            imageMain.setImageResource(R.drawable.img_splash2en);
            params.width = width * 243 / 1080;
            params.height = width * 67 / 1080;
        } else {
            // Other languages keep the layout's image; only its size is set.
            params.width = width * 180 / 1080;
            params.height = width * 122 / 1080;
        }
        imageMain.setLayoutParams(params);

        View view1 = findViewById(R.id.view1);
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) view1.getLayoutParams();
        // Scaled against a 720 base; at width 1080 this is 814 by 777.
        params1.width = width * 543 / 720;
        params1.height = width * 518 / 720;
        view1.setLayoutParams(params1);

        View view2 = findViewById(R.id.view2);
        RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) view2.getLayoutParams();
        params2.width = width * 129 / 480;
        // Square: at width 1080 both sides are 1080*129/480 = 290.
        params2.height = params2.width;
        view2.setLayoutParams(params2);

        View view4 = findViewById(R.id.view4);
        RelativeLayout.LayoutParams params4 = (RelativeLayout.LayoutParams) view4.getLayoutParams();
        params4.width = width;
        // Full width, with height 1080*292/720 = 438 at width 1080.
        params4.height = width * 292 / 720;
        view4.setLayoutParams(params4);

        prepareData();

        // The flag is cleared before the check, so the shortcut is attempted only on the launch
        // that first finds it set.
        if (prefs.isFirstLaunch()) {
            prefs.setFirstLaunch(false);
            String title = getString(R.string.app_name);
            if (!ShortcutUtils.isInstalled(this, title)) {
                createShortcut();
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.gc();
    }

    private void prepareData() {
        //1.登录健全性检测
        //2.更新联系人信息
        //3.同步联系人群信息
        //4.检测城市信息更新
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                //版本升级
                int oldVersion = prefs.getVersionCode();
                // The stored code is overwritten with the current one after the check, so later
                // launches compare against it.
                int appVersion = ScreenUtils.getVersionCode(SplashActivity.this);
                // Migration runs when the stored version code is below 16.
                if (oldVersion < 16) {
                    DataMigration.migrate(SplashActivity.this);
                }
                prefs.setVersionCode(appVersion);

                //首次检测到城市信息缺失
                if (!CityRepository.hasCities(SplashActivity.this)) {

                    RequestResult result = ActivityApi.getActivityCityList(SplashActivity.this);
                    if (result != null && result.isSuccess()) {
                        CityEntity entity = (CityEntity) result.getData();
                        CityRepository.saveCities(SplashActivity.this, entity.getCityList());
                        CityRepository.saveProvinces(SplashActivity.this, entity.getProvinceList());
                        String date = DateUtils.formatDay(new Date());
                        prefs.putString("LASTCITYUPDATE", date);
                    }
                }

                //当前用户token缺失时重新获取
                Credential credential = SessionManager2.getSession(prefs);
                // Token refresh, IM start, profile update and contact sync need a stored
                // credential; an empty token is refetched first.
                if (credential != null) {
                    if (TextUtils.isEmpty(credential.getToken())) {
                        RequestResult result = AuthApi.getAuthToken(SplashActivity.this, credential.getUserId());
                        if (result != null && result.isSuccess()) {
                            credential.setToken((String) result.getData());
                            SessionManager2.storeSession(prefs, credential);
                        }
                    }

                    // The IM service starts even if the token request failed.
                    AuthActions.startImService(SplashActivity.this, prefs, credential.getAccount(), credential.getSessionId());

                    //更新用户信息
                    RequestResult result = AuthApi.getUserInfo(SplashActivity.this, credential.getUserId(), credential.getUserId());
                    if (result != null && result.isSuccess()) {
                        UserInfo info = (UserInfo) result.getData();
                        FriendStore.save(SplashActivity.this, info);
                        SessionManager2.updateUser(SplashActivity.this.prefs, info.toUser());
                    }
                }
                // The database is set up before contact sync, which uses it.
                if (!AppDatabase.isInitialized(
                        SplashActivity.this.getApplication())) {
                    AppDatabase.initialize(SplashActivity.this.getApplication());
                }

                if (credential != null) {
                    ContactDataHelper.sync(SplashActivity.this, prefs);
                }

                //测试是否需要更新城市信息
                String date = DateUtils.formatDay(new Date());
                if (!date.equals(prefs.getString("LASTCITYUPDATE"))) {
                    RequestResult result = ActivityApi.getActivityCityList(SplashActivity.this);
                    if (result != null && result.isSuccess()) {
                        CityEntity entity = (CityEntity) result.getData();
                        CityRepository.saveCities(SplashActivity.this, entity.getCityList());
                        CityRepository.saveProvinces(SplashActivity.this, entity.getProvinceList());
                        prefs.putString("LASTCITYUPDATE", date);
                    }
                }
            }
        });

        //如果是新版本，需要显示隐私和协议
        if (isNewVersion()) {
            showAgreementDialog();
        } else {
            new AsyncTask<Void, Void, AdvInfo>() {
                @Override
                protected AdvInfo doInBackground(Void... params) {
                    return loadAdvInfo(params);
                }

                @Override
                protected void onPostExecute(AdvInfo advInfo) {
                    showAdvOrMain(advInfo);
                }

                /**
                 * 加载广告
                 */
                protected AdvInfo loadAdvInfo(Void... arg0) {
                    Uri uri = getIntent().getData();
                    // A one-element array lets the inner runnable write the synced pic id; it
                    // starts at 0.
                    final int[] picIds = {0};
                    City city = prefs.getCity();
                    if (null != city) {
                        city.getId();
                    }

                    BackgroundExecutor.execute(new Runnable() {
                        @Override
                        public void run() {
                            City city = prefs.getCity();
                            // 66 is the city id used when no city is saved.
                            int cityId = 66;
                            if (null != city) {
                                cityId = city.getId();
                            }
                            AdvInfo info = AdvDao.syncAdvInfo(SplashActivity.this, cityId);
                            if (info != null) {
                                picIds[0] = info.getPicId();
                            }
                        }
                    });
                    // After the sleep the lookup uses whatever pic id the sync has written by
                    // then, or 0.
                    try {
                        Thread.sleep(splashDelayMillis);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Ads are considered only when there is no data URI; a launch with a URI goes
                    // to the main screen carrying it.
                    if (uri == null) {
                        AdvInfo info = AdvDao.findByPicId(SplashActivity.this, picIds[0]);
                        // An ad qualifies only if its extraInfo path is non-empty, that file
                        // exists, and the current time lies strictly between its start and end
                        // times.
                        if (info != null && !TextUtils.isEmpty(info.getExtraInfo()) && FileUriHelper.exists(info.getExtraInfo())) {
                            long curr = System.currentTimeMillis();
                            if (info.getStartTime() < curr && curr < info.getEndTime()) {
                                return info;
                            }

                        }
                    }

                    return null;
                }

                protected void showAdvOrMain(AdvInfo info) {
                    // A null info, meaning no qualifying ad or a URI launch, leads to goToMain.
                    if (null != info) {
                        Intent intent = new Intent(SplashActivity.this, AdvActivity.class);
                        intent.putExtra("constant_data", info);
                        startActivity(intent);
                    } else {
                        goToMain();
                    }
                }

            }.execute();

        }
    }

    private void goToMain() {
        // The launching data URI is forwarded to ZebraActivity, and the splash finishes so Back
        // does not return to it.
        Intent intent = new Intent(SplashActivity.this, ZebraActivity.class);
        Uri dataUri = getIntent().getData();
        if (dataUri != null) {
            intent.setData(dataUri);
        }
        startActivity(intent);
        finish();
    }

    /**
     * Sends the launcher INSTALL_SHORTCUT broadcast for an entry that restarts this activity;
     * "duplicate" false asks for no second copy, and any exception is only printed.
     */
    private void createShortcut() {
        try {
            Intent shortcutintent = new Intent();
            shortcutintent.setClass(this, SplashActivity.class);
            shortcutintent.setAction(Intent.ACTION_MAIN);
            shortcutintent.addCategory(Intent.CATEGORY_LAUNCHER);
            Intent intent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            Parcelable icon = Intent.ShortcutIconResource.fromContext(
                    getApplicationContext(), R.mipmap.ic_launcher);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutintent);
            intent.putExtra("duplicate", false);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            sendBroadcast(intent);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //判断是否新版本
    private boolean isNewVersion() {
        int newVersion = ScreenUtils.getVersionCode(this);
        // A missing key reads as 0, so a fresh install, or a reset after account deletion, counts
        // as new. For example, code 20 against stored 0 returns true.
        int version = PreferenceManager.getDefaultSharedPreferences(this).getInt("ZEBRA_VERSION", 0);
        return newVersion > version;
    }

    private void showAgreementDialog() {
        // onConfirm stores the current version, so later launches skip the dialog. onExit finishes
        // without storing it, so the dialog appears again next time.
        final int version = ScreenUtils.getVersionCode(this);
        final SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        final PrivacyDialog dialog = new PrivacyDialog(this);
        dialog.show();
        dialog.setListener(new PrivacyDialog.PrivacyListener() {
            @Override
            public void onConfirm() {
                defaultSharedPreferences.edit().putInt("ZEBRA_VERSION", version).apply();
                dialog.dismiss();
                goToMain();
            }

            @Override
            public void onExit() {
                dialog.dismiss();
                finish();
            }
        });
    }
}
