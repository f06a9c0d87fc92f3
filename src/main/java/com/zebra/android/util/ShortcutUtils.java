package com.zebra.android.util;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;

/**
 * Home-screen shortcuts as the device's launcher keeps them.
 */
public final class ShortcutUtils {

    private ShortcutUtils() {
    }

    /**
     * Whether the default launcher holds a shortcut with this title. The launcher's favorites are
     * read through its settings provider (the one guarded by a "...READ_SETTINGS" permission);
     * a launcher without one, or one that refuses the read, gives false.
     */
    public static boolean isInstalled(Context context, String title) {
        String authority = findLauncherAuthority(context);
        if (authority == null) {
            return false;
        }
        Uri uri = Uri.parse(ContentResolver.SCHEME_CONTENT + "://" + authority + "/favorites?notify=true");
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[] { "title" },
                    "title=?", new String[] { title }, null);
            return cursor != null && cursor.getCount() > 0;
        } catch (Exception e) {
            return false;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private static String findLauncherAuthority(Context context) {
        PackageManager pm = context.getPackageManager();
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        ResolveInfo launcher = pm.resolveActivity(home, 0);
        if (launcher == null || launcher.activityInfo == null) {
            return null;
        }
        try {
            PackageInfo info = pm.getPackageInfo(launcher.activityInfo.packageName,
                    PackageManager.GET_PROVIDERS);
            if (info.providers == null) {
                return null;
            }
            for (ProviderInfo provider : info.providers) {
                if (provider.readPermission != null
                        && provider.readPermission.endsWith(".permission.READ_SETTINGS")) {
                    return provider.authority;
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
        return null;
    }
}
