package com.zebra.android.user;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.movement.MovementListAdapter;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.http.RequestResult;

import session.Session;

import task.ListDataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The movements the user collected, paged by the last id; the cached first page shows while the
 * server's loads. A row opens the movement.
 */
public class MyCollectActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 20;

    private final List<Movement> movements = new ArrayList<>();
    private MovementListAdapter adapter;
    private MovementPageListEntry pageEntry;
    /** The page that pageEntry answered; the next one continues after its last id. */
    private int loadedPage;
    private Session account;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        account = SessionManager.getSession(this);
        if (savedInstanceState != null) {
            pageEntry = savedInstanceState.getParcelable("state_data");
            loadedPage = savedInstanceState.getInt("state_page");
            List<Movement> saved = savedInstanceState.getParcelableArrayList("state_listdata");
            if (saved != null) {
                movements.addAll(saved);
            }
        }
        adapter = new MovementListAdapter(this, movements);
        initViews(savedInstanceState);
        if (savedInstanceState == null || pageEntry == null) {
            loadPage(1, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (!movements.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) movements);
        }
        if (pageEntry != null) {
            outState.putParcelable("state_data", pageEntry);
        }
        outState.putInt("state_page", loadedPage);
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        super.initViews(savedInstanceState);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTitle(R.string.my_collect);
    }

    @Override
    protected void setupEmptyView(EmptyViewConfig emptyViewConfig) {
        emptyViewConfig.setMessages(R.string.common_loading, R.string.no_movement_yet);
    }

    @Override
    protected void setupListView(ListView listView) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected boolean isListEmpty() {
        return movements.isEmpty();
    }

    @Override
    protected int getNextPage() {
        return pageEntry != null && pageEntry.isHasNext() ? loadedPage + 1 : -1;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Movement) {
            MovementActivity.launch(this, (Movement) item);
        }
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int page, boolean refresh, Object arg) {
        String userId = SessionManager2.getUserId(account);
        if (page == 1 && !refresh && movements.isEmpty()) {
            RequestResult cached = ActivityApi.loadCollectedActivityList(this, userId);
            if (cached != null && cached.isSuccess() && cached.getData() != null) {
                callback.onProgress(cached.getData(), 1);
            }
        }
        long lastId = page == 1 || pageEntry == null ? 0 : pageEntry.getLastId();
        RequestResult result = ActivityApi.fetchCollectedActivityList(this, userId, lastId, PAGE_SIZE);
        if (result != null && result.isSuccess() && result.getData() != null) {
            callback.onProgress(result.getData(), page);
        }
        return result;
    }

    /**
     * A first page (the cached one or the server's) replaces the rows; later pages append.
     */
    @Override
    protected void onDataLoaded(int page, Object arg, Object... data) {
        if (!(data[0] instanceof MovementPageListEntry)) {
            return;
        }
        MovementPageListEntry entry = (MovementPageListEntry) data[0];
        if ((Integer) data[1] == 1) {
            movements.clear();
        }
        pageEntry = entry;
        loadedPage = (Integer) data[1];
        if (entry.getActivities() != null) {
            movements.addAll(entry.getActivities());
        }
        adapter.notifyDataSetChanged();
    }
}
