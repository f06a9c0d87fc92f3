package app.account;

import android.content.Context;

import com.zebra.android.ZebraApplication;

import session.DefaultSession;
import session.Session;

/**
 * Hands out the app's one Session.
 */
public class SessionManager {

    private static Session fallback;

    /**
     * The session that ZebraApplication holds. Under another Application class (as in some
     * tests) one DefaultSession over the same preferences serves instead.
     */
    public static synchronized Session getSession(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof ZebraApplication) {
            return ((ZebraApplication) app).getAnalytics();
        }
        if (fallback == null) {
            fallback = new DefaultSession(app != null ? app : context);
        }
        return fallback;
    }
}
