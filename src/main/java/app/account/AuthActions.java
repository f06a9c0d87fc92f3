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
     * The session is stored first so that later steps and listeners can read it.
     */
    public static void onLoginSuccess(final Context context, Session sotre, Credential user) {
        SessionManager2.login(context, sotre, user);
        final String userId = user.getUserId();
        final String account = AccountStore.getAccount(context);
        // The reg id request runs off the calling thread, and only when an account is stored.
        if(!TextUtils.isEmpty(account)){
            BackgroundExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    AuthApi.getRegIdAndToken(context, account, userId);
                }
            });
        }
        // Updates the own user if already known, otherwise inserts it.
        if (FriendStore.contains(context, user.getUserId())) {
            FriendStore.update(context, user.getUser());
        } else {
            FriendStore.save(context, user.getUser());
        }

        // init comes before the state updates for this user.
        MessageStore.init(context, userId);
        MessageStore.updateState(context, userId, 0);
        MessageStore.updateState(context, userId, 1);
    }

    public static void logoutAndStopService(Context context, Session sotre) {
        // The session is cleared before the service is stopped.
        SessionManager2.logout(context, sotre);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClass(context, ZebraCoreService.class);
        context.stopService(intent);
    }

    public static void confirmLogout(final Activity activity, final Session mAnalytics) {
        final DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setText(activity.getString(R.string.is_logout));
        dialog.show();
        dialog.setTitle("");

        // Runs when the user confirms the logout dialog.
        dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(ConfirmDialog d) {
                d.dismiss();
                final LoadingToast loadingToast = new LoadingToast(activity);
                loadingToast.show();
                // Read before logoutAndStopService clears the session. Read afterwards, it would
                // be null.
                final String userId = SessionManager2.getUserId(mAnalytics);
                // The callback only dismisses the toast. Logout does not wait for this request.
                AuthApi.clearRegIdAndToken(activity, userId, null, new ResultCallback2() {
                    @Override
                    public void onResult(RequestResult result) {
                        loadingToast.dismiss();
                    }
                });
                logoutAndStopService(activity, mAnalytics);
                activity.finish();
            }
        });
    }

    public static void promptLogin(final Activity activity) {
        final DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setText(activity.getString(R.string.pls_login));
        dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {

            @Override
            public void onConfirm(ConfirmDialog d) {
                dialog.dismiss();
                com.zebra.android.user.RegisterActivity.start(activity);
            }
        });
        dialog.show();
    }

    /**
     * user must be non-null. The IM service starts outside the try, so only a failure to start
     * ZebraCoreService is caught and logged.
     */
    public static void startImService(Context context, Session analytics, User user, String sessionId) {
        IMServiceHelper.start(context, XmppConfig.connectParameter(context, analytics, user.getUserId(), sessionId), XmppConfig.userParameter(context, analytics));
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.setClass(context, ZebraCoreService.class);
            context.startService(intent);
        } catch (Throwable th) {
            ThrowableExtension.printStackTrace(th);
        }
    }
}
