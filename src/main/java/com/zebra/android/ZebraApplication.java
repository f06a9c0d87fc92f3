/*
 * onCreate runs its setup in a fixed order: session, AppConfig, StatsAgent fed with AppConfig's
 * channel, one push helper chosen by ROM, then the map SDK. onCreate and getSession share one
 * lazily created session field. The overrides a, b and c supply the base class with the app id, a
 * device identifier and the channel.
 */
package com.zebra.android;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import cc.velroro.stat.StatApplicationBase;

import com.baidu.mapapi.SDKInitializer;
import com.zebra.android.push.HwPushHelper;
import com.zebra.android.push.MiPushHelper;
import com.zebra.android.util.AppConfig;
import com.zebra.android.util.RomUtils;

import util.DeviceInfo;
import common.NetworkUtils;

import session.DefaultSession;
import session.Session;

import stats.StatsAgent;

/**
 * Application entry point. It sets up the session, app config, stats, one push service
 * and the Baidu map SDK once per process start.
 */
public class ZebraApplication extends StatApplicationBase {
    private static final String TAG = ZebraApplication.class.getName();

    /**
     * Created by whichever of onCreate or getSession runs first, then reused for the life of the
     * process.
     */
    private Session session;

    public ZebraApplication() {
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // The session may already exist if getSession() ran first, so an existing instance is
        // kept, not replaced.
        if(session == null)
        {
            session = new DefaultSession(this);
        }



        // AppConfig.init runs before the next line, so the channel passed to StatsAgent comes from
        // an initialised config.
        AppConfig.init(this);
        StatsAgent.init(this, AppConfig.getChannel(this));
        // Only one push helper is started: HwPushHelper on a ROM that RomUtils reports as Huawei,
        // MiPushHelper on every other ROM.
        if (RomUtils.isHuaweiRom()){
            HwPushHelper.initPush(this);
        }else {
            MiPushHelper.registerPush(this);
        }

        // The map SDK is given the application context rather than this object.
        SDKInitializer.initialize(getApplicationContext());


    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so classes in secondary dex files can be loaded by the setup code
        // there.
        MultiDex.install(this);
    }


    /**
     * Builds the session on demand when this is called before onCreate has created it.
     */
    public Session getSession() {
        if(session == null)
        {
            session = new DefaultSession(this);
        }
        return session;
    }

    @TargetApi(11)
    private void enableStrictMode() {
        try {
            StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder()
                    .detectAll().penaltyLog();
            StrictMode.setThreadPolicy(threadPolicyBuilder.build());
            StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder()
                    .detectAll().penaltyLog();
            StrictMode.setVmPolicy(vmPolicyBuilder.build());
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    @Override
    protected String a() {
        // Supplies AppConstants.APP_ID to the base class.
        return AppConstants.APP_ID;
    }

    @Override
    protected String b() {
        // The device id is preferred. When it is null or empty, the MAC address is used without
        // colons, and when that is also null the result is an empty string, so null is never
        // returned. For example, 00:1A:2B:3C:4D:5E becomes 001A2B3C4D5E.
        String uid = DeviceInfo.getDeviceId(this);
        if (TextUtils.isEmpty(uid)) {
            // 没有设备号时退回到去掉冒号的MAC地址
            uid = NetworkUtils.getMacAddress(this);
            if (uid != null) {
                uid = uid.replace(":", "");
            } else {
                uid = "";
            }
        }
        return uid;
    }
    @Override
    protected String c() {
        // This is the same channel that onCreate passes to StatsAgent.init.
        return AppConfig.getChannel(this);
    }
}
