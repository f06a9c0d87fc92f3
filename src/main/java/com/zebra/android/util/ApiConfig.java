package com.zebra.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.zebra.android.AppConstants;

/**
 * The server addresses that the API calls join their paths to.
 */
public final class ApiConfig {

    /**
     * The one setting that points every server address at another host (for example
     * "http://127.0.0.1:8080"), read as a system property. Unset, AppConstants' hosts are used.
     */
    public static final String SERVER_PROPERTY = "zebra.server";

    private ApiConfig() {
    }

    public static String getBaseUrl(Context context) {
        return hostOr(AppConstants.HTTP_HOST_URL);
    }

    public static String getSecureBaseUrl(Context context) {
        return hostOr(AppConstants.HTTPS_HOST_URL);
    }

    /**
     * The IM server's address, with its trailing slash.
     */
    public static String getImServerUrl() {
        String host = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(host) ? AppConstants.IM_SERVER_URL : host + "/imserver/";
    }

    private static String hostOr(String url) {
        String host = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(host) ? url : host;
    }
}
