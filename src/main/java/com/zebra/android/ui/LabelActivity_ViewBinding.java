package com.zebra.android.ui;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.LabelsView;
import com.zebra.android.view.TopTitleView;

/**
 * Binds LabelActivity's annotated view fields to views found under a root view, and clears them
 * again on unbind. The one-argument constructor searches the activity's whole window, so it must
 * run after setContentView.
 */
public class LabelActivity_ViewBinding implements Unbinder {
    private LabelActivity target;

    @UiThread
    public LabelActivity_ViewBinding(LabelActivity activity) {
        this(activity, activity.getWindow().getDecorView());
    }

    @UiThread
    public LabelActivity_ViewBinding(LabelActivity target, View source) {
        this.target = target;
        // Each lookup throws if the id is missing or, for typed lookups, if the view has another
        // class. The description string names the field in that error.
        target.ll_labels = Utils.findRequiredViewAsType(source, R.id.ll_labels, "field 'll_labels'", LinearLayout.class);
        target.label_class = Utils.findRequiredViewAsType(source, R.id.label_class, "field 'label_class'", LabelsView.class);
        target.tv_skip = Utils.findRequiredViewAsType(source, R.id.tv_skip, "field 'tv_skip'", TextView.class);
        target.ll_skip = Utils.findRequiredView(source, R.id.ll_skip, "field 'll_skip'");
        target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        LabelActivity activity = target;
        if (activity == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        // Clearing target first makes a second unbind call throw instead of passing silently.
        target = null;

        activity.ll_labels = null;
        activity.label_class = null;
        activity.tv_skip = null;
        activity.ll_skip = null;
        activity.mTopTitleView = null;
    }
}
