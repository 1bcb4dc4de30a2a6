// Replaces the maker's obfuscated com.bytedance.common.utility.g (not served by any registry):
// toasts with an icon, the text given as a string (b) or as a string resource (a).
package com.bytedance.common.utility;

import android.content.Context;

public class g {

    public static void a(Context context, int iconRes, int textRes) {
        UIUtils.displayToastWithIcon(context, iconRes, textRes);
    }

    public static void b(Context context, int iconRes, String text) {
        UIUtils.displayToastWithIcon(context, iconRes, text);
    }
}
