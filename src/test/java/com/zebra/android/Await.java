package com.zebra.android;

import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.Callable;

/**
 * Waits for work that runs off the main thread (AsyncTasks, OkHttp calls to the backend
 * stand-in) and hands its result back through the main looper.
 */
public final class Await {

    private Await() {
    }

    /**
     * Runs the main looper until the condition holds, for at most ten seconds.
     */
    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("condition not met in time");
    }
}
