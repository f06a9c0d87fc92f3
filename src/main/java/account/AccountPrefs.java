package account;

import android.content.Context;
import android.text.TextUtils;

import app.account.SessionManager2;
import app.api.PushApi;

import session.AccountStore;
import session.DefaultSession;

/**
 * The session as the push receivers read it, outside the running app: the same stored credential
 * as the app's own session, and the push token that the push service handed this device.
 */
public class AccountPrefs extends DefaultSession {

    private final Context context;

    public AccountPrefs(Context context) {
        super(context);
        this.context = context.getApplicationContext();
    }

    /**
     * Keeps the device's push token, which the next login sends to the server, and sends it at
     * once when a user is signed in. An empty token is not kept.
     */
    public void saveToken(String token) {
        if (TextUtils.isEmpty(token)) {
            return;
        }
        AccountStore.saveRegId(context, token);
        String userId = SessionManager2.getUserId(this);
        if (userId != null) {
            PushApi.saveDeviceToken(context, userId, token);
        }
    }

    /** The push token kept by saveToken, or null. */
    public String getPushToken() {
        return AccountStore.getAccount(context);
    }
}
