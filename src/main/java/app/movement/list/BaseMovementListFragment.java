/*
 * Base fragment for paged lists of Movement items inside a magic-header view pager; subclasses
 * supply only the two fetchPage requests. loadMovements starts a LoadTask, which fetches on a
 * background executor and publishes each page to the main thread. There updateList merges the page
 * into the movements list and refreshes the adapter, and LoadMoreController is then told whether
 * more pages may follow. The last page received, pageEntry, supplies the cursor for the next load
 * and, together with the item count, the test for more pages. The list and pageEntry survive in
 * the saved instance state, and the inflated view is cached and reused across onCreateView calls.
 */
package app.movement.list;

import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.movement.MovementHomeAdapter;
import com.zebra.android.ui.lightui.LoadMoreController;
import com.zebra.android.view.magicheaderviewpager.InnerListView;
import com.zebra.android.view.magicheaderviewpager.InnerScroller;
import com.zebra.android.view.magicheaderviewpager.MagicHeaderFragment;

import app.account.SessionManager;
import app.http.RequestResult;

import session.Session;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;
import app.account.SessionManager2;

public abstract class BaseMovementListFragment extends MagicHeaderFragment implements AdapterView.OnItemClickListener {

    /**
     * Loads one page. A cursor of 0 means the start of the list, so every page it publishes
     * replaces the list; any other cursor appends to it.
     */
    public class LoadTask extends AsyncTask<Void, Object, RequestResult> {
        private final long cursor;
        private final boolean isRefresh;
        // Offset into the list: 0 for a manual refresh, otherwise the number of items already
        // held when the task was created.
        private final int startOffset;
        /**
         * Computed only for the recommend type; for other types it stays 0 when passed to
         * fetchPage.
         */
        private int pageIndex;

        public LoadTask(long cursor, boolean isRefresh) {
            this.cursor = cursor;
            this.isRefresh = isRefresh;
            this.startOffset = isRefresh ? 0 : movements.size();
        }

        @Override
        protected void onProgressUpdate(Object... values) {
            super.onProgressUpdate(values);
            if (values[0] instanceof MovementPageListEntry) {
                MovementPageListEntry entry = (MovementPageListEntry) values[0];
                // Runs on the main thread, so movements and the adapter are changed here rather
                // than in doInBackground.
                updateList(entry, cursor == 0);
            }
        }

        protected void onResult(RequestResult result) {
            super.onPostExecute(result);
            // The fragment may have been detached while the request ran; in that case the result
            // is dropped.
            if (getActivity() != null) {
                if (result != null && result.isSuccess()) {
                    MovementPageListEntry entry = (MovementPageListEntry) result.getData();
                    if (cursor == 0) {
                        onFirstPageLoaded();
                    }
                    // Because && binds tighter than ||, more pages are expected either when the
                    // server says so, or when the last page had items and the count is a multiple
                    // of PAGE_SIZE. For example, 20 items give 20 % 10 == 0 and allow more, while
                    // 23 items do not.
                    loadMoreHelper.setHasMore(entry != null && entry.isHasNext() || (pageEntry != null && null != pageEntry.getActivities() && pageEntry.getActivities().size() > 0 && movements.size() % PAGE_SIZE == 0));
                } else {
                    // A failed first page ends paging. A failed later page makes the controller
                    // show its load-failed state instead.
                    if (cursor == 0) {
                        loadMoreHelper.setHasMore(false);
                    } else {
                        loadMoreHelper.showLoadFailed();
                    }
                }
            }
        }

        @Override
        protected RequestResult doInBackground(final Void... params) {
            return requestData(params);
        }

        @Override
        protected void onPostExecute(RequestResult requestResult) {
            onResult(requestResult);
        }

        protected RequestResult requestData(Void... params) {
            RequestResult result = null;
            if (getActivity() == null) {
                result = null;
            } else {
                String userId = SessionManager2.getUserId(session);
                // On the initial non-manual load, a first page from the shorter request is
                // published before the main request. Since the cursor is 0, the main page then
                // replaces it in the list.
                if (cursor == 0 && !isRefresh) {
                    RequestResult firstPageResult = fetchPage(userId, BaseMovementListFragment.PAGE_SIZE);
                    if (firstPageResult != null && firstPageResult.isSuccess()) {
                        publishProgress((MovementPageListEntry) firstPageResult.getData());
                    }
                }
                if (type.equals(ListFragmentFactory.RECOMMEND)) {
                    pageIndex = 1;
                    // Continues from the page after the last one received; a manual refresh
                    // restarts at page 1.
                    if (pageEntry != null && !isRefresh) {
                        pageIndex = pageEntry.getPageNo() + 1;
                    }
                }
                // Only successful results are published, so a failure reaches onResult without
                // changing the list.
                result = fetchPage(userId, pageIndex, cursor, PAGE_SIZE, startOffset);
                if (result != null && result.isSuccess()) {
                    publishProgress((MovementPageListEntry) result.getData());
                }
            }
            return result;
        }
    }

    /**
     * Handed to the adapter and saved in the instance state. It is changed only on the main
     * thread, in onCreate or updateList.
     */
    private final List<Movement> movements = new ArrayList<Movement>();
    private static final int PAGE_SIZE = 10;

    private InnerListView listView;
    private MovementHomeAdapter adapter;
    private LoadMoreController loadMoreHelper;
    /**
     * The last page received. Its last id is the cursor for the next load, and its activities feed
     * the test for more pages.
     */
    private MovementPageListEntry pageEntry;
    private View cachedView;
    protected Session session;
    private String type;

    @Override
    public InnerScroller getInnerScroller() {
        return listView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getString("cloudconstant_type");
        session = SessionManager.getSession(getActivity());
        loadMoreHelper = new LoadMoreController(getActivity(), savedInstanceState);
        // Called by the controller to load further pages. loadMovements runs only when the
        // condition before it holds, and it returns true once a load has started.
        loadMoreHelper.setLoadMoreCondition(new LoadMoreController.LoadMoreCondition() {
            @Override
            public boolean tryLoadMore() {
                // a full last page means more items may follow
                return pageEntry != null
                        && (pageEntry.isHasNext()
                        || (pageEntry.getActivities() != null && pageEntry.getActivities().size() > 0 && movements.size() % PAGE_SIZE == 0))
                        && loadMovements(false, false);
            }
        });
        // After recreation, the restored list and page entry are reused and no request is made;
        // otherwise the first load starts here.
        if (savedInstanceState != null) {
            MovementPageListEntry pageEntry = savedInstanceState.getParcelable("state_data");
            ArrayList<Movement> movements = savedInstanceState.getParcelableArrayList("state_listdata");
            this.pageEntry = pageEntry;
            if (movements != null) {
                this.movements.addAll(movements);
            }
        } else {
            loadMovements(true, false);
        }

        this.adapter = new MovementHomeAdapter(getActivity(), session, movements);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The keys must match the ones read in onCreate. The cast holds because movements is
        // created as an ArrayList.
        if (!movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) movements);
        }
        if (pageEntry != null) {
            outState.putParcelable("state_data", pageEntry);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated once and then reused. On reuse it is first removed from its old
        // parent, because Android does not allow a view to be added to a second parent.
        if (listView == null || cachedView == null) {
            cachedView = inflater.inflate(R.layout.fragment_viewpager_list, null);
            listView = (InnerListView) cachedView.findViewById(R.id.listView);
            listView.setSelector(new ColorDrawable(0));
            listView.setDividerHeight(0);
            listView.attachOuterScroller(outerScroller, index);
            listView.setOnItemClickListener(this);
            listView.setAdapter(adapter);
            loadMoreHelper.attachListView(listView);
            onListReady(cachedView, listView);
        } else {
            if (cachedView.getParent() != null) {
                ViewGroup vg = (ViewGroup) cachedView.getParent();
                vg.removeView(cachedView);
            }
        }
        return cachedView;
    }

    /**
     * Hook for subclasses, called once after the list view has been set up.
     */
    protected void onListReady(View view, InnerListView listView) {

    }

    public String getType() {
        return type;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (!movements.isEmpty()) {
            Object itemAtPosition = adapterView.getItemAtPosition(position);
            // Items that are not a Movement are ignored.
            if (itemAtPosition instanceof Movement) {
                MovementActivity.launchFromFragment(this, (Movement) itemAtPosition);
            }
        }
    }

    /**
     * reset or isManual start from cursor 0; otherwise the load continues from pageEntry's last
     * id. isManual also marks the task as a refresh, which skips the early first-page request.
     * Always returns true.
     */
    public boolean loadMovements(boolean reset, boolean isManual) {
        long cursor = (reset || isManual || pageEntry == null) ? 0 : pageEntry.getLastId();
        // executeOnExecutor needs API 11; older versions use the default execute.
        if (Build.VERSION.SDK_INT >= 11) {
            new LoadTask(cursor, isManual).executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            new LoadTask(cursor, isManual).execute();
        }
        return true;
    }

    /**
     * With refresh set, the list is cleared before adding, so a page at cursor 0 replaces the
     * content. A page whose activities are null still becomes the new pageEntry.
     */
    private void updateList(MovementPageListEntry pageEntry, boolean refresh) {
        this.pageEntry = pageEntry;
        if (refresh) {
            movements.clear();
        }
        if (pageEntry.getActivities() != null) {
            movements.addAll(pageEntry.getActivities());
        }

        adapter.notifyDataSetChanged();
        // Scrolls back to the top when page 1 arrives with items.
        if (pageEntry.getPageNo() == 1 && movements.size() > 0) {
            listView.setSelection(0);
        }
    }

    protected void onFirstPageLoaded() {

    }

    /**
     * Shorter request, used only for the early first page on the initial load.
     */
    protected abstract RequestResult fetchPage(String userId, int pageSize);

    /**
     * Main request. cursor is 0 or the last id of the previous page, and start is the offset
     * captured when the task was created.
     */
    protected abstract RequestResult fetchPage(String userId, int pageIndex, long cursor, int pageSize, int start);

    /**
     * Reflects only the last page received, not the accumulated list: a later empty page makes
     * this true even while earlier items are still shown.
     */
    public boolean isListEmpty() {
        if (pageEntry == null || null == pageEntry.getActivities() || pageEntry.getActivities().isEmpty()) {
            return true;
        }
        return false;
    }
}
