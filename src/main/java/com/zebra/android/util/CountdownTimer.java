package com.zebra.android.util;

import android.os.Handler;

/**
 * Counts down whole seconds on the given Handler: onTick gets the seconds left, from the duration
 * down to 1, then onFinish runs once. cancel stops it without onFinish.
 */
public abstract class CountdownTimer {

    private final Handler handler;
    private int duration;
    private int remaining;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining <= 0) {
                onFinish();
                return;
            }
            onTick(remaining--);
            handler.postDelayed(this, 1000);
        }
    };

    public CountdownTimer(Handler handler) {
        this.handler = handler;
    }

    public void setDuration(int seconds) {
        duration = seconds;
    }

    public void start() {
        handler.removeCallbacks(tick);
        remaining = duration;
        tick.run();
    }

    public void cancel() {
        handler.removeCallbacks(tick);
    }

    public abstract void onTick(int seconds);

    public abstract void onFinish();
}
