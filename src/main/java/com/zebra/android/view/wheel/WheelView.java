package com.zebra.android.view.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A wheel picker: a column of rows from its {@link WheelTextAdapter} with the current item in the
 * middle and the neighbours above and below (five rows unless set). Dragging up or down moves the
 * current item one row per row height dragged, a tap on a row makes it current; each change is
 * told to the changing listeners.
 */
public class WheelView extends LinearLayout {

    private static final int DEFAULT_VISIBLE_ITEMS = 5;

    private static final int ITEM_HEIGHT_DP = 40;

    private final List<WheelChangedListener> changingListeners = new ArrayList<WheelChangedListener>();

    private final GestureDetector gestureDetector;

    private final int itemHeight;

    private WheelTextAdapter adapter;

    private int currentItem;

    private int visibleItems = DEFAULT_VISIBLE_ITEMS;

    private float scrolled;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        itemHeight = Math.round(ITEM_HEIGHT_DP * context.getResources().getDisplayMetrics().density);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                scrolled = 0;
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                scrolled += distanceY;
                int rows = (int) (scrolled / itemHeight);
                if (rows != 0) {
                    scrolled -= rows * itemHeight;
                    setCurrentItem(currentItem + rows);
                }
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                setCurrentItem(currentItem + (int) (e.getY() / itemHeight) - visibleItems / 2);
                return true;
            }
        });
    }

    public void setViewAdapter(WheelTextAdapter adapter) {
        this.adapter = adapter;
        currentItem = 0;
        invalidateWheel(true);
    }

    public WheelTextAdapter getViewAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Makes the item current (kept within the adapter's items) and tells the changing listeners.
     */
    public void setCurrentItem(int index) {
        if (adapter == null || adapter.getItemsCount() == 0) {
            return;
        }
        int item = Math.max(0, Math.min(index, adapter.getItemsCount() - 1));
        if (item == currentItem) {
            return;
        }
        int old = currentItem;
        currentItem = item;
        for (WheelChangedListener listener : new ArrayList<WheelChangedListener>(changingListeners)) {
            listener.onChanged(this, old, item);
        }
        invalidateWheel(false);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        invalidateWheel(false);
    }

    public void addChangingListener(WheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void removeChangingListener(WheelChangedListener listener) {
        changingListeners.remove(listener);
    }

    /**
     * Builds the rows again from the adapter around the current item.
     *
     * @param clearCaches kept for the callers; the rows are always made anew
     */
    public void invalidateWheel(boolean clearCaches) {
        removeAllViews();
        if (adapter == null) {
            return;
        }
        int half = visibleItems / 2;
        for (int index = currentItem - half; index <= currentItem + half; index++) {
            View row = index >= 0 && index < adapter.getItemsCount()
                    ? adapter.getItemView(index, null, this) : new View(getContext());
            row.setAlpha(index == currentItem ? 1f : 0.5f);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, itemHeight));
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
