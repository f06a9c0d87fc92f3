package app.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.http.OkHttpUtils;

import java.io.IOException;

/**
 * Loads a whole picture synchronously, off the main thread: from the network for an http(s) URL,
 * otherwise from a local file path.
 */
public final class BitmapLoader {

    private BitmapLoader() {
    }

    /**
     * The decoded picture, or null when the path is empty, the download fails or the bytes are not
     * an image.
     */
    public static Bitmap load(String path) {
        if (path == null || path.length() == 0) {
            return null;
        }
        if (path.startsWith("http://") || path.startsWith("https://")) {
            try {
                byte[] bytes = OkHttpUtils.getBytes(path, null, null);
                return bytes == null ? null : BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            } catch (IOException e) {
                e.printStackTrace();
                return null;
            }
        }
        return BitmapFactory.decodeFile(path);
    }
}
