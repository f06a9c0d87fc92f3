/*
 * Keeps the logged-in Credential in a process-wide cache backed by a Session, and fans login and
 * logout out to statistics, the user-id store and the event bus. Readers check the in-memory cache
 * first and, when it is empty, fall back to the Session's stored credential and cache it, so later
 * reads skip the Session. Every method but showDialog is static synchronized on the class, so
 * cache updates and the fallback-and-fill steps never interleave between threads.
 */
package app.account;

import android.app.Activity;
import android.content.Context;

import com.zebra.android.ZebraApplication;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.User;
import com.zebra.android.ui.DialogActivity;

import session.Session;
import app.store.UserIdStore;

import cc.velroro.stat.StatConfig;

import java.util.concurrent.atomic.AtomicReference;

public class SessionManager2 {
    /**
     * Null means nothing is cached, not that the user is logged out, since the getters still
     * consult the Session.
     */
    private static final AtomicReference<Credential> session = new AtomicReference<>();

    /**
     * The credential and its user must be non-null, as both are dereferenced; the UserEvent is
     * posted last, after cache, Session, statistics and user-id store are set.
     */
    public synchronized static void login(Context context, Session mAnalytics, Credential credential) {
        session.set(credential);
        mAnalytics.setCredential(credential);
        StatConfig.setUserId(context, credential.getUserId());
        StatConfig.setPhoneNumber(context, credential.getUser().getTelnumber());
        UserIdStore.save(credential.getUserId());
        EventPoster.getInstance().postUser(credential);
    }


    /**
     * Like login but without statistics or a UserEvent, so subscribers are not notified.
     */
    public synchronized static void storeSession(Session mAnalytics, Credential credential) {
        session.set(credential);
        mAnalytics.setCredential(credential);
        UserIdStore.save(credential.getUserId());
    }

    /**
     * Changes the cached credential's user in place when one is cached; otherwise it edits the
     * Session's stored credential without caching it. With nothing cached and a null session it
     * returns before saving the user id, and past that point the user must be non-null.
     */
    public synchronized static void updateUser(Session mAnalytics, User user) {
        Credential credential = session.get();
        if (credential != null) {
            credential.setUser(user);
        }else{
            if(mAnalytics == null){
                return;
            }
            credential = mAnalytics.getCredential();
            if(credential != null) {
                credential.setUser(user);
            }
        }
        UserIdStore.save(user.getUserId());
        // Writes the changed credential back so the Session holds the same user as the cache.
        if (mAnalytics != null && credential != null) {
            mAnalytics.setCredential(credential);
        }
    }

    /**
     * Example: after a process restart the cache is null, so the Session's credential is read,
     * cached and returned; a second call then returns it straight from the cache.
     */
    public synchronized static Credential getSession(Session mAnalytics) {
        Credential credential = session.get();
        if (credential != null) {
            return credential;
        }
        if(mAnalytics == null){
            return null;
        }
        credential = mAnalytics.getCredential();
        if (credential != null) {
            session.set(credential);
            return credential;
        }
        return null;
    }

    public synchronized static User getUser(Session mAnalytics) {
        User user;
        Credential credential = session.get();
        if (credential != null) {
            user = credential.getUser();
            return user;
        }
        if(mAnalytics == null){
            return null;
        }
        credential = mAnalytics.getCredential();
        if (credential != null) {
            session.set(credential);
            user = credential.getUser();
            return user;
        }

        return null;
    }

    public synchronized static String getSessionId(Context context) {
        String sessionId;
        Credential credential = session.get();
        if (credential != null) {
            sessionId = credential.getSessionId();
        } else {
            //获取sessionId时若缓存中没有先去存储中找sessionId，若还找不到再返回null
            Session mAnalytics = ((ZebraApplication) context.getApplicationContext()).getSession();
            // The application context must be a ZebraApplication or the cast throws; a null
            // session from it yields null rather than an exception.
            sessionId = mAnalytics == null ? null : getSessionIdOf(mAnalytics);
        }
        return sessionId;
    }

    /**
     * Same lookup-and-fill as getSession, returning only the session id.
     */
    public synchronized static String getSessionIdOf(Session mAnalytics) {
        Credential credential = session.get();
        if (credential != null) {
            return credential.getSessionId();
        }
        else {
            //获取sessionId时若缓存中没有先去存储中找sessionId，若还找不到再返回null
            if(mAnalytics == null){
                return null;
            }
            credential = mAnalytics.getCredential();
            if (credential != null) {
                session.set(credential);
                return credential.getSessionId();
            }
        }
        return null;
    }

    public synchronized static String getUserId(Session mAnalytics) {
        User user = getUser(mAnalytics);
        return user != null ? user.getUserId() : null;
    }

    /**
     * Returns the current user's telnumber, or null when no user is found.
     */
    public synchronized static String getUserName(Session mAnalytics) {
        User user = getUser(mAnalytics);
        return user != null ? user.getTelnumber() : null;
    }

    public synchronized static String getUserEmail(Session mAnalytics) {
        User user = getUser(mAnalytics);
        return user != null ? user.getUserName() : null;
    }

    public synchronized static boolean isLoggedIn(Activity activity) {
        Session mAnalytics = SessionManager.getSession(activity);
        return hasUser(mAnalytics);
    }

    public synchronized static boolean isLoggedIn(Session mAnalytics) {
        return hasUser(mAnalytics);
    }

    /**
     * True whenever getUser finds a user in the cache or the Session; the call can fill the cache
     * as a side effect.
     */
    public synchronized static boolean hasUser(Session mAnalytics) {
        return getUser(mAnalytics) != null;
    }

    /**
     * Returns the credential that was cached before clearing, which is null if only the Session
     * held it; the session must be non-null. The null UserEvent tells subscribers the user is
     * gone.
     */
    public synchronized static Credential logout(Context context, Session mAnalytics) {
        Credential session2 = session.get();
        session.set(null);
        mAnalytics.setCredential(null);
        StatConfig.setUserId(context, null);
        StatConfig.setPhoneNumber(context, null);
        UserIdStore.clear();
        EventPoster.getInstance().postUser(null);
        return session2;
    }

    public static void showDialog(Context context) {
        DialogActivity.show(context);
    }

    /**
     * Level 0 is returned when no user is found.
     */
    public synchronized static int getUserLevel(Session mAnalytics) {
        User user = getUser(mAnalytics);
        return user != null ? user.getExpLevel() : 0;
    }

}
