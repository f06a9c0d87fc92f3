package com.zebra.android.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zebra.android.R;

/**
 * Small waiting dialog: a spinning bar with a line of text under it (the title text; an empty one
 * is hidden). The bar's colour is set through {@link #getProgressHelper()}.
 */
public class ProgressDialog extends Dialog {

    private ProgressBar progressBar;
    private TextView titleView;
    private String title;
    private final ProgressHelper progressHelper = new ProgressHelper();

    /**
     * @param type the kind of dialog; the app only makes type 5, the progress dialog
     */
    public ProgressDialog(Context context, int type) {
        super(context, R.style.ConfirmDialogStyle);
        setCanceledOnTouchOutside(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        prepare();
    }

    /**
     * Makes the dialog's views now rather than on the first show, so that its window content can
     * be reached before it is shown. Later calls do nothing.
     */
    public void prepare() {
        if (progressBar != null) {
            return;
        }
        setContentView(R.layout.dialog_progress);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        titleView = (TextView) findViewById(R.id.tv_title);
        applyTitle();
        progressHelper.applyBarColor();
    }

    public ProgressDialog setTitleText(String title) {
        this.title = title;
        applyTitle();
        return this;
    }

    public ProgressHelper getProgressHelper() {
        return progressHelper;
    }

    private void applyTitle() {
        if (titleView != null) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * The spinning bar's look.
     */
    public class ProgressHelper {

        private Integer barColor;

        /**
         * @param color the bar's colour as a colour value
         */
        public void setBarColor(int color) {
            barColor = color;
            applyBarColor();
        }

        private void applyBarColor() {
            if (progressBar != null && barColor != null) {
                Drawable drawable = progressBar.getIndeterminateDrawable();
                if (drawable != null) {
                    drawable.mutate().setColorFilter(barColor, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }
}
