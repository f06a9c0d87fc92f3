package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Dates as the app stores and names things with them.
 */
public final class DateUtils {

    private DateUtils() {
    }

    /**
     * The day of the date, as "yyyy-MM-dd" in the device's time zone: two dates give the same
     * text exactly when they fall on the same calendar day. The stored "LASTCITYUPDATE" day is
     * compared with this.
     */
    public static String formatDay(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
    }

    /**
     * The current time as "yyyyMMdd_HHmmss", for naming files.
     */
    public static String currentTimeName() {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
    }
}
