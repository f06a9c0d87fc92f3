package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementSignUpPageList;
import com.zebra.android.bo.MovementSignUpUser;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import java.util.ArrayList;
import java.util.List;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.ActivityApi;
import app.api.ConsignationApi;
import app.api.RequestHelper;
import app.http.RequestResult;
import common.ScreenUtils;
import task.BaseAsyncTask;

/**
 * Lets the publisher pick, among the people signed up for a movement, the ones who may check its
 * tickets (the movement's consigners): the ticked users go to ConsignationApi.addConsigners, and
 * the screen returns RESULT_OK. The movement comes in "constant_data".
 */
public class DelegatePickupActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    private static final int PAGE_SIZE = 100;

    public static void launch(Fragment fragment, Movement movement, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), DelegatePickupActivity.class);
        intent.putExtra("constant_data", movement);
        fragment.startActivityForResult(intent, requestCode);
    }

    protected Movement movement;

    private final List<MovementSignUpUser> users = new ArrayList<MovementSignUpUser>();

    private ArrayAdapter<String> adapter;

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list);
        movement = getIntent().getParcelableExtra("constant_data");

        TopTitleView titleView = (TopTitleView) findViewById(R.id.title_bar);
        titleView.setTitle(getTitleRes());
        titleView.setRightButtonText(R.string.save);
        titleView.setTopTitleViewClickListener(this);

        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice);
        listView = (ListView) findViewById(R.id.listview);
        listView.setChoiceMode(AbsListView.CHOICE_MODE_MULTIPLE);
        listView.setAdapter(adapter);

        new LoadTask().executeTask();
    }

    protected int getTitleRes() {
        return R.string.add_delegated;
    }

    /**
     * On a background thread: the users the list offers.
     */
    protected RequestResult loadUsers(List<MovementSignUpUser> out) {
        RequestResult result = ActivityApi.fetchSignUpList(this, movement.getActivityId(), 1, PAGE_SIZE);
        if (result != null && result.isSuccess() && result.getData() instanceof MovementSignUpPageList) {
            List<MovementSignUpUser> list = ((MovementSignUpPageList) result.getData()).getSignUpUsers();
            if (list != null) {
                out.addAll(list);
            }
        }
        return result;
    }

    /**
     * On a background thread: sends the ticked users.
     */
    protected RequestResult submit(String userId, List<MovementSignUpUser> picked) {
        return ConsignationApi.addConsigners(this, userId, movement.getActivityId(), picked);
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            List<MovementSignUpUser> picked = new ArrayList<MovementSignUpUser>();
            SparseBooleanArray checked = listView.getCheckedItemPositions();
            for (int i = 0; i < users.size(); i++) {
                if (checked != null && checked.get(i)) {
                    picked.add(users.get(i));
                }
            }
            if (picked.isEmpty()) {
                ScreenUtils.showToast(this, R.string.delegate_pick_none);
                return;
            }
            new SubmitTask(picked).executeTask();
        }
    }

    private class LoadTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private final List<MovementSignUpUser> loaded = new ArrayList<MovementSignUpUser>();

        LoadTask() {
            super(DelegatePickupActivity.this, null, true);
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            return loadUsers(loaded);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return;
            }
            if (result == null || !result.isSuccess()) {
                RequestHelper.showResultError(DelegatePickupActivity.this, result);
            }
            users.clear();
            users.addAll(loaded);
            adapter.clear();
            for (MovementSignUpUser user : users) {
                adapter.add(user.getUserName());
            }
            adapter.notifyDataSetChanged();
        }
    }

    private class SubmitTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private final List<MovementSignUpUser> picked;

        SubmitTask(List<MovementSignUpUser> picked) {
            super(DelegatePickupActivity.this, null, true);
            this.picked = picked;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            String userId = SessionManager2.getUserId(SessionManager.getSession(DelegatePickupActivity.this));
            return submit(userId, picked);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isSuccess()) {
                setResult(Activity.RESULT_OK);
                finish();
            } else {
                RequestHelper.showResultError(DelegatePickupActivity.this, result);
            }
        }
    }
}
