package com.zebra.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * LinearLayout that tells its listener whether the input window was shown or
 * hidden, judged by how its height changed.
 */
public class IMMListenerLinearLayout extends LinearLayout {

    private SoftInputListener listener;

    /**
     * Call setListener before the first layout pass, because onSizeChanged calls the listener
     * without a null check.
     */
    public IMMListenerLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMMListenerLinearLayout(Context context, AttributeSet attrs,
            int defStyle) {
        super(context, attrs, defStyle);
    }

    public IMMListenerLinearLayout(Context context) {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // a shrinking height means the input window took part of the screen
        if (oldh > h) {
            hk.taldazo.common.log.LogUtil.info("IMMListenerLinearLayout", "input window show");
            listener.onInputWindowShown();
        } else {
            hk.taldazo.common.log.LogUtil.info("IMMListenerLinearLayout", "input window hidden");
            listener.onInputWindowHidden();
        }
    }

    public void setListener(SoftInputListener listener) {
        this.listener = listener;
    }

    public interface SoftInputListener {
        public void onInputWindowShown();

        public void onInputWindowHidden();
    }

}
