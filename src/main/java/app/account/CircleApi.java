package app.account;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zebra.android.bo.CircleInfo;

import app.http.RequestResult;

import executor.BackgroundExecutor;

import session.Session;

/**
 * A circle's info for the screens: fetched from the server through app.api.CircleApi (which keeps
 * each fetched circle in the request cache, where CircleDataHelper reads it), handed over as a
 * CircleInfo instead of a RequestResult.
 */
public final class CircleApi {

    private CircleApi() {
    }

    /**
     * Told on the main thread when fetchCircleInfo ends: isLoaded is true with the circle, false
     * with the server's message (or null) when the request failed.
     */
    public interface CircleInfoCallback {
        void onCircleInfoLoaded(boolean isLoaded, String message, CircleInfo circleInfo);
    }

    /**
     * Fetches the circle from the server, blocking: call it off the main thread. Returns null when
     * the request fails.
     */
    public static CircleInfo getCircleInfo(Context context, String userId, String circleId) {
        RequestResult result = app.api.CircleApi.getCircleInfo(context, userId, circleId, null);
        if (result != null && result.isSuccess() && result.getData() instanceof CircleInfo) {
            return (CircleInfo) result.getData();
        }
        return null;
    }

    /**
     * Fetches the circle for the signed-in user in the background and hands it to the callback on
     * the main thread.
     */
    public static void fetchCircleInfo(Context context, Session session, final String circleId,
                                       final CircleInfoCallback callback) {
        final Context appContext = context.getApplicationContext();
        final String userId = SessionManager2.getUserId(session);
        final Handler handler = new Handler(Looper.getMainLooper());
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                final RequestResult result = app.api.CircleApi.getCircleInfo(appContext, userId, circleId, null);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        boolean loaded = result != null && result.isSuccess() && result.getData() instanceof CircleInfo;
                        if (callback != null) {
                            callback.onCircleInfoLoaded(loaded, result == null ? null : result.getText(),
                                    loaded ? (CircleInfo) result.getData() : null);
                        }
                    }
                });
            }
        });
    }
}
