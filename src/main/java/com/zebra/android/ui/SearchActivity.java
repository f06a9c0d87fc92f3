/*
 * Runs a search screen: a list whose header holds hot-keyword and history-keyword label groups,
 * and whose body holds a hot-activities section followed by a search-history section. On creation
 * the four lists and hasMore are restored from saved state, or else a first load is started.
 * loadData reports each piece through callback.onProgress with a string tag, and onDataLoaded
 * routes the tag to a setter that refills the matching list. The adapter holds the same list
 * instances the activity fills, so the lists are only ever cleared and refilled. Entering a query,
 * tapping a label or tapping a movement either navigates or, in select mode, returns the choice as
 * the activity result.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.Movement;
import com.zebra.android.data.MessageStore;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.movement.MovementListAdapter;
import com.zebra.android.ui.base.ListActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.view.LabelsView;

import app.account.AppEvent;
import app.account.EventListener;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.HotSearchApi;

import app.dialog.DialogBuilder;

import app.http.RequestResult;

import session.Session;
import task.BaseAsyncTask;
import task.ListDataCallback;
import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import com.zebra.android.movement.CollectHelper;
import app.account.EventPoster;

public class SearchActivity
        extends ListActivityBase
        implements View.OnClickListener, AdapterView.OnItemClickListener, EventListener {

    /**
     * Caps how many history keywords and stored search movements are read per load; a movement
     * page of this size or more sets hasMore.
     */
    private static final int PAGE_SIZE = 50;
    /**
     * Movements shown in the second section; the adapter reads this same instance.
     */
    private final List<Movement> searchResults = new ArrayList<>();
    /**
     * Hot activities shown in the first section; loadData requests the hot list only while this is
     * empty.
     */
    private final List<Movement> hotMovements = new ArrayList<>();
    /**
     * While empty, loadData fetches hot keywords from the network and then from the cache.
     */
    private final List<String> hotKeywords = new ArrayList<>();
    private final List<String> historyKeywords = new ArrayList<>();
    /**
     * Static, so every instance shares it; onActivityResult reads it through this because its
     * parameter of the same name hides it.
     */
    protected static int requestCode = 100;
    private SearchAdapter adapter;
    private LabelsView hotLabels;
    private TextView hotTitle;
    private View historyTitle;
    private LabelsView historyLabels;
    private EditText searchEdit;

    /**
     * Set from the size of the last movement page and kept across recreation through saved state.
     */
    private boolean hasMore = false;
    private boolean isSelectMode;// 是否是选择模式
    private Session session;

    /**
     * Starts the screen without the select-mode extra, so isSelectMode is false and taps navigate.
     */
    public static void start(Activity act) {
        Intent intent = new Intent(act, SearchActivity.class);
        act.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before the views are built, because the adapter created in setupListView
        // receives this session.
        session = SessionManager.getSession(this);
        // In select mode, taps on movements and labels return data to the caller instead of
        // opening other screens.
        isSelectMode = getIntent().getBooleanExtra("contant_flag", false);
        // Lists are restored before initViews so that refreshLabels and the adapter show restored
        // data at once; empty or missing lists are skipped.
        if (savedInstanceState != null) {
            List<Movement> list1 = savedInstanceState.getParcelableArrayList("state_listdata");
            if (list1 != null && !list1.isEmpty()) {
                this.searchResults.addAll(list1);
            }
            List<Movement> list2 = savedInstanceState.getParcelableArrayList("state_listdata1");
            if (list2 != null && !list2.isEmpty()) {
                this.hotMovements.addAll(list2);
            }
            List<String> list3 = savedInstanceState.getStringArrayList("state_listdata2");
            if (list3 != null && !list3.isEmpty()) {
                this.hotKeywords.addAll(list3);
            }
            List<String> list4 = savedInstanceState.getStringArrayList("state_listdata3");
            if (list4 != null && !list4.isEmpty()) {
                this.historyKeywords.addAll(list4);
            }
            this.hasMore = savedInstanceState.getBoolean("state_state");
            // Runs after the built-in state is restored and before the views exist.
            this.restoreExtraState(savedInstanceState);
        }
        this.initViews(savedInstanceState);
        if (savedInstanceState == null) {
            // A fresh start loads page 1, not canceled, which also fetches hot keywords and the
            // user's activities.
            loadData(1, false);
        }
        // Lets onEvent receive movement events; the matching unregister is in onDestroy.
        EventPoster.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventPoster.getInstance().unregister(this);
    }

    /**
     * Subclass hook, called only when saved state exists.
     */
    protected void restoreExtraState(Bundle state) {
        // To override
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both movement lists are created as ArrayList, so the casts hold; they are saved only
        // when non-empty.
        if (!this.searchResults.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) this.searchResults);
        }
        if (!this.hotMovements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1", (ArrayList<Movement>) this.hotMovements);
        }
        // The keyword fields are final and never null, so both keyword lists are always saved,
        // even when empty.
        if (this.hotKeywords != null) {
            outState.putStringArrayList("state_listdata2", (ArrayList<String>) this.hotKeywords);
        }
        if (this.historyKeywords != null) {
            outState.putStringArrayList("state_listdata3", (ArrayList<String>) this.historyKeywords);
        }
        outState.putBoolean("state_state", this.hasMore);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_global;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result for this screen's request code is passed on to the caller, and the
        // screen then closes; other results are ignored.
        if (resultCode == RESULT_OK && requestCode == this.requestCode) {
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        this.findViewById(R.id.tv_cancle).setOnClickListener(this);
        this.findViewById(R.id.ll_search).setOnClickListener(this);
        this.searchEdit = (EditText) this.findViewById(R.id.et_search);
        this.searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search; returning false leaves the
                // action unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch(searchEdit.getText().toString().trim());
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setupEmptyView(EmptyViewConfig config) {
    }

    @Override
    protected void setupListView(ListView listView) {
        // The header is added before setAdapter; it holds both label groups and the clear-history
        // button.
        View header = View.inflate(this, R.layout.item_search_header, null);
        listView.addHeaderView(header);
        hotLabels = (LabelsView) header.findViewById(R.id.labels_hot);
        hotTitle = (TextView) header.findViewById(R.id.tv_title_hot);
        historyLabels = (LabelsView) header.findViewById(R.id.labels_history);
        historyTitle = header.findViewById(R.id.tv_title_history);
        header.findViewById(R.id.iv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing runs as a task; the history labels are hidden in its onPostExecute.
                new ClearHistoryTask().execute();
            }
        });
        this.adapter = new SearchAdapter(this, session, searchResults, hotMovements);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        hotLabels.setOnLabelClickListener(labelClickListener);
        historyLabels.setOnLabelClickListener(labelClickListener);
        // Shows whatever keywords were restored, before any load reports new ones.
        refreshLabels();
    }

    @Override
    protected boolean isLoadMoreEnabled() {
        return false;
    }

    @Override
    protected boolean isListEmpty() {
        // The list counts as empty only when all four lists are empty.
        return searchResults.isEmpty()
                && hotMovements.isEmpty()
                && hotKeywords.isEmpty()
                && historyKeywords.isEmpty();
    }

    /**
     * The caller trims the text, so whitespace-only input also shows the toast. A real query opens
     * the composite search and finishes this screen, so it does not stay in the back stack.
     */
    private void doSearch(String name) {
        if (TextUtils.isEmpty(name)) {
            ScreenUtils.showToast(this, R.string.request_search_text);
        } else {
            ScreenUtils.hideSoftInput(this, searchEdit);
            SearchCompositeActivity.start(this, name);
            finish();
        }
    }

    /**
     * Each setter replaces contents in place so the adapter's references stay valid; movement
     * setters notify the adapter, keyword setters redraw the labels.
     */
    private void setResults(List<Movement> results) {
        this.searchResults.clear();
        this.searchResults.addAll(results);
        this.adapter.notifyDataSetChanged();
    }

    private void setHotKeywords(List<String> results) {
        this.hotKeywords.clear();
        this.hotKeywords.addAll(results);
        refreshLabels();
    }

    private void setHistoryKeywords(List<String> results) {
        this.historyKeywords.clear();
        this.historyKeywords.addAll(results);
        refreshLabels();
    }

    private void setHotMovements(List<Movement> results) {
        this.hotMovements.clear();
        this.hotMovements.addAll(results);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Each label group and its title are shown together, and only when their list is non-empty.
     */
    private void refreshLabels() {
        if (!this.hotKeywords.isEmpty()) {
            hotLabels.setVisibility(View.VISIBLE);
            hotTitle.setVisibility(View.VISIBLE);
            hotLabels.setLabels(this.hotKeywords);
        } else {
            hotLabels.setVisibility(View.GONE);
            hotTitle.setVisibility(View.GONE);
        }
        if (!this.historyKeywords.isEmpty()) {
            historyLabels.setVisibility(View.VISIBLE);
            historyTitle.setVisibility(View.VISIBLE);
            historyLabels.setLabels(this.historyKeywords);
        } else {
            historyLabels.setVisibility(View.GONE);
            historyTitle.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDataLoaded(int requestCode, Object... data) {
        // data[0] is the tag and data[1] the payload, as sent by loadData's onProgress calls;
        // unknown tags are ignored.
        if ("HOTSEARCH".equals(data[0])) {
            this.setHotMovements((List<Movement>) data[1]);
        } else if ("HOTKEY".equals(data[0])) {
            this.setHotKeywords((List<String>) data[1]);
        } else if ("HISTORYKEY".equals(data[0])) {
            this.setHistoryKeywords((List<String>) data[1]);
        } else if ("MOVEMENT".equals(data[0])) {
            // A null page leaves the old results in place but still updates the empty view.
            List<Movement> results = (List<Movement>) data[1];
            if (results != null) {
                this.setResults(results);
            }
            super.updateEmptyView(true);
            // Example: 50 movements gives hasMore true, 49 or null gives false.
            hasMore = results != null && results.size() >= PAGE_SIZE ? true : false;
        }
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int pageIndex, boolean canceled) {
        // Order: local history keywords, hot activities if none are held, hot keywords on page 1,
        // a page of stored search movements, cached keywords as fallback, then the user's
        // activities on page 1 or when canceled.
        RequestResult result = null;
        String userId = SessionManager2.getUserId(session);
        List<String> historyData = MessageStore.loadSearchHistory(this, userId,
                PAGE_SIZE, 0);
        callback.onProgress("HISTORYKEY", historyData);
        if (!canceled && hotMovements.isEmpty()) {
            RequestResult hotResult = HotSearchApi.loadHotSearchActivities(this);
            if (hotResult != null && hotResult.isSuccess()) {
                callback.onProgress("HOTSEARCH", hotResult.getData());
            }
        }
        if (pageIndex == 1 && !canceled && hotKeywords.isEmpty()) {
            RequestResult keyResult = HotSearchApi.loadHotKeyWords(this);
            if (keyResult != null && keyResult.isSuccess()) {
                callback.onProgress("HOTKEY", keyResult.getData());
            }
        }
        // Page 1 reads from cursor 0; later pages pass the history log time of the last shown
        // result as the cursor.
        long time = 0;
        if (pageIndex != 1 && !canceled) {
            if (!searchResults.isEmpty()) {
                time = searchResults.get(searchResults.size() - 1).getHistoryLogTime();
            }
        }
        List<Movement> movements = MessageStore.loadSearchMovements(this, userId, time,
                PAGE_SIZE);
        callback.onProgress("MOVEMENT", movements);
        // Falls back to cached hot keywords when canceled or while none are held.
        if (canceled || hotKeywords.isEmpty()) {
            RequestResult cacheResult = HotSearchApi.cacheHotKeyWords(this);
            if (cacheResult != null && cacheResult.isSuccess()) {
                callback.onProgress("HOTKEY", cacheResult.getData());
            }
        }
        // A later, non-canceled page yields a success result only when movements is non-null;
        // otherwise result stays null.
        if (!canceled && pageIndex != 1) {
            if (movements != null) {
                result = new RequestResult();
                result.setResult("success");
            }
        } else {
            // duty starts at 66 and becomes the session city's id when a city is set; a location
            // is sent only when no city is set, otherwise null.
            int duty = 66;
            City city = session.getCity();
            LocationInfo location = null;
            if (city != null) {
                duty = city.getCityId();
            } else {
                location = session.getLocation();
            }
            // This result goes back to the base class, and on success its data replaces the hot
            // activities reported earlier in this load.
            result = HotSearchApi.loadActivitiesForUser(this,
                    userId, location, duty);
            if (result != null && result.isSuccess()) {
                callback.onProgress("HOTSEARCH", result.getData());
            }
        }
        return result;
    }

    @Override
    protected void onLoadFinished(RequestResult requestResult) {
        if (requestResult != null && !requestResult.isSuccess()) {

        }
    }

    @Override
    public void onClick(View view) {
        // Branches on the id of the clicked view; the view1 to view3 views are expected to carry a
        // Movement as their tag.
        int action = view.getId();
        if (action == R.id.tv_cancle) {
            finish();
        } else if (action == R.id.ll_search) {
            // Tapping the search bar forwards the click to the edit field.
            searchEdit.performClick();
        } else if (action == R.id.view1 || action == R.id.view2 || action == R.id.view3) {
            Movement movement = (Movement) view.getTag();
            if (isSelectMode) {
                Intent intent = new Intent();
                intent.putExtra("constant_data", movement);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                MovementActivity.launch(this, movement);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // getItemAtPosition accounts for the ListView header, so tapping the header gives null and
        // reaches neither branch.
        Object data = parent.getItemAtPosition(position);
        if (data instanceof Movement) {
            Movement movement = (Movement) data;
            if (isSelectMode) {
                // A status of 0 in select mode shows a non-cancelable dialog and returns early,
                // skipping onExtraItemClick; other movements are returned under "constant_data".
                if (movement.getActivityStatus() == 0) {
                    DialogBuilder builder = new DialogBuilder(this);
                    builder.setText(getString(R.string.is_block_movement));
                    builder.makeNotCancelable();
                    builder.show();
                    builder.setTitle("");
                    return;
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("constant_data", movement);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            } else {
                MovementActivity.launch(this, movement);
            }
        }
        // Runs for every tap that does not return early, including movement taps already handled
        // above.
        if (!onExtraItemClick(view, position, data)) {
            if (data instanceof String) {

            }
        }
    }

    /**
     * Subclass hook for extra row types; returning true claims the click.
     */
    protected boolean onExtraItemClick(View view, int position, Object data) {
        return false;
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(AppEvent event) {
        // Moves the event's movement to the top of the results, dropping an older entry with the
        // same id. Example: [A, B, C] with an event for B gives [B', A, C]; an unknown movement is
        // simply prepended. The break after remove is needed because the loop must not continue
        // once the list has changed.
        if (event instanceof AppEvent.MovementEvent) {
            AppEvent.MovementEvent movementEvent = (AppEvent.MovementEvent) event;
            if (!searchResults.isEmpty()) {
                for (Movement movement1 : searchResults) {
                    if (movement1.getId().equals(movementEvent.getMovement().getId())) {
                        searchResults.remove(movement1);
                        break;
                    }
                }
            }
            searchResults.add(0, movementEvent.getMovement());
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both modes finish the screen: select mode returns the keyword under "constant_key",
     * otherwise the composite search opens for it.
     */
    private LabelsView.OnLabelClickListener labelClickListener = new LabelsView.OnLabelClickListener() {

        @Override
        public void onLabelClick(View label, String data, int position) {
            if (isSelectMode) {
                Intent intent = new Intent();
                intent.putExtra("constant_key", data);
                setResult(Activity.RESULT_OK, intent);
            } else {
                SearchCompositeActivity.start(activity, data);
            }
            finish();
        }
    };

    /**
     * Clears the stored history in the background, then empties the in-memory keywords and hides
     * the history labels on completion.
     */
    class ClearHistoryTask extends BaseAsyncTask<Void, Object, Void> {

        public ClearHistoryTask() {
            super(SearchActivity.this);
        }

        @Override
        protected Void doInBackground(Void[] p1) {
            String userId = SessionManager2.getUserId(session);
            MessageStore.clearSearchHistory(activity, userId, 1);
            return null;
        }

        @Override
        protected void onPostExecute(Void res) {
            super.onPostExecute(res);
            historyKeywords.clear();
            refreshLabels();
        }

    }

    /**
     * Row layout is: subclass header rows, then a title row plus the hot activities if there are
     * any, then a title row plus the results if there are any. Each title row is the section's
     * list object itself.
     */
    private static class SearchAdapter extends CollectHelper.CollectBaseAdapter {

        private final SearchActivity searchActivity;
        private final List<Movement> results;
        private final List<Movement> hotMovements;
        private final int offset;
        private final Session session;

        SearchAdapter(SearchActivity act, Session session, List<Movement> results, List<Movement> hotMovements) {
            super(act);
            this.searchActivity = act;
            this.results = results;
            this.hotMovements = hotMovements;
            this.offset = 0;
            this.session = session;
        }

        @Override
        public int getCount() {
            // Example: 0 header rows, 3 hot and 2 results gives 0 + 4 + 3 = 7 rows.
            int count = searchActivity.getHeaderCount();
            // each non-empty section adds one title row
            if (!hotMovements.isEmpty()) {
                count = count + this.hotMovements.size() + 1;
            }
            if (!results.isEmpty()) {
                count = count + this.results.size() + 1;
            }
            return count;
        }

        /**
         * Positions do not include the ListView header. Example with 3 hot and 2 results: 0 is the
         * hot title, 1 to 3 are hot items, 4 is the results title, and 5 and 6 are results.
         */
        @Override
        public Object getItem(int position) {
            int count = searchActivity.getHeaderCount();
            if (position < count) {
                Object result = searchActivity.getHeaderItem(position);
                if (result != null) {
                    return result;
                }
            }
            position = position - count;
            if (!hotMovements.isEmpty()) {
                // the list itself stands for the section title
                if (position == 0) {
                    return hotMovements;
                }
                position = position - 1;
                if (position < hotMovements.size()) {
                    return hotMovements.get(position);
                }
                position = position - hotMovements.size();
            }
            // When there are no hot activities, position 0 here is the results title.
            if (position == 0) {
                return results;
            }
            return results.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Three layouts: section titles, movements, and String "more" rows; getItemViewType
            // keeps recycled views matched to their layout.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object item = getItem(position);
            // Title rows are detected as ArrayList because both section lists are created as
            // ArrayList.
            if (item instanceof ArrayList) {
                return 0;
            } else if (item instanceof String) {
                return 2;
            }
            return 1;
        }

        @Override
        public boolean isEnabled(int position) {
            Object item = getItem(position);
            if (item instanceof ArrayList) {
                return false;
            }
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object com = getItem(position);
            View convert = convertView;
            if (com instanceof ArrayList) {
                if (convert == null) {
                    convert = View.inflate(searchActivity, R.layout.item_search_title2, null);
                }
                TextView nameView = (TextView) convert.findViewById(R.id.name);
                // The subclass hook gets the first chance to label a title; otherwise identity
                // with hotMovements picks the hot or the history caption.
                if (!searchActivity.bindHeaderText(nameView, com)) {
                    if (com == hotMovements) {
                        nameView.setText(R.string.search_hot_movement);
                    } else {
                        nameView.setText(R.string.search_movement_history);
                    }
                }
            } else if (com instanceof String) {
                // String rows inflate the "more" layout and bind no data.
                if (convert == null) {
                    convert = View.inflate(searchActivity, R.layout.item_search_more, null);
                }
            } else {

                Movement movement = (Movement) com;
                MovementListAdapter.ViewHolder holder = null;
                // The ViewHolder is kept in the row's tag so recycled movement rows skip view
                // lookups.
                if (convert == null) {
                    convert = View.inflate(searchActivity, R.layout.item_movement_search, null);
                    holder = new MovementListAdapter.ViewHolder(convert);
                    convert.setTag(holder);
                } else {
                    holder = (MovementListAdapter.ViewHolder) convert.getTag();

                }
                MovementListAdapter.bindSearchMovement(searchActivity, position, holder, movement, null);
                // Compares the raw position: with no header rows and 3 hot items, positions 1 to 3
                // are exactly the hot rows that get the collect icon.
                if (!searchActivity.isSelectMode && position <= hotMovements.size()) {
                    holder.ivCollect.setVisibility(View.VISIBLE);
                    // Signed-in users get an icon for the collected state and a click handler.
                    // Otherwise the tag and listener are cleared, so a recycled row never keeps an
                    // old movement.
                    if (SessionManager2.hasUser(SessionManager.getSession(searchActivity))) {
                        if (movement.isCollected()) {
                            holder.ivCollect.setImageResource(R.drawable.icon_search_collect);
                        } else {
                            holder.ivCollect.setImageResource(R.drawable.icon_search_uncollect);
                        }
                        holder.ivCollect.setTag(R.id.iv_collect, movement);
                        holder.ivCollect.setOnClickListener(this);
                    } else {
                        holder.ivCollect.setImageResource(R.drawable.icon_search_uncollect);
                        holder.ivCollect.setTag(R.id.iv_collect, null);
                        holder.ivCollect.setOnClickListener(null);
                    }
                } else {
                    holder.ivCollect.setVisibility(View.GONE);
                    holder.ivCollect.setTag(R.id.iv_collect, null);
                    holder.ivCollect.setOnClickListener(null);
                }

            }
            return convert;
        }

        /**
         * A null tag means no handler was attached to this row; otherwise the movement is toggled
         * and this adapter is passed along.
         */
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.iv_collect) {
                Movement movement = (Movement) view.getTag(R.id.iv_collect);
                if (movement != null) {
                    CollectHelper.toggleCollect(searchActivity, movement, this);
                }
            }
        }

    }

    /**
     * Subclass hook for rows placed before both sections; getCount and getItem offset positions by
     * it.
     */
    protected int getHeaderCount() {
        return 0;
    }

    /**
     * Returning null falls through to the section rows.
     */
    protected Object getHeaderItem(int position) {
        return null;
    }

    /**
     * Returning true means the subclass has set the title text.
     */
    protected boolean bindHeaderText(TextView textView, Object item) {
        return false;
    }

    /**
     * Lets subclasses redraw the list after changing shared data.
     */
    protected void refreshAdapter() {
        adapter.notifyDataSetChanged();
    }

}
