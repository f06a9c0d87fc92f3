package com.zebra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A WebView that tells its ScrollListener each scroll, and whether the page is now at its top or
 * scrolled away from it.
 */
public class NewWebView extends WebView {

    public interface ScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);

        /** The page reached its top. */
        void onScrollToTop(int l, int t, int oldl, int oldt);

        /** The page left its top. */
        void onScrollAway(int l, int t, int oldl, int oldt);
    }

    private ScrollListener scrollListener;

    public NewWebView(Context context) {
        super(context);
    }

    public NewWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangeListener(ScrollListener listener) {
        this.scrollListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener == null) {
            return;
        }
        scrollListener.onScroll(l, t, oldl, oldt);
        if (t == 0 && oldt != 0) {
            scrollListener.onScrollToTop(l, t, oldl, oldt);
        } else if (t != 0 && oldt == 0) {
            scrollListener.onScrollAway(l, t, oldl, oldt);
        }
    }
}
