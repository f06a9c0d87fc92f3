package com.zebra.android.util;

import android.graphics.Bitmap;

/**
 * Blurs bitmaps in plain Java, for frosted backgrounds.
 */
public final class BitmapBlurUtil {

    private BitmapBlurUtil() {
    }

    /**
     * Returns a blurred copy of the bitmap; the source is left as it is. Three box blur passes
     * of the given radius (in pixels, capped at the bitmap's size) come close to a Gaussian blur.
     */
    public static Bitmap blur(Bitmap source, float radius) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);
        int r = Math.min(Math.round(radius / 3f), Math.max(width, height));
        if (r > 0) {
            int[] buffer = new int[pixels.length];
            for (int pass = 0; pass < 3; pass++) {
                boxBlur(pixels, buffer, width, height, r, true);
                boxBlur(buffer, pixels, width, height, r, false);
            }
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box blur pass along the rows (horizontal) or the columns, from src into dst: each
     * channel becomes the mean of the 2r+1 neighbours, with the edge pixels repeated.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int r, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = 2 * r + 1;
        for (int line = 0; line < lines; line++) {
            int start = horizontal ? line * width : line;
            long a = 0, red = 0, green = 0, blue = 0;
            for (int i = -r; i <= r; i++) {
                int p = src[start + clamp(i, length) * step];
                a += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int i = 0; i < length; i++) {
                dst[start + i * step] = (int) (a / window) << 24 | (int) (red / window) << 16
                        | (int) (green / window) << 8 | (int) (blue / window);
                int out = src[start + clamp(i - r, length) * step];
                int in = src[start + clamp(i + r + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                red += ((in >> 16) & 0xff) - ((out >> 16) & 0xff);
                green += ((in >> 8) & 0xff) - ((out >> 8) & 0xff);
                blue += (in & 0xff) - (out & 0xff);
            }
        }
    }

    private static int clamp(int i, int length) {
        return i < 0 ? 0 : (i >= length ? length - 1 : i);
    }
}
