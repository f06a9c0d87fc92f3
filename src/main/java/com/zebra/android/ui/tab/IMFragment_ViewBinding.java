/*
 * Connects IMFragment's annotated fields to views in its inflated layout. The constructor finds
 * the list, the no-login stub and the title bar by id and assigns them, failing when one is absent
 * or of the wrong type. unbind clears the fields again and may run once.
 */
package com.zebra.android.ui.tab;

import butterknife.internal.Utils;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import butterknife.Unbinder;

import com.zebra.android.R;
import com.zebra.android.view.TopTitleView;

public class IMFragment_ViewBinding implements Unbinder {

    private IMFragment target;

    @UiThread
    public IMFragment_ViewBinding(IMFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws, citing the quoted field name, when the id is missing or
        // the view is not of the given class.
        target.mListView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'mListView'", ListView.class);
        target.mNoLoginViewStub = Utils.findRequiredViewAsType(source, R.id.vs_nologin, "field 'mNoLoginViewStub'", ViewStub.class);
        target.mTopTitleView = Utils.findRequiredViewAsType(source, R.id.title_bar, "field 'mTopTitleView'", TopTitleView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        IMFragment target = this.target;
        // A second call throws, because the first call clears the target.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;

        target.mListView = null;
        target.mNoLoginViewStub = null;
        target.mTopTitleView = null;
    }
}
