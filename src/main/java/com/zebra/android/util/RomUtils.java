package com.zebra.android.util;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

/**
 * Tells which vendor system the app runs on, to pick the push service that works there.
 */
public final class RomUtils {

    private RomUtils() {
    }

    /**
     * True on Huawei and Honor devices and on any system that reports an EMUI version.
     */
    public static boolean isHuaweiRom() {
        String manufacturer = Build.MANUFACTURER;
        if (manufacturer != null
                && (manufacturer.equalsIgnoreCase("HUAWEI") || manufacturer.equalsIgnoreCase("HONOR"))) {
            return true;
        }
        return !TextUtils.isEmpty(getSystemProperty("ro.build.version.emui"));
    }

    /**
     * The system property, or null when it is unset or cannot be read.
     */
    private static String getSystemProperty(String key) {
        try {
            Class<?> systemProperties = Class.forName("android.os.SystemProperties");
            Method get = systemProperties.getDeclaredMethod("get", String.class);
            String value = (String) get.invoke(null, key);
            return TextUtils.isEmpty(value) ? null : value;
        } catch (Throwable t) {
            return null;
        }
    }
}
