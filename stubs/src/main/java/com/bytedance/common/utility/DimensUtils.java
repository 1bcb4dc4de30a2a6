// Replaces the maker's com.bytedance.common.utility.DimensUtils (not served by any registry):
// the view, size and toast helpers of UIUtils under the names the callers use, with the screen-size
// helpers (fractions of the screen width, status bar height, densities) and view-tree positions.
package com.bytedance.common.utility;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.DraweeView;

public class DimensUtils extends UIUtils {

    public static boolean isVisible(View view) {
        return isViewVisible(view);
    }

    public static float dipToPx(Context context, float dp) {
        return dip2Px(context, dp);
    }

    public static float dipToPixels(Context context, float dp) {
        return dip2Px(context, dp);
    }

    public static float dpToPx(Context context, float dp) {
        return dip2Px(context, dp);
    }

    public static float sp2Px(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static float spToPx(Context context, float sp) {
        return sp2px(context, sp);
    }

    public static float pxToDp(Context context, float px) {
        return px / metrics(context).density;
    }

    // dp to whole pixels, rounded to the nearest one.
    public static int roundPixel(Context context, float dp) {
        return Math.round(dip2Px(context, dp));
    }

    public static int getScreenWidthFraction(Context context, float fraction) {
        return (int) (getScreenWidth(context) * fraction);
    }

    public static int getScreenWidthPercent(Context context, float fraction) {
        return getScreenWidthFraction(context, fraction);
    }

    public static int percentOfScreenWidth(Context context, float fraction) {
        return getScreenWidthFraction(context, fraction);
    }

    public static int scaleToScreenWidth(Context context, float fraction) {
        return getScreenWidthFraction(context, fraction);
    }

    // The width of one digg/bury button in a row of four that fills the screen less 15dp each side.
    public static int getDiggLayoutWidth(Context context) {
        return (getScreenWidth(context) - (int) dip2Px(context, 30f)) / 4;
    }

    public static int getDpi(Context context) {
        return metrics(context).densityDpi;
    }

    public static int getScreenResolution(Context context) {
        return metrics(context).densityDpi;
    }

    public static int getStatusBarHeight(Context context) {
        if (context == null) {
            return 0;
        }
        Resources resources = context.getResources();
        int id = resources.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : (int) dip2Px(context, 25f);
    }

    // The top-left corner of view in the coordinates of ancestor, or null when view is not inside it.
    public static int[] getLocationInAncestor(View view, ViewGroup ancestor) {
        if (view == null || ancestor == null) {
            return null;
        }
        int x = 0;
        int y = 0;
        View current = view;
        while (current != ancestor) {
            x += current.getLeft() - current.getScrollX();
            y += current.getTop() - current.getScrollY();
            ViewParent parent = current.getParent();
            if (!(parent instanceof View)) {
                return null;
            }
            current = (View) parent;
        }
        return new int[]{x, y};
    }

    // Writes into location the position of child relative to parent (both on screen).
    public static void getRelativeLocation(View parent, View child, int[] location) {
        if (parent == null || child == null || location == null || location.length < 2) {
            return;
        }
        int[] parentOnScreen = new int[2];
        int[] childOnScreen = new int[2];
        parent.getLocationOnScreen(parentOnScreen);
        child.getLocationOnScreen(childOnScreen);
        location[0] = childOnScreen[0] - parentOnScreen[0];
        location[1] = childOnScreen[1] - parentOnScreen[1];
    }

    public static String formatCount(int count) {
        return getDisplayCount(count);
    }

    public static void checkRunningOnUiThread() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("not running on the UI thread");
        }
    }

    // The color dimmed for a dark style: each channel at 60%, alpha kept.
    public static int adjustColor(int color) {
        return Color.argb(Color.alpha(color), Color.red(color) * 3 / 5, Color.green(color) * 3 / 5,
                Color.blue(color) * 3 / 5);
    }

    public static void setEnabledWithListener(boolean enabled, View view, View.OnClickListener listener) {
        if (view == null) {
            return;
        }
        view.setEnabled(enabled);
        view.setClickable(enabled);
        view.setOnClickListener(enabled ? listener : null);
    }

    public static void setBackgroundRes(View view, int resId) {
        setViewBackground(view, resId);
    }

    public static void setBackground(View view, int resId) {
        setViewBackground(view, resId);
    }

    public static void setBackgroundResource(View view, int resId) {
        setViewBackground(view, resId);
    }

    public static void setViewBackgroundResource(View view, int resId) {
        setViewBackground(view, resId);
    }

    public static void setBackgroundDrawable(View view, Drawable drawable) {
        setViewBackground(view, drawable);
    }

    public static void setBackgroundKeepPadding(View view, int resId) {
        setViewBackgroundWithPadding(view, resId);
    }

    public static void setBackgroundColor(View view, Resources resources, int colorRes) {
        if (view != null && resources != null) {
            view.setBackgroundColor(resources.getColor(colorRes));
        }
    }

    public static void setViewBackgroundColor(View view, Resources resources, int colorRes) {
        setBackgroundColor(view, resources, colorRes);
    }

    public static void setImageRes(ImageView view, int resId) {
        if (view != null) {
            view.setImageResource(resId);
        }
    }

    public static void setImageResource(ImageView view, int resId) {
        setImageRes(view, resId);
    }

    public static void setPlaceholderColor(DraweeView<?> view, int color) {
        if (view != null && view.getHierarchy() instanceof com.facebook.drawee.generic.GenericDraweeHierarchy) {
            ((com.facebook.drawee.generic.GenericDraweeHierarchy) view.getHierarchy())
                    .setPlaceholderImage(new ColorDrawable(color));
        }
    }

    public static void setLayoutSize(View view, int width, int height) {
        updateLayout(view, width, height);
    }

    public static void setLayoutMargins(View view, int left, int top, int right, int bottom) {
        updateLayoutMargin(view, left, top, right, bottom);
    }

    public static void setMargins(View view, int left, int top, int right, int bottom) {
        updateLayoutMargin(view, left, top, right, bottom);
    }

    public static void setMarginTop(View view, int top, int bottom) {
        updateLayoutMargin(view, LAYOUT_PARAMS_KEEP, top, LAYOUT_PARAMS_KEEP, bottom);
    }

    public static void setMaxLines(TextView view, int maxLines) {
        if (view != null) {
            view.setMaxLines(maxLines);
        }
    }

    public static void setTextIfValid(TextView view, String text) {
        if (!TextUtils.isEmpty(text)) {
            setText(view, text);
        }
    }

    // Shows the text, or hides the view when there is none.
    public static void setTextOrHide(TextView view, String text) {
        if (TextUtils.isEmpty(text)) {
            setViewVisibility(view, View.GONE);
        } else {
            setText(view, text);
            setViewVisibility(view, View.VISIBLE);
        }
    }

    public static void showToast(Context context, int iconRes, int textRes) {
        displayToastWithIcon(context, iconRes, textRes);
    }

    public static void showToast(Context context, int iconRes, String text) {
        displayToastWithIcon(context, iconRes, text);
    }

    public static void displayToast(Context context, int textRes) {
        displayToastWithIcon(context, 0, textRes);
    }

    public static void displayToast(Context context, int iconRes, int textRes) {
        displayToastWithIcon(context, iconRes, textRes);
    }

    public static void displayToast(Context context, int iconRes, String text) {
        displayToastWithIcon(context, iconRes, text);
    }

    public static void showIconToast(Context context, int iconRes, int textRes) {
        displayToastWithIcon(context, iconRes, textRes);
    }

    public static void showIconToast(Context context, int iconRes, String text) {
        displayToastWithIcon(context, iconRes, text);
    }

    public static void showImageToast(Context context, int iconRes, int textRes) {
        displayToastWithIcon(context, iconRes, textRes);
    }

    public static void showImageToast(Context context, int iconRes, String text) {
        displayToastWithIcon(context, iconRes, text);
    }

    public static void showToastWithIcon(Context context, int iconRes, int textRes) {
        displayToastWithIcon(context, iconRes, textRes);
    }

    public static void showToastWithIcon(Context context, int iconRes, String text) {
        displayToastWithIcon(context, iconRes, text);
    }

    public static void showToastMessage(Context context, int iconRes, String text) {
        displayToastWithIcon(context, iconRes, text);
    }

    public static void showIconToastText(Context context, int iconRes, String text) {
        displayToastWithIcon(context, iconRes, text);
    }

    public static void showTextToastWithIcon(Context context, int iconRes, String text) {
        displayToastWithIcon(context, iconRes, text);
    }

    public static void showTips(View anchor, int iconRes, String text) {
        if (anchor != null) {
            displayToastWithIcon(anchor.getContext(), iconRes, text);
        }
    }

    public static void showToast(Context context, String text) {
        displayToastWithIcon(context, 0, text);
    }
}
