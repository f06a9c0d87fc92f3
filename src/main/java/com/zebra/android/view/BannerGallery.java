package com.zebra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * The circle tab's banner: a Gallery that moves one picture per fling, and on its own to the next
 * picture (back to the first after the last) every few seconds while it is on screen and not
 * touched.
 */
@SuppressWarnings("deprecation")
public class BannerGallery extends Gallery {

    private static final long AUTO_PLAY_INTERVAL = 4000;

    private final Runnable autoPlay = new Runnable() {
        @Override
        public void run() {
            int count = getCount();
            if (count > 1) {
                int next = getSelectedItemPosition() + 1;
                if (next >= count) {
                    setSelection(0, true);
                } else {
                    onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                }
            }
            scheduleAutoPlay();
        }
    };

    public BannerGallery(Context context) {
        super(context);
    }

    public BannerGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * One picture per fling, whatever its speed.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean toLeft = e1 != null && e2 != null && e2.getX() > e1.getX();
        onKeyDown(toLeft ? KeyEvent.KEYCODE_DPAD_LEFT : KeyEvent.KEYCODE_DPAD_RIGHT, null);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(autoPlay);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            scheduleAutoPlay();
        }
        return super.onTouchEvent(event);
    }

    private void scheduleAutoPlay() {
        removeCallbacks(autoPlay);
        postDelayed(autoPlay, AUTO_PLAY_INTERVAL);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        scheduleAutoPlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(autoPlay);
        super.onDetachedFromWindow();
    }
}
