// Replaces im.quar.autolayout.utils.ScreenUtils (the AutoLayout library; not served by any
// registry): the screen's diagonal in inches.
package im.quar.autolayout.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtils {

    public static double getDevicePhysicalSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        double width = metrics.widthPixels / (double) metrics.xdpi;
        double height = metrics.heightPixels / (double) metrics.ydpi;
        return Math.sqrt(width * width + height * height);
    }
}
