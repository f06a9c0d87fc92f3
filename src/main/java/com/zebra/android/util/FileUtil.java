package com.zebra.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import util.StorageUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The folders for pictures the app saves or takes, and small picture file helpers.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /**
     * The app's folder in the shared Pictures folder, where saved pictures show in the gallery; the
     * app's own "picture" folder when no external storage is mounted. Made when missing.
     */
    public static File getPictureDir(Context context) {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "zebra");
            if (!dir.exists() && !dir.mkdirs()) {
                dir = null;
            }
        }
        if (dir == null) {
            dir = new File(StorageUtil.getDirPath(context, "picture"));
        }
        return dir;
    }

    /**
     * The app's folder for taken and copied images (the same "image" folder that shared images
     * are cached in). Made when missing.
     */
    public static File getImageDir(Context context) {
        return new File(StorageUtil.getDirPath(context, "image"));
    }

    /**
     * Copies the picture at path into the image folder under a new name and returns the copy's
     * path, so the copy stays when the picked original goes. Returns the original path when the
     * copy fails.
     */
    public static String copyImage(Context context, String path) {
        String name = "IMG_" + System.currentTimeMillis() + "_" + new File(path).getName();
        File copy = new File(getImageDir(context), name);
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(path);
            out = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return path;
        } finally {
            close(in);
            close(out);
        }
    }

    /**
     * Scales the bitmap down, keeping its proportions, so its longer side is at most maxSize
     * pixels: 640 x 480 with 128 gives 128 x 96. A smaller bitmap is returned as it is.
     */
    public static Bitmap resizeBitmap(Bitmap bitmap, double maxSize) {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int longer = Math.max(w, h);
        if (longer <= maxSize) {
            return bitmap;
        }
        double scale = maxSize / longer;
        int newWidth = Math.max(1, (int) Math.round(w * scale));
        int newHeight = Math.max(1, (int) Math.round(h * scale));
        return Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
