/*
 * Builds two custom push permission names from AppConstants.PACKAGE_NAME, so they follow that
 * package name.
 */
package com.zebra.android;

public final class Permissions {

    public static final class PushPermissions {

        public static final String PUSH_RECEIVE_PERMISSION
                = AppConstants.PACKAGE_NAME + ".permission.MIPUSH_RECEIVE";

        public static final String PROCESS_PUSH_MSG_PERMISSION
                = AppConstants.PACKAGE_NAME + ".permission.PROCESS_PUSH_MSG";
    }

}
