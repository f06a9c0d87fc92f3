/*
 * Shows a photo album through AlbumHelper and returns results to the caller in one of three modes.
 * In view mode photos can be browsed. Edit mode is allowed only when the caller passed showEdit
 * and the session has a user id; the picker can then be opened, and leaving reports a changed
 * photo list. Pick mode, set by startWithKey, returns the chosen photo, optionally after
 * downloading it and running ImageCropper. AlbumHelper drives the screen through the AlbumCallback
 * methods, title-bar clicks toggle edit mode or launch a picker, and results go back in intents
 * under constant_picture, constant_data and, when given, constant_key.
 */
package com.zebra.android.movement;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.AlbumPhoto;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.ui.crop.ImageCropper;
import com.zebra.android.ui.lightui.AlbumHelper;
import com.zebra.android.ui.photo.PhotoAlbumActivity;
import com.zebra.android.ui.photo.PhotoBrowseActivity;
import com.zebra.android.ui.photo.SelectPictureActivity;
import com.zebra.android.view.TopTitleView;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.http.OkHttpUtils;
import utils.DateUtils;
import util.StorageUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import session.Session;

public class MovementAlbumActivity extends ActivityBase implements AlbumHelper.AlbumCallback, TopTitleView.TopTitleClickListener {
    private AlbumHelper albumHelper;
    private String userId;
    private String cloudId;
    private String constantId;
    /**
     * Intent extra flag that onCreate reads into cropAfterPick.
     */
    private static String KEY_IS_CROP = "IS_CROP";
    /**
     * Echoed back in every pick-mode result when non-empty, so the caller can match the result to
     * its request.
     */
    private String constantKey;
    private Session account;
    /**
     * True only outside pick mode, with showEdit and a user id; it gates openPicker and the edit
     * button.
     */
    private boolean editable = false;
    private boolean showEdit;
    private TopTitleView titleBar;
    /**
     * In pick mode the screen returns one photo instead of browsing.
     */
    private boolean pickMode;
    private static final int REQUEST_PICK = 100;

    private boolean cropAfterPick = false;

    public static void startFromActivity(Activity activity, String cloudConstantId, String userId, String constantId, boolean showEdit, int requestCode) {
        Intent intent = new Intent(activity, MovementAlbumActivity.class);
        // The cloudConstantId argument is stored under constant_id and ends up in the constantId
        // field; the constantId argument goes under cloudconstant_id and ends up in cloudId.
        intent.putExtra("constant_id", cloudConstantId);
        intent.putExtra("cloudconstant_id", constantId);
        intent.putExtra("cloudconstant_userid", userId);
        intent.putExtra("contant_flag", showEdit);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Same extras as startFromActivity, but the result is delivered to the fragment.
     */
    public static void startFromFragment(Fragment fragment, String cloudConstantId, String userId, String constantId, boolean showEdit, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), MovementAlbumActivity.class);
        intent.putExtra("constant_id", cloudConstantId);
        intent.putExtra("cloudconstant_id", constantId);
        intent.putExtra("cloudconstant_userid", userId);
        intent.putExtra("contant_flag", showEdit);
        fragment.startActivityForResult(intent, requestCode);
    }

    public static void startWithKey(Activity activity,
                                    String cloudConstantId, String userId,
                                    String constantId,
                                    String contantKey,
                                    boolean needCrop,
                                    int requestCode) {
        Intent intent = new Intent(activity, MovementAlbumActivity.class);
        intent.putExtra("constant_id", cloudConstantId);
        intent.putExtra("cloudconstant_id", constantId);
        intent.putExtra("cloudconstant_userid", userId);
        // Turns on pick mode; contant_flag is not set, so showEdit reads false and editing stays
        // off.
        intent.putExtra("contant_type", true);
        intent.putExtra(KEY_IS_CROP, needCrop);
        if (contantKey != null) {
            intent.putExtra("constant_key", contantKey);
        }
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_album);
        this.account = SessionManager.getSession(this);
        constantId = getIntent().getStringExtra("constant_id");
        this.userId = getIntent().getStringExtra("cloudconstant_userid");
        this.showEdit = getIntent().getBooleanExtra("contant_flag", false);
        this.cloudId = getIntent().getStringExtra("cloudconstant_id");
        this.pickMode = getIntent().getBooleanExtra("contant_type", false);
        this.constantKey = getIntent().getStringExtra("constant_key");
        this.cropAfterPick = getIntent().getBooleanExtra(KEY_IS_CROP, false);
        editable = SessionManager2.getUserId(this.account) != null && this.showEdit;
        if (this.pickMode) {
            this.editable = false;
        }

        this.initTitleBar();
        this.albumHelper = new AlbumHelper(this, this.account, savedInstanceState, constantId, null, userId, this.cloudId, this, 2);
        View photoGrid = findViewById(R.id.album_photo_grid);
        this.albumHelper.initGrid(photoGrid);
        // The last argument is true except in pick mode.
        this.albumHelper.init(savedInstanceState, editable, this.pickMode ? false : true);
        // Photos are fetched only on a fresh start; with saved state the helper receives the
        // bundle instead.
        if (savedInstanceState == null) {
            this.albumHelper.loadPhotos();
        }

        // Sets the final title and right button for each mode, overriding what initTitleBar set;
        // pick mode and read-only mode both hide the right button.
        if (this.pickMode) {
            this.titleBar.setTitle(this.getString(R.string.article_movement_album));
            this.titleBar.hideRightButton();
        } else if (!this.editable) {
            this.titleBar.setTitle(this.getString(R.string.movement_album));
            this.titleBar.hideRightButton();
        } else {
            this.titleBar.setTitle(this.getString(R.string.movement_album));
            this.titleBar.setRightButtonText(R.string.edit);
        }

    }

    private void initTitleBar() {
        this.titleBar = (TopTitleView) this.findViewById(R.id.title_bar);
        this.titleBar.setTopTitleViewClickListener(this);
        this.titleBar.setTitle(this.getString(R.string.movement_album));
        // The edit text appears only with showEdit and a user; onCreate then settles the button
        // for each mode.
        if (this.showEdit && SessionManager2.hasUser(this.account)) {
            this.titleBar.setRightButtonText(R.string.edit);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.albumHelper.release();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results that are not RESULT_OK are ignored entirely.
        if (resultCode == RESULT_OK) {
            if (this.pickMode && requestCode == REQUEST_PICK) {
                // The picker may return a single path or a list under the same key; only the first
                // list entry is used, and with neither the activity stays open.
                String filePath = data.getStringExtra("constant_picture");
                if (filePath == null) {
                    List<String> imageList = data.getStringArrayListExtra("constant_picture");
                    if (imageList != null && !imageList.isEmpty()) {
                        filePath = imageList.get(0);
                    }
                }

                if (filePath != null) {
                    Intent intent = new Intent();
                    if (!TextUtils.isEmpty(this.constantKey)) {
                        intent.putExtra("constant_key", this.constantKey);
                    }

                    intent.putExtra("constant_picture", filePath);
                    this.setResult(RESULT_OK, intent);
                    this.finish();
                }

            } else {
                // For a crop result, the cropped path and key are added to the incoming intent,
                // which is passed back otherwise unchanged. The activity finishes even if reading
                // the output throws, and in that case no result is set here.
                if (requestCode == ImageCropper.REQUEST_CROP) {
                    try {
                        String croppedPath = ImageCropper.getOutputPath(data);
                        data.putExtra("constant_picture", croppedPath);
                        if (!TextUtils.isEmpty(this.constantKey)) {
                            data.putExtra("constant_key", this.constantKey);
                        }

                        this.setResult(RESULT_OK, data);
                    } catch (Throwable t) {
                        ThrowableExtension.printStackTrace(t);
                    }

                    this.finish();
                }
                // Every result outside the pick branch, crop results included, is also passed to
                // the helper.
                this.albumHelper.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void openPicker() {
        if (this.editable) {
            // Does nothing unless the album is editable.
            SelectPictureActivity.startForResult(this, 10, true, 2457);
        }

    }

    @Override
    public void onEditModeChanged(int editMode) {
        // Mirrors the right-button toggle in onTitleBarClick, so mode changes from the helper
        // update the title bar the same way.
        if (editMode == AlbumHelper.MODE_NORMAL) {
            this.titleBar.setRightButtonText(R.string.edit);
            this.titleBar.setLeftButtonVisible(0);
        } else {
            this.titleBar.setRightButtonText(R.string.cancel);
            this.titleBar.setLeftButtonVisible(8);
        }

    }

    @Override
    public void onPhotoPicked(AlbumPhoto info) {
        // Ignored outside pick mode.
        if (this.pickMode) {
            Intent intent = new Intent();
            if (!TextUtils.isEmpty(this.constantKey)) {
                intent.putExtra("constant_key", this.constantKey);
            }

            // With cropping, the photo URL is downloaded to a time-named file in the image
            // directory and then cropped; onActivityResult reads the cropped path for
            // REQUEST_CROP.
            if (this.cropAfterPick) {
                String cachePath = DateUtils.currentTimeName();
                String targetFile = StorageUtil.getDirPath(this, "image") + File.separator + cachePath;
                (new MovementAlbumActivity.CropPhotoTask(this.mActivity, info.getPhotoUrl(), targetFile)).execute(new Void[0]);
            } else {
                // Without cropping, the AlbumPhoto itself is returned under constant_data.
                intent.putExtra("constant_data", info);
                this.setResult(RESULT_OK, intent);
                this.finish();
            }
        }

    }

    @Override
    public void onPhotoClicked(List<AlbumPhoto> infos, int position, String ownerId, boolean article) {
        // Browsing is disabled in pick mode.
        if (!this.pickMode) {
            PhotoBrowseActivity.startForResult(this, infos, position, ownerId, this.userId, article, 2456);
        }

    }

    @Override
    public void onUploadStateChanged(List<AlbumPhoto> infoList) {
        boolean uploading = false;
        ProgressBar pb = (ProgressBar) this.findView(R.id.pb_titlebar_title);
        // An empty list means nothing is uploading, so the bar is hidden (8 is View.GONE) and the
        // normal title is restored.
        if (infoList.isEmpty()) {
            pb.setVisibility(8);
            this.titleBar.setTitle(this.getString(R.string.movement_album));
        } else {
            Iterator iterator = infoList.iterator();

            // Stops at the first UPLOADING photo; any one is enough to show progress.
            while (iterator.hasNext()) {
                AlbumPhoto info = (AlbumPhoto) iterator.next();
                if (info.getUploadStatus() == AlbumPhoto.UploadStatus.UPLOADING) {
                    uploading = true;
                    break;
                }
            }

            if (uploading) {
                pb.setVisibility(View.VISIBLE);
                this.titleBar.setTitle(this.getString(R.string.empty_photo_uploading));
            } else {
                pb.setVisibility(8);
                this.titleBar.setTitle(this.getString(R.string.movement_album));
            }
        }

    }

    // tag 0 is the left title button, 1 the right one
    @Override
    public void onTitleBarClick(TopTitleView view, View child, int tag) {
        if (tag == 0) {
            // Pick mode closes without a result. Otherwise a changed album returns its photo list
            // under constant_data, omitting the extra when the list is null; an unchanged album
            // finishes with no result set.
            if (this.pickMode) {
                this.finish();
            } else if (this.albumHelper.isChanged()) {
                List list = this.albumHelper.getPhotos();
                Intent resultIntent = new Intent();
                if (list != null) {
                    resultIntent.putParcelableArrayListExtra("constant_data", (ArrayList) list);
                }

                this.setResult(RESULT_OK, resultIntent);
            }

            this.finish();
        } else if (tag == 1) {
            // Pick mode opens the full photo picker with REQUEST_PICK, whose result the first
            // branch of onActivityResult handles; otherwise edit mode is toggled and the buttons
            // follow the returned mode.
            if (this.pickMode) {
                PhotoAlbumActivity.startPicker(this.mActivity, this.constantKey, REQUEST_PICK);
            } else if (this.albumHelper.toggleEditMode() == AlbumHelper.MODE_NORMAL) {
                this.titleBar.setRightButtonText(R.string.edit);
                this.titleBar.setLeftButtonVisible(0);
            } else {
                this.titleBar.setRightButtonText(R.string.cancel);
                this.titleBar.setLeftButtonVisible(8);
            }
        }

    }

    /**
     * Downloads a remote photo to targetPath off the main thread, then opens the cropper from
     * onProgressUpdate, which AsyncTask runs on the main thread.
     */
    private class CropPhotoTask extends AsyncTask<Void, Void, String> {
        private final Activity activity;
        private final String sourcePath;
        private final String targetPath;

        public CropPhotoTask(Activity activity, String sourcePath, String targetPath) {
            this.activity = activity;
            this.sourcePath = sourcePath;
            this.targetPath = targetPath;
        }

        @Override
        protected String doInBackground(Void... params) {
            // size stays 0 if creating the file or downloading throws, and a zero size skips
            // cropping.
            int size = 0;
            File of = new File(this.targetPath);

            try {
                of.createNewFile();
                size = OkHttpUtils.downloadFile(this.sourcePath, this.targetPath);
            } catch (IOException e) {
                ThrowableExtension.printStackTrace(e);
            }

            // Cropping starts only when the task was not cancelled and the download returned a
            // size above 0.
            if (!this.isCancelled() && size > 0) {
                this.publishProgress(new Void[0]);
            }

            return "";
        }

        @Override
        protected void onProgressUpdate(Void... result) {
            super.onProgressUpdate(result);
            this.cropPhoto(this.targetPath);
        }

        private void cropPhoto(String path) {
            if (!TextUtils.isEmpty(path)) {
                // An empty path skips cropping; the crop output goes to a separate time-named file
                // in the cropped directory, so the downloaded source is left in place.
                String cachePath = DateUtils.currentTimeName();
                String targetFile = StorageUtil.getDirPath(this.activity, "cropped") + File.separator + cachePath;
                ImageCropper.startCrop(this.activity, path, targetFile);
            }

        }
    }
}
