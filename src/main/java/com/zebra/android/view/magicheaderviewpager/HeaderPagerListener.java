package com.zebra.android.view.magicheaderviewpager;

/**
 * The outer side of a MagicHeaderViewPager: the header that sits over the pages. Each page's inner
 * scroller registers itself under its page index and reports its scrolls; the header follows the
 * scrolls of the page on screen.
 */
public interface HeaderPagerListener {

    /**
     * Called by an inner scroller when it is attached for the page at index.
     */
    void registerInnerScroller(int index, InnerScroller scroller);

    /**
     * Called by an inner scroller whenever its content scrolls.
     *
     * @param scrollY how far its content is scrolled, the header's space included
     */
    void onInnerScroll(int index, int scrollY);

    /**
     * The full height of the header (header views and tabs), which each page leaves free on top.
     */
    int getHeaderHeight();
}
