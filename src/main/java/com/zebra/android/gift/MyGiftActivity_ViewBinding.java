/*
 * Connects MyGiftActivity's fields to views in its layout and routes clicks on the three tab
 * labels and the free-gift entry to target.onClick through debouncing listeners. The constructor
 * needs each id to be present, because the required-view lookups fail otherwise. Click views are
 * kept in fields because unbind nulls the activity's fields and must still reach the views to
 * remove their listeners. unbind may be called only once.
 */
package com.zebra.android.gift;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.NoScrollViewPager;

public class MyGiftActivity_ViewBinding implements Unbinder {
    private MyGiftActivity target;
    private View canUseView;
    private View usedView;
    private View invalidView;
    private View gainFreeGiftView;

    @UiThread
    public MyGiftActivity_ViewBinding(MyGiftActivity target) {
        // Binds against the window's decor view, so the activity's content view must already be
        // set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public MyGiftActivity_ViewBinding(final MyGiftActivity target, View source) {
        this.target = target;

        View view;
        target.mViewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'mViewPager'", NoScrollViewPager.class);
        view = Utils.findRequiredView(source, R.id.tv_canuse, "field 'tv_canuse' and method 'onClick'");
        target.tv_canuse = Utils.castView(view, R.id.tv_canuse, "field 'tv_canuse'", TextView.class);
        this.canUseView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_used, "field 'tv_used' and method 'onClick'");
        target.tv_used = Utils.castView(view, R.id.tv_used, "field 'tv_used'", TextView.class);
        this.usedView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.tv_invalid, "field 'tv_invalid' and method 'onClick'");
        target.tv_invalid = Utils.castView(view, R.id.tv_invalid, "field 'tv_invalid'", TextView.class);
        this.invalidView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
        target.iv_tab_line = Utils.findRequiredViewAsType(source, R.id.iv_tab_line, "field 'iv_tab_line'", ImageView.class);
        // This view gets only a click listener and has no field on the activity.
        view = Utils.findRequiredView(source, R.id.ll_gain_free_gift, "method 'onClick'");
        this.gainFreeGiftView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick(p0);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        MyGiftActivity target = this.target;
        // A second unbind finds the target already cleared and throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;
        target.mViewPager = null;
        target.tv_canuse = null;
        target.tv_used = null;
        target.tv_invalid = null;
        target.iv_tab_line = null;

        // Listeners are removed because the anonymous listener classes capture the activity, and
        // the views would otherwise keep referring to it.
        this.canUseView.setOnClickListener(null);
        this.canUseView = null;
        this.usedView.setOnClickListener(null);
        this.usedView = null;
        this.invalidView.setOnClickListener(null);
        this.invalidView = null;
        this.gainFreeGiftView.setOnClickListener(null);
        this.gainFreeGiftView = null;
    }
}
