package com.google.devtools.build.android.desugar.runtime;

/**
 * Stand-in for the desugar runtime that the Android build tools add to old-API code: only the
 * member that the app calls, handed on to the plain Throwable.
 */
public final class ThrowableExtension {

    private ThrowableExtension() {
    }

    public static void printStackTrace(Throwable throwable) {
        throwable.printStackTrace();
    }
}
