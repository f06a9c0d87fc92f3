// Stand-in for the zxing app's InactivityTimer (its capture code is not a served library): closes
// the scanning screen after five minutes without a decoded code, so the camera is not left running.
package com.google.zxing.client.android;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public final class InactivityTimer {

    private static final long INACTIVITY_DELAY_MS = 5 * 60 * 1000L;

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishTask = new Runnable() {
        @Override
        public void run() {
            activity.finish();
        }
    };
    private boolean paused;

    public InactivityTimer(Activity activity) {
        this.activity = activity;
        onActivity();
    }

    /**
     * Starts the five minutes again.
     */
    public synchronized void onActivity() {
        handler.removeCallbacks(finishTask);
        if (!paused) {
            handler.postDelayed(finishTask, INACTIVITY_DELAY_MS);
        }
    }

    public synchronized void onPause() {
        paused = true;
        handler.removeCallbacks(finishTask);
    }

    public synchronized void onResume() {
        paused = false;
        onActivity();
    }

    public synchronized void shutdown() {
        paused = true;
        handler.removeCallbacks(finishTask);
    }
}
