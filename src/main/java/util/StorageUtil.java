package util;

import android.content.Context;

import java.io.File;

/**
 * The app's storage folders for downloaded and made files.
 */
public final class StorageUtil {

    private StorageUtil() {
    }

    /**
     * The folder name in the app's external files dir, or in its internal files dir when no
     * external storage is mounted. The folder is made when missing. Returns its absolute path,
     * without a trailing separator.
     */
    public static String getDirPath(Context context, String name) {
        File dir = context.getExternalFilesDir(name);
        if (dir == null) {
            dir = new File(context.getFilesDir(), name);
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
