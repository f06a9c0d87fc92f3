package util;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import common.NetworkUtils;

/**
 * Identifiers of this device, sent with requests and to the stats SDK.
 */
public final class DeviceInfo {

    private DeviceInfo() {
    }

    /**
     * The Android id of this device and user, or null when the system has none.
     */
    public static String getDeviceId(Context context) {
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return TextUtils.isEmpty(id) ? null : id;
        } catch (Throwable t) {
            t.printStackTrace();
            return null;
        }
    }

    /**
     * The Wi-Fi MAC address with colons, or null; see NetworkUtils.getMacAddress.
     */
    public static String getMacAddress(Context context) {
        return NetworkUtils.getMacAddress(context);
    }
}
