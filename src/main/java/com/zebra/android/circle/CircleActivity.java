package com.zebra.android.circle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.CircleInfo;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import app.account.AuthActions;
import app.account.CircleApi;
import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.RequestHelper;
import app.http.RequestResult;

import task.BaseAsyncTask;

/**
 * A circle's page: its picture, name, member count and description. Opened with the circle, it
 * shows it at once; opened with an id, it shows the circle once the server sent it. Either way
 * the server's current info replaces what is shown. Opened for a result (from the circle's chat),
 * it offers to quit the circle, and then hands back OPERATE_TYPE = OPERATE_DELETE; otherwise it
 * offers to enter the circle's chat.
 */
public class CircleActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    private static final String EXTRA_CIRCLE = "cloudconstant_circleInfo";
    private static final String EXTRA_CIRCLE_ID = "cloudconstant_id";
    private static final String EXTRA_FOR_RESULT = "for_result";
    /** The result extra that tells the circle's chat what was done (ChatActivity.EXTRA_OPERATE_TYPE). */
    public static final String EXTRA_OPERATE_TYPE = "OPERATE_TYPE";
    /** EXTRA_OPERATE_TYPE's value once the user left the circle (ChatActivity.VALUE_OPERATE_DELETE). */
    public static final String VALUE_OPERATE_DELETE = "OPERATE_DELETE";

    public static void launch(Activity activity, CircleInfo circle) {
        Intent intent = new Intent(activity, CircleActivity.class);
        intent.putExtra(EXTRA_CIRCLE, circle);
        intent.putExtra(EXTRA_CIRCLE_ID, circle.getId());
        activity.startActivity(intent);
    }

    public static void launch(Activity activity, String circleId) {
        Intent intent = new Intent(activity, CircleActivity.class);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        activity.startActivity(intent);
    }

    /**
     * Opens the circle's page for a result, as the circle's chat does.
     */
    public static void launch(Activity activity, String circleId, int requestCode) {
        Intent intent = new Intent(activity, CircleActivity.class);
        intent.putExtra(EXTRA_CIRCLE_ID, circleId);
        intent.putExtra(EXTRA_FOR_RESULT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    private TopTitleView titleView;
    private CircleInfo shownCircle;
    private String circleId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_circle);
        titleView = (TopTitleView) findViewById(R.id.title_bar);
        titleView.setTopTitleViewClickListener(this);
        CircleInfo circle = getIntent().getParcelableExtra(EXTRA_CIRCLE);
        if (circle != null) {
            showCircle(circle);
        }
        circleId = getIntent().getStringExtra(EXTRA_CIRCLE_ID);
        TextView actionButton = (TextView) findViewById(R.id.tv_circle_action);
        actionButton.setText(getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false)
                ? R.string.circle_quit : R.string.circle_enter_chat);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onActionClick();
            }
        });
        if (!TextUtils.isEmpty(circleId)) {
            CircleApi.fetchCircleInfo(this, SessionManager.getSession(this), circleId,
                    new CircleApi.CircleInfoCallback() {
                        @Override
                        public void onCircleInfoLoaded(boolean isLoaded, String message, CircleInfo circleInfo) {
                            if (isLoaded && !isFinishing()) {
                                showCircle(circleInfo);
                            }
                        }
                    });
        }
    }

    private void onActionClick() {
        if (!SessionManager2.hasUser(SessionManager.getSession(this))) {
            AuthActions.promptLogin(this);
        } else if (getIntent().getBooleanExtra(EXTRA_FOR_RESULT, false)) {
            new QuitCircleTask().executeTask();
        } else if (shownCircle != null) {
            SessionManager.openCircleChat(this, shownCircle);
        }
    }

    private void showCircle(CircleInfo circle) {
        shownCircle = circle;
        titleView.setTitle(circle.getName());
        ((TextView) findViewById(R.id.tv_circle_name)).setText(circle.getName());
        ((TextView) findViewById(R.id.tv_circle_number)).setText(
                circle.getMemberCount() + "/" + circle.getMaxMemberCount());
        ((TextView) findViewById(R.id.tv_circle_des)).setText(circle.getDescription());
        ImageLoaderHelper.displayCoverImage(this, (ImageView) findViewById(R.id.iv_circle_portrait),
                circle.getImageUrl());
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            finish();
        }
    }

    /**
     * Leaves the circle (social/confgroup/groupquit.do); once the server agreed, the screen closes
     * and tells its caller.
     */
    private class QuitCircleTask extends BaseAsyncTask<Void, Void, RequestResult> {

        QuitCircleTask() {
            super(CircleActivity.this, null, true);
        }

        @Override
        protected RequestResult runInBackground(Void... params) {
            return app.api.CircleApi.quitGroup(CircleActivity.this,
                    SessionManager2.getUserId(SessionManager.getSession(CircleActivity.this)), circleId);
        }

        @Override
        protected void onPostExecute(RequestResult result) {
            super.onPostExecute(result);
            if (result != null && result.isSuccess()) {
                Intent data = new Intent();
                data.putExtra(EXTRA_OPERATE_TYPE, VALUE_OPERATE_DELETE);
                setResult(RESULT_OK, data);
                finish();
            } else {
                RequestHelper.showResultError(CircleActivity.this, result);
            }
        }
    }
}
