package com.zebra.android.ui.crop;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the crop of a picture (CropImageActivity) and reads its outcome. The crop keeps the
 * picture's centred square and writes it as a JPEG to the given file; the caller gets it back in
 * onActivityResult under REQUEST_CROP.
 */
public final class ImageCropper {

    public static final int REQUEST_CROP = 6709;

    static final String EXTRA_SOURCE = "crop_source";
    static final String EXTRA_OUTPUT = "crop_output";

    private ImageCropper() {
    }

    /**
     * @param sourcePath the picture's file
     * @param outputPath the file that the cropped picture is written to
     */
    public static void startCrop(Activity activity, String sourcePath, String outputPath) {
        Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra(EXTRA_SOURCE, sourcePath);
        intent.putExtra(EXTRA_OUTPUT, outputPath);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /**
     * The cropped picture's file, from the crop's result.
     */
    public static String getOutputPath(Intent result) {
        return result.getStringExtra(EXTRA_OUTPUT);
    }
}
