package com.zebra.android.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Asks whether to take a photo or to choose one from the album, and returns the picture's path
 * as "constant_picture". Cancelling returns RESULT_CANCELED. Started for several pictures, the
 * album picks up to that many, and they come back as a list under "constant_picture".
 */
public class SelectPictureActivity extends ActivityBase implements View.OnClickListener {

    public static final String EXTRA_PICTURE = "constant_picture";

    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final String STATE_CAMERA_PATH = "state_camera_path";

    public static void startForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, SelectPictureActivity.class), requestCode);
    }

    private static final String EXTRA_MAX_COUNT = "constant_max";

    /**
     * @param maxCount the most pictures that the album may pick when multiple
     * @param multiple whether several pictures may be picked
     */
    public static void startForResult(Activity activity, int maxCount, boolean multiple, int requestCode) {
        Intent intent = new Intent(activity, SelectPictureActivity.class);
        intent.putExtra(EXTRA_MAX_COUNT, multiple ? maxCount : 0);
        activity.startActivityForResult(intent, requestCode);
    }

    private String cameraPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_picture);
        if (savedInstanceState != null) {
            cameraPath = savedInstanceState.getString(STATE_CAMERA_PATH);
        }
        findViewAndClick(R.id.tv_take_photo, this);
        findViewAndClick(R.id.tv_choose_album, this);
        findViewAndClick(R.id.tv_cancel, this);
        findViewAndClick(R.id.main_layout, this);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(STATE_CAMERA_PATH, cameraPath);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_take_photo) {
            takePhoto();
        } else if (id == R.id.tv_choose_album) {
            int maxCount = getIntent().getIntExtra(EXTRA_MAX_COUNT, 0);
            if (maxCount > 1) {
                PhotoAlbumActivity.startForResult(this, maxCount, REQUEST_ALBUM);
            } else {
                PhotoAlbumActivity.start(this, REQUEST_ALBUM);
            }
        } else {
            finish();
        }
    }

    private void takePhoto() {
        try {
            File file = File.createTempFile("IMG_", ".jpg", FileUtil.getImageDir(this));
            cameraPath = file.getAbsolutePath();
            Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", file);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            if (intent.resolveActivity(getPackageManager()) != null) {
                startActivityForResult(intent, REQUEST_CAMERA);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            // The image folder is not one the file provider shares.
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        String path = null;
        if (requestCode == REQUEST_CAMERA) {
            path = cameraPath;
        } else if (requestCode == REQUEST_ALBUM && data != null) {
            ArrayList<String> paths = data.getStringArrayListExtra(PhotoAlbumActivity.EXTRA_PICTURE);
            if (paths != null) {
                Intent result = new Intent();
                result.putStringArrayListExtra(EXTRA_PICTURE, paths);
                setResult(RESULT_OK, result);
                finish();
                return;
            }
            path = data.getStringExtra(PhotoAlbumActivity.EXTRA_PICTURE);
        }
        if (path != null) {
            Intent result = new Intent();
            result.putExtra(EXTRA_PICTURE, path);
            setResult(RESULT_OK, result);
            finish();
        }
    }
}
