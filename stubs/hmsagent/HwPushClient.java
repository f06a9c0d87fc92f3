// Stand-in for the Huawei HMS push agent, which is not served. init keeps the application,
// connect always succeeds, and a token request makes a local token and hands it to the app's
// PushReceiver as the SDK's registration broadcast; no network is used.
package hmsagent;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.huawei.hms.support.api.push.PushReceiver;

import hmsconnect.ConnectCallback;
import hmstoken.TokenCallback;

import java.util.UUID;

public final class HwPushClient {

    /** Result code of a successful call. */
    public static final int SUCCESS = 0;
    /** Result code when init has not run. */
    public static final int NOT_INITIALIZED = -1;

    private static Application application;

    private HwPushClient() {
    }

    public static void init(Application app) {
        application = app;
    }

    public static void connect(Activity activity, ConnectCallback callback) {
        if (callback != null) {
            callback.onResult(application != null ? SUCCESS : NOT_INITIALIZED);
        }
    }

    public static final class TokenApi {

        private static final String PREFS = "hwpush_stub";
        private static final String KEY_TOKEN = "token";

        private TokenApi() {
        }

        /**
         * The token is kept across calls, so every request hands the same token on.
         */
        public static void getToken(TokenCallback callback) {
            Context context = application;
            if (context == null) {
                if (callback != null) {
                    callback.onResult(NOT_INITIALIZED);
                }
                return;
            }
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            String token = prefs.getString(KEY_TOKEN, null);
            if (token == null) {
                token = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_TOKEN, token).apply();
            }
            if (callback != null) {
                callback.onResult(SUCCESS);
            }
            Intent intent = new Intent(PushReceiver.ACTION_REGISTRATION);
            intent.setPackage(context.getPackageName());
            intent.putExtra(PushReceiver.EXTRA_DEVICE_TOKEN, token);
            context.sendBroadcast(intent);
        }
    }
}
