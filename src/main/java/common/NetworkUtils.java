package common;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

/**
 * Facts about the device's network interfaces.
 */
public final class NetworkUtils {

    /** What Android 6 and later report instead of the real address. */
    private static final String HIDDEN_MAC = "02:00:00:00:00:00";

    private NetworkUtils() {
    }

    /**
     * The Wi-Fi MAC address as lower-case "01:23:45:67:89:ab", or null when the device does not
     * tell it. The Wi-Fi service is asked first, then the wlan0 interface.
     */
    public static String getMacAddress(Context context) {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi != null ? wifi.getConnectionInfo() : null;
            mac = info != null ? info.getMacAddress() : null;
        } catch (Throwable t) {
            // No Wi-Fi service, or no permission to read it.
            t.printStackTrace();
        }
        if (mac == null || HIDDEN_MAC.equals(mac)) {
            mac = readInterfaceMac("wlan0");
        }
        return mac == null ? null : mac.toLowerCase();
    }

    private static String readInterfaceMac(String name) {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                if (!name.equalsIgnoreCase(nif.getName())) {
                    continue;
                }
                byte[] bytes = nif.getHardwareAddress();
                if (bytes == null || bytes.length == 0) {
                    return null;
                }
                StringBuilder builder = new StringBuilder();
                for (byte b : bytes) {
                    if (builder.length() > 0) {
                        builder.append(':');
                    }
                    builder.append(String.format("%02x", b & 0xff));
                }
                return builder.toString();
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return null;
    }
}
