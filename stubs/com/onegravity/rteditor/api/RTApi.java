// Stand-in for com.1gravity:android-rteditor's RTApi (not served): what the editor needs from
// the app, its context, the proxy to the activity and the media factory. Only the members that the
// app calls.
package com.onegravity.rteditor.api;

import android.content.Context;

public class RTApi {

    private final Context context;
    private final RTProxyImpl proxy;
    private final RTMediaFactoryImpl mediaFactory;

    public RTApi(Context context, RTProxyImpl proxy, RTMediaFactoryImpl mediaFactory) {
        this.context = context;
        this.proxy = proxy;
        this.mediaFactory = mediaFactory;
    }

    public Context getApplicationContext() {
        return context.getApplicationContext();
    }

    public RTProxyImpl getProxy() {
        return proxy;
    }

    public RTMediaFactoryImpl getMediaFactory() {
        return mediaFactory;
    }
}
