/*
 * Wraps the Xiaomi push client with static helpers. registerPush registers with APP_ID and APP_KEY
 * only inside the main app process, then installs a logger that forwards SDK output to Logcat
 * under the tag "MIPUSH". The remaining helpers return the registration id or pause and resume
 * delivery, and each passes null as the second client argument.
 */
package com.zebra.android.push;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.zebra.android.util.ShareAppUtil;

import java.util.List;

public class MiPushHelper {
    // 此处Appid和private由开发者传入
    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";
    public static final int DEFAULT_VALUE = 0;

    public static String getRegId(Context context) {
        return MiPushClient.getRegId(context);
    }

    public static void registerPush(Context context) {
        // Registration depends on isMainProcess, but the logger below is installed in every
        // process that calls this method.
        if (isMainProcess(context)) {
            MiPushClient.registerPush(context, APP_ID, APP_KEY);
        }
        //打开Log
        Logger.setLogger(context, new LoggerInterface() {

            @Override
            public void setTag(String tag) {
                // ignore
            }

            @Override
            public void log(String content, Throwable t) {
                Log.d("MIPUSH", content, t);
            }

            @Override
            public void log(String content) {
                Log.d("MIPUSH", content);
            }
        });
    }

    public static void pausePush(Context context) {
        MiPushClient.pausePush(context, null);
    }

    public static void resumePush(Context context) {
        MiPushClient.resumePush(context, null);
    }

    /**
     * @param context
     * @return  true if a running process with the main pid carries the package name
     */
    private static boolean isMainProcess(Context context) {
        // Scans the running processes for one entry whose pid equals ShareAppUtil.getMainPid() and
        // whose name equals the package name. A secondary process such as "<package>:push" with
        // another pid never matches, and the method returns false when no entry matches.
        ActivityManager am = ((ActivityManager) context.getSystemService(android.content.Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
        String mainProcessName = context.getPackageName();
        int mainPid = ShareAppUtil.getMainPid();
        for (ActivityManager.RunningAppProcessInfo info : processInfos) {
            if (info.pid == mainPid && mainProcessName.equals(info.processName)) {
                return true;
            }
        }
        return false;
    }
}
