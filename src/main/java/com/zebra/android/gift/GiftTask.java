/*
 * Runs coupon requests in an AsyncTask and reports the success flag and data through Callback on
 * the UI thread. start refreshes unused coupons at most once per calendar day per account and
 * records the refresh time on success. It returns null when no refresh is needed. startPage always
 * requests the given page. On API 11 and later both run on the shared BackgroundExecutor, and
 * otherwise on the default executor.
 */
package com.zebra.android.gift;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import app.account.SessionManager;
import app.account.SessionManager2;
import app.api.CouponApi;
import app.http.RequestResult;

import session.Session;

import executor.BackgroundExecutor;

import utils.DateUtils;

import java.util.Date;

public class GiftTask extends AsyncTask<Void, Void, RequestResult> {
    private static final int TYPE_REFRESH = 1;
    private static final int TYPE_LOAD_MORE = 2;

    private final Activity activity;
    private final String account;
    /**
     * May be null, in which case onPostExecute skips the callback.
     */
    private final Callback adapter;
    private final int page;
    private final int type;

    private GiftTask(Activity activity, String account, int page, int type, Callback callback) {
        this.activity = activity;
        this.account = account;
        this.page = page;
        this.type = type;
        this.adapter = callback;
    }

    public static GiftTask start(Activity activity, String account, Callback callback) {
        GiftTask task = null;
        if (needsRefresh(activity)) {
            task = new GiftTask(activity, account, 0, TYPE_REFRESH, callback);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                task.executeOnExecutor(BackgroundExecutor.getExecutor());
            } else {
                task.execute();
            }
        }
        return task;
    }

    public static GiftTask startPage(Activity activity, String account, int page, Callback callback) {
        GiftTask task = new GiftTask(activity, account, page, TYPE_LOAD_MORE, callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(BackgroundExecutor.getExecutor());
        } else {
            task.execute();
        }
        return task;
    }

    @Override
    protected RequestResult doInBackground(Void... params) {
        RequestResult result;
        if (type == TYPE_REFRESH) {
            result = CouponApi.getUnusedCoupons(activity, account);
            if (result != null && result.isSuccess()) {
                // The time is saved under an empty-string key when there is no account, matching
                // the key that needsRefresh reads.
                SessionManager.getSession(activity).saveLastRefreshTime(TextUtils.isEmpty(account) ? "" : account, new Date().getTime());
            }
        } else {
            result = CouponApi.shareCoupon(activity, account, page);
        }
        return result;
    }

    @Override
    protected void onPostExecute(RequestResult result) {
        super.onPostExecute(result);
        // A null result is not passed to the callback at all, so callers get no notice of it.
        if (result == null || adapter == null) {
            return;
        }

        adapter.onResult(result.isSuccess(), result.getData());
    }

    /**
     * Compares the formatted day of the last refresh with today's; a stored time of 0 means the
     * account has never been refreshed. A refresh at 23:59 yields a different day string from one
     * at 00:01, so a new refresh runs even minutes later.
     */
    private static boolean needsRefresh(Activity activity) {
        Session session = SessionManager.getSession(activity);
        String account = SessionManager2.getUserId(session);
        long time = session.getLastRefreshTime(TextUtils.isEmpty(account) ? "" : account);
        boolean should = false;
        if (time == 0) {
            should = true;
        } else {
            should = !DateUtils.formatDay(new Date(time)).equals(DateUtils.formatDay(new Date()));
        }
        return should;
    }

    public interface Callback {
        void onResult(boolean success, Object object);
    }
}
