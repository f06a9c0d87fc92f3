package com.zebra.android.ui.base;

import android.os.Handler;

import app.dialog.LoadingToast;

/**
 * An {@link ActivityBase} that shows a loading dialog over itself while a request runs, and gives
 * its subclasses a {@link #handler} (which they create) for the callbacks of those requests.
 */
public class DialogActivityBase extends ActivityBase {

    /**
     * The handler that the subclass makes in onCreate and passes to its asynchronous requests.
     */
    protected Handler handler;

    private LoadingToast loading;

    /**
     * Shows the loading dialog with the message (empty for none); a second call only changes the
     * message.
     */
    public void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (loading == null) {
            loading = new LoadingToast(this);
        }
        loading.setMessage(message);
        loading.show();
    }

    public void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        dismissLoading();
        super.onDestroy();
    }
}
