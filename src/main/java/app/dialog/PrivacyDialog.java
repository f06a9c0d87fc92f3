/*
 * Shows the agreement page in a WebView inside a dialog that outside touches cannot close, keeping
 * the agreement area hidden behind a progress bar until loading reaches 100. onCreate inflates the
 * layout and binds the views, then configures the WebView, starts the load and wires the two
 * controls. Confirm and exit only call the listener, so closing the dialog or the app is left to
 * it.
 */
package app.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.zebra.android.R;

import java.io.File;

/**
 * 隐私协议dialog
 */
public class PrivacyDialog extends Dialog {

    private Context context;
    private WebView webView;
    private LinearLayout privacyLayout;
    private ProgressBar progressBar;
    private Button confirmButton;
    private TextView exitText;
    private String url;

    public PrivacyDialog(@NonNull Context context) {
        super(context, R.style.privacyDialog);
        this.context = context;
        // The page address is the website string resource followed by the agreement path resource;
        // if both are empty, loadUrl skips loading.
        url = context.getString(R.string.about_official_website_content).concat(context.getString(R.string.zebra_agreement_url));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The content view must be set before bindViews, because each findViewById searches it.
        setContentView(R.layout.dialog_privacy);
        setCanceledOnTouchOutside(false);
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        webView = findViewById(R.id.web_view);
        progressBar = findViewById(R.id.progressBar);
        confirmButton = findViewById(R.id.btn_confirm);
        exitText = findViewById(R.id.tv_exit_app);
        privacyLayout = findViewById(R.id.ll_privacy);
    }

    private  void setupListeners() {
        setupWebView();
        loadUrl();
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });

        exitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onExit();
                }
            }
        });
    }

    private void setupWebView() {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        settings.setBlockNetworkImage(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);//HTML5
        // 20971520 bytes is 20 × 1024 × 1024, a 20 MiB cache limit.
        settings.setAppCacheMaxSize(20971520L);
        try {
            // The cache directory is created if absent; any failure is printed and the cache path
            // is left unset.
            File file = context.getCacheDir();
            if (!file.exists()) {
                file.mkdirs();
            }
            settings.setAppCachePath(file.getAbsolutePath());
        } catch (Throwable e) {
            ThrowableExtension.printStackTrace(e);
        }
        // With LOAD_NO_CACHE, the page is fetched from the network on every load.
        settings.setCacheMode(settings.LOAD_NO_CACHE);


        webView.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once progress reaches 100, the spinner is removed and the agreement area
                // revealed; lower values change nothing.
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                    privacyLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url){
                // Every link is loaded in this same WebView and true is returned, so navigation
                // never leaves the dialog.
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void loadUrl() {
        if (!TextUtils.isEmpty(url)) {
            webView.loadUrl(url);
        }
    }

    /**
     * Public, and read only at click time; with no listener set, both controls do nothing.
     */
    public PrivacyListener listener;

    public void setListener(PrivacyListener listener) {
        this.listener = listener;
    }

    public interface PrivacyListener {

        void onConfirm();

        void onExit();
    }
}
