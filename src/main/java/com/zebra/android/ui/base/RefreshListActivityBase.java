package com.zebra.android.ui.base;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.ui.lightui.LoadMoreController;
import com.zebra.android.view.TopTitleView;

import app.api.RequestHelper;
import app.http.RequestResult;
import executor.BackgroundExecutor;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import task.ListDataCallback;

/**
 * A screen that is a paged list with pull-to-refresh: a title bar (title_bar), the list (listview)
 * inside a pull-to-refresh layout (pulltorefresh_layout) and an empty view (empty_layout).
 * <p>
 * The subclass calls initViews(savedInstanceState) from its onCreate, once its adapter exists,
 * and starts the first load with loadPage(1, false). A load runs loadData on a background thread;
 * each piece of data that loadData hands to its callback reaches onDataLoaded on the UI thread,
 * then the result reaches onLoadFinished, and the base updates the empty view, the load-more
 * footer (getNextPage() above 0 means there is a next page) and the pull-to-refresh header.
 * Only one load runs at a time.
 * <p>
 * With isRefreshEnabled() false there is no pull-to-refresh and the empty view is the one with a
 * tip and a find button (refresh_list_emptybutton_layout), shown once a load finds no data.
 */
public class RefreshListActivityBase extends ActivityBase {

    protected Activity activity;

    protected ListView listView;

    private PtrFrameLayout refreshLayout;

    private PtrFrameLayout emptyRefreshLayout;

    private View emptyView;

    private EmptyViewConfig emptyViewConfig;

    private LoadMoreController loadMoreController;

    private LoadTask loadTask;

    private boolean viewsReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        if (isRefreshEnabled()) {
            emptyViewConfig = new EmptyViewConfig(this, savedInstanceState);
            emptyViewConfig.setOnRefreshListener(new EmptyViewConfig.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadPage(1, true);
                }
            });
        }
        if (isLoadMoreEnabled()) {
            loadMoreController = new LoadMoreController(this, savedInstanceState);
            loadMoreController.setLoadMoreCondition(new LoadMoreController.LoadMoreCondition() {
                @Override
                public boolean tryLoadMore() {
                    int next = getNextPage();
                    return next > 0 && loadPage(next, false);
                }
            });
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (emptyViewConfig != null) {
            emptyViewConfig.saveState(outState);
        }
        if (loadMoreController != null) {
            loadMoreController.saveState(outState);
        }
    }

    /**
     * The screen's layout; it holds at least a ListView with the id listview.
     */
    protected int getLayoutId() {
        return isRefreshEnabled() ? R.layout.activity_refresh_list : R.layout.activity_refresh_list_emptybutton;
    }

    /**
     * Binds the title bar, the list, the empty view and the pull-to-refresh layout, and hands them
     * to the setup hooks. Subclasses call it from onCreate and may extend it.
     */
    protected void initViews(Bundle savedInstanceState) {
        View root = findViewById(android.R.id.content);
        setupRootView(root);
        View title = findViewById(R.id.title_bar);
        if (title instanceof TopTitleView) {
            TopTitleView titleView = (TopTitleView) title;
            if (this instanceof TopTitleView.TopTitleClickListener) {
                titleView.setTopTitleViewClickListener((TopTitleView.TopTitleClickListener) this);
            } else {
                titleView.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener() {
                    @Override
                    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
                        if (index == 0) {
                            finish();
                        }
                    }
                });
            }
        }
        listView = (ListView) findViewById(R.id.listview);
        View ptr = findViewById(R.id.pulltorefresh_layout);
        refreshLayout = ptr instanceof PtrFrameLayout ? (PtrFrameLayout) ptr : null;
        View emptyPtr = findViewById(R.id.pulltorefresh_layout_empty);
        emptyRefreshLayout = emptyPtr instanceof PtrFrameLayout ? (PtrFrameLayout) emptyPtr : null;
        setupRefreshLayout(refreshLayout);
        setupRefreshLayout(emptyRefreshLayout);
        emptyView = findViewById(R.id.empty_layout);
        if (emptyView != null) {
            if (emptyViewConfig != null) {
                emptyViewConfig.bindViews(null, emptyView);
                setupEmptyView(emptyViewConfig);
            } else {
                emptyView.setVisibility(View.GONE);
            }
            setupEmptyView(emptyView);
        }
        setupListView(listView);
        if (loadMoreController != null) {
            loadMoreController.attachListView(listView);
        }
        viewsReady = true;
        if (loadTask != null) {
            showLoading();
        } else if (savedInstanceState != null) {
            updateEmptyView(true);
        }
    }

    private void setupRefreshLayout(PtrFrameLayout layout) {
        if (layout == null) {
            return;
        }
        if (isRefreshEnabled()) {
            layout.setPtrHandler(refreshHandler);
        } else {
            layout.setEnabled(false);
        }
    }

    protected void setupRootView(View rootView) {
    }

    /**
     * Sets the texts and image of the empty view's states (only with pull-to-refresh).
     */
    protected void setupEmptyView(EmptyViewConfig config) {
    }

    /**
     * The empty view itself, for screens that put their own tips and buttons in it.
     */
    protected void setupEmptyView(View emptyView) {
    }

    protected void setupListView(ListView listView) {
    }

    protected boolean isRefreshEnabled() {
        return true;
    }

    protected boolean isLoadMoreEnabled() {
        return true;
    }

    /**
     * @return the page that load-more asks for, or -1 when there is none
     */
    protected int getNextPage() {
        return -1;
    }

    /**
     * By default, whether the list's adapter holds no rows besides its headers and footers.
     */
    protected boolean isListEmpty() {
        if (listView == null || listView.getAdapter() == null) {
            return true;
        }
        return listView.getCount() <= listView.getHeaderViewsCount() + listView.getFooterViewsCount();
    }

    /**
     * Starts a load unless one is running.
     *
     * @param page    handed to loadData and onDataLoaded; 1 is the first page
     * @param refresh true to load from the start (the list goes back to its top)
     * @return false when a load was already running
     */
    protected boolean loadPage(int page, boolean refresh) {
        if (loadTask != null) {
            return false;
        }
        if (refresh && listView != null && listView.getCount() > 0) {
            listView.setSelection(0);
        }
        loadTask = new LoadTask(page, refresh);
        loadTask.executeOnExecutor(BackgroundExecutor.getExecutor());
        if (viewsReady) {
            showLoading();
        }
        return true;
    }

    private void showLoading() {
        if (isListEmpty() && emptyViewConfig != null) {
            emptyViewConfig.showLoading();
            showEmptyLayout(true);
        }
    }

    /**
     * Runs on a background thread. Hands the data to the callback as soon as it is ready (a
     * cached page first, say) and returns the request's result.
     *
     * @param arg the refresh flag as a Boolean, handed on to onDataLoaded
     */
    protected RequestResult loadData(ListDataCallback callback, int page, boolean refresh, Object arg) {
        return null;
    }

    /**
     * On the UI thread, for each piece of data that loadData handed to its callback.
     */
    protected void onDataLoaded(int page, Object arg, Object... data) {
    }

    /**
     * On the UI thread after each load, before the empty view and footer are updated.
     */
    protected void onLoadFinished(RequestResult result) {
    }

    /**
     * Shows the empty view or the list, as isListEmpty() says.
     *
     * @param success false when the last load failed: an empty list then offers a retry
     */
    protected void updateEmptyView(boolean success) {
        boolean empty = isListEmpty();
        if (emptyViewConfig != null) {
            if (!empty) {
                emptyViewConfig.showResult(false);
            } else if (success) {
                emptyViewConfig.showResult(true);
            } else {
                emptyViewConfig.showError();
            }
        } else if (emptyView != null) {
            emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
            View find = emptyView.findViewById(R.id.bt_find);
            if (find != null) {
                find.setVisibility(find.hasOnClickListeners() ? View.VISIBLE : View.GONE);
            }
        }
        showEmptyLayout(empty);
    }

    private void showEmptyLayout(boolean empty) {
        if (refreshLayout != null && emptyRefreshLayout != null) {
            refreshLayout.setVisibility(empty ? View.GONE : View.VISIBLE);
            emptyRefreshLayout.setVisibility(empty ? View.VISIBLE : View.GONE);
        }
    }

    private void onTaskFinished(int page, RequestResult result) {
        loadTask = null;
        if (refreshLayout != null) {
            refreshLayout.refreshComplete();
        }
        if (emptyRefreshLayout != null) {
            emptyRefreshLayout.refreshComplete();
        }
        onLoadFinished(result);
        boolean success = result != null && result.isSuccess();
        if (!success) {
            RequestHelper.showResultError(this, result);
        }
        if (loadMoreController != null) {
            if (success) {
                loadMoreController.setHasMore(getNextPage() > 0);
            } else if (page == 1) {
                loadMoreController.setHasMore(false);
            } else {
                loadMoreController.showLoadFailed();
            }
        }
        updateEmptyView(success);
    }

    private final PtrDefaultHandler refreshHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            if (!loadPage(1, true)) {
                frame.refreshComplete();
            }
        }
    };

    private class LoadTask extends AsyncTask<Void, Object, RequestResult> implements ListDataCallback {

        private final int page;

        private final boolean refresh;

        LoadTask(int page, boolean refresh) {
            this.page = page;
            this.refresh = refresh;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return loadData(this, page, refresh, refresh);
        }

        @Override
        public void onProgress(Object... data) {
            publishProgress(data);
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            if (!isFinishing()) {
                onDataLoaded(page, refresh, values);
            }
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            if (!isFinishing()) {
                onTaskFinished(page, result);
            } else {
                loadTask = null;
            }
        }
    }
}
