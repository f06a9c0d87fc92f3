package app.api;

import android.content.Context;
import android.text.TextUtils;

import com.zebra.android.util.AppConfig;

import app.http.HttpRequest;

import executor.BackgroundExecutor;

import org.json.JSONObject;

/**
 * The push service's calls to the server: the device's push token for the signed-in user, and the
 * report that a push notification was tapped. Both run in the background and nobody waits for the
 * reply.
 */
public class PushApi {

    // 推送点击回调
    private static final String clickCallBackPath = "/Application/Activity/pushClickCallBack.do";

    /**
     * Registers the push token for the user (AuthApi.getRegIdAndToken). Nothing is sent without a
     * user or a token.
     */
    public static void saveDeviceToken(final Context context, final String userId, final String token) {
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(token)) {
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                AuthApi.getRegIdAndToken(context, token, userId);
            }
        });
    }

    /**
     * Tells the server that the push message with this id was tapped.
     */
    public static void notifyClickCallBack(final Context context, final String id) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = AppConfig.getServerUrl(context).concat(clickCallBackPath);
                    JSONObject json = new JSONObject();
                    json.put("id", id);
                    HttpRequest req = new HttpRequest(url);
                    req.setJsonBody(json);
                    RequestHelper.sendSecureRequest(context, req, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
