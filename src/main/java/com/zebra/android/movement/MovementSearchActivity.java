package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.City;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementPageListEntry;
import com.zebra.android.ui.base.RefreshListActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.api.ActivityApi;
import app.http.RequestResult;
import session.Session;
import task.ListDataCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * The movements whose theme matches a search key, in the user's city, page by page. A tap on one
 * returns it to the caller as "constant_data" and closes the screen.
 */
public class MovementSearchActivity extends RefreshListActivityBase implements AdapterView.OnItemClickListener {

    private static final String EXTRA_KEY = "constant_key";
    private static final int PAGE_SIZE = 20;
    /** The number of movements the server sends per page when asked for none in particular. */
    private static final int ACTIVITY_SIZE = 0;

    private final List<Movement> movements = new ArrayList<Movement>();
    private MovementListAdapter adapter;
    private String key;
    private boolean hasNext;

    public static void start(Activity activity, String key, int requestCode) {
        Intent intent = new Intent(activity, MovementSearchActivity.class);
        intent.putExtra(EXTRA_KEY, key);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        key = getIntent().getStringExtra(EXTRA_KEY);
        adapter = new MovementListAdapter(this, movements, MovementListAdapter.TYPE_SEARCH);
        if (savedInstanceState != null) {
            List<Movement> list = savedInstanceState.getParcelableArrayList("state_listdata");
            if (list != null) {
                movements.addAll(list);
            }
            hasNext = savedInstanceState.getBoolean("state_state");
        }
        initViews(savedInstanceState);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTitle(key);
        if (savedInstanceState == null || movements.isEmpty()) {
            loadPage(1, false);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("state_listdata", (ArrayList<Movement>) movements);
        outState.putBoolean("state_state", hasNext);
    }

    @Override
    protected void setupEmptyView(EmptyViewConfig config) {
        config.setMessages(R.string.common_loading, R.string.movement_search_empty);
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
        // Pages are numbered from 1, and each holds up to PAGE_SIZE movements.
        return hasNext ? movements.size() / PAGE_SIZE + 1 : -1;
    }

    @Override
    protected RequestResult loadData(ListDataCallback callback, int page, boolean refresh, Object arg) {
        Session session = SessionManager.getSession(this);
        City city = session.getCity();
        int cityId = city != null ? city.getCityId() : 0;
        RequestResult result = ActivityApi.fetchActivityListByTheme(this, key, page, ACTIVITY_SIZE, PAGE_SIZE, cityId);
        if (result != null && result.isSuccess()) {
            callback.onProgress(result.getData());
        }
        return result;
    }

    @Override
    protected void onDataLoaded(int page, Object arg, Object... data) {
        MovementPageListEntry entry = (MovementPageListEntry) data[0];
        if (page == 1) {
            movements.clear();
        }
        if (entry.getActivities() != null) {
            movements.addAll(entry.getActivities());
        }
        hasNext = entry.isHasNext();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof Movement) {
            Intent data = new Intent();
            data.putExtra("constant_data", (Movement) item);
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
