/*
 * Keeps the app id in a static field; getAppId returns null until setAppId is called.
 */
package com.ss.android.account.model;

public class SpipeCore {
    static final String TAG = "Spipe";
    public static final int MAX_COMMENT_LENGTH = 400;

    private static String mAppId;

    public static void setAppId(String appId) {
        mAppId = appId;
    }

    public static String getAppId() {
        return mAppId;
    }
}
