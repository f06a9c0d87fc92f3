package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zcw.togglebutton.ToggleButton;
import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CircleApi;
import app.api.RequestHelper;
import app.http.RequestResult;
import executor.BackgroundExecutor;

import java.util.ArrayList;
import java.util.List;

/**
 * Picks the circle of the movement being posted among the user's circles (the first row is "no
 * circle"), and whether the movement shows it (the flag). Save returns the circle's id
 * ("constant_id", null for none) with the circle ("cloudconstant_circleInfo") and the flag
 * ("contant_flag").
 */
public class MovementPostCircleActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    public static final String EXTRA_ID = "constant_id";
    public static final String EXTRA_CIRCLE = "cloudconstant_circleInfo";
    public static final String EXTRA_FLAG = "contant_flag";

    public static void launch(Activity activity, String circleId, boolean flag, int requestCode) {
        Intent intent = new Intent(activity, MovementPostCircleActivity.class);
        intent.putExtra(EXTRA_ID, circleId);
        intent.putExtra(EXTRA_FLAG, flag);
        activity.startActivityForResult(intent, requestCode);
    }

    private final List<CircleInfo> circles = new ArrayList<CircleInfo>();
    private ArrayAdapter<String> adapter;
    private ListView listView;
    private ToggleButton showToggle;
    private String circleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_movement_post_circle);
        ((TopTitleView) findView(R.id.title_bar)).setTopTitleViewClickListener(this);
        circleId = getIntent().getStringExtra(EXTRA_ID);
        showToggle = (ToggleButton) findView(R.id.tb_show_circle);
        if (getIntent().getBooleanExtra(EXTRA_FLAG, false)) {
            showToggle.toggleOn();
        }
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice);
        adapter.add(getString(R.string.post_no_circle));
        listView = (ListView) findView(R.id.lv_circles);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setItemChecked(0, true);
        new LoadCirclesTask().executeOnExecutor(BackgroundExecutor.getExecutor());
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        } else if (index == 1) {
            Intent data = new Intent();
            int position = listView.getCheckedItemPosition();
            if (position > 0) {
                CircleInfo circle = circles.get(position - 1);
                data.putExtra(EXTRA_ID, circle.getId());
                data.putExtra(EXTRA_CIRCLE, circle);
                data.putExtra(EXTRA_FLAG, showToggle.isToggleOn());
            }
            setResult(Activity.RESULT_OK, data);
            finish();
        }
    }

    /**
     * Loads the user's circles and checks the one the movement has.
     */
    private class LoadCirclesTask extends AsyncTask<Void, Void, RequestResult> {

        @Override
        protected RequestResult doInBackground(Void... params) {
            String userId = SessionManager2.getUserId(SessionManager.getSession(MovementPostCircleActivity.this));
            return CircleApi.getCirclesBySelectedUser(MovementPostCircleActivity.this, userId, userId, null);
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void onPostExecute(RequestResult result) {
            if (isFinishing()) {
                return;
            }
            if (result == null || !result.isSuccess()) {
                RequestHelper.showResultError(MovementPostCircleActivity.this, result);
                return;
            }
            if (result.getData() instanceof List) {
                circles.addAll((List<CircleInfo>) result.getData());
            }
            for (int i = 0; i < circles.size(); i++) {
                adapter.add(circles.get(i).getName());
                if (circles.get(i).getId() != null && circles.get(i).getId().equals(circleId)) {
                    listView.setItemChecked(i + 1, true);
                }
            }
        }
    }
}
