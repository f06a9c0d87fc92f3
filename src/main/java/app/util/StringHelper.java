package app.util;

import java.util.List;
import java.util.Locale;

/**
 * Small null-safe string checks and joins.
 */
public final class StringHelper {

    private StringHelper() {
    }

    /**
     * True when both are null or both hold the same characters.
     */
    public static boolean isEqual(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * True when the string is neither null nor empty.
     */
    public static boolean isNotEmpty(String s) {
        return s != null && s.length() > 0;
    }

    /**
     * Joins the items with commas, in list order. A null list gives an empty string.
     */
    public static String join(List<String> items) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            for (String item : items) {
                if (builder.length() > 0) {
                    builder.append(',');
                }
                builder.append(item);
            }
        }
        return builder.toString();
    }

    /**
     * True for an http or https URL, false for a local file path, an empty string or null.
     */
    public static boolean isRemotePath(String path) {
        if (path == null) {
            return false;
        }
        String lower = path.trim().toLowerCase(Locale.US);
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
