package com.zebra.android.util;

import android.os.Process;

/**
 * Process facts for the push helpers.
 */
public final class ShareAppUtil {

    private ShareAppUtil() {
    }

    /**
     * The pid of the calling process. MiPushHelper looks for it among the running processes under
     * the package's own name, which only the main process has.
     */
    public static int getMainPid() {
        return Process.myPid();
    }
}
