package com.zebra.android.view.magicheaderviewpager;

/**
 * A pager adapter whose pages bind to the header of the MagicHeaderViewPager that shows them:
 * setPagerAdapter hands it the pager.
 */
public interface HeaderPagerAware {

    void setHeaderPager(HeaderPagerListener headerPager);
}
