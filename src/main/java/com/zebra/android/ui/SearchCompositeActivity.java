package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.GlobalSearchEntity;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.User;
import com.zebra.android.circle.CircleActivity;
import com.zebra.android.data.MessageStore;
import com.zebra.android.movement.MovementActivity;
import com.zebra.android.movement.MovementListAdapter;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.util.ImageLoaderHelper;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.HotSearchApi;

import app.http.RequestResult;

import common.ScreenUtils;

import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * The results of a global search for a keyword: movements, users and circles, each under its
 * title. Each keyword searched here (the one it was started with, and the ones typed into its
 * own field) goes first into the search history that SearchActivity shows.
 */
public class SearchCompositeActivity extends ActivityBase
        implements View.OnClickListener, AdapterView.OnItemClickListener {

    /** The history type of global search keywords; SearchActivity clears this type. */
    static final int HISTORY_TYPE = 1;

    private static final String KEY_KEYWORD = "constant_key";

    private final List<Object> rows = new ArrayList<>();
    private ResultAdapter adapter;
    private EmptyViewConfig emptyView;
    private EditText searchEdit;
    private String keyword;
    private SearchTask task;

    public static void start(Activity activity, String keyword) {
        Intent intent = new Intent(activity, SearchCompositeActivity.class);
        intent.putExtra(KEY_KEYWORD, keyword);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_global);
        keyword = getIntent().getStringExtra(KEY_KEYWORD);
        findViewById(R.id.tv_cancle).setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setText(keyword);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String text = searchEdit.getText().toString().trim();
                    if (TextUtils.isEmpty(text)) {
                        ScreenUtils.showToast(activity, R.string.request_search_text);
                    } else {
                        ScreenUtils.hideSoftInput(activity, searchEdit);
                        search(text);
                    }
                    return true;
                }
                return false;
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new ResultAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyView = new EmptyViewConfig(this, null);
        emptyView.setMessages(R.string.common_loading, R.string.search_no_result);
        emptyView.bindViews(listView, findViewById(R.id.empty_layout));
        emptyView.setOnRefreshListener(new EmptyViewConfig.OnRefreshListener() {
            @Override
            public void onRefresh() {
                search(keyword);
            }
        });
        search(keyword);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (task != null) {
            task.cancel(true);
        }
    }

    private void search(String text) {
        if (TextUtils.isEmpty(text)) {
            emptyView.showResult(true);
            return;
        }
        keyword = text;
        if (task != null) {
            task.cancel(true);
        }
        rows.clear();
        adapter.notifyDataSetChanged();
        emptyView.showLoading();
        task = new SearchTask(text);
        task.executeOnExecutor(BackgroundExecutor.getExecutor());
    }

    private void showResults(GlobalSearchEntity entity) {
        rows.clear();
        addSection(R.string.search_movement, entity.getMovements());
        addSection(R.string.search_user, entity.getUsers());
        addSection(R.string.search_circle, entity.getCircles());
        adapter.notifyDataSetChanged();
        emptyView.showResult(rows.isEmpty());
    }

    private void addSection(int titleRes, List<?> items) {
        if (items != null && !items.isEmpty()) {
            rows.add(Integer.valueOf(titleRes));
            rows.addAll(items);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_cancle) {
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object row = parent.getItemAtPosition(position);
        if (row instanceof Movement) {
            MovementActivity.launch(this, (Movement) row);
        } else if (row instanceof CircleInfo) {
            CircleActivity.launch(this, (CircleInfo) row);
        }
    }

    private class SearchTask extends AsyncTask<Void, Void, RequestResult> {
        private final String text;

        SearchTask(String text) {
            this.text = text;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            String userId = SessionManager2.getUserId(SessionManager.getSession(activity));
            MessageStore.addSearchHistory(activity, userId, text, HISTORY_TYPE);
            return HotSearchApi.searchGlobal(activity, text);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            task = null;
            if (result != null && result.isSuccess() && result.getData() instanceof GlobalSearchEntity) {
                showResults((GlobalSearchEntity) result.getData());
            } else {
                if (result != null && !TextUtils.isEmpty(result.getText())) {
                    ScreenUtils.showToast(activity, result.getText());
                }
                emptyView.showError();
            }
        }
    }

    private class ResultAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rows.size();
        }

        @Override
        public Object getItem(int position) {
            return rows.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getViewTypeCount() {
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            Object row = rows.get(position);
            if (row instanceof Integer) {
                return 0;
            }
            return row instanceof Movement ? 1 : 2;
        }

        @Override
        public boolean isEnabled(int position) {
            return !(rows.get(position) instanceof Integer || rows.get(position) instanceof User);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Object row = rows.get(position);
            View view = convertView;
            if (row instanceof Integer) {
                if (view == null) {
                    view = View.inflate(activity, R.layout.item_search_title2, null);
                }
                ((TextView) view.findViewById(R.id.name)).setText((Integer) row);
            } else if (row instanceof Movement) {
                MovementListAdapter.ViewHolder holder;
                if (view == null) {
                    view = View.inflate(activity, R.layout.item_movement_search, null);
                    holder = new MovementListAdapter.ViewHolder(view);
                    view.setTag(holder);
                } else {
                    holder = (MovementListAdapter.ViewHolder) view.getTag();
                }
                MovementListAdapter.bindSearchMovement(activity, position, holder, (Movement) row, null);
            } else {
                if (view == null) {
                    view = View.inflate(activity, R.layout.item_search_user, null);
                }
                ImageView icon = (ImageView) view.findViewById(R.id.iv_icon);
                TextView name = (TextView) view.findViewById(R.id.tv_name);
                if (row instanceof User) {
                    User user = (User) row;
                    name.setText(user.getUserName());
                    ImageLoaderHelper.displayAvatar(activity, icon, user.getUserIconUrlSmall());
                } else {
                    CircleInfo circle = (CircleInfo) row;
                    name.setText(circle.getName());
                    ImageLoaderHelper.displayAvatar(activity, icon, circle.getIcon());
                }
            }
            return view;
        }
    }
}
