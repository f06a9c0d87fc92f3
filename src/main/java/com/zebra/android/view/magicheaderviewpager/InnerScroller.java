package com.zebra.android.view.magicheaderviewpager;

/**
 * A scrolling view (a list) inside one page of a MagicHeaderViewPager. It keeps the header's
 * height free at the top of its content, so that the header can sit over it, and reports its
 * scrolls to the header.
 */
public interface InnerScroller {

    /**
     * Ties this scroller to the header of the pager, for the page at index. A null outer detaches
     * it.
     */
    void attachOuterScroller(HeaderPagerListener outerScroller, int index);

    /**
     * Sets the free space at the top of the content to the header's height.
     */
    void setHeaderSpace(int headerHeight);

    /**
     * How far the content is scrolled from its top, in pixels.
     */
    int getInnerScrollY();

    boolean isScrolledToTop();

    void scrollToTop();

    /**
     * Scrolls the content so that it lines up with a header scrolled up by headerOffset pixels
     * (used when the page comes on screen).
     */
    void syncScroll(int headerOffset);
}
