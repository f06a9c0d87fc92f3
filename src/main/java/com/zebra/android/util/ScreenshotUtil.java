package com.zebra.android.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws a view into a bitmap, for screens that show a picture of what lies below them.
 */
public final class ScreenshotUtil {

    private ScreenshotUtil() {
    }

    /**
     * Captures the area (left, top)-(right, bottom) of the view, in the view's own coordinates,
     * shrunk by the given ratio: 3 gives a bitmap a third as wide and high. A ratio below 1 keeps
     * the full size.
     */
    public static Bitmap capture(View view, int right, int bottom, int left, int top, int ratio) {
        int scale = Math.max(ratio, 1);
        int width = Math.max((right - left) / scale, 1);
        int height = Math.max((bottom - top) / scale, 1);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.scale(1f / scale, 1f / scale);
        canvas.translate(-left, -top);
        view.draw(canvas);
        return bitmap;
    }
}
