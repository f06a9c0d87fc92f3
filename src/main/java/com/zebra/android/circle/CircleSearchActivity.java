package com.zebra.android.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CircleApi;
import app.api.RequestHelper;
import app.http.RequestResult;

import common.ScreenUtils;

import executor.BackgroundExecutor;

import session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches circles by text (circle/searchcircle.do, any class) when the keyboard's search key is
 * pressed; a found circle opens its page.
 */
public class CircleSearchActivity extends ActivityBase implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 20;

    /**
     * Opens the search; a keyword is searched at once.
     */
    public static void start(Activity activity, String keyword) {
        Intent intent = new Intent(activity, CircleSearchActivity.class);
        intent.putExtra("constant_name", keyword);
        activity.startActivity(intent);
    }

    private Session session;
    private EditText searchEdit;
    private View clearButton;
    private EmptyViewConfig emptyViewConfig;
    private CircleListAdapter adapter;
    private final List<CircleInfo> circles = new ArrayList<CircleInfo>();
    private SearchTask searchTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        session = SessionManager.getSession(this);

        findViewById(R.id.tv_cancle).setOnClickListener(this);
        clearButton = findViewById(R.id.iv_delete);
        clearButton.setOnClickListener(this);
        searchEdit = (EditText) findViewById(R.id.et_search);
        searchEdit.setHint(R.string.circle_search_hint);
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(searchEdit.getText().toString());
                    return true;
                }
                return false;
            }
        });
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearButton.setVisibility(s.length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });
        ListView listView = (ListView) findViewById(R.id.listview);
        adapter = new CircleListAdapter(this, session, circles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        findViewById(R.id.pulltorefresh_layout).setEnabled(false);
        emptyViewConfig = new EmptyViewConfig(this, savedInstanceState);
        emptyViewConfig.bindViews(null, findViewById(R.id.empty_layout));
        emptyViewConfig.setMessages(R.string.common_loading, R.string.circle_search_empty);

        String keyword = getIntent().getStringExtra("constant_name");
        if (savedInstanceState == null && !TextUtils.isEmpty(keyword)) {
            searchEdit.setText(keyword);
            search(keyword);
        }
    }

    private void search(String keyword) {
        if (TextUtils.isEmpty(keyword.trim())) {
            ScreenUtils.showToast(this, R.string.request_search_text);
            return;
        }
        ScreenUtils.hideSoftInput(this, searchEdit);
        if (searchTask != null) {
            searchTask.cancel(true);
        }
        emptyViewConfig.showLoading();
        searchTask = new SearchTask(keyword.trim());
        searchTask.executeOnExecutor(BackgroundExecutor.getExecutor());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_cancle) {
            ScreenUtils.hideSoftInput(this, searchEdit);
            finish();
        } else if (id == R.id.iv_delete) {
            searchEdit.setText("");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CircleInfo) {
            CircleActivity.launch(this, (CircleInfo) item);
        }
    }

    private class SearchTask extends AsyncTask<Void, Void, RequestResult> {

        private final String keyword;

        SearchTask(String keyword) {
            this.keyword = keyword;
        }

        @Override
        protected RequestResult doInBackground(Void... params) {
            return CircleApi.searchCirclesByText(CircleSearchActivity.this,
                    SessionManager2.getUserId(session), keyword, -1, session.getLocation(), 1, PAGE_SIZE);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            searchTask = null;
            if (isFinishing()) {
                return;
            }
            circles.clear();
            if (result != null && result.isSuccess()) {
                if (result.getData() instanceof List) {
                    for (Object item : (List<?>) result.getData()) {
                        circles.add((CircleInfo) item);
                    }
                }
                emptyViewConfig.showResult(circles.isEmpty());
            } else {
                RequestHelper.showResultError(CircleSearchActivity.this, result);
                emptyViewConfig.showError();
            }
            adapter.notifyDataSetChanged();
        }
    }
}
