package com.zebra.android.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

/**
 * A ListView whose header picture (setZoomView) grows when the user pulls down while the list
 * may zoom (setCanZoom: the owner allows it while the first row sits at the top), and springs back
 * to its own height on release. Like HeadZoomScrollView, for a list.
 */
public class HeadZoomListView extends ListView {

    /** The picture grows by this share of the finger's travel. */
    private static final float ZOOM_RATIO = 0.5f;
    /** The picture grows by at most this share of its normal height. */
    private static final float MAX_ZOOM = 1.0f;
    private static final long RESTORE_DURATION = 200;

    private View zoomView;
    private boolean canZoom = true;
    private int zoomViewHeight;
    private float startY;
    private boolean zooming;

    public HeadZoomListView(Context context) {
        super(context);
    }

    public HeadZoomListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeadZoomListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setZoomView(View zoomView) {
        this.zoomView = zoomView;
        zoomViewHeight = 0;
    }

    /**
     * Whether a pull may zoom now; a list scrolled away from its top may not.
     */
    public void setCanZoom(boolean canZoom) {
        this.canZoom = canZoom;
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
                    if (canZoom && getFirstVisiblePosition() == 0) {
                        startY = ev.getY();
                        zooming = true;
                    } else {
                        break;
                    }
                }
                int dy = (int) ((ev.getY() - startY) * ZOOM_RATIO);
                if (dy < 0) {
                    // Pushing back up ends the zoom and lets the list scroll again.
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
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        lp.height = zoomViewHeight + dy;
        zoomView.setLayoutParams(lp);
    }

    private void restore() {
        ViewGroup.LayoutParams lp = zoomView.getLayoutParams();
        ValueAnimator animator = ValueAnimator.ofInt(lp.height - zoomViewHeight, 0);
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
