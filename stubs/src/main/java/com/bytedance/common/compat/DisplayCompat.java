// Replaces the maker's com.bytedance.common.compat.DisplayCompat (not served by any registry):
// the size of a display in pixels.
package com.bytedance.common.compat;

import android.graphics.Point;
import android.view.Display;

public class DisplayCompat {

    public static void getSize(Display display, Point size) {
        display.getSize(size);
    }
}
