// Replaces the maker's com.bytedance.ttnet.config.TtNetStatus (not served by any registry): the
// network library's switches (sign check of feed answers, hijack detection, both off until
// turned on) and the filter that the app's URLs pass through.
package com.bytedance.ttnet.config;

import android.content.Context;

public class TtNetStatus {
    private static volatile TtNetStatus sInstance;
    private static volatile boolean sSignCheckEnabled;
    private volatile boolean hijackDetectEnabled;

    private TtNetStatus() {
    }

    public static TtNetStatus getInstance(Context context) {
        if (sInstance == null) {
            synchronized (TtNetStatus.class) {
                if (sInstance == null) {
                    sInstance = new TtNetStatus();
                }
            }
        }
        return sInstance;
    }

    public static boolean isSignCheckEnabled() {
        return sSignCheckEnabled;
    }

    public boolean isHijackDetectEnabled() {
        return hijackDetectEnabled;
    }

    // The URL as it is to be requested: trimmed, and null kept null.
    public String filterUrl(String url) {
        return url == null ? null : url.trim();
    }
}
