/*
 * Follows or unfollows another user on a background executor and pushes the resulting relation
 * status back to the screen. toggleConcern picks the action from the user's current status: 0 or 3
 * starts a follow at once, and any other value first asks for confirmation through a dialog. Each
 * task sends one request in doInBackground. On the main thread it then parses the returned status,
 * stores it on the shared UserInfo, hands it to the optional ConcernCallback and posts it through
 * EventPoster. The two updater classes are ready-made callbacks that map status codes onto a row
 * view or a single TextView.
 */
package com.zebra.android.concern;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.ConcernDetail;
import com.zebra.android.bo.UserInfo;

import alert.ConfirmDialog;

import app.account.EventPoster;
import app.account.SessionManager;
import app.account.SessionManager2;

import app.api.ConcernApi;
import app.api.RequestHelper;

import app.dialog.DialogBuilder;

import executor.BackgroundExecutor;

import app.http.RequestResult;

public class ConcernTask extends AsyncTask<Void, Void, RequestResult> {

    /**
     * Receives the status parsed from a successful response; handleResult calls it on the main
     * thread and skips it when the request fails.
     */
    public interface ConcernCallback {
        void onStatusChanged(int status);
    }

    /**
     * Repaints a view holding tv_status and iv_status and, when a ConcernDetail was given, keeps
     * its status in step.
     */
    public static class ConcernViewUpdater implements ConcernCallback {

        private Activity activity;
        private ConcernDetail detail;
        private View view;

        public ConcernViewUpdater(Activity activity, ConcernDetail detail, View view) {
            this.activity = activity;
            this.detail = detail;
            this.view = view;
        }

        /**
         * Statuses 1 and 2 get their own text and icon; any other value shows the follow button
         * text, and image resource 0 clears the icon.
         */
        @Override
        public void onStatusChanged(int status) {
            TextView tvStatus = (TextView) view.findViewById(R.id.tv_status);
            ImageView ivStatus = (ImageView) view.findViewById(R.id.iv_status);
            if (status == 1) {
                tvStatus.setText(R.string.concerned);
                ivStatus.setImageResource(R.drawable.icon_concerned);
            } else if (status == 2) {
                tvStatus.setText(R.string.concerned_each);
                ivStatus.setImageResource(R.drawable.icon_concern_each);
            } else {
                tvStatus.setText(R.string.button_concern);
                ivStatus.setImageResource(0);
            }
            // Statuses 0 and 3 show the plain follow button
            tvStatus.setSelected(
                    status != 0
                    && status != 3);
            // Selecting the whole view as well lets a state-list background follow the same rule
            // as the text.
            view.setSelected(
                    status != 0
                    && status != 3);
            // detail may be null, in which case only the views change.
            if (detail != null) {
                detail.setStatus(status);
            }
        }
    }

    /**
     * Callback for screens that show the status as a single TextView with no icon.
     */
    public static class ConcernTextUpdater implements ConcernCallback {

        private Activity activity;
        private TextView statusText;

        public ConcernTextUpdater(Activity activity, TextView statusText) {
            this.activity = activity;
            this.statusText = statusText;
        }

        @Override
        public void onStatusChanged(int status) {
            // Same mapping as ConcernViewUpdater: the text is selected for 1 and 2, and shows the
            // plain follow text unselected otherwise.
            if (status == 1) {
                statusText.setText(activity.getText(R.string.concerned));
                statusText.setSelected(true);
            } else if (status == 2) {
                statusText.setText(activity.getText(R.string.concerned_each));
                statusText.setSelected(true);
            } else {
                statusText.setText(activity.getText(R.string.button_concern));
                statusText.setSelected(false);
            }
        }
    }

    /**
     * Runs on the shared BackgroundExecutor pool rather than AsyncTask's default serial executor,
     * and returns the started task so the caller can keep or cancel it.
     */
    public static ConcernTask startConcern(Activity activity, UserInfo info,
                                           ConcernCallback callback) {
        ConcernTask task = new ConcernTask(activity, info,true, callback);
        task.executeOnExecutor(BackgroundExecutor.getExecutor());
        return task;
    }

    public static ConcernTask startUnconcern(Activity activity, UserInfo info,
                                             ConcernCallback callback) {
        ConcernTask task = new ConcernTask(activity, info,false, callback);
        task.executeOnExecutor(BackgroundExecutor.getExecutor());
        return task;
    }

    /**
     * Statuses 0 and 3 count as not following, so a tap follows directly; for any other status,
     * unfollowing waits for confirmation in showUnconcernDialog. info must not be null.
     */
    public static void toggleConcern(Activity activity, UserInfo info,
                                     ConcernCallback callback) {
        if (info.getStatus() == 0 ||
            info.getStatus() == 3) {
            startConcern(activity, info, callback);
        } else {
            showUnconcernDialog(activity, info, callback);
        }
    }

    private final UserInfo info;
    private final boolean isConcern;
    private final Activity activity;
    private final ConcernCallback callback;

    /**
     * Private, so tasks are created and started only through startConcern and startUnconcern.
     */
    private ConcernTask(Activity activity, UserInfo info,
                        boolean isConcern,
                        ConcernCallback callback) {
        this.info = info;
        this.isConcern = isConcern;
        this.activity = activity;
        this.callback = callback;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        return requestConcern(params);
    }

    /**
     * Reads the logged-in user's id from the session and sends it with the target's id; isConcern
     * true asks to follow, false to unfollow.
     */
    protected RequestResult requestConcern(Void... params) {
        String selfId = SessionManager2.getUser(SessionManager.getSession(activity)).getUserId();
        return ConcernApi.addConcern(activity, selfId, info.getUserId(), isConcern);
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        handleResult(result);
    }

    /**
     * On success the response data must be the new status as a decimal string, for example "2"
     * becomes 2, since it is cast to String and parsed directly.
     */
    protected void handleResult(RequestResult result) {
        super.onPostExecute(result);
        if (result != null && result.isSuccess()) {
            int status = Integer.parseInt((String) result.getData());
            // The status is stored on the shared UserInfo before the callback and the event run,
            // so both see the new value, and so does a later toggleConcern.
            info.setStatus(status);
            if (callback != null) {
                callback.onStatusChanged(info.getStatus());
            }
            EventPoster.getInstance().postType(info.getStatus());
        } else {
            // A null result also lands here, and RequestHelper decides how the error is shown.
            RequestHelper.showResultError(activity, result);
        }
    }

    /**
     * Only the confirm listener starts the unfollow task, so closing the dialog any other way
     * sends no request.
     */
    public static void showUnconcernDialog(final Activity activity, final UserInfo info,
                                           final ConcernCallback callback) {
        DialogBuilder dialog = new DialogBuilder(activity);
        dialog.setTitle("");
        dialog.setMessage(activity.getString(R.string.yes));
        dialog.setConfirmText(activity.getString(R.string.no));
        dialog.setText(activity.getString(R.string.unconcern_dialog_title));
        dialog.getDialog().setConfirmListener(new ConfirmDialog.ConfirmListener() {
            @Override
            public void onConfirm(ConfirmDialog dialog) {
                ConcernTask.startUnconcern(activity, info, callback);
            }
        });
        dialog.show();
    }
}
