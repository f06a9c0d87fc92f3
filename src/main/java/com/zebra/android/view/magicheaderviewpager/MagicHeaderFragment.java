package com.zebra.android.view.magicheaderviewpager;

import android.support.v4.app.Fragment;

/**
 * A page of a MagicHeaderViewPager: the pager adapter binds it to the header with its page index,
 * and the fragment attaches its inner scroller (its list) to the header once the list exists.
 */
public abstract class MagicHeaderFragment extends Fragment {

    protected HeaderPagerListener outerScroller;

    protected int index;

    /**
     * The fragment's scrolling view, or null before its view is created.
     */
    public abstract InnerScroller getInnerScroller();

    public void bindHeaderPager(HeaderPagerListener headerPager, int index) {
        this.outerScroller = headerPager;
        this.index = index;
        InnerScroller scroller = getInnerScroller();
        if (scroller != null) {
            scroller.attachOuterScroller(headerPager, index);
        }
    }
}
