// Replaces the maker's com.bytedance.ttnet.config.TTNetConfig (not served by any registry): keeps
// the application context for the network library.
package com.bytedance.ttnet.config;

import android.content.Context;

public class TTNetConfig {
    private static volatile Context sContext;

    public static void init(Context context) {
        sContext = context == null ? null : context.getApplicationContext();
    }
}
