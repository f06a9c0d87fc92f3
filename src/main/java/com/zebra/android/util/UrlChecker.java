/*
 * Reports whether an HTTP URL answers with status 200, making up to five connection attempts;
 * non-200 responses yield false.
 */
package com.zebra.android.util;

import java.net.HttpURLConnection;
import java.net.URL;

public class UrlChecker {

    /**
     * Synchronized on the class, so concurrent callers run one at a time; null or empty input
     * returns false without connecting.
     */
    public static synchronized boolean isUrlReachable(String httpUrl) {
        if (httpUrl == null || httpUrl.length() <= 0) {
            return false;
        }

        boolean isAccess = false;
        int nTryCount = 0;
        while (nTryCount < 5) {
            try {
                URL url = new URL(httpUrl);
                HttpURLConnection con = (HttpURLConnection) url.openConnection();
                int code = con.getResponseCode();

                if (code == HttpURLConnection.HTTP_OK) {
                    isAccess = true;
                }
                // any response ends the check; only failures are retried
                break;
            } catch (Exception e) {
                nTryCount++;
            }
        }
        return isAccess;
    }
}
