// Stand-in for the Xiaomi push SDK's client, which is not served; the app calls getRegId,
// registerPush, pausePush and resumePush. Registering makes a local registration id and hands it
// to the app's PushMessageReceiver as a successful "register" command, as the SDK does; no network
// is used. Messages reach the receiver the same way, as broadcasts of ACTION_RECEIVE_MESSAGE (see
// PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.UUID;

public abstract class MiPushClient {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    static final String PREFS = "mipush_stub";
    static final String KEY_REG_ID = "reg_id";
    static final String KEY_PAUSED = "paused";

    /** The registration id, or null before the first registration. */
    public static String getRegId(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    /**
     * Registers this app. The id is kept across calls, so registering again hands the same id on.
     */
    public static void registerPush(Context context, String appId, String appKey) {
        String regId = getRegId(context);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString(KEY_REG_ID, regId).apply();
        }
        Logger.log("register appId=" + appId + " regId=" + regId);
        ArrayList<String> arguments = new ArrayList<String>();
        arguments.add(regId);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, "register");
        intent.putStringArrayListExtra(PushMessageReceiver.EXTRA_COMMAND_ARGUMENTS, arguments);
        intent.putExtra(PushMessageReceiver.EXTRA_RESULT_CODE, 0L);
        context.sendBroadcast(intent);
    }

    /** Pauses delivery: the receiver drops messages until resumePush is called. */
    public static void pausePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, true).apply();
        Logger.log("pausePush");
    }

    public static void resumePush(Context context, String category) {
        prefs(context).edit().putBoolean(KEY_PAUSED, false).apply();
        Logger.log("resumePush");
    }

    static boolean isPaused(Context context) {
        return prefs(context).getBoolean(KEY_PAUSED, false);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
