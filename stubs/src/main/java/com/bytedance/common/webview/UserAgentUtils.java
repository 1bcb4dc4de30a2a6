// Replaces the maker's com.bytedance.common.webview.UserAgentUtils (not served by any registry):
// the default User-Agent of the system's WebView, or of the Java HTTP stack when there is none.
package com.bytedance.common.webview;

import android.content.Context;
import android.webkit.WebSettings;

public class UserAgentUtils {

    public static String getUserAgent(Context context) {
        try {
            return WebSettings.getDefaultUserAgent(context);
        } catch (Throwable t) {
            return System.getProperty("http.agent");
        }
    }
}
