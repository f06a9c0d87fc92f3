/*
 * A base list screen that loads pages of data in the background and drives a head loader for
 * earlier pages and a footer/empty-view loader for the list state. A load goes from startLoad
 * through executeLoad into ListLoadTask, whose doInBackground calls the subclass's requestData off
 * the UI thread. Progress and the final result come back on the UI thread through onProgress and
 * handleResult. The loadTask field is the shared guard, so only one load runs at a time until
 * handleResult clears it. Subclasses supply hasMoreData, getPrevPage and requestData, which
 * together decide how each loader is updated.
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

public abstract class BaseListFragment extends BaseFragment2 {

    private ListView listView;

    /**
     * Read after every load: on failure true shows the footer's error state and false shows an
     * empty result, and on success it is passed straight to showResult.
     */
    protected abstract boolean hasMoreData();

    /**
     * Null unless useHeadLoader returned true in onCreate, which is why each use is null-checked.
     */
    private LoadMoreController headLoader;

    private EmptyViewConfig footerLoader;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (useHeadLoader()) {
            headLoader = new LoadMoreController(getActivity(), savedInstanceState);
            headLoader.setLoadMoreCondition(new LoadMoreController.LoadMoreCondition() {
                @Override
                public boolean tryLoadMore() {
                    // The default getPrevPage of -1 means no earlier page, so the condition
                    // reports false and starts nothing. Any value above 0 starts a non-clearing
                    // load of that page.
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
            // Receives the same bundle that onSaveInstanceState later fills through saveState.
            footerLoader = new EmptyViewConfig(getActivity(), savedInstanceState);
            footerLoader.setOnRefreshListener(new EmptyViewConfig.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // Pulling to refresh from the footer always reloads from page 1 and clears the
                    // list.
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

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(getLayoutResId(), null);
        listView = (ListView) mainView.findViewById(R.id.listview);
        hasMoreData();
        // Auto-load runs only on first creation, never after a restore. It must come after
        // listView is assigned, because startLoad reads listView.getCount().
        if (savedInstanceState == null && shouldAutoLoad()) {
            startLoad(1, true);
        }
        if (footerLoader != null) {
            View emptyView = mainView.findViewById(R.id.empty_layout);
            footerLoader.bindViews(null, emptyView);
            // The ListView shows this view by itself whenever its adapter has no items.
            listView.setEmptyView(emptyView);
            onEmptyViewCreated(emptyView);
        }
        onListViewCreated(mainView, listView);
        if (headLoader != null) {
            // Attached only after the onListViewCreated hook has run on the same list.
            headLoader.attachListView(listView);
        }
        return mainView;
    }

    protected int getLayoutResId() {
        return R.layout.fragment_list;
    }

    protected void onEmptyViewCreated(View view) {
    }

    protected void onListViewCreated(View mainView, ListView listView) {
    }

    protected void onFooterLoaderReady(EmptyViewConfig footerLoader) {
    }

    protected boolean useFooterLoader() {
        return true;
    }

    protected boolean shouldAutoLoad() {
        return true;
    }

    protected boolean useHeadLoader() {
        return true;
    }

    protected int getPrevPage() {
        return -1;
    }

    /**
     * When clear is true, the footer shows hasMoreData as its result. Otherwise true shows the
     * error state and false shows an empty result.
     */
    protected void updateLoaders(boolean clear) {
        if (hasMoreData()) {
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
     * Non-null exactly while a load is pending, and cleared at the start of handleResult.
     */
    private ListLoadTask loadTask = null;

    /**
     * Returns false and does nothing while a load is pending. forceClear replaces the page with 1,
     * so startLoad(3, true) loads page 1 with refresh set, while startLoad(3, false) loads page 3.
     */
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
            return true;
        } else {
            return false;
        }
    }

    private ListLoadTask executeLoad(int page, boolean forceClear) {
        ListLoadTask task = new ListLoadTask(this, page, forceClear);
        // executeOnExecutor exists only from API 11, so older platforms fall back to execute().
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[] {});
        } else {
            task.execute(new Void[] {});
        }
        return task;
    }

    /**
     * Static, so it reaches the fragment only through the explicit owner reference.
     */
    static class ListLoadTask extends AsyncTask<Void, Object, RequestResult> implements ListDataCallback {

        private final BaseListFragment owner;

        private final int page;

        private final boolean refresh;

        public ListLoadTask(BaseListFragment owner, int page, boolean refresh) {
            this.owner = owner;
            this.page = page;
            this.refresh = refresh;
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            // Progress is dropped once the fragment has no activity.
            if (owner.getActivity() != null) {
                owner.onProgress(page, values);
            }
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            deliverResult(result);
        }

        protected void deliverResult(RequestResult result) {
            super.onPostExecute(result);
            if (owner.getActivity() != null) {
                owner.handleResult(result, page);
            }
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return computeData(params);
        }

        protected RequestResult computeData(Void... params) {
            if (owner.getActivity() != null) {
                // Runs on the background thread. The default requestData returns null, which
                // handleResult treats as a failure.
                return owner.requestData(this, page, refresh);
            } else {
                return null;
            }
        }

        @Override
        public void onProgress(Object... data) {
            // publishProgress hands the data to the UI thread, where onProgressUpdate forwards it
            // to the fragment.
            publishProgress(data);
        }

    }

    protected RequestResult requestData(ListDataCallback callback, int page, boolean forceClear) {
        return null;
    }

    protected void onProgress(int idx, Object... data) {
    }

    protected void onDataLoaded(RequestResult result) {
    }

    private void handleResult(RequestResult result, int page) {
        // Cleared before onDataLoaded runs, so the subclass can start another load from that hook.
        loadTask = null;
        onDataLoaded(result);
        if (result == null || !result.isSuccess()) {
            RequestHelper.showResultError(getActivity(), result);
            if (headLoader != null) {
                // A failed first page marks the head loader as having nothing more. A failed
                // earlier page shows its failure state instead.
                if (page == 1) {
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
                // After success, earlier pages remain loadable only while getPrevPage is above 0.
                headLoader.setHasMore(getPrevPage() > 0);
            }
            if (footerLoader != null) {
                footerLoader.showResult(hasMoreData());
            }
        }
    }

}
