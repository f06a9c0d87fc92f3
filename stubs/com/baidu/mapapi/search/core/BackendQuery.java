// Part of the Baidu search SDK stand-in (the SDK is not served), with no counterpart in the SDK:
// the POI search and the geocoder ask the app's backend stand-in instead of Baidu's servers. Each
// search is a POST of a JSON body to ApiConfig.getBaseUrl + a path under /baidu/, and the JSON
// that the run or test serves for that path is the answer. While the server setting is unset
// nothing is sent and every search finds nothing.
package com.baidu.mapapi.search.core;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zebra.android.util.ApiConfig;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class BackendQuery {

    /** Gets the answer on the main thread: the served JSON, or null when there is none. */
    public interface Callback {
        void onAnswer(JSONObject answer);
    }

    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "baidu-search");
            thread.setDaemon(true);
            return thread;
        }
    });

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private BackendQuery() {
    }

    public static void post(final String path, final JSONObject body, final Callback callback) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final JSONObject answer = send(path, body);
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAnswer(answer);
                    }
                });
            }
        });
    }

    private static JSONObject send(String path, JSONObject body) {
        if (TextUtils.isEmpty(System.getProperty(ApiConfig.SERVER_PROPERTY))) {
            return null;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ApiConfig.getBaseUrl(null) + path).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            out.close();
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
