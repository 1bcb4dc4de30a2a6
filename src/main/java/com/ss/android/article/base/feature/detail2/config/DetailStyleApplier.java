/*
 * Applies text sizes, text colours and background styles from DetailStyleConfig to detail-page
 * views. Each public method picks a config value from a numeric type code, from the font-size
 * index in AppData.getInstance3(), or from the boolean returned by AppData.isGuardPassed(). It
 * applies that value only when it is usable. The "WithDefault" and "WithFallback" variants apply a
 * caller value otherwise. The others leave the view untouched. Colours come from the config as
 * strings, and Color.parseColor turns them into ints, so a bad colour string is caught instead of
 * crashing the caller.
 */
package com.ss.android.article.base.feature.detail2.config;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;

public class DetailStyleApplier {

    static {
        DetailStyleApplier.class.getSimpleName();
    }

    /**
     * Does nothing for a null view. Otherwise reads the global font-size index and uses it for the
     * size types that scale with it.
     */
    public static void setTextSizeByType(int type, TextView textView)
    {
        int fontSize;
        int style;

        style = 0;
        if (textView != null)
        {
            fontSize = AppData.getInstance3().fontSize;
            // Only indices 0 to 3 are accepted. For example, a stored value of 5 or -1 is treated
            // as 0 before it reaches the config getters.
            if ((fontSize < 0) || (fontSize > 3)) {
                fontSize = 0;
            }
            // Type codes 1 to 5 each map to one getter. Any other code leaves style at 0, so no
            // size is set.
            switch (type)
            {
                default:
                    break;
                case 1:
                    style = DetailStyleConfig.getScaledTextSize(fontSize);
                    break;
                case 2:
                    style = DetailStyleConfig.getInfoTextSize();
                    break;
                case 3:
                    style = DetailStyleConfig.getLabelTextSize();
                    break;
                case 5:
                    style = DetailStyleConfig.getCaptionTextSize(fontSize);
                    break;
                case 4:
                    style = DetailStyleConfig.getBodyTextSize(fontSize);
                    break;
            }
            // A non-positive result means the config had no size, so the view keeps its current
            // size. The int is widened to float and applied in scaled-pixel units.
            if (style > 0)
                textView.setTextSize(style);
        }
    }

    /**
     * Its type table differs from setTextSizeByType: types 6, 7 and 8 are handled and type 5 is
     * not. A type-5 call here therefore falls through to defaultStyle.
     */
    public static void setTextSizeByTypeWithDefault(int type, TextView textView, int defaultStyle)
    {
        int fontSize;
        int style;

        style = 0;
        if (textView != null)
        {
            fontSize = AppData.getInstance3().fontSize;
            if ((fontSize < 0) || (fontSize > 3)) {
                fontSize = 0;
            }
            switch (type)
            {
                default:
                    break;
                case 1:
                    style = DetailStyleConfig.getScaledTextSize(fontSize);
                    break;
                case 2:
                    style = DetailStyleConfig.getInfoTextSize();
                    break;
                case 3:
                    style = DetailStyleConfig.getLabelTextSize();
                    break;
                case 6:
                case 7:
                case 8:
                    style = DetailStyleConfig.getListItemTextSize(fontSize);
                    break;
                case 4:
                    style = DetailStyleConfig.getBodyTextSize(fontSize);
                    break;
            }
            // Example: type 9 leaves style at 0. With defaultStyle 16 the view gets 16; with
            // defaultStyle 0 it keeps its size.
            if (style > 0) {
                textView.setTextSize(style);
            } else if (defaultStyle > 0) {
                textView.setTextSize(defaultStyle);
            }
        }
    }

    /**
     * Sets a colour only when the config returns a parsable colour string; in every other case the
     * view keeps its colour.
     */
    public static void setTextColorByType(int type, TextView textView)
    {
        if (textView != null)
        {
            AppData.getInstance3();
            boolean isNightMode = AppData.isGuardPassed();
            // Unmatched types keep this placeholder, which is either rejected by isEmpty or makes
            // parseColor throw into the catch below, so nothing is applied.
            String color = " ";
            switch (type)
            {
                default:
                    break;
                case 5:
                    color = DetailStyleConfig.getCaptionTextColor(isNightMode);
                    break;
                case 2:
                    color = DetailStyleConfig.getInfoTextColor(isNightMode);
                    break;
                case 3:
                    color = DetailStyleConfig.getLabelTextColor(isNightMode);
                    break;
                case 4:
                    color = DetailStyleConfig.getBodyTextColor(isNightMode);
            }
            // Color.parseColor throws on malformed strings; catching Exception keeps a bad config
            // value from propagating out of the setter.
            try {
                if (!AppHelpers.isEmpty(color)) {
                    textView.setTextColor(Color.parseColor(color));
                    return;
                }
            } catch (Exception e) {
                StringBuilder sb = new StringBuilder();
                sb.append(e.getMessage());
                sb.append("Exception updateTextColor2 type = ");
                sb.append(type);
            }
        }
    }

    /**
     * Falls back to defaultColor whenever the early return below is not reached: an empty string,
     * an unmatched type, or a parse failure. Type 4 is not handled here.
     */
    public static void setTextColorByTypeWithDefault(int type, TextView textView, int defaultColor)
    {
        String color;
        if (textView == null)
            return;
        AppData.getInstance3();
        boolean nightMode = AppData.isGuardPassed();
        color = " ";
        switch (type) {
            default:
                break;
            case 5:
                color = DetailStyleConfig.getCaptionTextColor(nightMode);
                break;
            case 6:
                color = DetailStyleConfig.getListItemTextColor(nightMode);
                break;
            case 2:
                color = DetailStyleConfig.getInfoTextColor(nightMode);
                break;
            case 3:
                color = DetailStyleConfig.getLabelTextColor(nightMode);
        }

        try {
            if (!AppHelpers.isEmpty(color)) {
                textView.setTextColor(Color.parseColor(color));
                return;
            }
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append(e.getMessage());
            sb.append("Exception updateTextColor3: type = ");
            sb.append(type);
        }
        // Reached after the catch as well, so a malformed colour still ends with defaultColor
        // applied.
        textView.setTextColor(defaultColor);
    }

    /**
     * Prefers the config's ColorStateList for the current flag and uses the caller's list only
     * when the config returns null.
     */
    public static void setTextColorList(TextView textView, ColorStateList defaultColorStateList)
    {
        if (textView != null)
        {
            AppData.getInstance3();
            boolean isGuardPassed = AppData.isGuardPassed();
            ColorStateList readColorStateList = DetailStyleConfig.getTextColorStateList(isGuardPassed);
            if (readColorStateList != null) {
                textView.setTextColor(readColorStateList);
                return;
            }
            textView.setTextColor(defaultColorStateList);
        }
    }

    /**
     * Applies the config's state selector as the background; with no selector the existing
     * background stays.
     */
    public static void setBackgroundDrawable(View view)
    {
        if (view != null)
        {
            AppData.getInstance3();
            boolean isNightMode = AppData.isGuardPassed();
            StateListDrawable selector = DetailStyleConfig.getBackgroundSelector(isNightMode);
            if (selector != null) {
                DimensUtils.setViewBackground(view, selector);
            }
        }
    }

    /**
     * With an empty or unparsable config colour, the view keeps its current background.
     */
    public static void setBackgroundColor(View view)
    {
        String bkgColor;
        if (view != null)
        {
            AppData.getInstance3();
            boolean isGuardPassed = AppData.isGuardPassed();
            bkgColor = DetailStyleConfig.getBackgroundColor(isGuardPassed);
        }
        else
        {
            return;
        }
        try
        {
            if (!AppHelpers.isEmpty(bkgColor)) {
                applyBackgroundColorKeepPadding(view, Color.parseColor(bkgColor));
                return;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Unlike setBackgroundColor, it always ends with some colour applied: the parsed config
     * colour, or defaultColor when the string is empty or fails to parse.
     */
    public static void setBackgroundColorWithFallback(View view, int defaultColor)
    {
        if (view != null) {
            AppData.getInstance3();
            boolean isGuardPassed = AppData.isGuardPassed();
            String bkgColor = DetailStyleConfig.getBackgroundColor(isGuardPassed);

            if (!AppHelpers.isEmpty(bkgColor)) {
                try {
                    applyBackgroundColorKeepPadding(view, Color.parseColor(bkgColor));
                    return;
                } catch (Exception e1) {
                    e1.toString();
                }
            }
            applyBackgroundColorKeepPadding(view, defaultColor);
        }
    }

    /**
     * Shared by both background-colour setters so that swapping the background never changes the
     * view's padding.
     */
    private static void applyBackgroundColorKeepPadding(View view, int bkgColor)
    {
        if (view != null)
        {
            int paddingLeft = view.getPaddingLeft();
            int paddingRight = view.getPaddingRight();
            int paddingTop = view.getPaddingTop();
            int paddingBottom = view.getPaddingBottom();
            // Replacing the background can alter the view's padding, so the four values read above
            // are written back afterwards.
            view.setBackgroundColor(bkgColor);
            view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }
}
