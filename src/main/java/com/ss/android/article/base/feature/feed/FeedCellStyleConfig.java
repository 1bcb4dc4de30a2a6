/*
 * Reads a JSON feed-cell style option from AppData once, when the class loads, and turns it into
 * static font-size, text-color and background-color tables. The static setters then style a given
 * TextView or cell View from those tables. They choose the entry by AppData's fontSize and by
 * isGuardPassed(), held as inNightMode, and fall back to caller defaults when a table is missing.
 * Each table is set only if its JSON array has exactly four entries and, for colors, all four
 * parse; otherwise it stays null, and each setter checks for that.
 */
package com.ss.android.article.base.feature.feed;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.delegate.JsonDelegate;
import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.app.AppData;

import java.io.Serializable;

public class FeedCellStyleConfig {
    /**
     * Four sizes passed to TextView.setTextSize (scaled pixels), stored with the first two JSON
     * entries swapped; null unless font_size had exactly four values.
     */
    private static int[] fontSizes;
    /**
     * Parsed text colors in JSON order: day enabled, day disabled, night enabled, night disabled;
     * read only by setTextColors.
     */
    private static int[] textColors;
    /**
     * Parsed cell backgrounds in JSON order: day normal, night normal, day pressed, night pressed.
     */
    private static int[] backgroundColors;

    /**
     * The raw option string and its parsed model are set only here and are not re-read afterwards.
     */
    private static FeedCellConfigModel configModel;
    private static String sConfigKey;

    static {
        FeedCellStyleConfig.class.getSimpleName();
        // Runs once per class load, so a later change to listUiOption takes effect only on a fresh
        // class load.
        sConfigKey = AppData.getInstance3().listUiOption;
        if (!AppHelpers.isEmpty(sConfigKey)) {
            configModel = JsonDelegate.getInstance().fromJson(sConfigKey, FeedCellConfigModel.class);
            if (configModel != null) {
                if (configModel != null && configModel.font_size != null && configModel.font_size.length == 4) {
                    // The swap makes index 0 hold font_size[1] and index 1 hold font_size[0]; e.g.
                    // [14,16,18,20] becomes [16,14,18,20], which setTextSize then indexes by
                    // AppData's fontSize.
                    fontSizes = new int[]{configModel.font_size[1], configModel.font_size[0], configModel.font_size[2], configModel.font_size[3]};
                }

                if (configModel != null && configModel.color != null && configModel.color.length == 4) {
                    // If any one of the four strings fails to parse, the exception is caught and
                    // textColors stays null, so a partial table is never stored.
                    try {
                        textColors = new int[]{Color.parseColor(configModel.color[0]),
                                Color.parseColor(configModel.color[1]),
                                Color.parseColor(configModel.color[2]),
                                Color.parseColor(configModel.color[3])};
                    } catch (Exception e) {
                        e.toString();
                    }
                }
                if (configModel != null && configModel.cell_background_color != null && configModel.cell_background_color.length == 4) {
                    // Same all-or-nothing parse as the text colors: one bad entry leaves
                    // backgroundColors null.
                    try {
                        backgroundColors = new int[]{Color.parseColor(configModel.cell_background_color[0]),
                                Color.parseColor(configModel.cell_background_color[1]),
                                Color.parseColor(configModel.cell_background_color[2]),
                                Color.parseColor(configModel.cell_background_color[3])};
                    } catch (Exception e) {
                        e.toString();
                    }
                }
            }
        }
    }


    /**
     * Uses the table entry when present, else defaultSize, adding 2 when AppData reports a current
     * activity; if neither value is positive the view's size is left unchanged.
     */
    public static void setTextSize(TextView v, int defaultSize){
        if(v != null){
            int feedExtraSize = 0;
            int[] fontSizeSets = fontSizes;
            if(AppData.getInstance3().getCurrentActivity() != null){
                feedExtraSize = 2;
            }
            if(fontSizeSets != null && fontSizeSets.length > 0) {
                int fontSize = AppData.getInstance3().fontSize;
                // An out-of-range fontSize falls back to slot 0; e.g. fontSize 2 with table
                // [16,14,18,20] and a current activity gives 18 + 2 = 20.
                int mapIndex = fontSize < fontSizeSets.length && fontSize >= 0 ? fontSize : 0;
                int mapValue = fontSizeSets[mapIndex];
                // A zero or negative table entry defers to defaultSize, and if that is not
                // positive either, setTextSize is not called.
                if(mapValue > 0) {
                    v.setTextSize(mapValue + feedExtraSize);
                }else if (defaultSize > 0){
                    v.setTextSize(defaultSize + feedExtraSize);
                }
            }else if (defaultSize > 0){
                v.setTextSize(defaultSize + feedExtraSize);
            }
        }
    }

    /**
     * Builds a two-state ColorStateList (disabled, then everything else) from the colors, else
     * applies defColorStateList; if both are missing the view keeps its current color.
     */
    public static void setTextColors(TextView v, ColorStateList defColorStateList){
        if(v != null){
            boolean inNightMode = AppData.getInstance3().isGuardPassed();

            ColorStateList colorStateList = null;
            int[] tempColors = textColors;
            // With a current activity the four fixed colors replace any configured table, so
            // textColors is used only when getCurrentActivity() returns null.
            if(AppData.getInstance3().getCurrentActivity() != null){
                tempColors = new int[]{Color.parseColor("#000000"),Color.parseColor("#707070"), Color.parseColor("#999999"), Color.parseColor("#7f707070")};
            }
            if (tempColors != null && tempColors.length == 4) {
                if (inNightMode) {
                    int[] nightModeMap = new int[] { tempColors[3], tempColors[2] };
                    // The empty state set matches every state and ColorStateList picks the first
                    // matching set, so the disabled entry must come first.
                    int[][] nightStates = new int[][] {new int[] { -android.R.attr.state_enabled },
                            new int[] {}};

                    colorStateList = new ColorStateList(nightStates, nightModeMap);
                } else {
                    int[] dayModeMap = new int[] { tempColors[1],  tempColors[0] };
                    int[][] dayStates = new int[][] { new int[] { -android.R.attr.state_enabled },
                            new int[] {}, };
                    colorStateList = new ColorStateList(dayStates, dayModeMap);
                }
            }
            if(colorStateList != null) {
                v.setTextColor(colorStateList);
            } else if(defColorStateList != null) {
                v.setTextColor(defColorStateList);
            }
        }
    }

    public static void resetImage(ImageView image){
    }

    /**
     * Applies the pressed/normal StateListDrawable only below Lollipop; on Lollipop and up it does
     * nothing, and applyCellBackground sets a flat color for those versions instead.
     */
    public static void applyBackgroundDrawable(View v){
        if(v != null){
            boolean inNightMode = AppData.getInstance3().isGuardPassed();
            StateListDrawable backgroundDrawable = createCellDrawable(inNightMode);
            if(backgroundDrawable != null && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP){
                DimensUtils.setViewBackground(v, backgroundDrawable);
            }
        }
    }

    /**
     * Sets the normal color for the current mode (index 1 when inNightMode, else 0) with padding
     * preserved; below Lollipop or without a table the background is left alone.
     */
    public static void applyCellBackground(View v){
        if(v != null){
            boolean inNightMode = AppData.getInstance3().isGuardPassed();
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                if(backgroundColors != null && backgroundColors.length == 4){
                    int backgroundColor = inNightMode ? backgroundColors[1] : backgroundColors[0];
                    setBackgroundKeepPadding(v, backgroundColor);
                }
            }
        }
    }


    /**
     * Without a configured table the default color is set on every API level; with a table only
     * Lollipop and up get the configured color, and older versions keep their existing background.
     */
    public static void applyCellBackgroundOrDefault(View v, int defColor){
        if(v != null){
            if (backgroundColors == null || backgroundColors.length != 4){
                // This path calls setBackgroundColor directly, so padding is not saved and
                // restored as in setBackgroundKeepPadding.
                v.setBackgroundColor(defColor);
            } else {
                boolean inNightMode = AppData.getInstance3().isGuardPassed();
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
                    if(backgroundColors != null && backgroundColors.length == 4){
                        int backgroundColor = inNightMode ? backgroundColors[1] : backgroundColors[0];
                        setBackgroundKeepPadding(v, backgroundColor);
                    }
                }
            }

        }
    }

    /**
     * Reads all four paddings before the background change and writes them back afterwards, so the
     * view's padding is the same once the color is set.
     */
    private static void setBackgroundKeepPadding(View v, int color) {
        if(v != null) {
            int paddingLeft = v.getPaddingLeft();
            int paddingRight = v.getPaddingRight();
            int paddingTop = v.getPaddingTop();
            int paddingBottom = v.getPaddingBottom();

            v.setBackgroundColor(color);
            v.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }


    /**
     * Returns null when no background table is configured; otherwise pressed is added before the
     * catch-all empty state because StateListDrawable uses the first match, e.g. night mode maps
     * pressed to index 3 and the rest to index 1.
     */
    public static StateListDrawable createCellDrawable(boolean inNightMode){
        StateListDrawable backgroundDrawable = null;
        if(backgroundColors != null && backgroundColors.length == 4) {
            backgroundDrawable = new StateListDrawable();

            if(inNightMode) {
                backgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(backgroundColors[3]));
                backgroundDrawable.addState(new int[] {}, new ColorDrawable(backgroundColors[1]));
            } else {
                backgroundDrawable.addState(new int[] { android.R.attr.state_pressed }, new ColorDrawable(backgroundColors[2]));
                backgroundDrawable.addState(new int[] {}, new ColorDrawable(backgroundColors[0]));
            }
        }
        return backgroundDrawable;
    }

    /**
     * 列表页单个cell的配置模型
     */
    public static class FeedCellConfigModel implements Serializable {
        /**
         * 字体大小 默认数值array
         */
        int[] font_size;
        /**
         * 文字颜色 4个色值array  1、白天正常 2、白天不可用 3、暗黑正常 4、暗黑不可用
         */
        String[] color;
        /**
         * cell背景色 4个色值array  1、白天正常 2、暗黑正常 3、白天按下 4、暗黑按下
         */
        String[] cell_background_color;
    }
}
