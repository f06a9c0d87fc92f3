/*
 * Coordinates login, logout and IM startup across the session cache, local stores, dialogs and
 * background services. onLoginSuccess first records the credential through SessionManager2, then
 * requests a registration id and token off the calling thread, saves or updates the user in
 * FriendStore and prepares MessageStore. Logout goes the other way: confirmLogout asks the user,
 * calls AuthApi.clearRegIdAndToken, then calls logoutAndStopService, which clears the session and
 * stops ZebraCoreService.
 */
package app.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.bo.Credential;
import com.zebra.android.bo.User;
import com.zebra.android.data.FriendStore;
import com.zebra.android.data.MessageStore;
import com.zebra.android.service.ZebraCoreService;
import com.zebra.android.xmpp.XmppConfig;

import app.api.AuthApi;
import executor.BackgroundExecutor;
import app.dialog.DialogBuilder;
import app.dialog.LoadingToast;
import app.http.RequestResult;
import app.http.ResultCallback2;
import session.AccountStore;
import session.Session;
import alert.ConfirmDialog;

import cc.velroro.im.IMServiceHelper;

public class AuthActions {
    /**
     * Login runs first, so by the time the rest runs the credential is cached in SessionManager2
     * and a UserEvent has been posted.
     */
    public static void onLoginSuccess(final Context context, Session session, Credential credential) {
        SessionManager2.login(context, session, credential);
        final String userId = credential.getUserId();
        final String account = AccountStore.getAccount(context);
        // With no stored account the registration request is skipped; otherwise it runs on
        // BackgroundExecutor so AuthApi does not block the caller.
        if(!TextUtils.isEmpty(account)){
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AuthApi.getRegIdAndToken(context, account, userId);
                }
            });
        }
        // Upserts the user: an existing FriendStore entry for this id is updated, otherwise the
        // user is saved as new.
        if (FriendStore.contains(context, credential.getUserId())) {
            FriendStore.update(context, credential.getUser());
        } else {
            FriendStore.save(context, credential.getUser());
        }

        MessageStore.init(context, userId);
        MessageStore.updateState(context, userId, 0);
        MessageStore.updateState(context, userId, 1);
    }

    /**
     * The session must be non-null, since SessionManager2.logout calls setCredential on it;
     * ZebraCoreService is stopped only after the credential is cleared.
     */
    public static void logoutAndStopService(Context context, Session session) {
        SessionManager2.logout(context, session);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, ZebraCoreService.class);
        context.stopService(intent);
    }

    public static void confirmLogout(final Activity activity, final Session session) {
        final DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setText(activity.getString(R.string.is_logout));
        dialog.show();
        dialog.setTitle("");

        dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(ConfirmDialog d) {
                // The confirm dialog closes and a LoadingToast appears, which the AuthApi callback
                // dismisses once the request returns.
                d.dismiss();
                final LoadingToast loadingToast = new LoadingToast(activity);
                loadingToast.show();
                // The user id is read here, before logoutAndStopService below clears the cached
                // credential.
                final String userId = SessionManager2.getUserId(session);
                AuthApi.clearRegIdAndToken(activity, userId, null, new ResultCallback2() {
                    @Override
                    public void onResult(RequestResult result) {
                        loadingToast.dismiss();
                    }
                });
                // Logout and finishing the activity happen at once, without waiting for the
                // clearRegIdAndToken result.
                logoutAndStopService(activity, session);
                activity.finish();
            }
        });
    }

    public static void promptLogin(final Activity activity) {
        final DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setText(activity.getString(R.string.pls_login));
        // On confirm the dialog closes and RegisterActivity opens; show is called only after the
        // listener is attached.
        dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(ConfirmDialog d) {
                dialog.dismiss();
                com.zebra.android.user.RegisterActivity.start(activity);
            }
        });
        dialog.show();
    }

    public static void startImService(Context context, Session session, User user, String sessionId) {
        // The IM helper gets connection parameters built from the session, the user's id and the
        // given session id, plus user parameters; user must be non-null.
        IMServiceHelper.start(context, XmppConfig.connectParameter(context, session, user.getUserId(), sessionId), XmppConfig.userParameter(context, session));
        // Any Throwable from starting ZebraCoreService is caught and its stack trace printed, so
        // it does not reach the caller after the IM service has already been started.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, ZebraCoreService.class);
            context.startService(intent);
        } catch (Throwable th) {
            ThrowableExtension.printStackTrace(th);
        }
    }
}
