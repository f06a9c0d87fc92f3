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

import app.account.CircleApi;
import app.account.SessionManager;

/**
 * A circle's page: its picture, name, member count and description. Opened with the circle, it
 * shows it at once; opened with an id, it shows the circle once the server sent it. Either way
 * the server's current info replaces what is shown.
 */
public class CircleActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    private static final String EXTRA_CIRCLE = "cloudconstant_circleInfo";
    private static final String EXTRA_CIRCLE_ID = "cloudconstant_id";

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

    private TopTitleView titleView;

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
        String circleId = getIntent().getStringExtra(EXTRA_CIRCLE_ID);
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

    private void showCircle(CircleInfo circle) {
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
}
