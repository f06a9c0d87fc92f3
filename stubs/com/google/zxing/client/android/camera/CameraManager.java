// Stand-in for the zxing app's CameraManager (the camera device; its capture code is not a served
// library). There is no camera: what the "lens" sees is the picture file that setPicture names (a
// test, or a run, points it at a picture of a code), and each preview frame is that picture. The
// driver opens and closes, the preview starts and stops and the torch switches as on a device.
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class CameraManager {

    /** The side of the framing square against the shorter side of the view. */
    private static final float FRAMING_RATIO = 0.6f;

    private static volatile String picturePath;

    private final boolean portrait;
    private boolean open;
    private boolean previewing;
    private boolean torchOn;
    private SurfaceHolder holder;

    public CameraManager(Context context, boolean portrait) {
        this.portrait = portrait;
    }

    /**
     * Puts a picture in front of the lens: every frame is that picture from now on (null for none).
     */
    public static void setPicture(String path) {
        picturePath = path;
    }

    public synchronized boolean isOpen() {
        return open;
    }

    /**
     * Opens the camera and shows its preview in the holder's surface.
     *
     * @throws IOException when the holder has no surface to show the preview in
     */
    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        if (holder == null) {
            throw new IOException("No surface to preview on");
        }
        this.holder = holder;
        open = true;
    }

    public synchronized void closeDriver() {
        stopPreview();
        open = false;
        torchOn = false;
        holder = null;
    }

    public synchronized void startPreview() {
        if (open) {
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        previewing = false;
    }

    public synchronized boolean isPreviewing() {
        return previewing;
    }

    public synchronized void setTorch(boolean newSetting) {
        if (open) {
            torchOn = newSetting;
        }
    }

    public synchronized boolean isTorchOn() {
        return torchOn;
    }

    /**
     * The current preview frame (a new mutable bitmap), or null when the preview is not running or
     * nothing is in front of the lens.
     */
    public Bitmap takeFrame() {
        String path = picturePath;
        synchronized (this) {
            if (!previewing || path == null) {
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        try (InputStream in = new FileInputStream(path)) {
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * The square, in view coordinates, where the code is looked for: centred, 60% of the shorter
     * side of a view of the given size.
     */
    public Rect getFramingRect(int viewWidth, int viewHeight) {
        Point size = portrait ? new Point(Math.min(viewWidth, viewHeight), Math.max(viewWidth, viewHeight))
                : new Point(Math.max(viewWidth, viewHeight), Math.min(viewWidth, viewHeight));
        int side = (int) (Math.min(size.x, size.y) * FRAMING_RATIO);
        int left = (viewWidth - side) / 2;
        int top = (viewHeight - side) / 2;
        return new Rect(left, top, left + side, top + side);
    }
}
