/*
 * Shows the introduction tab of a movement's detail screen, either as a web page or as text plus a
 * list of images. The movement data comes from the fragment arguments or saved state in onCreate,
 * or later from showMovementInfo or showMovement. A movement with a link loads the server intro
 * page into the WebView and hides the text header. A movement without a link shows its
 * introduction text and passes its images to IntroImageAdapter. onListViewCreated adds the header
 * and the adapter, then renders from movementInfo, cloudMovement or movement, in that order of
 * preference.
 */
package com.zebra.android.movement;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.account.SessionManager;
import com.zebra.android.R;
import com.zebra.android.bo.Movement;
import com.zebra.android.bo.MovementInfo;
import com.zebra.android.ui.base.BaseListFragment;
import session.Session;

import java.io.File;

/**
 * 详情页面简介 tab
 */
public class MovementDetailDescTabFragment extends BaseListFragment {

    private static final String TAG = "MovementDetailDescTabFragment";

    private IntroImageAdapter adapter;
    private TextView descText;
    private View titleLayout;
    private Session session;
    private MovementInfo movementInfo;
    private View headerView;
    private Movement movement;
    private WebView webView;
    private View rootView;
    private String url;
    private Movement cloudMovement;
    private ProgressBar progressBar;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        session = SessionManager.getSession(getActivity());
        if (getArguments() != null) {
            movement = getArguments().getParcelable("constant_data");
            cloudMovement = getArguments().getParcelable("cloudconstant_data");
            movementInfo = getArguments().getParcelable("cloudconstant_listdata");
        }
        // Values saved under state_data and state_data1 take precedence over the arguments.
        // movement itself is only ever read from the arguments.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("state_data")) {
                cloudMovement = savedInstanceState.getParcelable("state_data");
            }
            if (savedInstanceState.containsKey("state_data1")) {
                movementInfo = savedInstanceState.getParcelable("state_data1");
            }
        }
        // The adapter is created here, before any view exists, because onListViewCreated and both
        // show methods hand data to it.
        adapter = new IntroImageAdapter(getActivity());
    }

    /**
     * The tab is one static list, so it never asks for more data and shows no footer loader.
     */
    @Override
    protected boolean hasMoreData() {
        return false;
    }

    @Override
    protected boolean useFooterLoader() {
        return false;
    }

    /**
     * Precondition: call this only after onCreateView. showDescription and showWebView use
     * descText, titleLayout and rootView, which are set only once the views exist.
     */
    public void showMovementInfo(MovementInfo movementInfo) {
        this.movementInfo = movementInfo;
        if (this.movementInfo.getMovement().hasLink()) {
            // The URL is the app's base URL followed by the movement_detail_intro_url string,
            // formatted with the movement id.
            url = com.zebra.android.util.AppConfig.getBaseUrl(getActivity()).concat(getString(R.string.movement_detail_intro_url, this.movementInfo.getMovement().getId()));
            // The order matters. showWebView looks up webView, and configureWebView and loadUrl
            // both do nothing while it is still null.
            showWebView();
            configureWebView();
            loadUrl();
        } else {
            showDescription(movementInfo.getMovement());
            adapter.setImages(this.movementInfo.getMovement().getIntroductionImgList());
        }
    }
    /**
     * Works like showMovementInfo, but for a bare Movement, which is stored as cloudMovement.
     */
    public void showMovement(Movement movement){
        this.cloudMovement = movement;
        if (movement.hasLink()) {
            url = com.zebra.android.util.AppConfig.getBaseUrl(getActivity()).concat(getString(R.string.movement_detail_intro_url, movement.getId()));
            showWebView();
            configureWebView();
            loadUrl();
        } else {
            showDescription(movement);
            adapter.setImages(movement.getIntroductionImgList());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_movement_des_list, null);
        ListView listView = (ListView) rootView.findViewById(R.id.listview);
        // The header, the adapter and the initial content are set up here, before the root view is
        // returned.
        onListViewCreated(rootView, listView);
        return rootView;
    }

    @Override
    protected void onListViewCreated(View view, ListView listView) {
        adapter.setListView(listView);
        headerView = View.inflate(getActivity(), R.layout.fragment_movement_detail_descheader, null);
        descText = ((TextView) headerView.findViewById(R.id.tv_movement_des));
        titleLayout = headerView.findViewById(R.id.ll_movement_des_title);
        // 商品介绍
        if (movement.getProductType() == 1) {
            ((TextView) headerView.findViewById(R.id.tv_movement_des_title)).setText(getString(R.string.movement_intro_goods));
        }
        // The header is added before setAdapter, which older platform versions require. Passing
        // false for isSelectable makes taps on it do nothing.
        listView.addHeaderView(headerView, null, false);
        listView.setAdapter(adapter);

        // Only the first non-null source is rendered, so a movementInfo restored from state hides
        // both movement objects.
        if (movementInfo != null) {
            if (movementInfo.getMovement().hasLink()) {
                url = com.zebra.android.util.AppConfig.getBaseUrl(getActivity()).concat(getString(R.string.movement_detail_intro_url, movementInfo.getMovement().getId()));
                showWebView();
                configureWebView();
                loadUrl();
            } else {
                showDescription(movementInfo.getMovement());
                adapter.setImages(movementInfo.getMovement().getIntroductionImgList());
            }

        } else if (cloudMovement != null) {
            if (cloudMovement.hasLink()) {
                url = com.zebra.android.util.AppConfig.getBaseUrl(getActivity()).concat(getString(R.string.movement_detail_intro_url, cloudMovement.getId()));
                showWebView();
                configureWebView();
                loadUrl();
            } else {
                showDescription(cloudMovement);
                adapter.setImages(cloudMovement.getIntroductionImgList());
            }

        } else if (movement != null) {
            if (movement.hasLink()) {
                url = com.zebra.android.util.AppConfig.getBaseUrl(getActivity()).concat(getString(R.string.movement_detail_intro_url, movement.getId()));
                showWebView();
                configureWebView();
                loadUrl();
            } else {
                showDescription(movement);
                adapter.setImages(movement.getIntroductionImgList());
            }

        }

    }

    /**
     * TextUtils.isEmpty covers both null and "", so a missing introduction hides the text view
     * instead of leaving a blank line.
     */
    private void showDescription(Movement movement) {
        if (!TextUtils.isEmpty(movement.getIntroduction())) {
            descText.setVisibility(View.VISIBLE);
            descText.setText(movement.getIntroduction());
        } else {
            descText.setVisibility(View.GONE);
        }
    }

    /**
     * The WebView is found in rootView, not in the header. Hiding the title and text leaves the
     * web page as the only intro content.
     */
    private void showWebView() {
        webView = (WebView) rootView.findViewById(R.id.web_view);
        titleLayout.setVisibility(View.GONE);
        descText.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
    }

    private void configureWebView() {
        if (webView != null) {
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            // The app cache gets a limit of 20971520 bytes (20 MiB) in the app's cache dir.
            // LOAD_NO_CACHE, set below, still makes page loads fetch from the network.
            settings.setAppCacheEnabled(true);
            settings.setBlockNetworkImage(false);
            settings.setLoadsImagesAutomatically(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            settings.setAllowFileAccess(true);
            settings.setDomStorageEnabled(true);
            settings.setAppCacheMaxSize(20971520L); // 缓存空间大小
            try {
                File appCacheDir = getActivity().getCacheDir();
                if (!appCacheDir.exists()) {
                    appCacheDir.mkdirs();
                }
                settings.setAppCachePath(appCacheDir.getAbsolutePath());
            } catch (Throwable t) {
                t.printStackTrace();
            }
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
            // 点击页面里链接留在WebView内不跳转到系统默认浏览器
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Loading the URL in the same view and returning true tells WebView that the
                    // navigation is already handled.
                    view.loadUrl(url);
                    return true;
                }

            });
        }
    }

    private void loadUrl() {
        // Nothing loads when the WebView was not found or url is empty.
        if (webView != null && !TextUtils.isEmpty(url)) {
        	webView.loadUrl(url);
        }
    }
}
