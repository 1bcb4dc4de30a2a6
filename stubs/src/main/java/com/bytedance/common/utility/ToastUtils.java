// Replaces the maker's com.bytedance.common.utility.ToastUtils (not served by any registry):
// a toast with an icon and a text.
package com.bytedance.common.utility;

import android.content.Context;

public class ToastUtils {

    public static void showToast(Context context, int iconRes, int textRes) {
        UIUtils.displayToastWithIcon(context, iconRes, textRes);
    }
}
