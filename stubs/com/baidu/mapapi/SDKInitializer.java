// Stand-in for the Baidu map SDK's initializer, which is not served: it keeps the application
// context for the map stand-ins and loads no native code.
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

    private static Context appContext;

    public static void initialize(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }
}
