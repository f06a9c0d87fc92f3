// Stand-in for com.jude:rollviewpager's RollPagerView (not served): a banner, that is a ViewPager
// that turns to its next page every play delay (0 for never), with a row of page dots at its
// bottom and a listener for taps on its pages. Only the members that the app calls.
package com.jude.rollviewpager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.lang.reflect.Field;

public class RollPagerView extends FrameLayout {

    private static final int DEFAULT_PLAY_DELAY = 3000;

    private final ViewPager viewPager;
    private final LinearLayout hintView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final GestureDetector tapDetector;
    private int playDelay = DEFAULT_PLAY_DELAY;
    private OnItemClickListener itemClickListener;
    private PagerAdapter adapter;

    private final Runnable playNext = new Runnable() {
        @Override
        public void run() {
            if (adapter != null && adapter.getCount() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % adapter.getCount(), true);
            }
            schedulePlay();
        }
    };

    private final android.database.DataSetObserver observer = new android.database.DataSetObserver() {
        @Override
        public void onChanged() {
            updateHints();
            schedulePlay();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        hintView = new LinearLayout(context);
        hintView.setOrientation(LinearLayout.HORIZONTAL);
        hintView.setGravity(Gravity.CENTER);
        int pad = dp(6);
        hintView.setPadding(pad, pad, pad, pad);
        addView(hintView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectHint(position);
            }
        });
        tapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (itemClickListener != null && adapter != null && adapter.getCount() > 0) {
                    itemClickListener.onItemClick(viewPager.getCurrentItem());
                }
                return false;
            }
        });
    }

    /**
     * The page taps reach the listener and the pages' own views alike.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        tapDetector.onTouchEvent(ev);
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(playNext);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            schedulePlay();
        }
        return super.dispatchTouchEvent(ev);
    }

    public void setAdapter(PagerAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        viewPager.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        updateHints();
        schedulePlay();
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * @param delay the time between two pages in milliseconds; 0 or less stops the playing
     */
    public void setPlayDelay(int delay) {
        this.playDelay = delay;
        schedulePlay();
    }

    /**
     * The duration of the page-turn animation, in milliseconds.
     */
    public void setAnimationDurtion(final int duration) {
        try {
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(viewPager, new Scroller(getContext(), new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int ignored) {
                    super.startScroll(startX, startY, dx, dy, duration);
                }
            });
        } catch (Exception e) {
            // The default duration stays.
        }
    }

    private void schedulePlay() {
        handler.removeCallbacks(playNext);
        if (playDelay > 0 && adapter != null && adapter.getCount() > 1 && getWindowToken() != null) {
            handler.postDelayed(playNext, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        schedulePlay();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(playNext);
        super.onDetachedFromWindow();
    }

    private void updateHints() {
        hintView.removeAllViews();
        int count = adapter != null ? adapter.getCount() : 0;
        if (count <= 1) {
            return;
        }
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.leftMargin = lp.rightMargin = dp(3);
            hintView.addView(dot, lp);
        }
        selectHint(viewPager.getCurrentItem());
    }

    private void selectHint(int position) {
        for (int i = 0; i < hintView.getChildCount(); i++) {
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
            hintView.getChildAt(i).setBackground(shape);
        }
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
