package session;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.ActivityCompat;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementClass;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-device account values kept apart from the Session: the push registration id under which
 * the server reaches this device, and each user's movement draft.
 */
public final class AccountStore {

    private static final String PREFS_NAME = "zebra_account";
    private static final String KEY_REG_ID = "reg_id";
    private static final String KEY_PUSH_ENABLED = "push_enabled";
    private static final String KEY_DRAFT = "movement_draft_";
    private static final String KEY_LOCATION_ASKED = "location_permission_asked";
    private static final String KEY_NEED_REFRESH = "need_refresh_";
    private static final String KEY_CIRCLE_CLASS = "circle_class";

    /** The request code of requestLocationPermission's request. */
    public static final int REQUEST_CODE_LOCATION = 125;

    /** A declined location permission is asked for again after this long. */
    private static final long LOCATION_ASK_INTERVAL = 24L * 3600 * 1000;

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

    /**
     * The movement that the user left unposted (MovementPostActivity's draft), or null.
     */
    public static Movement loadDraft(Context context, String userId) {
        String json = prefs(context).getString(KEY_DRAFT + userId, null);
        if (json == null) {
            return null;
        }
        try {
            Movement draft = new Movement();
            draft.readFromJson(new JSONObject(json));
            return draft;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Keeps the movement as the user's draft, replacing the one before.
     */
    public static void saveDraft(Context context, String userId, Movement movement) {
        JSONObject json = new JSONObject();
        try {
            movement.writeToJson(json);
        } catch (JSONException e) {
            return;
        }
        prefs(context).edit().putString(KEY_DRAFT + userId, json.toString()).apply();
    }

    public static void clearDraft(Context context, String userId) {
        prefs(context).edit().remove(KEY_DRAFT + userId).apply();
    }

    /**
     * Whether the location permission may be asked for now: at most once a day, so that a user who
     * declined is not asked at every start.
     */
    public static boolean canRequestLocationPermission(Context context) {
        long last = prefs(context).getLong(KEY_LOCATION_ASKED, 0L);
        long now = System.currentTimeMillis();
        return last <= 0L || now - last >= LOCATION_ASK_INTERVAL || now < last;
    }

    /**
     * Asks for the location permissions (request code REQUEST_CODE_LOCATION) and notes the time.
     */
    public static void requestLocationPermission(Activity activity) {
        prefs(activity).edit().putLong(KEY_LOCATION_ASKED, System.currentTimeMillis()).apply();
        ActivityCompat.requestPermissions(activity, new String[] {
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        }, REQUEST_CODE_LOCATION);
    }

    /**
     * Marks whether the user's account data (sign-ups, tickets, balance) changed on the server
     * and should be loaded again.
     */
    public static void setNeedRefresh(Context context, String userId, boolean needRefresh) {
        prefs(context).edit().putBoolean(KEY_NEED_REFRESH + userId, needRefresh).apply();
    }

    /**
     * The class that the circle tab lists (saveMovementClass), or the default class
     * (R.string.default_class_id: recommended and nearby circles) before one was chosen.
     */
    public static MovementClass getMovementClass(Context context) {
        MovementClass movementClass = new MovementClass();
        try {
            String json = prefs(context).getString(KEY_CIRCLE_CLASS, null);
            if (json != null) {
                movementClass.readFromJson(new JSONObject(json));
            } else {
                JSONObject defaultClass = new JSONObject();
                defaultClass.put("id", Integer.parseInt(context.getString(R.string.default_class_id)));
                defaultClass.put("name", context.getString(R.string.default_class_name));
                movementClass.readFromJson(defaultClass);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return movementClass;
    }

    public static void saveMovementClass(Context context, MovementClass movementClass) {
        JSONObject json = new JSONObject();
        try {
            movementClass.writeToJson(json);
            prefs(context).edit().putString(KEY_CIRCLE_CLASS, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
