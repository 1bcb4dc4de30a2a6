// Replaces im.quar.autolayout.utils.AutoUtils (the AutoLayout library; not served by any
// registry): scales design sizes to the screen (scaleValue), and a view's sizes, margins, padding
// and text size (auto), once per view.
package im.quar.autolayout.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.Collections;
import java.util.Set;
import java.util.WeakHashMap;

import im.quar.autolayout.config.AutoLayoutConfig;

public class AutoUtils {
    // (a view's tag key must be an id of the app's own: the views scaled are kept here)
    private static final Set<View> SCALED = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());

    public static int scaleValue(int designValue) {
        return AutoLayoutConfig.getInstance().scale(designValue);
    }

    public static void auto(View view) {
        if (view == null || !SCALED.add(view)) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params != null) {
            if (params.width > 0) {
                params.width = scaleValue(params.width);
            }
            if (params.height > 0) {
                params.height = scaleValue(params.height);
            }
            if (params instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
                margins.leftMargin = scaleValue(margins.leftMargin);
                margins.topMargin = scaleValue(margins.topMargin);
                margins.rightMargin = scaleValue(margins.rightMargin);
                margins.bottomMargin = scaleValue(margins.bottomMargin);
            }
            view.setLayoutParams(params);
        }
        view.setPadding(scaleValue(view.getPaddingLeft()), scaleValue(view.getPaddingTop()),
                scaleValue(view.getPaddingRight()), scaleValue(view.getPaddingBottom()));
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            text.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaleValue(Math.round(text.getTextSize())));
        }
    }
}
