/*
 * Wraps a ProgressDialog that is configured once in the constructor with a grey bar. The message
 * is written as the dialog's title text, and show and dismiss check isShowing, so a repeated call
 * does nothing.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;
import com.zebra.android.view.ProgressDialog;

/**
 * Progress dialog
 */
public class LoadingToast {

    private Context context;
    private ProgressDialog loadingDialog;

    public LoadingToast(Context activity) {
        context = activity;
        // prepare runs before the progress helper's bar color is set.
        loadingDialog = new ProgressDialog(activity, 5).setTitleText("");
        loadingDialog.prepare();
        loadingDialog.getProgressHelper().setBarColor(activity.getResources().getColor(R.color.grey));

    }

    public static LoadingToast showLoading(Activity activity, String msg) {
        LoadingToast l = new LoadingToast(activity);
        l.setMessage(msg);
        l.show();
        return l;
    }

    /**
     * Show progress dialog with message; the title is not used.
     */
    public static LoadingToast showLoadingWithTitle(Activity activity, String msg, String title) {
        LoadingToast l = new LoadingToast(activity);
        l.setMessage(msg);
        l.show();
        return l;
    }

    public void show() {
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void setMessage(String msg) {
        loadingDialog.setTitleText(msg);
    }

    /**
     * @param color
     *            color resource id for the content background
     */
    public void setBackgroundColor2(int color) {
        // color is a resource id resolved through the context, and the content view is looked up
        // in the dialog's window.
        View v = loadingDialog.getWindow().getDecorView().findViewById(android.R.id.content);
        v.setBackgroundColor(context.getResources().getColor(color));
    }

    public void dismiss() {
        // Throwables from dismissing are printed rather than thrown, so callers need no guard.
        try {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
    }

    public boolean isShowing() {
        return loadingDialog.isShowing();
    }

}
