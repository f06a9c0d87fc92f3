/*
 * Build flags, version details, identifiers and server addresses shared across the app.
 * Permissions builds its push permission names from PACKAGE_NAME, and ZebraApplication hands
 * APP_ID to its base class.
 */
package com.zebra.android;

/**
 * App 的静态常量
 */
public final class AppConstants {


    /**
     * These are static final primitives and strings, so the compiler copies their values into each
     * class that uses them, and a change needs those classes rebuilt.
     */
    public final static boolean DEBUG = false;
    public final static String PACKAGE_NAME = "com.zebra.android";

    public final static String BUILD_TYPE = "release";
    public final static String FLAVOR = "formal";

    public final static int VERSION_CODE = 46;
    public final static String VERSION_NAME = "4.3.0";


    public final static boolean ENABLED = true;
    public final static String APP_ID = "YOUR_APP_ID";
    public final static String WECHAT_ORIGIN_ID = "YOUR_WECHAT_ORIGIN_ID";

    public final static boolean TEST_MODE = false;

    //webpage url const
    public final static String HTTP_HOST_URL = "http://a.app.example";
    public final static String HTTPS_HOST_URL = "https://a.app.example:443";

    public final static String IM_SERVER_URL = "http://a.app.example:8092/imserver/";

    public final static String HOST_NAME = "a.app.example";

    /**
     * 产品名
     */
    public final static String PRODUCT_NAME = "DemoBill";
    public final static String BRAND_NAME = "Demo";

}
