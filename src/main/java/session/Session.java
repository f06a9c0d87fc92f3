package session;

import com.zebra.android.bo.City;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.LocationInfo;

/**
 * What the app keeps for the signed-in user and itself between runs: the credential, simple
 * settings and values by key. ZebraApplication holds the one instance (a DefaultSession); callers
 * reach it through SessionManager.getSession.
 */
public interface Session {

    /**
     * The stored credential, or null when nobody is signed in.
     */
    Credential getCredential();

    /**
     * Null removes the stored credential, as on logout.
     */
    void setCredential(Credential credential);

    /**
     * The stored credential's token, or null.
     */
    String getToken();

    /**
     * The value stored under the key, or null.
     */
    String getString(String key);

    /**
     * Null removes the key.
     */
    void putString(String key, String value);

    /**
     * True until setFirstLaunch(false).
     */
    boolean isFirstLaunch();

    void setFirstLaunch(boolean firstLaunch);

    /**
     * The app version that last ran, 0 before any was stored.
     */
    int getVersionCode();

    void setVersionCode(int versionCode);

    /**
     * Whether new messages alert with a sound; on by default.
     */
    boolean isSoundEnabled();

    /**
     * Whether new messages alert with vibration; on by default.
     */
    boolean isVibrateEnabled();

    /**
     * When the account's data was last refreshed, in milliseconds, or 0.
     */
    long getLastRefreshTime(String account);

    void saveLastRefreshTime(String account, long time);

    /** The city the user browses, or null before one was chosen. */
    City getCity();

    void setCity(City city);

    /** The last located position, or null before the first fix. */
    LocationInfo getLocation();

    void setLocation(LocationInfo location);
}
