package com.zebra.android.util;

import android.content.Context;
import android.net.Uri;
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

    /**
     * Points the IM server's XMPP port at another one (the IM server stand-in's) on the host of
     * the IM server's address, read as a system property.
     */
    public static final String XMPP_PORT_PROPERTY = "zebra.xmpp.port";

    /** The IM server's XMPP port, beside its HTTP port 8092 (as AboutUsActivity shows them). */
    private static final int IM_XMPP_PORT = 18888;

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

    public static int getImXmppPort() {
        return Integer.getInteger(XMPP_PORT_PROPERTY, IM_XMPP_PORT);
    }

    /**
     * A web page address of the app's own host (AppConstants.HOST_NAME, as the app's strings
     * build them) moved to the host that the setting names; other addresses, and all of them
     * while the setting is unset, stay as they are.
     */
    public static String mapUrl(String url) {
        String host = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(host) || url == null) {
            return url;
        }
        Uri uri = Uri.parse(url);
        if (!AppConstants.HOST_NAME.equals(uri.getHost())) {
            return url;
        }
        String rest = uri.getEncodedPath() != null ? uri.getEncodedPath() : "";
        if (uri.getEncodedQuery() != null) {
            rest += "?" + uri.getEncodedQuery();
        }
        if (uri.getEncodedFragment() != null) {
            rest += "#" + uri.getEncodedFragment();
        }
        return host + rest;
    }

    private static String hostOr(String url) {
        String host = System.getProperty(SERVER_PROPERTY);
        return TextUtils.isEmpty(host) ? url : host;
    }
}
