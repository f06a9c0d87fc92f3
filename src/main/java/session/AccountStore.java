package session;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-device account values kept apart from the Session: the push registration id under which
 * the server reaches this device.
 */
public final class AccountStore {

    private static final String PREFS_NAME = "zebra_account";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_PUSH_ENABLED = "push_enabled";

    private AccountStore() {
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static void saveRegId(Context context, String regId) {
        prefs(context).edit().putString(KEY_REG_ID, regId).apply();
    }

    /**
     * The push registration id that saveRegId stored, or null before the push service registered.
     */
    public static String getAccount(Context context) {
        return prefs(context).getString(KEY_REG_ID, null);
    }

    /**
     * Whether the user wants push messages (Settings' switch); true until switched off.
     */
    public static boolean isPushEnabled(Context context) {
        return prefs(context).getBoolean(KEY_PUSH_ENABLED, true);
    }

    public static void setPushEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(KEY_PUSH_ENABLED, enabled).apply();
    }
}
