// Stand-in for the Xiaomi push SDK's log switch, which is not served: the logger set here receives
// the stand-in's own log lines.
package com.xiaomi.mipush.sdk;

import android.content.Context;

public class Logger {

    private static volatile du.a_2 logger;

    public static void setLogger(Context context, du.a_2 newLogger) {
        logger = newLogger;
        if (newLogger != null) {
            newLogger.a("MiPush");
        }
    }

    static void log(String content) {
        du.a_2 current = logger;
        if (current != null) {
            current.b(content);
        }
    }
}
