package session;

import android.content.Context;
import android.content.SharedPreferences;

import com.zebra.android.bo.City;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.User;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Session kept in the app's private preferences. The credential is stored as the same flat
 * JSON that the login reply carries ("sessionId" and "token" beside the user's fields), and read
 * back with Credential.parser.
 */
public class DefaultSession implements Session {

    static final String PREFS_NAME = "zebra_session";

    private static final String KEY_CREDENTIAL = "credential";
    private static final String KEY_FIRST_LAUNCH = "first_launch";
    private static final String KEY_VERSION_CODE = "version_code";
    private static final String KEY_SOUND_ENABLED = "sound_enabled";
    private static final String KEY_VIBRATE_ENABLED = "vibrate_enabled";
    private static final String KEY_REFRESH_TIME = "refresh_time_";
    private static final String KEY_CITY = "city";
    private static final String KEY_LOCATION = "location";
    /** Values stored through putString live under this prefix, apart from the keys above. */
    private static final String KEY_VALUE = "value_";

    private final SharedPreferences prefs;

    public DefaultSession(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A stored credential that cannot be read back counts as none.
     */
    @Override
    public Credential getCredential() {
        String stored = prefs.getString(KEY_CREDENTIAL, null);
        if (stored == null) {
            return null;
        }
        try {
            return (Credential) Credential.parser.parse(new JSONObject(stored));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setCredential(Credential credential) {
        if (credential == null) {
            prefs.edit().remove(KEY_CREDENTIAL).apply();
            return;
        }
        try {
            JSONObject json = new JSONObject();
            User user = credential.getUser();
            if (user != null) {
                user.writeToJson(json);
            }
            json.put("sessionId", credential.getSessionId());
            json.put("token", credential.getToken());
            prefs.edit().putString(KEY_CREDENTIAL, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getToken() {
        Credential credential = getCredential();
        return credential != null ? credential.getToken() : null;
    }

    @Override
    public String getString(String key) {
        return prefs.getString(KEY_VALUE + key, null);
    }

    @Override
    public void putString(String key, String value) {
        if (value == null) {
            prefs.edit().remove(KEY_VALUE + key).apply();
        } else {
            prefs.edit().putString(KEY_VALUE + key, value).apply();
        }
    }

    @Override
    public boolean isFirstLaunch() {
        return prefs.getBoolean(KEY_FIRST_LAUNCH, true);
    }

    @Override
    public void setFirstLaunch(boolean firstLaunch) {
        prefs.edit().putBoolean(KEY_FIRST_LAUNCH, firstLaunch).apply();
    }

    @Override
    public int getVersionCode() {
        return prefs.getInt(KEY_VERSION_CODE, 0);
    }

    @Override
    public void setVersionCode(int versionCode) {
        prefs.edit().putInt(KEY_VERSION_CODE, versionCode).apply();
    }

    @Override
    public boolean isSoundEnabled() {
        return prefs.getBoolean(KEY_SOUND_ENABLED, true);
    }

    @Override
    public boolean isVibrateEnabled() {
        return prefs.getBoolean(KEY_VIBRATE_ENABLED, true);
    }

    @Override
    public long getLastRefreshTime(String account) {
        return prefs.getLong(KEY_REFRESH_TIME + account, 0);
    }

    @Override
    public void saveLastRefreshTime(String account, long time) {
        prefs.edit().putLong(KEY_REFRESH_TIME + account, time).apply();
    }

    /**
     * The city is stored as JSON under the keys that City.PARSER reads.
     */
    @Override
    public City getCity() {
        String stored = prefs.getString(KEY_CITY, null);
        try {
            return stored == null ? null : (City) City.PARSER.parse(new JSONObject(stored));
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void setCity(City city) {
        try {
            JSONObject json = new JSONObject();
            json.put("id", city.getId());
            json.put("code", city.getCode());
            json.put("province", city.getProvince());
            json.put("country", city.getCountry());
            json.put("name", city.getName());
            json.put("twName", city.getTwName());
            json.put("enName", city.getEnName());
            json.put("type", city.getType());
            json.put("pinyin", city.getPinyin());
            json.put("pinyinShort", city.getPinyinShort());
            prefs.edit().putString(KEY_CITY, json.toString()).apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stored as "longitude,latitude,city".
     */
    @Override
    public LocationInfo getLocation() {
        String stored = prefs.getString(KEY_LOCATION, null);
        if (stored == null) {
            return null;
        }
        String[] parts = stored.split(",", 3);
        return new LocationInfo(parts[0], parts[1], null, parts[2], null);
    }

    @Override
    public void setLocation(LocationInfo location) {
        prefs.edit().putString(KEY_LOCATION,
                location.getLongitude() + "," + location.getLatitude() + "," + location.getCity()).apply();
    }
}
