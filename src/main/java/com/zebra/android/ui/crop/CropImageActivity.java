package com.zebra.android.ui.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.view.TopTitleView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import common.ScreenUtils;

/**
 * Shows the square that the crop keeps of a picture (its centre, as large as the shorter side
 * allows, at most MAX_SIZE pixels); the title bar's right button writes it to the output file as a
 * JPEG and returns RESULT_OK with that file (ImageCropper.getOutputPath), the left one cancels.
 */
public class CropImageActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    private static final int MAX_SIZE = 1080;

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        TopTitleView titleBar = (TopTitleView) findViewById(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        titleBar.setTitle(R.string.crop_picture);
        titleBar.setRightButtonText(R.string.ok);
        cropped = cropSquare(getIntent().getStringExtra(ImageCropper.EXTRA_SOURCE));
        if (cropped == null) {
            ScreenUtils.showToast(this, R.string.picture_read_failed);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        ((ImageView) findViewById(R.id.iv_crop)).setImageBitmap(cropped);
    }

    /**
     * The picture's centred square, decoded at a sample size that keeps it near MAX_SIZE; null
     * when the file is not a picture.
     */
    static Bitmap cropSquare(String path) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        int shorter = Math.min(bounds.outWidth, bounds.outHeight);
        options.inSampleSize = 1;
        while (shorter / (options.inSampleSize * 2) >= MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
        Bitmap square = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - size) / 2,
                (bitmap.getHeight() - size) / 2, size, size);
        if (size > MAX_SIZE) {
            square = Bitmap.createScaledBitmap(square, MAX_SIZE, MAX_SIZE, true);
        }
        return square;
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (index == 1) {
            String output = getIntent().getStringExtra(ImageCropper.EXTRA_OUTPUT);
            if (save(cropped, output)) {
                Intent data = new Intent();
                data.putExtra(ImageCropper.EXTRA_OUTPUT, output);
                setResult(RESULT_OK, data);
            } else {
                ScreenUtils.showToast(this, R.string.picture_read_failed);
                setResult(RESULT_CANCELED);
            }
            finish();
        }
    }

    private static boolean save(Bitmap bitmap, String path) {
        OutputStream out = null;
        try {
            out = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
