package util;

/**
 * Device facts sent with each request.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The model name as the server stores it: trimmed, with each run of white space made one
     * underscore ("SM G950F" becomes "SM_G950F"); null gives "unknown".
     */
    public static String formatDeviceName(String model) {
        if (model == null || model.trim().length() == 0) {
            return "unknown";
        }
        return model.trim().replaceAll("\\s+", "_");
    }
}
