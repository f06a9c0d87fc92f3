package com.zebra.android.ui.lightui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zebra.android.R;

/**
 * Drives a list screen's empty view (the layout included as view_empty: a spinner, an image and a
 * line of text) through the states of a load: loading, empty, failed with a tap to retry, or
 * hidden when there is data. The content view given to bindViews, if any, is shown only when
 * there is data. The state survives a restart through saveState and the constructor.
 */
public class EmptyViewConfig {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final String KEY_STATE = "EmptyViewConfig.state";

    private static final int STATE_NONE = 0;
    private static final int STATE_LOADING = 1;
    private static final int STATE_EMPTY = 2;
    private static final int STATE_ERROR = 3;
    private static final int STATE_DATA = 4;

    private final Context context;
    private int state = STATE_NONE;
    private int loadingTextRes = R.string.common_loading;
    private int emptyTextRes = R.string.common_loading_empty;
    private int imageRes = R.drawable.default_loading_small;

    private View contentView;
    private View emptyView;
    private View progressView;
    private ImageView imageView;
    private TextView textView;
    private OnRefreshListener refreshListener;

    public EmptyViewConfig(Context context, Bundle savedInstanceState) {
        this.context = context;
        if (savedInstanceState != null) {
            state = savedInstanceState.getInt(KEY_STATE, STATE_NONE);
        }
    }

    /**
     * A load that was running is not restarted by a restore, so loading is saved as no state.
     */
    public void saveState(Bundle outState) {
        outState.putInt(KEY_STATE, state == STATE_LOADING ? STATE_NONE : state);
    }

    /**
     * @param contentView the view that holds the data, or null when the caller shows it itself
     * @param emptyView   the empty view; a tap on it retries after a failure
     */
    public void bindViews(View contentView, View emptyView) {
        this.contentView = contentView;
        this.emptyView = emptyView;
        progressView = emptyView.findViewById(R.id.empty_progress);
        imageView = (ImageView) emptyView.findViewById(R.id.empty_image);
        textView = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (state == STATE_ERROR && refreshListener != null) {
                    showLoading();
                    refreshListener.onRefresh();
                }
            }
        });
        apply();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * @param loadingRes the text shown while loading
     * @param emptyRes   the text shown when there is no data
     */
    public void setMessages(int loadingRes, int emptyRes) {
        this.loadingTextRes = loadingRes;
        this.emptyTextRes = emptyRes;
        apply();
    }

    /**
     * The image shown when there is no data or the load failed.
     */
    public void setImage(int drawableRes) {
        this.imageRes = drawableRes;
        apply();
    }

    public void showLoading() {
        state = STATE_LOADING;
        apply();
    }

    /**
     * Shows the loading state and asks the refresh listener to load.
     */
    public void startLoading() {
        showLoading();
        if (refreshListener != null) {
            refreshListener.onRefresh();
        }
    }

    /**
     * After a load: the empty state when there is no data, else the data.
     */
    public void showResult(boolean empty) {
        state = empty ? STATE_EMPTY : STATE_DATA;
        apply();
    }

    /**
     * A failed load with no data to show: the failure text, and a tap retries.
     */
    public void showError() {
        state = STATE_ERROR;
        apply();
    }

    /**
     * Back to the state before any load: the empty view hidden, the content shown.
     */
    public void reset() {
        state = STATE_NONE;
        apply();
    }

    private void apply() {
        if (emptyView == null) {
            return;
        }
        boolean showEmptyView = state == STATE_LOADING || state == STATE_EMPTY || state == STATE_ERROR;
        emptyView.setVisibility(showEmptyView ? View.VISIBLE : View.GONE);
        if (contentView != null) {
            contentView.setVisibility(showEmptyView ? View.GONE : View.VISIBLE);
        }
        if (progressView != null) {
            progressView.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        }
        if (imageView != null) {
            imageView.setImageResource(imageRes);
            imageView.setVisibility(state == STATE_EMPTY || state == STATE_ERROR ? View.VISIBLE : View.GONE);
        }
        if (textView != null) {
            if (state == STATE_LOADING) {
                textView.setText(loadingTextRes);
            } else if (state == STATE_ERROR) {
                textView.setText(context.getString(R.string.common_loading_fail) + "\n"
                        + context.getString(R.string.common_tap_to_retry));
            } else {
                textView.setText(emptyTextRes);
            }
        }
    }
}
