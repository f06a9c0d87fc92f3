/*
 * Gives a helper for the Huawei push client. isHuaweiEmui reads the EMUI API level through
 * reflection, and initPush initialises the client only when that check passes. connectPush and
 * requestToken call the client without that check, and their callbacks only log the integer result
 * code.
 */
package com.zebra.android.push;

import android.app.Activity;
import android.app.Application;

import hk.taldazo.common.log.LogUtil;

import hmsagent.HwPushClient;
import hmsconnect.ConnectCallback;
import hmstoken.TokenCallback;

import java.lang.reflect.Method;

public class HwPushHelper {
    private static final String TAG = "HwPushHelper";

    // EMUI API level above 5, read from the system properties
    public static Boolean isHuaweiEmui() {
        // android.os.SystemProperties is not public API, so it is reached by reflection. Any
        // failure, such as a missing class or method or a property that does not parse as an
        // integer, is caught below and reported as false.
        try {
            Class<?> clsSysProp = Class.forName("android.os.SystemProperties");
            Method mtdGet = clsSysProp.getDeclaredMethod("get", String.class);
            String emui = (String)mtdGet.invoke(clsSysProp, "ro.build.hw_emui_api_level");
            // The level parses as an int and is compared against 5.0, so "9" gives true while "5"
            // gives false.
            return Integer.parseInt(emui) > 5.0;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public static void initPush(Application app) {
        if (isHuaweiEmui())
            HwPushClient.init(app);
    }

    public static void connectPush(Activity activity) {

        HwPushClient.connect(activity, new ConnectCallback() {
            @Override
            public void onResult(int result) {
                LogUtil.verbose("HwPushHelper", "connect result" + result);
            }
        });
    }


    public static void requestToken() {
        HwPushClient.TokenApi.getToken(new TokenCallback() {
            @Override
            public void onResult(int resCode) {

                LogUtil.verbose("HwPushHelper", "token result" + resCode);
            }
        });
    }
}
