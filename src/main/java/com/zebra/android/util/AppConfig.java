package com.zebra.android.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.zebra.android.AppConstants;
import com.zebra.android.R;

/**
 * App-wide settings: the server addresses (through ApiConfig) and the distribution channel.
 */
public final class AppConfig {

    /**
     * The manifest meta-data that names the channel the build was published on.
     */
    private static final String CHANNEL_META_DATA = "CHANNEL";

    private static String channel;

    private AppConfig() {
    }

    /**
     * Reads the channel from the manifest once; without one the build flavour names it.
     */
    public static void init(Context context) {
        String value = null;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                value = info.metaData.getString(CHANNEL_META_DATA);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        channel = value != null ? value : AppConstants.FLAVOR;
    }

    public static String getChannel(Context context) {
        if (channel == null) {
            init(context);
        }
        return channel;
    }

    /**
     * The market id sent with every request is the channel.
     */
    public static String getMarketId(Context context) {
        return getChannel(context);
    }

    public static String getBaseUrl(Context context) {
        return ApiConfig.getBaseUrl(context);
    }

    public static String getServerUrl(Context context) {
        return ApiConfig.getBaseUrl(context);
    }

    /**
     * The user id of the official Zebra account, which takes feedback in its chat.
     */
    public static String getTeamUserId(Context context) {
        return context.getString(R.string.zebra_team_user_id);
    }

    /**
     * Whether the id is the official Zebra account's (getTeamUserId): its chat and a search for it
     * lead to the About screen rather than to a user's profile.
     */
    public static boolean isZebraTeam(Context context, String userId) {
        return userId != null && userId.equals(getTeamUserId(context));
    }

    /** Taps closer together than this count as one. */
    private static final long FAST_CLICK_MS = 800;

    private static long lastClickTime;

    /**
     * True when the previous call was less than FAST_CLICK_MS ago, so that a second tap on a
     * button that opens a screen or a share is dropped. Every call counts as a tap.
     */
    public static synchronized boolean isFastDoubleClick() {
        long now = android.os.SystemClock.elapsedRealtime();
        boolean fast = lastClickTime != 0 && now - lastClickTime < FAST_CLICK_MS;
        lastClickTime = now;
        return fast;
    }
}
