package com.zebra.android.ui.photo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.ImageLoaderHelper;

/**
 * Shows one picture, a local path or an address, over the whole screen; a tap closes it.
 */
public class PhotoPreviewActivity extends ActivityBase implements View.OnClickListener {

    public static final String EXTRA_PATH = "constant_picture";

    public static void launch(Activity activity, String path) {
        Intent intent = new Intent(activity, PhotoPreviewActivity.class);
        intent.putExtra(EXTRA_PATH, path);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_preview);
        ImageView imageView = (ImageView) findViewAndClick(R.id.iv_photo, this);
        ImageLoaderHelper.displayLoadingImage(this, imageView, getIntent().getStringExtra(EXTRA_PATH),
                R.drawable.default_loading);
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
