/*
 * Switches one screen between a loading indicator, a retry panel that shows a text and an image,
 * and an optional overlay view, so that one of them is visible at a time. The constructor fills
 * the four message texts from string resources. attachTo then finds the loading and retry views
 * inside the given content by their configured ids and puts the layout into its loading state.
 * Each show method sets all three visibilities and passes a text and image to the retry panel
 * through applyMessage. The visibility methods do nothing until attachTo has found the views.
 */
package app.loading;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;

public class LoadingLayout {
    private static final int loadingLayoutId = R.id.common_loading_layout;
    private static final int refreshLayoutId = R.id.common_refresh_layout;
    private static final int refreshImgId = R.id.common_refresh_img;
    private static final int refreshTextId = R.id.common_refresh_text;
    /**
     * All four default images point to the same drawable. The image setters, such as
     * setEmptyImageRes, give each state its own image.
     */
    private static final int defaultEmptyImage = R.drawable.default_loading_small;
    private static final int defaultFailImage = R.drawable.default_loading_small;
    private static final int defaultNetErrorImage = R.drawable.default_loading_small;
    private static final int defaultNoServiceImage = R.drawable.default_loading_small;
    private static final int emptyTextId = R.string.common_loading_empty;
    private static final int netErrorTextId = R.string.common_loading_net_error;
    private static final int failTextId = R.string.common_loading_fail;
    private static final int noServiceTextId = R.string.common_loading_no_service;

    /**
     * Stays null until attachTo finds it, which is why every visibility method checks for null
     * first.
     */
    private View loadingLayout;
    /**
     * Read only inside attachTo, so setLoadingLayoutId must be called before attachTo to take
     * effect.
     */
    private int loadingLayoutResId = loadingLayoutId;

    private int refreshLayoutResId = refreshLayoutId;
    private int refreshImgResId = refreshImgId;
    private int refreshTextResId = refreshTextId;
    private View refreshLayout;
    private ImageView refreshImage;
    private TextView refreshText;
    private int emptyImageRes = defaultEmptyImage;
    private int failImageRes = defaultFailImage;
    private int netErrorImageRes = defaultNetErrorImage;
    private int noServiceImageRes = defaultNoServiceImage;

    /**
     * Optional and may stay null, in which case setOverlayVisible does nothing.
     */
    private View overlayView;
    private CharSequence emptyText;
    private CharSequence failText;
    private CharSequence netErrorText;
    private CharSequence noServiceText;


    /**
     * Kept so that a listener set before attachTo is applied once the retry panel has been found.
     */
    private View.OnClickListener clickListener;

    /**
     * Loads the default texts right away; the text setters can replace them afterwards.
     */
    public LoadingLayout(Context context) {
        emptyText = context.getString(emptyTextId);
        failText = context.getString(failTextId);
        netErrorText = context.getString(netErrorTextId);
        noServiceText = context.getString(noServiceTextId);
    }

    public void setLoadingLayoutId(int id) {
        this.loadingLayoutResId = id;
    }

    public void setRefreshLayoutId(int id) {
        this.refreshLayoutResId = id;
    }

    public void setEmptyImageRes(int id) {
        this.emptyImageRes = id;
    }


    public void setFailImageRes(int id) {
        this.failImageRes = id;
    }

    public int getFailImageRes() {
        return this.failImageRes;
    }

    public CharSequence getFailText() {
        return this.failText;
    }

    public void setNetErrorImageRes(int id) {
        this.netErrorImageRes = id;
    }

    public void setNoServiceImageRes(int id) {
        this.noServiceImageRes = id;
    }

    public void setEmptyText(CharSequence emptyText) {
        this.emptyText = emptyText;
    }

    public void setFailText(CharSequence failText) {
        this.failText = failText;
    }

    public void setNetErrorText(CharSequence netErrorText) {
        this.netErrorText = netErrorText;
    }

    public void setNoServiceText(CharSequence noServiceText) {
        this.noServiceText = noServiceText;
    }


    public void attachTo(View content) {
        attachTo(content, null);
    }

    /**
     * content must contain views with the configured loading and retry-panel ids. The image and
     * text views are then looked up inside the retry panel, not in content.
     */
    public void attachTo(View content, View overlayView) {
        if (content == null) {
            throw new IllegalStateException("parent can not be null!");
        } else {
            Context context = content.getContext();
            // If emptyText was set to null, all four texts are reloaded from resources, which also
            // overwrites any custom fail, net-error or no-service text.
            if (emptyText == null) {
                emptyText = context.getString(emptyTextId);
                failText = context.getString(failTextId);
                netErrorText = context.getString(netErrorTextId);
                noServiceText = context.getString(noServiceTextId);
            }
            // Passing a null overlayView here replaces any overlay set earlier through
            // setOverlayView.
            this.overlayView = overlayView;
            refreshLayout = content.findViewById(refreshLayoutResId);
            loadingLayout = content.findViewById(loadingLayoutResId);
            refreshImage = (ImageView) refreshLayout.findViewById(refreshImgResId);
            refreshText = (TextView) refreshLayout.findViewById(refreshTextResId);
            refreshLayout.setOnClickListener(clickListener);
            // Attach ends in the loading state: loading visible, retry panel gone, and the overlay
            // left as it was.
            setRefreshState(false);
        }
    }

    public void setOverlayView(View view) {
        this.overlayView = view;
    }

    public void setLoadingVisible(boolean visible) {
        if (loadingLayout != null) {
            if (visible) {
                loadingLayout.setVisibility(View.VISIBLE);
            } else {
                loadingLayout.setVisibility(View.GONE);
            }

        }
    }

    public void setRefreshVisible(boolean visible) {
        if (refreshLayout != null) {
            if (visible) {
                refreshLayout.setVisibility(View.VISIBLE);
            } else {
                refreshLayout.setVisibility(View.GONE);
            }
        }
    }

    public void setOverlayVisible(boolean visible) {
        if (overlayView != null) {
            if (visible) {
                overlayView.setVisibility(View.VISIBLE);
            } else {
                // Uses INVISIBLE rather than GONE, so the overlay keeps its space in the layout
                // while hidden, unlike the loading and retry views.
                overlayView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * true shows the retry panel and hides loading, and false does the reverse. The overlay is not
     * touched.
     */
    public void setRefreshState(boolean refresh) {
        if (refresh) {
            setRefreshVisible(true);
            setLoadingVisible(false);
        } else {
            setRefreshVisible(false);
            setLoadingVisible(true);
        }
    }

    public void showNetErrorState() {
        showMessage(netErrorText, netErrorImageRes);
    }

    /**
     * showMessage, showPlaceholder, showStatus and showTextState have the same effect: they hide
     * loading and the overlay, show the retry panel, and apply the text and image. The
     * show...State methods differ only in which pair of text and image they pass.
     */
    public void showMessage(CharSequence message, int resId) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setOverlayVisible(false);
        applyMessage(message, resId);
    }

    public void showFailState() {
        showPlaceholder(failText, failImageRes);
    }

    public void showPlaceholder(CharSequence placeholder, int resId) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setOverlayVisible(false);
        applyMessage(placeholder, resId);
    }

    public void showEmptyState() {
        showStatus(emptyText, emptyImageRes);
    }

    public void showEmptyMessage(CharSequence message) {
        showStatus(message, emptyImageRes);
    }

    public void showStatus(CharSequence status, int resId) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setOverlayVisible(false);
        applyMessage(status, resId);
    }

    public void showNoServiceState() {
        showTextState(noServiceText, noServiceImageRes);
    }

    public void showTextState(CharSequence text, int resId) {
        setLoadingVisible(false);
        setRefreshVisible(true);
        setOverlayVisible(false);
        applyMessage(text, resId);
    }

    /**
     * A resId of 0 clears the image instead of loading a resource, so a state can show text alone.
     */
    private void applyMessage(CharSequence text, int resId) {
        if (refreshText != null) {
            refreshText.setText(text);
        }

        if (refreshImage != null) {
            if (resId == 0) {
                refreshImage.setImageDrawable(null);
            } else {
                refreshImage.setImageResource(resId);
            }
        }
    }

    /**
     * All three visibilities change together, so nothing from an earlier state stays on screen.
     */
    public void showOverlay() {
        setLoadingVisible(false);
        setRefreshVisible(false);
        setOverlayVisible(true);
    }

    public void showLoadingState() {
        setLoadingVisible(true);
        setRefreshVisible(false);
        setOverlayVisible(false);
    }

    /**
     * Leaves the overlay as it is, unlike the show methods.
     */
    public void hideContent() {
        setLoadingVisible(false);
        setRefreshVisible(false);
    }


    /**
     * Applied at once if the layout is already attached; otherwise attachTo applies it later.
     */
    public void setOnRetryClickListener(View.OnClickListener listener) {
        clickListener = listener;
        if (refreshLayout != null) {
            refreshLayout.setOnClickListener(listener);
        }
    }
}
