package com.google.zxing.client.android;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * The screen that scans codes with the camera (BarCodeCheckActivity), as the capture handler sees
 * it: it hands out its camera, viewfinder and handler, says which decoded codes it wants, and
 * takes the ones it accepted.
 */
public interface IQRCodeCapturer {

    ViewfinderView getViewfinderView();

    /**
     * The capture handler, or null while the camera is not running.
     */
    Handler getHandler();

    CameraManager getCameraManager();

    /**
     * Called on the main thread for a decoded code that isCheckEnabled accepted, or for one that
     * the screen sent to the handler itself (decode_succeeded).
     *
     * @param barcode     the frame the code was found in, or null when the code came from elsewhere
     * @param scaleFactor the scale of the frame against the preview
     */
    void handleDecode(Result result, Bitmap barcode, float scaleFactor);

    /**
     * Called on the main thread for every decoded code: true to have it handled, false to go on
     * scanning.
     */
    boolean isCheckEnabled(Result result);

    boolean isPortraitScreen();

    void drawViewfinder();
}
