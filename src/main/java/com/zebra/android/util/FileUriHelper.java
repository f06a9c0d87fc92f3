package com.zebra.android.util;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;

/**
 * Local files as paths and URIs.
 */
public final class FileUriHelper {

    private FileUriHelper() {
    }

    /**
     * Whether the path names an existing file; an empty path names none.
     */
    public static boolean exists(String path) {
        return !TextUtils.isEmpty(path) && new File(path).isFile();
    }

    /**
     * The file:// URI of the file, or null for no file.
     */
    public static Uri fromFile(Context context, File file) {
        return file == null ? null : Uri.fromFile(file);
    }
}
