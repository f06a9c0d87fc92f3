package task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import app.dialog.LoadingToast;
import executor.BackgroundExecutor;

/**
 * The app's background task: an AsyncTask that runs on the app's background executor and, when
 * asked, shows a loading dialog (with an optional message) from start to finish. Subclasses do
 * their work in runInBackground (or override doInBackground themselves) and get the result in
 * onPostExecute as usual.
 */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private final Context context;

    private final String message;

    private final boolean showProgress;

    private LoadingToast loading;

    public BaseAsyncTask(Context context) {
        this(context, null, false);
    }

    /**
     * @param message      the text of the loading dialog, or null for none
     * @param showProgress true to show the loading dialog while the task runs
     */
    public BaseAsyncTask(Context context, String message, boolean showProgress) {
        this.context = context;
        this.message = message;
        this.showProgress = showProgress;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Runs the task on the app's background executor.
     */
    @SafeVarargs
    public final BaseAsyncTask<Params, Progress, Result> executeTask(Params... params) {
        executeOnExecutor(BackgroundExecutor.getExecutor(), params);
        return this;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (showProgress && context instanceof Activity && !((Activity) context).isFinishing()) {
            loading = new LoadingToast(context);
            if (message != null) {
                loading.setMessage(message);
            }
            loading.show();
        }
    }

    @Override
    protected Result doInBackground(Params... params) {
        return runInBackground(params);
    }

    /**
     * The task's work, on the background thread.
     */
    protected Result runInBackground(Params... params) {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);
        dismissLoading();
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        dismissLoading();
    }

    private void dismissLoading() {
        if (loading != null) {
            loading.dismiss();
            loading = null;
        }
    }
}
