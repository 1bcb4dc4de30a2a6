// Replaces the maker's com.bytedance.ttnet.TTNetInit (not served by any registry): the network
// library's set-up: the app's context, its User-Agent (sent with every request of the REST
// client), what the app provides to the library, and the app's request statistics callbacks.
package com.bytedance.ttnet;

import android.content.Context;

public class TTNetInit {
    private static volatile String sUserAgent;
    private static volatile ITTNetDepend sDepend;
    private static volatile Context sContext;
    private static volatile Object sRecordCallback;
    private static volatile Object sTimingCallback;
    private static volatile Object sNetworkMonitor;

    public static void setUserAgent(String userAgent) {
        sUserAgent = userAgent;
    }

    // The User-Agent set by the app, or null.
    public static String getUserAgent() {
        return sUserAgent;
    }

    public static void setDepend(ITTNetDepend depend) {
        sDepend = depend;
    }

    public static void initialize(Context context, Object recordCallback, Object timingCallback,
                                  Object networkMonitor) {
        sContext = context == null ? null : context.getApplicationContext();
        sRecordCallback = recordCallback;
        sTimingCallback = timingCallback;
        sNetworkMonitor = networkMonitor;
    }
}
