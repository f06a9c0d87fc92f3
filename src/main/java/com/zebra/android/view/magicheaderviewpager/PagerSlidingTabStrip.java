package com.zebra.android.view.magicheaderviewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A row of tabs, one per page of a ViewPager (the adapter's page titles), with an indicator bar
 * under the selected tab that follows the pager's scrolling. A tap on a tab shows its page.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    private final LinearLayout tabsContainer;

    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ViewPager pager;

    private int currentPosition;

    private float currentPositionOffset;

    private int selectedPosition;

    private boolean allCaps = true;

    private boolean showAllTabInScreen;

    private int tabPadding;

    private Typeface tabTypeface;

    private int tabTypefaceStyle = Typeface.BOLD;

    private int textColor = 0xFF666666;

    private int selectedTextColor = 0xFF000000;

    private int textSizePx;

    private int indicatorWidth;

    private int indicatorHeight;

    public PagerSlidingTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        tabPadding = (int) (12 * density);
        textSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 13, getResources().getDisplayMetrics());
        indicatorHeight = (int) (2 * density);
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        if (pager.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabStyles();
                View tab = tabsContainer.getChildAt(position);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        notifyDataSetChanged();
    }

    /**
     * Rebuilds the tabs from the pager's adapter.
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            tab.setText(title != null ? title : "");
            tab.setGravity(Gravity.CENTER);
            tab.setSingleLine();
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            LinearLayout.LayoutParams lp = showAllTabInScreen
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1.0f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            tabsContainer.addView(tab, lp);
        }
        currentPosition = selectedPosition = pager.getCurrentItem();
        updateTabStyles();
    }

    private void updateTabStyles() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            TextView tab = (TextView) tabsContainer.getChildAt(i);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSizePx);
            tab.setTypeface(tabTypeface, tabTypefaceStyle);
            tab.setAllCaps(allCaps);
            tab.setTextColor(i == selectedPosition ? selectedTextColor : textColor);
            tab.setSelected(i == selectedPosition);
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (tabsContainer.getChildCount() == 0 || indicatorHeight <= 0) {
            return;
        }
        View current = tabsContainer.getChildAt(currentPosition);
        if (current == null) {
            return;
        }
        float left = current.getLeft();
        float right = current.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        if (currentPositionOffset > 0f && next != null) {
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        if (indicatorWidth > 0 && indicatorWidth < right - left) {
            float center = (left + right) / 2;
            left = center - indicatorWidth / 2f;
            right = center + indicatorWidth / 2f;
        }
        indicatorPaint.setColor(selectedTextColor);
        int height = getHeight();
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    public void setAllCaps(boolean allCaps) {
        this.allCaps = allCaps;
        updateTabStyles();
    }

    /**
     * True to share the width equally among the tabs, so that all of them are in sight.
     */
    public void setShowAllTabInScreen(boolean showAllTabInScreen) {
        this.showAllTabInScreen = showAllTabInScreen;
        if (pager != null) {
            notifyDataSetChanged();
        }
    }

    /**
     * @param padding the left and right padding of each tab, in pixels
     */
    public void setTabPaddingLeftRight(int padding) {
        this.tabPadding = padding;
        updateTabStyles();
    }

    public void setTabTypeface(Typeface typeface, int style) {
        this.tabTypeface = typeface;
        this.tabTypefaceStyle = style;
        updateTabStyles();
    }

    public void setTextColorResource(int colorRes) {
        this.textColor = getResources().getColor(colorRes);
        updateTabStyles();
    }

    /**
     * The colour of the selected tab's text and of the indicator.
     */
    public void setTabTextSelectedColorResource(int colorRes) {
        this.selectedTextColor = getResources().getColor(colorRes);
        updateTabStyles();
    }

    /**
     * @param textSizePx the tabs' text size, in pixels
     */
    public void setTextSize(int textSizePx) {
        this.textSizePx = textSizePx;
        updateTabStyles();
    }

    /**
     * @param width  the indicator's width in pixels, at most the tab's (0 for the tab's width)
     * @param height the indicator's height in pixels
     */
    public void setIndicatorSize(int width, int height) {
        this.indicatorWidth = width;
        this.indicatorHeight = height;
        invalidate();
    }
}
