package hk.taldazo.common.log;

import android.util.Log;

/**
 * <p/>
 * This is the global appliaction log tool, it is a window to control all of the output log of this app.
 * Call whatever you want to print any log in any component, and you can control it via #LogUtil.ENABLED constant.
 */
public final class LogUtil {
    /**
     * Gates only info, verbose and warn; verboseLog, error, errorWithCause, errorCause and fatal
     * always log.
     */
    public static final boolean ENABLED = true;
    public static final String APP_TAG = "TaldaZo";

    /**
     * Both collectors write under <external storage>/taldazo/log/.
     */
    static final String DIR_NAME = "taldazo";

    public static void info(String tag, String log) {
        if (ENABLED) {
            Log.i(tag, log);
        }
    }

    public static void verbose(String tag, String log) {
        if (ENABLED) {
            Log.v(tag, log);
        }
    }

    public static void verboseLog(String tag, String log) {
        Log.v(tag, log);
    }

    public static void warn(String tag, String log) {
        if (ENABLED) {
            Log.w(tag, log);
        }
    }

    public static void error(String tag, String log) {
        Log.e(tag, log);
    }

    public static void errorWithCause(String tag, String log, Throwable throwable) {
        Log.e(tag, log, throwable);
    }
    public static void errorCause(String tag, Throwable throwable) {
        Log.e(tag, throwable.getLocalizedMessage(), throwable);
    }
    /**
     * Logs under APP_TAG, then always throws a RuntimeException whose message is "Fatal error : "
     * plus the joined params.
     */
    public static void fatal(Object... params) {
        Log.e(APP_TAG, joinMessage(params));
        throw new RuntimeException("Fatal error : " + joinMessage(params));
    }


    public static void fatalWithCause(Throwable throwable,Object... params) {
        Log.e(APP_TAG, joinMessage(params),throwable);
        throw new RuntimeException("Fatal error : " + joinMessage(params),throwable);
    }


    /**
     * Joins with no separator: ("a", 1, null) gives "a1null", and no params gives "".
     */
    private static String joinMessage(Object... parmas) {
        StringBuilder builder = new StringBuilder();
        for (Object param : parmas)
            builder.append(param);
        return builder.toString();
    }

}
