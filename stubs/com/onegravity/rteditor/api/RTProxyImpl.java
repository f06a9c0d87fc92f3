// Stand-in for com.1gravity:android-rteditor's RTProxyImpl (not served): the editor's way to the
// activity that hosts it. Only the members that the app calls.
package com.onegravity.rteditor.api;

import android.app.Activity;

public class RTProxyImpl {

    private final Activity activity;

    public RTProxyImpl(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }
}
