/*
 * A base list screen like a paged list loader, extended with pull-to-refresh and an optional
 * empty-state layout with a button. It holds two pull-to-refresh containers, and hasMoreData picks
 * which one is visible: true shows the empty one and false shows the list one. startLoad guards on
 * loadTask and runs the inner RefreshLoadTask, which calls requestData in the background. On the
 * UI thread, deliverResult then ends both refresh animations, calls onLoadFinished and
 * onPageResult, updates the head and footer loaders and switches the visible container. Both
 * containers share refreshHandler, so a pull on either one starts a page-1 reload.
 */
package com.zebra.android.ui.base;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.ui.lightui.LoadMoreController;

import app.api.RequestHelper;

import app.http.RequestResult;

import task.ListDataCallback;

import executor.BackgroundExecutor;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;

public abstract class BaseRefreshListFragment extends BaseFragment2 {

    private ListView listView;

    /**
     * Shown when hasMoreData is false. Shares refreshHandler with emptyRefreshLayout.
     */
    private PtrClassicFrameLayout refreshLayout;

    /**
     * Shown when hasMoreData is true, in place of refreshLayout.
     */
    private PtrClassicFrameLayout emptyRefreshLayout;

    protected abstract boolean hasMoreData();

    private LoadMoreController headLoader;

    /**
     * Null when useFooterLoader returned false in onCreate, so every use checks for null.
     */
    public EmptyViewConfig footerLoader;

    /**
     * These four views are looked up only when the empty-button layout is inflated. They stay null
     * otherwise, which is why startLoad and onLoadFinished check each one.
     */
    private View refreshImage;

    private View tipView;

    private View loadingTips, findButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useHeadLoader()) {
            headLoader = new LoadMoreController(getActivity(), savedInstanceState);
            headLoader.setLoadMoreCondition(new LoadMoreController.LoadMoreCondition() {
                @Override
                public boolean tryLoadMore() {
                    // The default getPrevPage of -1 reports no earlier page, and no load starts.
                    int nextPrev = getPrevPage();
                    if (nextPrev > 0) {
                        startLoad(nextPrev, false);
                        return true;
                    } else {
                        return false;
                    }
                }
            });
        }
        if (useFooterLoader()) {
            footerLoader = new EmptyViewConfig(getActivity(), savedInstanceState);
            footerLoader.setOnRefreshListener(new EmptyViewConfig.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    startLoad(1, true);
                }
            });
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (headLoader != null) {
            headLoader.saveState(outState);
        }
        if (footerLoader != null) {
            footerLoader.saveState(outState);
        }
    }

    protected boolean useFooterLoader() {
        return true;
    }

    protected boolean useHeadLoader() {
        return true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutId = getLayoutResId();
        View mainView;
        // With a footer loader the subclass layout from getLayoutResId is used. Without one a
        // fixed empty-button layout is inflated and getLayoutResId is ignored.
        if (useFooterLoader()) {
            mainView = inflater.inflate(layoutId, null);
        } else {
            mainView = inflater.inflate(R.layout.refresh_list_emptybutton_layout, null);
            refreshImage = mainView.findViewById(R.id.common_refresh_img);
            loadingTips = mainView.findViewById(R.id.comm_tv_loading_tips);
            tipView = mainView.findViewById(R.id.tip);
            findButton = mainView.findViewById(R.id.bt_find);
        }
        listView = (ListView) mainView.findViewById(R.id.listview);
        if (headLoader != null) {
            headLoader.attachListView(listView);
        }
        refreshLayout = (PtrClassicFrameLayout) mainView.findViewById(R.id.pulltorefresh_layout);
        emptyRefreshLayout = (PtrClassicFrameLayout) mainView.findViewById(R.id.pulltorefresh_layout_empty);
        // refreshHandler is a field initializer, so it already exists when the handler is set
        // here.
        refreshLayout.setPtrHandler(refreshHandler);
        emptyRefreshLayout.setPtrHandler(refreshHandler);
        boolean hasMore = hasMoreData();
        // The container choice is made only when restoring or auto-loading. Otherwise both keep
        // the visibility set in the layout XML until the first result arrives.
        if (savedInstanceState != null || shouldAutoLoad()) {
            if (hasMore) {
                refreshLayout.setVisibility(View.GONE);
                emptyRefreshLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.VISIBLE);
                emptyRefreshLayout.setVisibility(View.GONE);
            }
        }
        // findViewById returns null if the inflated layout has no empty_layout, and that null
        // reaches both bindViews and onEmptyViewCreated.
        View emptyView = mainView.findViewById(R.id.empty_layout);
        if (footerLoader != null) {
            footerLoader.bindViews(null, emptyView);
        }
        // Hooks run in a fixed order: onEmptyViewCreated, onListReady, onListViewCreated, then
        // onFooterLoaderReady.
        onEmptyViewCreated(emptyView);
        onListReady(listView);
        onListViewCreated(mainView, listView);
        if (footerLoader != null) {
            onFooterLoaderReady(footerLoader);
            // Without a footer loader, onCreateView starts no initial load.
            if (savedInstanceState == null && shouldAutoLoad()) {
                footerLoader.startLoading();
            }
        }
        return mainView;
    }

    protected int getLayoutResId() {
        return R.layout.refresh_list_layout;
    }

    protected void onListViewCreated(View mainView, ListView listView) {
    }

    protected void onEmptyViewCreated(View view) {
    }

    protected void onListReady(ListView listView) {
    }

    protected boolean shouldAutoLoad() {
        return true;
    }

    protected void onFooterLoaderReady(EmptyViewConfig footerLoader) {
    }

    protected int getPrevPage() {
        return -1;
    }

    /**
     * The container switch only runs when hasMore is true. Catching Throwable keeps a call made
     * before onCreateView, while both layouts are still null, from crashing. The footer then
     * follows the same rules as after a load: with clear it shows hasMoreData, otherwise true
     * means error and false means empty.
     */
    protected void updateLoaders(boolean clear) {
        boolean hasMore = hasMoreData();
        if (hasMore) {
            try {
                if (hasMore) {
                    refreshLayout.setVisibility(View.GONE);
                    emptyRefreshLayout.setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.setVisibility(View.VISIBLE);
                    emptyRefreshLayout.setVisibility(View.GONE);
                }
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
        if (footerLoader != null) {
            if (clear) {
                footerLoader.showResult(hasMoreData());
            } else if (hasMoreData()) {
                footerLoader.showError();
            } else {
                footerLoader.showResult(false);
            }
        }
    }

    protected void onReload() {
    }

    /**
     * Non-null while a load is pending. deliverResult clears it before anything else.
     */
    private RefreshLoadTask loadTask = null;

    protected boolean startLoad(final int page, boolean forceClear) {
        if (loadTask == null) {
            if (forceClear && listView.getCount() > 0) {
                listView.setSelection(0);
            }
            if (forceClear) {
                loadTask = executeLoad(1, true);
            } else {
                loadTask = executeLoad(page, forceClear);
            }
            // The loading image and tips are shown, and the tip and button hidden, only when the
            // page argument is 1. onLoadFinished reverses this.
            if (page == 1) {
                if (refreshImage != null) {
                    refreshImage.setVisibility(View.VISIBLE);
                }
                if (loadingTips != null) {
                    loadingTips.setVisibility(View.VISIBLE);
                }
                if (tipView != null) {
                    tipView.setVisibility(View.GONE);
                }
                if (findButton != null) {
                    findButton.setVisibility(View.GONE);
                }
            }
            return true;
        } else {
            return false;
        }
    }

    private RefreshLoadTask executeLoad(int page, boolean forceClear) {
        // An inner class that reads the fragment's fields directly, so no owner is passed in.
        RefreshLoadTask task = new RefreshLoadTask(page, forceClear);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[] {});
        } else {
            task.execute(new Void[] {});
        }
        return task;
    }

    protected void onProgress(Object... data) {
    }

    class RefreshLoadTask extends AsyncTask<Void, Object, RequestResult> implements ListDataCallback {

        /**
         * The page number passed on to requestData. In deliverResult, 1 is treated as the first
         * page.
         */
        private final int mode;

        private final boolean forceReload;

        public RefreshLoadTask(int flag, boolean forceReload) {
            this.mode = flag;
            this.forceReload = forceReload;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Progress is dropped once the fragment has no activity.
            if (getActivity() != null) {
                BaseRefreshListFragment.this.onProgress(values);
            }
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            deliverResult(result);
        }

        protected void deliverResult(RequestResult result) {
            super.onPostExecute(result);
            // Cleared before the attachment check, so a later startLoad can run even when this
            // result is discarded.
            loadTask = null;
            // The result is applied only while the fragment both has an activity and is added.
            if (getActivity() != null && isAdded()) {
                try {
                    if (refreshLayout != null) {
                        // Either container may be the one mid-refresh, so both are told to finish.
                        refreshLayout.refreshComplete();
                    }
                    if (emptyRefreshLayout != null) {
                        emptyRefreshLayout.refreshComplete();
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
                loadTask = null;
                // onLoadFinished, and through it onPageResult, runs before hasMoreData is read
                // below. This lets a subclass update its paging state from the result first.
                onLoadFinished(result);
                if (result == null || !result.isSuccess()) {
                    RequestHelper.showResultError(getActivity(), result);
                    if (headLoader != null) {
                        // A failed first page marks the head loader as having nothing more. A
                        // failed later page shows its failure state.
                        if (mode == 1) {
                            headLoader.setHasMore(false);
                        } else {
                            headLoader.showLoadFailed();
                        }
                    }
                    if (footerLoader != null) {
                        if (hasMoreData()) {
                            footerLoader.showError();
                        } else {
                            footerLoader.showResult(false);
                        }
                    }
                } else {
                    if (headLoader != null) {
                        // After success, earlier pages remain loadable only while getPrevPage is
                        // above 0.
                        headLoader.setHasMore(getPrevPage() > 0);
                    }
                    if (footerLoader != null) {
                        footerLoader.showResult(hasMoreData());
                    }
                }
                try {
                    // This final switch follows hasMoreData in both directions, unlike
                    // updateLoaders.
                    if (hasMoreData()) {
                        refreshLayout.setVisibility(View.GONE);
                        emptyRefreshLayout.setVisibility(View.VISIBLE);
                    } else {
                        refreshLayout.setVisibility(View.VISIBLE);
                        emptyRefreshLayout.setVisibility(View.GONE);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return computeData(params);
        }

        protected RequestResult computeData(Void... params) {
            // Runs on the background thread with no activity check beforehand.
            return requestData(this, mode, forceReload);
        }

        @Override
        public void onProgress(Object... data) {
            publishProgress(data);
        }

    }

    protected RequestResult requestData(ListDataCallback callback, int page, boolean forceClear) {
        // The default null result is handled by deliverResult as a failure, showing the error and
        // the footer's failure state.
        return null;
    }

    /**
     * Undoes the indicator changes that startLoad makes for page 1, then hands the result to
     * onPageResult.
     */
    protected void onLoadFinished(RequestResult result) {
        try {
            if (refreshImage != null) {
                refreshImage.setVisibility(View.GONE);
            }
            if (loadingTips != null) {
                loadingTips.setVisibility(View.GONE);
            }
            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
            }
            if (findButton != null) {
                findButton.setVisibility(View.VISIBLE);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        onPageResult(result);
    }

    protected void onPageResult(RequestResult result) {
    }

    // Pull-to-refresh reloads the first page; if a load is already running, the indicators are reset.
    private final PtrDefaultHandler refreshHandler = new PtrDefaultHandler() {
        @Override
        public void onRefreshBegin(PtrFrameLayout frame) {
            // startLoad returns false while a load is pending, and both pull animations then stop
            // at once.
            if (!startLoad(1, true)) {
                refreshLayout.refreshComplete();
                emptyRefreshLayout.refreshComplete();
            }
        }
    };

}
