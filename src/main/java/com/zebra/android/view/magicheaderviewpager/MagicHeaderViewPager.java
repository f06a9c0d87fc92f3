package com.zebra.android.view.magicheaderviewpager;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zebra.android.R;

/**
 * A ViewPager of scrolling pages under a shared header: the header views (addHeaderView) and,
 * below them, the tabs area that a subclass builds in initTabsArea. The header lies over the top
 * of the pages; each page (an InnerScroller) leaves the header's height free on top and, as it
 * scrolls, the header scrolls up with it until only the tabs are left in sight. When another page
 * comes on screen it is lined up with the header.
 */
public class MagicHeaderViewPager extends FrameLayout implements HeaderPagerListener {

    private static final InnerScroller NO_SCROLLER = new InnerScroller() {
        @Override
        public void attachOuterScroller(HeaderPagerListener outerScroller, int index) {
        }

        @Override
        public void setHeaderSpace(int headerHeight) {
        }

        @Override
        public int getInnerScrollY() {
            return 0;
        }

        @Override
        public boolean isScrolledToTop() {
            return true;
        }

        @Override
        public void scrollToTop() {
        }

        @Override
        public void syncScroll(int headerOffset) {
        }
    };

    private final ViewPager viewPager;

    private final LinearLayout headerLayout;

    private final LinearLayout headersContainer;

    private final LinearLayout tabsContainer;

    private View tabsArea;

    private PagerSlidingTabStrip tabStrip;

    private final SparseArray<InnerScroller> innerScrollers = new SparseArray<InnerScroller>();

    private int headerHeight;

    private int headerOffset;

    public MagicHeaderViewPager(Context context) {
        super(context);
        viewPager = new ViewPager(context);
        // FragmentPagerAdapter adds its pages to the pager by id, so the id must stay the same
        // across recreations.
        viewPager.setId(R.id.mhvp_pager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        headerLayout = new LinearLayout(context);
        headerLayout.setOrientation(LinearLayout.VERTICAL);
        headerLayout.setClickable(true);
        headersContainer = new LinearLayout(context);
        headersContainer.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(headersContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.VERTICAL);
        headerLayout.addView(tabsContainer, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        addView(headerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        headerLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
                                       int oldRight, int oldBottom) {
                int height = bottom - top;
                if (height != headerHeight) {
                    headerHeight = height;
                    for (int i = 0; i < innerScrollers.size(); i++) {
                        innerScrollers.valueAt(i).setHeaderSpace(height);
                    }
                }
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                syncCurrentPage();
            }
        });

        initTabsArea(tabsContainer);
    }

    /**
     * Builds the tabs area into tabContainer; a subclass calls setTabsArea and
     * setPagerSlidingTabStrip from here. Runs from the constructor.
     */
    protected void initTabsArea(LinearLayout tabContainer) {
    }

    public void setTabsArea(View tabsArea) {
        this.tabsArea = tabsArea;
    }

    public void setPagerSlidingTabStrip(PagerSlidingTabStrip tabStrip) {
        this.tabStrip = tabStrip;
        if (tabStrip != null && viewPager.getAdapter() != null) {
            tabStrip.setViewPager(viewPager);
        }
    }

    public void setPagerAdapter(PagerAdapter adapter) {
        if (adapter instanceof HeaderPagerAware) {
            ((HeaderPagerAware) adapter).setHeaderPager(this);
        }
        viewPager.setAdapter(adapter);
        if (tabStrip != null) {
            tabStrip.setViewPager(viewPager);
        }
    }

    public void addHeaderView(View headerView) {
        headersContainer.addView(headerView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /**
     * The scroller of the page on screen; before it is attached, one that stands at its top.
     */
    public InnerScroller getCurrentInnerScroller() {
        InnerScroller scroller = innerScrollers.get(viewPager.getCurrentItem());
        return scroller != null ? scroller : NO_SCROLLER;
    }

    @Override
    public void registerInnerScroller(int index, InnerScroller scroller) {
        innerScrollers.put(index, scroller);
        scroller.setHeaderSpace(headerHeight);
        if (index == viewPager.getCurrentItem()) {
            syncCurrentPage();
        }
    }

    @Override
    public void onInnerScroll(int index, int scrollY) {
        if (index != viewPager.getCurrentItem()) {
            return;
        }
        headerOffset = Math.max(0, Math.min(scrollY, getMaxHeaderOffset()));
        headerLayout.setTranslationY(-headerOffset);
    }

    @Override
    public int getHeaderHeight() {
        return headerHeight;
    }

    /**
     * How far the header can scroll up: all of it but the tabs area.
     */
    private int getMaxHeaderOffset() {
        int tabsHeight = tabsArea != null ? tabsArea.getHeight() : tabsContainer.getHeight();
        return Math.max(0, headerHeight - tabsHeight);
    }

    private void syncCurrentPage() {
        InnerScroller scroller = innerScrollers.get(viewPager.getCurrentItem());
        if (scroller == null) {
            return;
        }
        int maxOffset = getMaxHeaderOffset();
        int scrollY = scroller.getInnerScrollY();
        boolean bothCollapsed = headerOffset >= maxOffset && scrollY >= maxOffset;
        if (scrollY != headerOffset && !bothCollapsed) {
            scroller.syncScroll(headerOffset);
        }
    }
}
