/*
 * Search screen for movements that shows two preview sections above the search results: movements
 * the user published (TYPE_SELF) and movements the user joined (TYPE_JOIN). loadData runs the base
 * search load, then fetches both previews and passes each to the callback under its type tag.
 * onDataLoaded replaces the matching list and refreshes the adapter. getHeaderCount, getHeaderItem
 * and bindHeaderText lay out the header rows built from these lists. A movement picked on any
 * screen opened with REQUEST_MOVEMENT_SEARCH is handed back to this screen's caller.
 */
package com.zebra.android.article;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.data.MessageStore;
import com.zebra.android.movement.MovementSearchActivity;
import com.zebra.android.movement.MyMovementActivity;
import com.zebra.android.ui.SearchActivity;
import com.zebra.android.ui.lightui.EmptyViewConfig;

import session.Session;

import task.ListDataCallback;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.http.RequestResult;

import java.util.ArrayList;
import java.util.List;

public class ArticleMovementSearchActivity extends SearchActivity {

    /**
     * Tags that name a preview section. They are passed as args[0] through callback.onProgress,
     * returned by getHeaderItem for a section's "view all" row, and handed to MyMovementActivity
     * when that row is tapped.
     */
    public static final String TYPE_JOIN = "JOIN";
    public static final String TYPE_SELF = "SELF";
    /**
     * Each section shows PREVIEW_COUNT items but requests PREVIEW_PAGE_SIZE, so a full page of 4
     * exceeds 3 and adds the "view all" row.
     */
    private static final int PREVIEW_COUNT = 3;
    private static final int REQUEST_MOVEMENT_SEARCH = 1003;
    private static final int PREVIEW_PAGE_SIZE = 4;

    /**
     * Opened for a result; the caller gets back the intent that carries the picked movement under
     * "constant_data".
     */
    public static void start(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, ArticleMovementSearchActivity.class);
        intent.putExtra("contant_flag", true);
        activity.startActivityForResult(intent, requestCode);
    }

    private Session session;
    /**
     * Preview lists. Their object identity also marks the section headers in getHeaderItem and
     * bindHeaderText, and both are ArrayLists, so the casts in onSaveInstanceState hold.
     */
    private final List<Movement> joinedMovements = new ArrayList<>();
    private final List<Movement> selfMovements = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session is read before super.onCreate, so overrides such as loadData that use it
        // already have it if the base setup calls them.
        session = SessionManager.getSession(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void restoreExtraState(Bundle savedInstanceState) {
        // Restored lists are appended to the empty fields. Absent or empty saved lists leave them
        // empty, so loadData fetches those previews again.
        ArrayList<Movement> movements = savedInstanceState.getParcelableArrayList("state_listdata");
        if (movements != null && !movements.isEmpty()) {
            joinedMovements.addAll(movements);
        }
        movements = savedInstanceState.getParcelableArrayList("state_listdata1");
        if (movements != null && !movements.isEmpty()) {
            selfMovements.addAll(movements);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only non-empty lists are saved, matching restoreExtraState, which skips empty ones.
        if (!joinedMovements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) joinedMovements);
        }
        if (!selfMovements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata1", (ArrayList<Movement>) selfMovements);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_search_global;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);

        ((TextView) findViewById(R.id.et_search)).setHint(R.string.search_movement_hint);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // REQUEST_MOVEMENT_SEARCH covers movement search and the "view all" screens, and a
        // returned non-null movement is passed straight back to this screen's caller. A result for
        // this.requestCode instead carries a keyword, which is stored in search history and then
        // opens the movement search.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_MOVEMENT_SEARCH) {
                Movement movement = data.getParcelableExtra("constant_data");
                if (null != movement) {
                    setResult(RESULT_OK, data);
                    finish();
                }
            } else if (requestCode == this.requestCode) {
                String key = data.getStringExtra("constant_key");
                MessageStore.addSearchHistory(this, SessionManager2.getUserId(session), key, 1);
                MovementSearchActivity.start(this, key, REQUEST_MOVEMENT_SEARCH);
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void setupEmptyView(EmptyViewConfig emptyUi) {

    }

    @Override
    protected boolean isListEmpty() {
        // The screen counts as empty only when the base list and both previews are empty, so
        // previews alone make it non-empty.
        return super.isListEmpty() && joinedMovements.isEmpty() && selfMovements.isEmpty();
    }

    /**
     * Replaces the list rather than appending to it, so each load shows only the latest page. A
     * null activity list leaves the section empty, and getHeaderCount then gives it no rows.
     */
    private void replaceMovements(final List<Movement> collection, final MovementPageListEntry result) {
        collection.clear();
        if (result.getActivities() != null) {
            collection.addAll(result.getActivities());
        }
        refreshAdapter();
    }

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // Grid items are strings used directly as the search key; taps elsewhere go to the base
        // class.
        if (parent instanceof GridView) {
            MovementSearchActivity.start(this, (String) parent.getItemAtPosition(position), REQUEST_MOVEMENT_SEARCH);
        } else {
            super.onItemClick(parent, view, position, id);
        }
    }

    @Override
    protected boolean onExtraItemClick(View view, int position, Object dataTag) {
        boolean handled = false;
        // Only the TYPE_SELF and TYPE_JOIN tags, which getHeaderItem returns for "view all" rows,
        // are handled here, by opening the full list of that type. Anything else returns false.
        if (dataTag instanceof String) {
            final String type = (String) dataTag;
            if (TYPE_JOIN.equals(type) || TYPE_SELF.equals(type)) {
                MyMovementActivity.startWithType(this, (String) dataTag, REQUEST_MOVEMENT_SEARCH);
                handled = true;
            }
        }
        return handled;
    }

    @Override
    protected void onDataLoaded(int what, Object... args) {
        // args[0] is the type tag and args[1] the MovementPageListEntry, as passed to
        // callback.onProgress in loadData.
        super.onDataLoaded(what, args);
        if (TYPE_SELF.equals(args[0])) {
            final MovementPageListEntry result = (MovementPageListEntry) args[1];
            replaceMovements(selfMovements, result);
        } else if (TYPE_JOIN.equals(args[0])) {
            final MovementPageListEntry result = (MovementPageListEntry) args[1];
            replaceMovements(joinedMovements, result);
        }
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int page, boolean append) {
        String userId = SessionManager2.getUserId(session);
        RequestResult rqRet = super.loadData(callback, page, append);
        // On a load that does not append, a preview whose list is still empty is fetched as page 1
        // with 4 items.
        if (!append && selfMovements.isEmpty()) {
            RequestResult result = ActivityApi.loadReleasedActivityPage(this, userId, 1, PREVIEW_PAGE_SIZE);
            if (result != null && result.isSuccess()) {
                callback.onProgress(TYPE_SELF, (MovementPageListEntry) result.getData());
            }
        }
        if (!append && joinedMovements.isEmpty()) {
            RequestResult result = ActivityApi.loadParticipateActivityList(this, userId, 1, PREVIEW_PAGE_SIZE);
            if (result != null && result.isSuccess()) {
                callback.onProgress(TYPE_JOIN, (MovementPageListEntry) result.getData());
            }
        }
        // On page 1 or on any appended page, both previews are fetched again, and onDataLoaded
        // replaces the sections with the new results. The base result rqRet is what the method
        // returns.
        if (append || page == 1) {
            final RequestResult joinResult = ActivityApi.fetchParticipateActivityList(this, userId, 0, 1, 1, PREVIEW_PAGE_SIZE);
            if (joinResult != null && joinResult.isSuccess()) {
                callback.onProgress(TYPE_JOIN, (MovementPageListEntry) joinResult.getData());
            }
            final RequestResult releaseResult = ActivityApi.fetchReleaseActivityList(this, userId, 0, 1, 1, PREVIEW_PAGE_SIZE);
            if (releaseResult != null && releaseResult.isSuccess()) {
                callback.onProgress(TYPE_SELF, (MovementPageListEntry) releaseResult.getData());
            }
        }
        return rqRet;
    }

    @Override
    protected int getHeaderCount() {
        // Each non-empty section has a header, up to PREVIEW_COUNT items, and a "view all" row
        // when it holds more than PREVIEW_COUNT. With 5 published and 2 joined movements this
        // gives (1+3+1) + (1+2) = 8.
        int count = 0;
        if (!selfMovements.isEmpty()) {
            if (selfMovements.size() > PREVIEW_COUNT) {
                count += PREVIEW_COUNT + 1 + 1;
            } else {
                count += 1 + selfMovements.size();
            }
        }
        if (!joinedMovements.isEmpty()) {
            count += 1;
            if (joinedMovements.size() > PREVIEW_COUNT) {
                count += PREVIEW_COUNT + 1;
            } else {
                count += joinedMovements.size();
            }
        }
        return count;
    }

    @Override
    protected Object getHeaderItem(int index) {
        // Walks the same layout as getHeaderCount. With 5 published and 2 joined movements, index
        // 0 gives the published list, 1 to 3 its items, 4 TYPE_SELF, 5 the joined list, and 6 and
        // 7 its items.
        int pos = index;
        if (!selfMovements.isEmpty()) {
            if (pos == 0) { // Header - 己发布的活动
                return selfMovements;
            }
            pos--;
            if (selfMovements.size() > PREVIEW_COUNT) {
                if (pos < PREVIEW_COUNT) {
                    return selfMovements.get(pos);
                }
                if (pos == PREVIEW_COUNT) { // - (查看全部)
                    return TYPE_SELF;
                }
                pos -= PREVIEW_COUNT + 1;
            } else if (pos < selfMovements.size()) {
                return selfMovements.get(pos);
            } else {
                pos -= selfMovements.size();
            }
        }

        if (pos == 0) { // Header - 己参加的活动
            return joinedMovements;
        }
        pos--;
        if (joinedMovements.size() > PREVIEW_COUNT) {
            if (pos < PREVIEW_COUNT) {
                return joinedMovements.get(pos);
            }
        } else if (pos < joinedMovements.size()) {
            return joinedMovements.get(pos);
        }
        // Reached for the joined section's "view all" row, which getHeaderCount counts only when
        // that list holds more than PREVIEW_COUNT items.
        return TYPE_JOIN;
    }

    @Override
    protected boolean bindHeaderText(TextView view, Object headerData) {
        boolean handled = true;
        // Headers are recognised by list identity, so getHeaderItem must return these same list
        // objects. Any other item returns false, meaning it was not handled here.
        if (headerData == joinedMovements) {
            view.setText(R.string.my_movement);
        } else if (headerData == selfMovements) {
            view.setText(R.string.my_post_movement);
        } else {
            handled = false;
        }
        return handled;
    }

}
