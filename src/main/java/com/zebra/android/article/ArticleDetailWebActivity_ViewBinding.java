/*
 * Binds ArticleDetailWebActivity's annotated view fields to the views in a given root and routes
 * clicks on the praise container to the activity's onClick. The one-argument constructor uses the
 * window's decor view as that root. unbind clears every bound field and the click listener, and it
 * may run only once.
 */
package com.zebra.android.article;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zebra.android.R;
import com.zebra.android.view.TopTitleView;

public class ArticleDetailWebActivity_ViewBinding implements Unbinder {
  private ArticleDetailWebActivity target;

  private View view1;

  @UiThread
  public ArticleDetailWebActivity_ViewBinding(ArticleDetailWebActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleDetailWebActivity_ViewBinding(final ArticleDetailWebActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType fails when the id is missing or the view has another type; the string
    // names the field in that error.
    target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    target.webView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'webView'", WebView.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    // The praise container is both a bound field and a click source, so it is also kept in view1
    // for unbind to detach the listener.
    view = Utils.findRequiredView(source, R.id.ll_praise, "field 'll_praise' and method 'onClick'");
    target.ll_praise = view;
    view1 = view;
    // Clicks pass through DebouncingOnClickListener before they reach the activity's onClick.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick(v);
      }
    });
    target.iv_praise = Utils.findRequiredViewAsType(source, R.id.iv_praise, "field 'iv_praise'", ImageView.class);
    target.tv_praise = Utils.findRequiredViewAsType(source, R.id.tv_praise, "field 'tv_praise'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleDetailWebActivity target = this.target;
    // A second unbind throws, because the first call has already cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopTitleView = null;
    target.webView = null;
    target.progressBar = null;
    target.ll_praise = null;
    target.iv_praise = null;
    target.tv_praise = null;

    view1.setOnClickListener(null);
    view1 = null;
  }
}
