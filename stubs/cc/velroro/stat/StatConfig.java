// Stand-in for the stats SDK's settings (cc.velroro.stat), which is not served: it keeps what the
// app hands it (the ids from StatApplicationBase, the signed-in user and phone number) in the
// SDK's own preferences, where a run or test can read them. Nothing is sent anywhere.
package cc.velroro.stat;

import android.content.Context;
import android.content.SharedPreferences;

public final class StatConfig {

    static final String PREFS = "velroro_stat";

    public static final String KEY_APP_ID = "app_id";
    public static final String KEY_DEVICE_ID = "device_id";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_PHONE_NUMBER = "phone_number";

    private StatConfig() {
    }

    static void start(Context context, String appId, String deviceId, String channel) {
        prefs(context).edit()
                .putString(KEY_APP_ID, appId)
                .putString(KEY_DEVICE_ID, deviceId)
                .putString(KEY_CHANNEL, channel)
                .apply();
    }

    /** Null clears the user, as on logout. */
    public static void setUserId(Context context, String userId) {
        put(context, KEY_USER_ID, userId);
    }

    public static void setPhoneNumber(Context context, String phoneNumber) {
        put(context, KEY_PHONE_NUMBER, phoneNumber);
    }

    private static void put(Context context, String key, String value) {
        SharedPreferences.Editor editor = prefs(context).edit();
        if (value == null) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
        editor.apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
