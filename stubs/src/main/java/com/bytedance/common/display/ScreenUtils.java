// Replaces the maker's com.bytedance.common.display.ScreenUtils (not served by any registry): the
// screen size in pixels.
package com.bytedance.common.display;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static void getScreenSize(Context context, Point size) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        size.set(metrics.widthPixels, metrics.heightPixels);
    }
}
