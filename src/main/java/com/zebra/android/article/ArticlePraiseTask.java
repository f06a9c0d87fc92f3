/*
 * Sends a praise request for one article off the main thread and pushes the new count back into
 * the UI. The static praise method builds and starts the task. doInBackground forwards to
 * requestPraise. onPostExecute forwards to onPraiseResult, which copies the server's count into
 * the caller's own Article and passes that same object to the optional callback. The two nested
 * callbacks are ready-made ways to refresh a row view or a single TextView.
 */
package com.zebra.android.article;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;
import com.zebra.android.bo.Article;

import app.api.ArticleApi;
import app.api.RequestHelper;

import common.ScreenUtils;

import executor.BackgroundExecutor;

import app.http.RequestResult;

public class ArticlePraiseTask extends AsyncTask {

    /**
     * Called on the main thread, and only after a successful request, with the caller's Article
     * already holding the updated count.
     */
    public interface PraiseCallback {
        void onPraised(Article article);
    }

    private final Article article;
    private final Activity activity;
    private final String token;
    private final PraiseCallback callback;

    private ArticlePraiseTask(Activity activity, Article article, String token, PraiseCallback callback) {
        this.article = article;
        this.activity = activity;
        this.token = token;
        this.callback = callback;
    }

    /**
     * Creates the task, starts it at once and returns it. On API 11 and later it runs on the
     * shared background executor; older versions use execute, which picks the platform default.
     */
    public static ArticlePraiseTask praise(Activity activity, String token, Article article, PraiseCallback callback) {
        ArticlePraiseTask task = new ArticlePraiseTask(activity, article, token, callback);
        if (Build.VERSION.SDK_INT >= 11) {
            task.executeOnExecutor(BackgroundExecutor.getExecutor(), new Void[0]);
        } else {
            task.execute(new Void[0]);
        }
        return task;
    }

    protected RequestResult requestPraise(Void... params) {
        // The stored id is a string, and Integer.parseInt throws NumberFormatException if it is
        // not a plain decimal integer, for example "12a".
        int ariticleId = Integer.parseInt(article.getId());
        RequestResult result = ArticleApi.praiseArticle(activity, ariticleId, token);

        return result;
    }

    protected void onPraiseResult(RequestResult result) {
        super.onPostExecute(result);

        // A null result and a failed one both go to the shared error display and skip the
        // callback.
        if (result == null || !result.isSuccess()) {
            RequestHelper.showResultError(activity, result);
            return;
        }

        // Only the praise count is taken from the returned Article. The caller's object keeps
        // every other field, so views holding it see the new number.
        Article pagedata = (Article) result.getData();
        article.setArticlePraiseCount(pagedata.getArticlePraiseCount());
        if (callback != null) {
            callback.onPraised(article);
        }
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        return requestPraise((Void[]) arg0);
    }

    @Override
    protected void onPostExecute(Object result) {
        onPraiseResult((RequestResult) result);
    }

    public static class PraiseIconUpdater implements PraiseCallback {

        private Activity activity;
        private View view;
        private int iconResId;

        public PraiseIconUpdater(Activity activity, View view, int iconResId) {
            this.activity = activity;
            this.view = view;
            this.iconResId = iconResId;
        }

        @Override
        public void onPraised(Article article) {
            if (view == null)
                return;

            ImageView imageView = (ImageView) view.findViewById(R.id.iv_praise);
            if (imageView != null) {
                imageView.setImageResource(iconResId);
            }

            TextView textView = (TextView) view.findViewById(R.id.tv_praise);
            if (textView != null) {
                textView.setText(String.valueOf(article.getArticlePraiseCount()));
            }
        }
    }

    public static class PraiseTextUpdater implements PraiseCallback {

        private Activity activity;
        private TextView textView;
        private boolean large;

        public PraiseTextUpdater(Activity activity, TextView textView, boolean large) {
            this.activity = activity;
            this.textView = textView;
            this.large = large;
        }

        @Override
        public void onPraised(Article article) {
            if (textView == null)
                return;

            // Icon edge length in pixels, 20dp when large and 14dp otherwise. It is applied as a
            // square bound, which setCompoundDrawables needs in order to draw the drawable.
            int dp = ScreenUtils.dpToPx(activity, large ? 20 : 14);

            textView.setText(String.valueOf(article.getArticlePraiseCount()));

            Drawable drawable = activity.getResources().getDrawable(R.drawable.icon_article_zan_down_a);
            drawable.setBounds(0, 0, dp, dp);
            textView.setTextColor(activity.getResources().getColor(R.color.text_color_green));
            textView.setCompoundDrawables(drawable, null, null, null);

        }
    }
}
