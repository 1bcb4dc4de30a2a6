// Replaces the maker's com.bytedance.common.utility.DisplayUtils (not served by any registry):
// the screen size in pixels.
package com.bytedance.common.utility;

import android.content.Context;

public class DisplayUtils {

    public static int getScreenWidth(Context context) {
        return UIUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return UIUtils.getScreenHeight(context);
    }
}
