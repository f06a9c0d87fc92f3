/*
 * Persists connection profiles in a private SharedPreferences file, keeping two encrypted JSON
 * entries per package: the connect parameters under CONNECT_ plus the package name, and the user
 * parameters under USER_ plus the package name. saveConnection writes both entries in one commit
 * and removeConnection deletes both. loadConnections rebuilds a ConnectionProfile only where both
 * entries exist and both decrypt and parse. Every entry is encrypted and decrypted with the same
 * CipherUtils key.
 */
package cc.velroro.im.core;

import android.content.Context;
import android.content.SharedPreferences;

import fw.CipherUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

public final class ConnectConfigStore {

    private static final String CONNECT_PREFIX = "CONNECT_";
    private static final String USER_PREFIX = "USER_";

    private final SharedPreferences prefs;

    public ConnectConfigStore(Context context) {
        prefs = context.getSharedPreferences("imconfig", Context.MODE_PRIVATE);
    }

    public boolean hasConfigs() {
        // Counts every key, so a lone USER_ entry without its CONNECT_ partner still makes this
        // true, even though loadConnections would build no profile from it.
        return prefs.getAll().size() > 0;
    }

    /**
     * Returns null when the preferences are empty; otherwise it returns a list, which may be
     * empty. Packages already present as keys in connections are skipped, and a null map skips
     * none.
     */
    public List<ConnectionProfile> loadConnections(Map<String, ConnectionProfile> connections) {
        List<ConnectionProfile> temp = null;
        Map<String, ?> all = prefs.getAll();
        if (all.size() > 0) {
            temp = new ArrayList<ConnectionProfile>();
            Set<String> keys = all.keySet();
            for (String key : keys) {
                if (key.startsWith(CONNECT_PREFIX)) {
                    // For example, the key CONNECT_x.y yields the package name x.y, which then
                    // selects the matching USER_x.y entry.
                    String packageName = key.substring(CONNECT_PREFIX.length());
                    if (connections != null && connections.containsKey(packageName)) {
                        continue;
                    }
                    // The cast requires the stored value to be a String; any other type throws
                    // ClassCastException here, outside the try block.
                    String value = (String) all.get(key);
                    String valueUser = (String) all.get(USER_PREFIX + packageName);
                    if (valueUser != null) {
                        try {
                            String decrypted = CipherUtils.decrypt(CipherUtils.getKey(), value);
                            JSONObject json = new JSONObject(decrypted);
                            IConnectParameter connectParameter = new IConnectParameter(json);
                            String decryptedUser = CipherUtils
                                    .decrypt(CipherUtils.getKey(), valueUser);
                            JSONObject jsonUser = new JSONObject(decryptedUser);
                            IUserParameter userParameter = new IUserParameter(jsonUser);
                            temp.add(new ConnectionProfile(packageName, connectParameter,
                                    userParameter, null));
                        } catch (Exception e) {
                            // A decryption or JSON failure drops only this profile, and the loop
                            // continues with the remaining keys.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return temp;
    }

    public void saveConnection(ConnectionProfile profile) {
        try {
            JSONObject connectJson = new JSONObject();
            profile.getConnectParameter().writeTo(connectJson);

            JSONObject userJson = new JSONObject();
            profile.getUserParameter().writeTo(userJson);
            // Both entries go into one editor so that a single commit writes them together. If
            // encryption throws first, the exception is swallowed and nothing is written.
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString(
                    CONNECT_PREFIX + profile.getPackageName(),
                    CipherUtils.encrypt(CipherUtils.getKey(),
                            connectJson.toString()));
            editor.putString(
                    USER_PREFIX + profile.getPackageName(),
                    CipherUtils.encrypt(CipherUtils.getKey(),
                            userJson.toString()));
            editor.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeConnection(String packageName) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(CONNECT_PREFIX + packageName);
        editor.remove(USER_PREFIX + packageName);
        editor.commit();
    }

    public void clearAll() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.commit();
    }
}
