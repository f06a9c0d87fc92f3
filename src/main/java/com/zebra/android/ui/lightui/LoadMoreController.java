package com.zebra.android.ui.lightui;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;

/**
 * Loads the next page of a list when the user reaches its end. It adds a footer to the list that
 * reads "Loading more" while there is more to load, or "Load failed, tap to retry" after a failed
 * page, and asks its LoadMoreCondition for the next page whenever that footer comes into sight.
 * It watches the list through the view tree, so the list's own scroll listener stays free for the
 * caller. Whether there is more survives a restart through saveState and the constructor.
 */
public class LoadMoreController {

    public interface LoadMoreCondition {
        /**
         * @return true if a load of the next page was started; the caller then reports its end
         * through setHasMore or showLoadFailed
         */
        boolean tryLoadMore();
    }

    private static final String KEY_HAS_MORE = "LoadMoreController.hasMore";

    private final Context context;
    private boolean hasMore;
    private boolean loading;
    private boolean failed;
    private LoadMoreCondition condition;

    private ListView listView;
    private View footerContent;
    private View footerProgress;
    private TextView footerText;

    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            checkLoadMore();
        }
    };

    private final ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            checkLoadMore();
        }
    };

    public LoadMoreController(Context context, Bundle savedInstanceState) {
        this.context = context;
        if (savedInstanceState != null) {
            hasMore = savedInstanceState.getBoolean(KEY_HAS_MORE, false);
        }
    }

    public void saveState(Bundle outState) {
        outState.putBoolean(KEY_HAS_MORE, hasMore);
    }

    public void setLoadMoreCondition(LoadMoreCondition condition) {
        this.condition = condition;
    }

    /**
     * Adds the footer to the list and starts watching it. Call once per list.
     */
    public void attachListView(ListView list) {
        this.listView = list;
        View footer = LayoutInflater.from(context).inflate(R.layout.view_load_more, list, false);
        footerContent = footer.findViewById(R.id.load_more_content);
        footerProgress = footer.findViewById(R.id.load_more_progress);
        footerText = (TextView) footer.findViewById(R.id.load_more_text);
        footerContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (failed) {
                    failed = false;
                    updateFooter();
                    checkLoadMore();
                }
            }
        });
        list.addFooterView(footer, null, false);
        list.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                watch(v);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
                v.getViewTreeObserver().removeGlobalOnLayoutListener(layoutListener);
            }
        });
        if (list.getWindowToken() != null) {
            watch(list);
        }
        updateFooter();
    }

    /**
     * Ends a page load: true shows the footer and loads the next page once it is in sight, false
     * removes it.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
        loading = false;
        failed = false;
        updateFooter();
    }

    /**
     * Ends a page load that failed: the footer offers a retry and nothing loads until it is
     * tapped.
     */
    public void showLoadFailed() {
        loading = false;
        failed = true;
        updateFooter();
    }

    private void watch(View v) {
        v.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        v.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    private void checkLoadMore() {
        if (listView == null || condition == null || !hasMore || loading || failed) {
            return;
        }
        int count = listView.getCount();
        if (count <= listView.getHeaderViewsCount() + listView.getFooterViewsCount()) {
            return;
        }
        if (listView.getLastVisiblePosition() >= count - 1) {
            // The footer already reads "Loading more", so nothing on screen changes here.
            loading = condition.tryLoadMore();
        }
    }

    private void updateFooter() {
        if (footerContent == null) {
            return;
        }
        footerContent.setVisibility(hasMore || failed ? View.VISIBLE : View.GONE);
        footerProgress.setVisibility(failed ? View.GONE : View.VISIBLE);
        footerText.setText(failed ? R.string.common_load_more_failed : R.string.common_loading_more);
    }
}
