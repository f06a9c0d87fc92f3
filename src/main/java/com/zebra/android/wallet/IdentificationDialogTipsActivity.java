/*
 * Shows a dialog-styled screen of photo tips for the front or the back of an identity document.
 * The side comes from an int extra that startFront or startBack puts in the launching intent.
 * onCreate binds the views, reads that extra and calls refreshTips, which sets the main image, the
 * tip texts and an example image chosen by language. Tapping ok returns RESULT_OK to the caller,
 * while tapping the background finishes without setting a result. A separate static helper checks
 * the camera permission for any activity.
 */
package com.zebra.android.wallet;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;

import alert.ConfirmDialog;

import app.account.Language;

import app.dialog.DialogBuilder;

public class IdentificationDialogTipsActivity extends ActivityBase {

    /**
     * Values stored under KEY_CONSTANT; refreshTips treats TYPE_FRONT as the front and any other
     * value as the back.
     */
    private static final int TYPE_FRONT = 1;
    private static final int TYPE_BACK = 2;
    private static final String KEY_CONSTANT = "contant_type";
    /**
     * Stays 0 until onCreate reads the extra; when the intent lacks the extra, the default
     * TYPE_FRONT is used.
     */
    private int contentType;

    @BindView(R.id.iv)
    ImageView  imageView;
    @BindView(R.id.tv_tip1)
    TextView   tv_tip1;
    @BindView(R.id.tv_tip2)
    TextView   tv_tip2;
    @BindView(R.id.tv_tip3)
    TextView   tv_tip3;
    @BindView(R.id.number3)
    ImageView  iv_number3;
    @BindView(R.id.iv_tips)
    ImageView  iv_tips;

    /**
     * Both starters use startActivityForResult, so requestCode comes back to the caller's
     * onActivityResult, with RESULT_OK only when ok was tapped.
     */
    public static void startFront(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, IdentificationDialogTipsActivity.class);
        intent.putExtra(KEY_CONSTANT, TYPE_FRONT);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void startBack(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, IdentificationDialogTipsActivity.class);
        intent.putExtra(KEY_CONSTANT, TYPE_BACK);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dialog_identify);
        ButterKnife.bind(this);
        // With no intent, contentType stays 0, which refreshTips renders as the back-side tips.
        if (getIntent() != null) {
            contentType = getIntent().getIntExtra(KEY_CONSTANT, TYPE_FRONT);
        }
        refreshTips();
    }

    /**
     * Must run after ButterKnife.bind because it writes to the bound views. The back side has only
     * two tips, so the third tip and its number image become INVISIBLE, which keeps their layout
     * space.
     */
    private void refreshTips() {
        if (contentType == TYPE_FRONT) {
            imageView.setImageResource(R.drawable.icon_identify_front);
            tv_tip1.setText(getTipText(R.string.wallet_identification_front_tip1));
            tv_tip2.setText(getTipText(R.string.wallet_identification_front_tip2));
            tv_tip3.setText(getTipText(R.string.wallet_identification_front_tip3));
        } else {
            imageView.setImageResource(R.drawable.icon_identify_back);
            tv_tip1.setText(getTipText(R.string.wallet_identification_back_tip1));
            tv_tip2.setText(getTipText(R.string.wallet_identification_back_tip2));
            tv_tip3.setVisibility(View.INVISIBLE);
            iv_number3.setVisibility(View.INVISIBLE);
        }
        // TW and EN each have their own example drawable; every other language falls back to
        // icon_example.
        Language language = Language.fromContext(this);

        if (language == Language.TW) {
            iv_tips.setImageResource(R.drawable.icon_example_tr);
        } else if (language == Language.EN) {
            iv_tips.setImageResource(R.drawable.icon_example_en);
        } else {
            iv_tips.setImageResource(R.drawable.icon_example);
        }
    }

    /**
     * Parses the string resource as HTML, so markup inside a translated tip is shown as styled
     * text rather than as literal tags.
     */
    private Spanned getTipText(int resId) {
        return Html.fromHtml(getString(resId));
    }

    /**
     * ok calls setResult before finish, so the caller sees RESULT_OK. rl_dialog_bg finishes
     * without setResult, so the caller receives RESULT_CANCELED. fl_dialog is bound but does
     * nothing.
     */
    @OnClick({ R.id.ok, R.id.fl_dialog, R.id.rl_dialog_bg }) public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.fl_dialog:
                break;
            case R.id.rl_dialog_bg:
                finish();
                break;
        }
    }

    /**
     * Returns true only when CAMERA is already granted. Otherwise it returns false at once, after
     * either showing a non-cancelable rationale dialog whose only button dismisses it, or
     * requesting the permission. The grant arrives later in the activity's
     * onRequestPermissionsResult, so callers must check again after that.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static boolean checkCameraPermission(final Activity activity) {
        boolean permit = true;
        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)
            ) {
                DialogBuilder dialogBuilder = new DialogBuilder(activity);
                dialogBuilder.setText(activity.getString(R.string.allow_to_accesscamra));
                // With cancel hidden and makeNotCancelable below, the confirm button is the only
                // way to close the rationale.
                dialogBuilder.getDialog().setCancelVisible(false);
                dialogBuilder.setTitle("");
                dialogBuilder.makeNotCancelable();
                dialogBuilder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
                    @Override public void onConfirm(ConfirmDialog dialog) {
                        dialog.dismiss();
                    }
                });
                dialogBuilder.show();
            } else {
                // No explanation needed, we can request the permission.
                activity.requestPermissions(
                        new String[] { Manifest.permission.CAMERA }, 126);
            }
            permit = false;
        }
        return permit;
    }
}
