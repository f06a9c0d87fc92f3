/*
 * Shows a label picker that either saves the chosen labels to the user's profile or hands them
 * back to the caller, depending on which starter opened it. startLabelSelection sets contant_flag
 * to true. That hides the left title button, shows a skip link, and makes Save upload the chosen
 * label ids through SaveLabelsTask. startLabelEdit sets the flag to false, and Save then returns
 * the selection in the "cloudconstant_data" extra. Initial labels come from the intent on first
 * creation and from the saved bundle afterwards, and MovementLabelPicker is built over them and
 * supplies the selection.
 */
package com.zebra.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.zebra.android.R;
import com.zebra.android.bo.Label;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.LabelsView;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.AuthApi;

import app.http.RequestResult;

import session.Session;

import task.BaseAsyncTask;

import common.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置标签
 */
public class LabelActivity extends ActivityBase {
    @BindView(R.id.ll_labels)
    LinearLayout ll_labels;
    @BindView(R.id.label_class)
    LabelsView label_class;
    @BindView(R.id.tv_skip)
    TextView tv_skip;
    @BindView(R.id.ll_skip)
    View ll_skip;
    @BindView(R.id.title_bar)
    TopTitleView mTopTitleView;

    private MovementLabelPicker labelAdapter;
    /**
     * On first creation this is replaced by the intent's list, which is null when the extra is
     * absent. In that case the picker gets a new empty list instead.
     */
    private List<Label> labels = new ArrayList<>();
    private Session account;

    public static void startLabelSelection(Activity activity, List<Label> labels, int requestCode) {
        Intent intent = new Intent(activity, LabelActivity.class);
        intent.putExtra("contant_flag", true);
        intent.putParcelableArrayListExtra("constant_data", (ArrayList<? extends Parcelable>) labels);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startLabelEdit(Activity activity, List<Label> labels, int requestCode) {
        Intent intent = new Intent(activity, LabelActivity.class);
        intent.putExtra("contant_flag", false);
        intent.putParcelableArrayListExtra("constant_data", (ArrayList<? extends Parcelable>) labels);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        ButterKnife.bind(this);
        account = SessionManager.getSession(this);
        // After recreation, labels come only from the bundle. The key is written only for a
        // non-empty list, so a missing key leaves labels empty.
        if (savedInstanceState != null) {
            List<Label> loadedLabels = savedInstanceState.getParcelableArrayList("state_listdata");
            if (loadedLabels != null && !loadedLabels.isEmpty()) {
                labels.addAll(loadedLabels);
            }
        } else {
            labels = getIntent().getParcelableArrayListExtra("constant_data");
        }
        labelAdapter = new MovementLabelPicker(this, labels == null ? new ArrayList<>() : labels, false, null);
        labelAdapter.bindViews(ll_labels, label_class);
        final boolean isConstant = getIntent().getBooleanExtra("contant_flag", false);
        if (isConstant) {
            mTopTitleView.setLeftButtonVisible(View.INVISIBLE);
            ll_skip.setVisibility(View.VISIBLE);
            tv_skip.setVisibility(View.VISIBLE);
            // Skip goes through onBackPressed, so it finishes with RESULT_OK without saving
            // anything.
            tv_skip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
        }
        // The picker receives the same bundle, which is null on first creation.
        labelAdapter.onCreate(savedInstanceState);
        mTopTitleView.setTitle(R.string.per_set_hobby);
        mTopTitleView.setRightButtonText(R.string.save);
        mTopTitleView.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener() {
            @Override
            public void onTitleBarClick(TopTitleView titleBar, View view, int tag) {
                // Tag 0 finishes without setting a result, so the caller receives RESULT_CANCELED.
                // Tag 1 is the Save button labelled in setRightButtonText.
                if (tag == 0) {
                    finish();
                } else if (tag == 1) {
                    if (isConstant) {
                        List<Label> selectedLabels = labelAdapter.getSelectedLabels();
                        // Joins the selected ids with commas, so ids 3 and 7 become "3,7". No
                        // selection sends an empty string.
                        StringBuilder labelsText = new StringBuilder();
                        if (selectedLabels != null && !selectedLabels.isEmpty()) {
                            for (Label label : selectedLabels) {
                                if (labelsText.length() > 0) {
                                    labelsText.append(",");
                                }
                                labelsText.append(label.getId());
                            }
                        }
                        new SaveLabelsTask(labelsText.toString()).execute(new Void[0]);
                    } else {
                        // Edit mode saves nothing itself. The caller gets the selected labels
                        // under cloudconstant_data together with RESULT_OK.
                        Intent intent = new Intent();
                        intent.putParcelableArrayListExtra("cloudconstant_data", (ArrayList<? extends Parcelable>) labelAdapter.getSelectedLabels());
                        setResult(Activity.RESULT_OK, intent);
                        finish();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Back and skip both report RESULT_OK with no data, the same result code a successful save
        // in selection mode produces.
        activity.setResult(Activity.RESULT_OK);
        activity.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picker's own state goes into the same bundle as the label list.
        labelAdapter.onSaveInstanceState(outState);
        if (labels != null && !labels.isEmpty()) {
            outState.putParcelableArrayList("state_listdata", (ArrayList<? extends Parcelable>) labels);
        }
    }

    /**
     * Sends the comma-joined ids as the "label" field of the current user's profile, then closes
     * the screen on success.
     */
    private class SaveLabelsTask extends BaseAsyncTask {
        private final String labelsText;

        public SaveLabelsTask(String labelsText) {
            super(LabelActivity.this.activity);
            this.labelsText = labelsText;
        }

        @Override
        protected Object runInBackground(Object[] params) {
            return saveLabels((Void[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            showResult((RequestResult) result);
        }

        protected RequestResult saveLabels(Void... params) {
            // The user id comes from the session read once in onCreate.
            String userId = SessionManager2.getUserId(LabelActivity.this.account);
            return AuthApi.updateUserInfo(LabelActivity.this.activity, userId, "label", labelsText);
        }

        protected void showResult(RequestResult result) {
            super.onPostExecute(result);
            // On success it reports RESULT_OK and finishes. Otherwise it shows the server's
            // message when there is one, or a generic failure text, and the screen stays open so
            // Save can be pressed again.
            if (result != null && result.isSuccess()) {
                LabelActivity.this.activity.setResult(Activity.RESULT_OK);
                LabelActivity.this.activity.finish();
            } else if (result != null && result.getText() != null) {
                ScreenUtils.showToast(LabelActivity.this.activity, result.getText());
            } else {
                ScreenUtils.showToast(LabelActivity.this.activity, R.string.operation_fail);
            }
        }
    }
}
