package com.zebra.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Process;

import com.zebra.android.bo.ShareTarget;

import java.util.ArrayList;
import java.util.List;

/**
 * Process facts for the push helpers, and the installed apps that take a share.
 */
public final class ShareAppUtil {

    private ShareAppUtil() {
    }

    /**
     * The pid of the calling process. MiPushHelper looks for it among the running processes under
     * the package's own name, which only the main process has.
     */
    public static int getMainPid() {
        return Process.myPid();
    }

    /**
     * The activities that take a shared text (ACTION_SEND of text/plain), in the system's order.
     */
    public static List<ShareTarget> getShareApps(Context context) {
        return queryShareApps(context, "text/plain");
    }

    /**
     * The activities that take a share of any type (ACTION_SEND of any MIME type), for example
     * Instagram, which takes only images.
     */
    public static List<ShareTarget> getAllShareApps(Context context) {
        return queryShareApps(context, "*/*");
    }

    private static List<ShareTarget> queryShareApps(Context context, String mimeType) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);
        List<ShareTarget> targets = new ArrayList<ShareTarget>();
        if (infos != null) {
            for (ResolveInfo info : infos) {
                targets.add(new ShareTarget(String.valueOf(info.loadLabel(pm)), info.loadIcon(pm),
                        info.activityInfo.packageName, info.activityInfo.name));
            }
        }
        return targets;
    }
}
