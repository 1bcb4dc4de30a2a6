// Replaces the maker's com.bytedance.common.utility.UIUtils (not served by any registry):
// view helpers (visibility, text, layout sizes and margins, backgrounds), dp/sp conversion and toasts.
package com.bytedance.common.utility;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.json.JSONObject;

public class UIUtils {
    // A size or margin given as this value is left as it is.
    public static final int LAYOUT_PARAMS_KEEP = -3;

    public static void setViewVisibility(View view, int visibility) {
        if (view != null && view.getVisibility() != visibility) {
            view.setVisibility(visibility);
        }
    }

    public static void setVisibility(View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    public static void adjustView(View view, int visibility) {
        setViewVisibility(view, visibility);
    }

    public static boolean isViewVisible(View view) {
        return view != null && view.getVisibility() == View.VISIBLE;
    }

    public static void setText(TextView textView, CharSequence text) {
        if (textView != null && !TextUtils.equals(textView.getText(), text)) {
            textView.setText(text);
        }
    }

    public static void setViewBackground(View view, int resId) {
        if (view != null) {
            view.setBackgroundResource(resId);
        }
    }

    public static void setViewBackground(View view, Drawable drawable) {
        if (view != null) {
            view.setBackground(drawable);
        }
    }

    // Sets the background and keeps the padding the view had before.
    public static void setViewBackgroundWithPadding(View view, int resId) {
        if (view == null) {
            return;
        }
        int left = view.getPaddingLeft();
        int top = view.getPaddingTop();
        int right = view.getPaddingRight();
        int bottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(left, top, right, bottom);
    }

    public static void updateLayout(View view, int width, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params == null) {
            return;
        }
        boolean changed = false;
        if (width != LAYOUT_PARAMS_KEEP && params.width != width) {
            params.width = width;
            changed = true;
        }
        if (height != LAYOUT_PARAMS_KEEP && params.height != height) {
            params.height = height;
            changed = true;
        }
        if (changed) {
            view.setLayoutParams(params);
        }
    }

    public static void updateLayoutMargin(View view, int left, int top, int right, int bottom) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (!(params instanceof ViewGroup.MarginLayoutParams)) {
            return;
        }
        ViewGroup.MarginLayoutParams margins = (ViewGroup.MarginLayoutParams) params;
        if (left != LAYOUT_PARAMS_KEEP) {
            margins.leftMargin = left;
        }
        if (top != LAYOUT_PARAMS_KEEP) {
            margins.topMargin = top;
        }
        if (right != LAYOUT_PARAMS_KEEP) {
            margins.rightMargin = right;
        }
        if (bottom != LAYOUT_PARAMS_KEEP) {
            margins.bottomMargin = bottom;
        }
        view.setLayoutParams(margins);
    }

    public static float dip2Px(Context context, float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics(context));
    }

    public static float sp2px(Context context, float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, metrics(context));
    }

    public static int getScreenWidth(Context context) {
        return context == null ? 0 : metrics(context).widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context == null ? 0 : metrics(context).heightPixels;
    }

    // A count as shown beside an icon: 9999 reads "9999", 12345 reads "12.3K", 1234567 reads "1.2M".
    public static String getDisplayCount(int count) {
        if (count < 10000) {
            return String.valueOf(Math.max(count, 0));
        }
        if (count < 1000000) {
            return trimZero(count / 1000.0) + "K";
        }
        return trimZero(count / 1000000.0) + "M";
    }

    public static boolean optBoolean(JSONObject object, String key, boolean fallback) {
        if (object == null || !object.has(key)) {
            return fallback;
        }
        Object value = object.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String text = (String) value;
            if ("true".equalsIgnoreCase(text) || "1".equals(text)) {
                return true;
            }
            if ("false".equalsIgnoreCase(text) || "0".equals(text)) {
                return false;
            }
        }
        return fallback;
    }

    public static void showToast(Context context, int textRes) {
        if (context != null) {
            Toast.makeText(context, textRes, Toast.LENGTH_SHORT).show();
        }
    }

    public static void displayToastWithIcon(Context context, int iconRes, int textRes) {
        if (context != null) {
            displayToastWithIcon(context, iconRes, context.getString(textRes));
        }
    }

    // A toast showing an icon above its text (no icon when iconRes is 0).
    public static void displayToastWithIcon(Context context, int iconRes, CharSequence text) {
        if (context == null || TextUtils.isEmpty(text)) {
            return;
        }
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        int padding = (int) dip2Px(context, 12f);
        layout.setPadding(padding, padding, padding, padding);
        layout.setBackgroundColor(0xCC000000);
        if (iconRes != 0) {
            ImageView icon = new ImageView(context);
            icon.setImageResource(iconRes);
            layout.addView(icon);
        }
        TextView textView = new TextView(context);
        textView.setTextColor(0xFFFFFFFF);
        textView.setText(text);
        layout.addView(textView);
        Toast toast = new Toast(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        toast.setView(layout);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    static DisplayMetrics metrics(Context context) {
        return context.getResources().getDisplayMetrics();
    }

    private static String trimZero(double value) {
        String text = String.format(java.util.Locale.US, "%.1f", Math.floor(value * 10) / 10);
        return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
    }
}
