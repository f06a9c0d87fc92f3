// Stand-in for com.1gravity:android-rteditor's RTMediaFactoryImpl (not served): where the editor
// would keep pictures pasted into the text. The app's editor takes text only, so it just keeps its
// settings. Only the members that the app calls.
package com.onegravity.rteditor.api;

import android.content.Context;

public class RTMediaFactoryImpl {

    private final Context context;
    private final boolean externalStorage;

    public RTMediaFactoryImpl(Context context, boolean externalStorage) {
        this.context = context;
        this.externalStorage = externalStorage;
    }

    public boolean isExternalStorage() {
        return externalStorage;
    }
}
