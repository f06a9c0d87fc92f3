package com.zebra.android.view.magicheaderviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * A ListView page of a MagicHeaderViewPager. Its first row is an empty space as tall as the
 * pager's header, so that the header sits over it at first; as the list scrolls it tells the
 * header, which scrolls away with it.
 */
public class InnerListView extends ListView implements InnerScroller {

    private final View headerSpace;

    private HeaderPagerListener outerScroller;

    private int index;

    private int headerHeight;

    private OnScrollListener clientScrollListener;

    public InnerListView(Context context) {
        this(context, null);
    }

    public InnerListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        headerSpace = new View(context);
        headerSpace.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 0));
        addHeaderView(headerSpace, null, false);
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (clientScrollListener != null) {
                    clientScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (outerScroller != null) {
                    outerScroller.onInnerScroll(index, getInnerScrollY());
                }
                if (clientScrollListener != null) {
                    clientScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    /**
     * The list keeps its own scroll listener for the header; this one is called as well.
     */
    @Override
    public void setOnScrollListener(OnScrollListener l) {
        clientScrollListener = l;
    }

    @Override
    public void attachOuterScroller(HeaderPagerListener outerScroller, int index) {
        this.outerScroller = outerScroller;
        this.index = index;
        if (outerScroller != null) {
            outerScroller.registerInnerScroller(index, this);
        }
    }

    @Override
    public void setHeaderSpace(int headerHeight) {
        if (this.headerHeight == headerHeight) {
            return;
        }
        this.headerHeight = headerHeight;
        headerSpace.getLayoutParams().height = headerHeight;
        headerSpace.requestLayout();
    }

    /**
     * Exact while the header space is in sight; past it, the header space plus the rows above the
     * first one in sight (taken at that row's height).
     */
    @Override
    public int getInnerScrollY() {
        View first = getChildAt(0);
        if (first == null) {
            return 0;
        }
        int position = getFirstVisiblePosition();
        if (position == 0) {
            return -first.getTop();
        }
        return headerHeight + (position - 1) * first.getHeight() - first.getTop();
    }

    @Override
    public boolean isScrolledToTop() {
        return getInnerScrollY() <= 0;
    }

    @Override
    public void scrollToTop() {
        setSelection(0);
    }

    @Override
    public void syncScroll(int headerOffset) {
        setSelectionFromTop(0, -headerOffset);
    }
}
