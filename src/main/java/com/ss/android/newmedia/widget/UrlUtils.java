/*
 * Delegates to AppLog.addCommonParams, passing the false flag unchanged; the class holds no state.
 */
package com.ss.android.newmedia.widget;

import com.ss.android.common.applog.AppLog;

/**
 * URLs the app opens in its web screens carry the app's common parameters (device, app, version).
 */
public final class UrlUtils {
    private UrlUtils() {
    }

    public static String appendCommonParams(String url) {
        return AppLog.addCommonParams(url, false);
    }
}
