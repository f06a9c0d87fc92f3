/*
 * Connects the three clickable views of PostMovementGuideActivity to its onClick method and
 * disconnects them again. The constructor looks each view up by id, failing if one is absent, and
 * keeps it in a field so that unbind can later clear its listener. unbind may run only once per
 * binding.
 */
package com.zebra.android.ui;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;

import com.zebra.android.R;

public class PostMovementGuideActivity_ViewBinding implements Unbinder {
    private PostMovementGuideActivity target;

    private View copyView;
    private View linkButton;
    private View backView;

    @UiThread
    public PostMovementGuideActivity_ViewBinding(PostMovementGuideActivity target) {
        // Uses the window's decor view as the root, so the activity's layout must already be set.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public PostMovementGuideActivity_ViewBinding(final PostMovementGuideActivity target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws when the id is absent from source; the description text names
        // the bound method in that error.
        view = Utils.findRequiredView(source, R.id.iv_copy, "method 'onClick'");
        copyView = view;
        // ButterKnife's DebouncingOnClickListener drops clicks that arrive while an earlier click
        // is still being dispatched, then forwards the click to onClick.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.button, "method 'onClick'");
        linkButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = Utils.findRequiredView(source, R.id.ll_back, "method 'onClick'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    @CallSuper
    public void unbind() {
        PostMovementGuideActivity target = this.target;
        // A second call throws, because the first call sets target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Clearing each listener releases the anonymous listener that holds the activity.
        copyView.setOnClickListener(null);
        copyView = null;
        linkButton.setOnClickListener(null);
        linkButton = null;
        backView.setOnClickListener(null);
        backView = null;
    }
}
