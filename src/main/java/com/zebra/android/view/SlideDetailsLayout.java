package com.zebra.android.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Two pages on top of each other, the front one (the details) and the one behind it (more
 * details). Pulling up at the end of the front page slides the one behind into view (OPEN);
 * pulling down at the top of it slides the front page back (CLOSE). A pull of at least a fifth of
 * the height switches, a shorter one springs back. Disabled, it leaves all drags to its pages.
 */
public class SlideDetailsLayout extends ViewGroup {

    public enum SlideState {
        OPEN,
        CLOSE
    }

    public interface OnSlideListener {
        void onSlideStateChanged(SlideState state);
    }

    private static final float SWITCH_FRACTION = 0.2f;
    private static final long DURATION = 300;

    private View frontView;
    private View behindView;
    private SlideState state = SlideState.CLOSE;
    private OnSlideListener listener;
    private final int touchSlop;
    /** The pages' shift: 0 when closed, minus the height when open. */
    private float offset;
    private float downX;
    private float downY;
    private float downOffset;
    private boolean dragging;
    private ValueAnimator animator;

    public SlideDetailsLayout(Context context) {
        this(context, null);
    }

    public SlideDetailsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnSlideDetailsListener(OnSlideListener listener) {
        this.listener = listener;
    }

    public SlideState getSlideState() {
        return state;
    }

    /**
     * Slides to the page behind (true) or back to the front page (false).
     */
    public void setOpen(boolean open) {
        animateTo(open ? SlideState.OPEN : SlideState.CLOSE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() != 2) {
            throw new IllegalStateException("SlideDetailsLayout holds exactly two pages");
        }
        frontView = getChildAt(0);
        behindView = getChildAt(1);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        int childWidth = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeight = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidth, childHeight);
        }
        if (state == SlideState.OPEN && (animator == null || !animator.isRunning()) && !dragging) {
            offset = -height;
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int height = b - t;
        int top = (int) offset;
        frontView.layout(0, top, r - l, top + height);
        behindView.layout(0, top + height, r - l, top + 2 * height);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!isEnabled() || frontView == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                downOffset = offset;
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    if (state == SlideState.CLOSE && dy < 0 && !canScroll(frontView, 1)) {
                        dragging = true;
                    } else if (state == SlideState.OPEN && dy > 0 && !canScroll(behindView, -1)) {
                        dragging = true;
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    onInterceptTouchEvent(ev);
                }
                if (dragging) {
                    float target = downOffset + ev.getY() - downY;
                    setOffset(Math.max(-getHeight(), Math.min(0, target)));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    float moved = offset - downOffset;
                    float limit = getHeight() * SWITCH_FRACTION;
                    if (state == SlideState.CLOSE) {
                        animateTo(-moved >= limit ? SlideState.OPEN : SlideState.CLOSE);
                    } else {
                        animateTo(moved >= limit ? SlideState.CLOSE : SlideState.OPEN);
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    private void setOffset(float value) {
        offset = value;
        requestLayout();
    }

    private void animateTo(final SlideState target) {
        if (animator != null) {
            animator.cancel();
        }
        float end = target == SlideState.OPEN ? -getHeight() : 0;
        animator = ValueAnimator.ofFloat(offset, end);
        animator.setDuration(DURATION);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffset((Float) animation.getAnimatedValue());
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setState(target);
            }
        });
        animator.start();
    }

    private void setState(SlideState newState) {
        if (state != newState) {
            state = newState;
            if (listener != null) {
                listener.onSlideStateChanged(newState);
            }
        }
    }

    /**
     * Whether the view, or a shown view inside it, can still scroll in the direction (1 down,
     * -1 up).
     */
    private static boolean canScroll(View view, int direction) {
        if (view.canScrollVertically(direction)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == View.VISIBLE && canScroll(child, direction)) {
                    return true;
                }
            }
        }
        return false;
    }
}
