/*
 * Collects a real name, an ID number and photos of an ID document's front and back, then submits
 * them for identity verification in a background task. The four values travel in a String array
 * under "constant_key": launch passes a saved draft in, initViews restores it, and onBackPressed
 * writes the current values back as a cancelled result. Tapping a photo first opens a tips screen;
 * its OK result opens the picture picker, whose OK result copies the chosen image and assigns it
 * to whichever photo view was tapped. updateSubmitButton enables the verify button only when all
 * four inputs are filled and the agreement box is checked.
 */
package com.zebra.android.wallet;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.zebra.android.R;
import com.zebra.android.ui.WebActivity;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.photo.SelectPictureActivity;
import com.zebra.android.util.FileUtil;
import com.zebra.android.util.ImageLoaderHelper;
import com.zebra.android.view.TopTitleView;

import alert.ConfirmDialog;

import session.Session;

import task.BaseAsyncTask;

import executor.BackgroundExecutor;

import common.ScreenUtils;

import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.RequestHelper;
import app.api.WalletApi;

import app.dialog.DialogBuilder;

import app.http.RequestResult;

import java.io.File;

public class IdentificationActivity extends ActivityBase
{
    @BindView(R.id.title_bar)
    TopTitleView mTopTitleView;
    @BindView(R.id.et_real_name)
    EditText et_real_name;
    @BindView(R.id.et_id_number)
    EditText et_id_number;
    @BindView(R.id.iv_photo_front)
    ImageView iv_photo_front;
    @BindView(R.id.iv_photo_back)
    ImageView iv_photo_back;
    @BindView(R.id.cb_agree)
    CheckBox cb_agree;
    @BindView(R.id.tv_agreement)
    TextView tv_agreement;
    @BindView(R.id.btn_verify)
    Button btn_verify;

    /**
     * ids, when given, holds name, ID number, front photo path and back photo path in that order;
     * null starts with empty fields.
     */
    public static void launch(Activity activity, int reqCode, String[] ids)
    {
        Intent intent = new Intent(activity, IdentificationActivity.class);
        if (null != ids)
        {
            intent.putExtra("constant_key", ids);
        }
        activity.startActivityForResult(intent, reqCode);
    }

    private Session session;
    /**
     * Shared by the restore step and onBackPressed; indexes 0 to 3 hold name, ID number, front
     * path and back path.
     */
    private String[] identityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(this);
        setContentView(R.layout.activity_identification);
        ButterKnife.bind(this);
        initViews();
    }

    private void initViews()
    {
        if (getIntent() != null)
        {
            identityInfo = getIntent().getStringArrayExtra("constant_key");
            // Indexes up to 3 are read, so a draft must have at least four entries; empty entries
            // are skipped and leave their field as laid out.
            if (identityInfo != null)
            {
                if (!TextUtils.isEmpty(identityInfo[0]))
                {
                    et_real_name.setText(identityInfo[0]);
                }
                if (!TextUtils.isEmpty(identityInfo[1]))
                {
                    et_id_number.setText(identityInfo[1]);
                }
                if (!TextUtils.isEmpty(identityInfo[2]))
                {
                    String path = identityInfo[2];
                    // Restoring a path also sets the photo file, so updateSubmitButton counts that
                    // side as chosen without picking it again.
                    frontPhotoFile = new File(path);
                    ImageLoaderHelper.displayPlainImageChecked(this, iv_photo_front, path);
                    // Center-crop with the background removed replaces the placeholder look once a
                    // photo is shown; the same three steps follow a new pick in onActivityResult.
                    iv_photo_front.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv_photo_front.setBackgroundResource(0);
                }
                if (!TextUtils.isEmpty(identityInfo[3]))
                {
                    String path = identityInfo[3];
                    backPhotoFile = new File(path);
                    ImageLoaderHelper.displayPlainImageChecked(this, iv_photo_back, path);
                    iv_photo_back.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    iv_photo_back.setBackgroundResource(0);
                }
                // Runs only when a draft was restored; otherwise the button is first updated on
                // the first text or checkbox change.
                updateSubmitButton();
            }
        }
        mTopTitleView.setTopTitleViewClickListener(new TopTitleView.TopTitleClickListener()
        {
            @Override
            public void onTitleBarClick(TopTitleView view, View v, int which)
            {
                if (which == 0)
                {
                    // The title bar's back button goes through onBackPressed so it also returns
                    // the draft.
                    onBackPressed();
                }
            }
        });
    }

    @Override
    public void onBackPressed()
    {
        Intent intent = new Intent();
        if (identityInfo == null)
        {
            // With no draft passed in, a new four-slot array is made so the result always has all
            // four indexes; a photo slot stays null, or keeps its restored path, when its file is
            // null.
            identityInfo = new String[4];
        }
        identityInfo[0] = et_real_name.getText().toString();
        identityInfo[1] = et_id_number.getText().toString();
        if (frontPhotoFile != null)
        {
            identityInfo[2] = frontPhotoFile.getPath();
        }
        if (backPhotoFile != null)
        {
            identityInfo[3] = backPhotoFile.getPath();
        }
        intent.putExtra("constant_key", identityInfo);
        // RESULT_CANCELED still carries the draft; RESULT_OK is set only by a successful
        // submission.
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @OnClick({R.id.iv_photo_front, R.id.iv_photo_back, R.id.tv_agreement, R.id.btn_verify})
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.iv_photo_front)
        {
            IdentificationDialogTipsActivity.startFront(this, REQUEST_PHOTO_TIPS);
            // The tapped view is remembered so the later picture result knows which side it
            // belongs to.
            pendingPhotoView = (ImageView) v;
        } else if (id == R.id.iv_photo_back)
        {
            IdentificationDialogTipsActivity.startBack(this, REQUEST_PHOTO_TIPS);
            pendingPhotoView = (ImageView) v;
        } else if (id == R.id.tv_agreement)
        {
            // The agreement page URL is the official website string with the agreement path
            // appended.
            WebActivity.start(activity, getString(R.string.wallet_verify_agreement_name_title),
                    getString(R.string.about_official_website_content)
                            .concat(getString(R.string.wallet_verify_agreement_url)));
        } else if (id == R.id.btn_verify)
        {// 提交
            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle("");
            builder.setText(getString(R.string.wallet_sure_to_verify));
            // Submission runs only after the user confirms; the name is trimmed but the ID number
            // is sent as typed.
            builder.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener()
            {
                @Override
                public void onConfirm(ConfirmDialog dialog)
                {
                    // 提交按钮
                    submitVerification(et_real_name.getText().toString().trim(),
                            et_id_number.getText().toString(), frontPhotoFile, backPhotoFile);
                }
            });
            builder.show();
        }
    }


    /**
     * Both text fields re-check the button after every edit.
     */
    @OnTextChanged(value = {R.id.et_real_name, R.id.et_id_number}, callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void editTextChangeAfter(Editable s)
    {
        updateSubmitButton();
    }

    @OnCheckedChanged(R.id.cb_agree)
    public void onChecked(CompoundButton button, boolean isChecked)
    {
        if (button.getId() == R.id.cb_agree)
        {
            updateSubmitButton();
        }
    }

    private void updateSubmitButton()
    {
        // Example: with both texts filled and both photos chosen but the box unchecked, the button
        // is disabled; checking the box makes all five conditions pass and enables it.
        if (TextUtils.isEmpty(et_real_name.getText())
                || TextUtils.isEmpty(et_id_number.getText())
                || frontPhotoFile == null
                || backPhotoFile == null
                || !cb_agree.isChecked())
        {
            btn_verify.setEnabled(false);
        } else
        {
            btn_verify.setEnabled(true);
        }
    }

    /**
     * 102 is used for the tips screen, and 101 for the picture picker that the tips screen leads
     * to.
     */
    private static final int REQUEST_SELECT_PICTURE = 101;
    private static final int REQUEST_PHOTO_TIPS = 102;
    /**
     * Set when a photo view is tapped and read when the picked picture comes back.
     */
    private ImageView pendingPhotoView;
    private File frontPhotoFile;
    private File backPhotoFile;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A non-OK result from either screen is ignored, so backing out of the tips or the picker
        // leaves the photos as they were.
        if (resultCode == RESULT_OK)
        {
            if (requestCode == REQUEST_SELECT_PICTURE)
            {
                if (data != null)
                {
                    String path = data.getStringExtra("constant_picture");
                    // Without a path or a remembered view there is nothing to assign, so the
                    // result is dropped.
                    if (path == null || pendingPhotoView == null)
                    {
                        return;
                    }
                    int id = pendingPhotoView.getId();
                    try
                    {
                        // Decoding only checks that the file is an image: a null bitmap shows a
                        // toast and stops, while an exception is printed and the flow goes on to
                        // the copy.
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        if (bitmap == null)
                        {
                            ScreenUtils.showToast(activity, R.string.select_pic_incorrect);
                            return;
                        }
                    } catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                    // The copy's path, not the picked path, is stored and shown, so a returned
                    // draft points at the copy.
                    String copy = FileUtil.copyImage(activity, path);
                    if (id == R.id.iv_photo_front)
                    {
                        frontPhotoFile = new File(copy);
                    } else if (id == R.id.iv_photo_back)
                    {
                        backPhotoFile = new File(copy);
                    }
                    ImageLoaderHelper.displayPlainImageChecked(this, pendingPhotoView, copy);
                    pendingPhotoView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    pendingPhotoView.setBackgroundResource(0);
                    updateSubmitButton();
                }
            } else if (requestCode == REQUEST_PHOTO_TIPS)
            {
                // An OK result from the tips screen leads straight to picking a picture.
                SelectPictureActivity.startForResult(this, REQUEST_SELECT_PICTURE);
            }
        }
    }


    /**
     * 提交身份验证
     */
    private void submitVerification(String realname, String id, File idFront, File idBack)
    {
        // executeOnExecutor is available only from Honeycomb on, so older versions fall back to
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            new SubmitTask(realname, id, idFront, idBack).executeOnExecutor(BackgroundExecutor.getExecutor());
        } else
        {
            new SubmitTask(realname, id, idFront, idBack).execute();
        }
    }


    /**
     * Holds the four values captured at confirm time, so edits made after confirming do not change
     * what is sent.
     */
    private class SubmitTask extends BaseAsyncTask<Void, Object, RequestResult>
    {

        private String realName;
        private String idNumber;
        private File frontPhoto;
        private File backPhoto;

        public SubmitTask(String realName, String idNumber, File front, File back)
        {
            super(IdentificationActivity.this.activity);
            this.realName = realName;
            this.idNumber = idNumber;
            this.frontPhoto = front;
            this.backPhoto = back;
        }

        @Override
        protected RequestResult runInBackground(Void... params)
        {
            // The user ID is read from the session when the task runs, not when it is created.
            String userId = SessionManager2.getUserId(session);
            RequestResult rlt = WalletApi.submitIdMessage(IdentificationActivity.this.activity, realName, idNumber, userId, frontPhoto, backPhoto);
            // On success the screen returns RESULT_OK and finishes; otherwise the result, which
            // may be null, goes to RequestHelper to show an error. The task itself always returns
            // null.
            if (rlt != null && rlt.isSuccess())
            {
                IdentificationActivity.this.setResult(RESULT_OK);
                IdentificationActivity.this.finish();
            } else
            {
                RequestHelper.showResultError(IdentificationActivity.this.activity, rlt);
            }
            return null;
        }
    }
}
