package com.zebra.android.ui;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.zebra.android.R;
import com.zebra.android.ui.base.ActivityBase;
import com.zebra.android.util.ApiConfig;
import com.zebra.android.view.TopTitleView;

/**
 * Shows a web page under the app's title bar: help, the user agreement, banners and the pages
 * that a push message opens. The title is the one given, else the page's own. Links stay in this
 * screen; other schemes (tel:, mailto:, market:...) go to the apps that handle them. Back goes
 * back in the page's history first. Opened from a notification, closing the page leads to the
 * main screen.
 */
public class WebActivity extends ActivityBase implements TopTitleView.TopTitleClickListener {

    public static final String EXTRA_TITLE = "constant_name";
    public static final String EXTRA_URL = "contant_url";
    public static final String EXTRA_FROM_NOTIFICATION = "cloudconstant_from_notification";

    private TopTitleView titleBar;
    private WebView webView;
    private ProgressBar progressBar;
    private boolean fromNotification;
    private boolean hasTitle;

    public static void start(Activity activity, String title, String url) {
        Intent intent = new Intent(activity, WebActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        Intent intent = getIntent();
        String title = intent.getStringExtra(EXTRA_TITLE);
        String url = intent.getStringExtra(EXTRA_URL);
        fromNotification = intent.getBooleanExtra(EXTRA_FROM_NOTIFICATION, false);

        titleBar = (TopTitleView) findView(R.id.title_bar);
        titleBar.setTopTitleViewClickListener(this);
        hasTitle = !TextUtils.isEmpty(title);
        titleBar.setTitle(title);
        progressBar = (ProgressBar) findView(R.id.pb_web);
        webView = (WebView) findView(R.id.webview);
        setupWebView();

        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        if (savedInstanceState == null || webView.restoreState(savedInstanceState) == null) {
            webView.loadUrl(ApiConfig.mapUrl(url));
        }
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri uri = Uri.parse(url);
                String scheme = uri.getScheme();
                if ("http".equals(scheme) || "https".equals(scheme)) {
                    String mapped = ApiConfig.mapUrl(url);
                    if (!mapped.equals(url)) {
                        view.loadUrl(mapped);
                        return true;
                    }
                    return false;
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, uri));
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                if (!hasTitle) {
                    titleBar.setTitle(title);
                }
            }
        });
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    @Override
    public void onTitleBarClick(TopTitleView titleBar, View view, int index) {
        if (index == 0) {
            close();
        }
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }

    private void close() {
        if (fromNotification) {
            Intent intent = new Intent(this, ZebraActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
        finish();
    }

    @Override
    protected void onDestroy() {
        webView.stopLoading();
        webView.setWebViewClient(null);
        webView.destroy();
        super.onDestroy();
    }
}
