package com.zebra.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * A ScrollView whose header view (setZoomView) grows when the user pulls down at the top of the
 * content, and springs back to its own height on release. The listener hears each change with
 * the extra height and the header's LayoutParams.
 */
public class HeadZoomScrollView extends ScrollView {

    public interface OnZoomListener {
        /**
         * @param dy the extra height of the header over its normal height, 0 when back at rest
         * @param lp the header's LayoutParams, already holding the new height
         */
        void onZoom(int dy, ViewGroup.LayoutParams lp);
    }

    /** The header grows by this share of the finger's travel. */
    private static final float ZOOM_RATIO = 0.5f;
    /** The header grows by at most this share of its normal height. */
    private static final float MAX_ZOOM = 1.0f;
    private static final long RESTORE_DURATION = 200;

    private View zoomView;
    private OnZoomListener zoomListener;
    private int zoomViewHeight;
    private float startY;
    private boolean zooming;
    private int currentDy;

    public HeadZoomScrollView(Context context) {
        super(context);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadZoomScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
    }

    public void setOnZoomListener(OnZoomListener listener) {
        this.zoomListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (zoomView == null) {
            return super.onTouchEvent(ev);
        }
        if (zoomViewHeight <= 0) {
            // The rest height is the one set before the first pull.
            ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
            zoomViewHeight = lp != null && lp.height > 0 ? lp.height : zoomView.getMeasuredHeight();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startY = ev.getY();
                zooming = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!zooming) {
                    // A pull starts only with the content at its top.
                    if (getScrollY() == 0) {
                        startY = ev.getY();
                        zooming = true;
                    } else {
                        break;
                    }
                }
                int dy = (int) ((ev.getY() - startY) * ZOOM_RATIO);
                if (dy < 0) {
                    // Pushing back up ends the zoom and lets the content scroll again.
                    zooming = false;
                    setZoom(0);
                    break;
                }
                setZoom(Math.min(dy, (int) (zoomViewHeight * MAX_ZOOM)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (zooming) {
                    zooming = false;
                    restore();
                    return true;
                }
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void setZoom(int dy) {
        if (zoomView == null || zoomViewHeight <= 0) {
            return;
        }
        currentDy = dy;
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        lp.height = zoomViewHeight + dy;
        zoomView.setLayoutParams(lp);
        if (zoomListener != null) {
            zoomListener.onZoom(dy, lp);
        }
    }

    private void restore() {
        ValueAnimator animator = ValueAnimator.ofInt(currentDy, 0);
        animator.setDuration(RESTORE_DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setZoom((Integer) animation.getAnimatedValue());
            }
        });
        animator.start();
    }
}
