package com.zebra.android.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.lightui.EmptyViewConfig;
import com.zebra.android.ui.tab.CircleTabFragment;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CircleApi;
import app.api.RequestHelper;
import app.http.RequestResult;

import executor.BackgroundExecutor;

import session.Session;

import java.util.ArrayList;
import java.util.List;

/**
 * The circles a user belongs to (launch with the user's id), or the signed-in user's own ("my
 * circles": started with no extra). My circles also lead, through the row above the list, to the
 * circle tab (CircleTabFragment: recommended and nearby circles, by class), shown here in place of
 * the list, and to creating a circle (the title bar's right button).
 */
public class UserCircleActivity extends ActivityBase implements TopTitleView.TopTitleClickListener,
        AdapterView.OnItemClickListener {

    private static final String EXTRA_USER_ID = "cloudconstant_userid";
    private static final String TAG_CIRCLE_TAB = "circle_tab";

    public static void launch(Activity activity, String userId) {
        Intent intent = new Intent(activity, UserCircleActivity.class);
        intent.putExtra(EXTRA_USER_ID, userId);
        activity.startActivity(intent);
    }

    private Session session;
    private String userId;
    private boolean mine;
    private TopTitleView titleBar;
    private View listLayout;
    private EmptyViewConfig emptyViewConfig;
    private CircleListAdapter adapter;
    private final List<CircleInfo> circles = new ArrayList<CircleInfo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        String me = SessionManager2.getUserId(session);
        userId = getIntent().getStringExtra(EXTRA_USER_ID);
        if (userId == null) {
            userId = me;
        }
        if (userId == null) {
            finish();
            return;
        }
        mine = userId.equals(me);
        setContentView(R.layout.activity_user_circle);

        titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        listLayout = findViewById(R.id.ll_list);
        ListView listView = (ListView) findViewById(R.id.listview);
        if (mine) {
            titleBar.setRightButtonText(R.string.circle_create);
            View discover = View.inflate(this, R.layout.item_circle_discover, null);
            discover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCircleTab();
                }
            });
            listView.addHeaderView(discover, null, false);
        }
        adapter = new CircleListAdapter(this, session, circles);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        emptyViewConfig = new EmptyViewConfig(this, savedInstanceState);
        emptyViewConfig.bindViews(null, findViewById(R.id.empty_layout));
        emptyViewConfig.setMessages(R.string.common_loading, R.string.circle_user_empty);
        emptyViewConfig.setOnRefreshListener(new EmptyViewConfig.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new LoadCirclesTask().executeOnExecutor(BackgroundExecutor.getExecutor());
            }
        });

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                updateTitle();
            }
        });
        updateTitle();
        emptyViewConfig.startLoading();
    }

    /**
     * Shows the circle tab over the list; back returns to the list.
     */
    private void showCircleTab() {
        if (getSupportFragmentManager().findFragmentByTag(TAG_CIRCLE_TAB) == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fl_content, new CircleTabFragment(), TAG_CIRCLE_TAB)
                    .addToBackStack(TAG_CIRCLE_TAB)
                    .commit();
        }
    }

    private void updateTitle() {
        boolean tabShown = getSupportFragmentManager().getBackStackEntryCount() > 0;
        listLayout.setVisibility(tabShown ? View.GONE : View.VISIBLE);
        if (tabShown) {
            titleBar.setTitle(R.string.circle_discover);
        } else {
            titleBar.setTitle(mine ? R.string.circle_mine : R.string.hiscircle);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A circle created or left meanwhile shows at once.
        new LoadCirclesTask().executeOnExecutor(BackgroundExecutor.getExecutor());
    }

    @Override
    public void onTitleBarClick(TopTitleView titleView, View view, int index) {
        if (index == 0) {
            onBackPressed();
        } else if (index == 1 && mine) {
            startActivity(new Intent(this, CircleCreateActivity.class));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (item instanceof CircleInfo) {
            CircleActivity.launch(this, (CircleInfo) item);
        }
    }

    private class LoadCirclesTask extends AsyncTask<Void, Void, RequestResult> {

        @Override
        protected RequestResult doInBackground(Void... params) {
            return CircleApi.getCirclesBySelectedUser(UserCircleActivity.this,
                    SessionManager2.getUserId(session), userId, session.getLocation());
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isSuccess()) {
                circles.clear();
                if (result.getData() instanceof List) {
                    for (Object item : (List<?>) result.getData()) {
                        circles.add((CircleInfo) item);
                    }
                }
                adapter.notifyDataSetChanged();
                emptyViewConfig.showResult(circles.isEmpty() && !mine);
            } else {
                RequestHelper.showResultError(UserCircleActivity.this, result);
                if (circles.isEmpty() && !mine) {
                    emptyViewConfig.showError();
                } else {
                    emptyViewConfig.showResult(false);
                }
            }
        }
    }
}
