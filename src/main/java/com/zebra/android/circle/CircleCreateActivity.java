package com.zebra.android.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.bo.LocationInfo;
import com.zebra.android.bo.MovementClass;
import com.zebra.android.movement.MovementClassActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CircleApi;
import app.api.RequestHelper;
import app.http.RequestResult;

import common.ScreenUtils;

import session.Session;

import task.BaseAsyncTask;

/**
 * Creates a circle (circle/createcircle.do): its name, class and description, at the place the
 * device last learnt. Once created, the circle's page opens in place of this screen and a
 * CircleAddEvent tells the lists.
 */
public class CircleCreateActivity extends ActivityBase implements TopTitleView.TopTitleClickListener,
        View.OnClickListener {

    private static final int REQUEST_SELECT_CLASS = 1;
    private static final String STATE_CLASS = "state_data";

    private Session session;
    private EditText nameEdit;
    private EditText descriptionEdit;
    private TextView classText;
    private MovementClass movementClass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        if (!SessionManager2.hasUser(session)) {
            finish();
            return;
        }
        setContentView(R.layout.activity_circle_create);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        titleBar.setTitle(R.string.circle_create);
        titleBar.setRightButtonText(R.string.circle_create_submit);
        nameEdit = (EditText) findViewById(R.id.et_circle_name);
        descriptionEdit = (EditText) findViewById(R.id.et_circle_des);
        classText = (TextView) findViewById(R.id.tv_circle_class);
        classText.setOnClickListener(this);
        if (savedInstanceState != null) {
            movementClass = savedInstanceState.getParcelable(STATE_CLASS);
        }
        if (movementClass != null) {
            classText.setText(movementClass.getName());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (movementClass != null) {
            outState.putParcelable(STATE_CLASS, movementClass);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_circle_class) {
            MovementClassActivity.startSelectAll(this, getString(R.string.select_class_title),
                    REQUEST_SELECT_CLASS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT_CLASS && resultCode == RESULT_OK && data != null) {
            MovementClass chosen = data.getParcelableExtra(MovementClassActivity.MOVEMENT_CLASS_KEY);
            if (chosen != null) {
                movementClass = chosen;
                classText.setText(chosen.getName());
            }
        }
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            ScreenUtils.hideSoftInput(this, nameEdit);
            finish();
        } else if (index == 1) {
            submit();
        }
    }

    private void submit() {
        String name = nameEdit.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            ScreenUtils.showToast(this, R.string.circle_name_empty);
            return;
        }
        if (movementClass == null) {
            ScreenUtils.showToast(this, R.string.class_empty);
            return;
        }
        ScreenUtils.hideSoftInput(this, nameEdit);
        CircleInfo circle = new CircleInfo();
        circle.setName(name);
        circle.setDescription(descriptionEdit.getText().toString().trim());
        circle.setCircleType(movementClass.getId());
        LocationInfo location = session.getLocation();
        if (location != null && location.getLatitude() != null && location.getLongitude() != null) {
            try {
                circle.setLocation(Double.parseDouble(location.getLatitude()),
                        Double.parseDouble(location.getLongitude()), location.getCity());
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        new CreateCircleTask(circle).executeTask();
    }

    private class CreateCircleTask extends BaseAsyncTask<Void, Void, RequestResult> {

        private final CircleInfo circle;

        CreateCircleTask(CircleInfo circle) {
            super(CircleCreateActivity.this, getString(R.string.circle_creating), true);
            this.circle = circle;
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            return CircleApi.createCircle(CircleCreateActivity.this, SessionManager2.getUserId(session), circle);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (isFinishing()) {
                return;
            }
            if (result != null && result.isSuccess() && result.getData() instanceof CircleInfo) {
                CircleInfo created = (CircleInfo) result.getData();
                ScreenUtils.showToast(CircleCreateActivity.this, R.string.circle_create_success);
                EventPoster.getInstance().postCircleAdd(created.getId(), created);
                CircleActivity.launch(CircleCreateActivity.this, created);
                finish();
            } else {
                RequestHelper.showResultError(CircleCreateActivity.this, result);
            }
        }
    }
}
