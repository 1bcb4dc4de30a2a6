/*
 * Every getter here is static and ignores its argument, returning the same no-style value for
 * every font size and mode. Callers must therefore treat 0, the empty string and null as "keep the
 * view's own resource", never as a real size or colour.
 */
package com.ss.android.article.base.feature.detail2.config;

import android.content.res.ColorStateList;
import android.graphics.drawable.StateListDrawable;

/**
 * The detail pages' configured text sizes, colours and backgrounds, by font size and by day or night
 * (read by DetailStyleApplier). The lite app configures none (like LiteStyleConfig's fixed style): a
 * size of 0, an empty colour and a null list or selector leave each view with its own resources.
 */
public final class DetailStyleConfig {

    /**
     * Private, so the class is reached only through its static getters.
     */
    private DetailStyleConfig() {
    }

    /**
     * fontSize is not read: every size gives 0, so a caller must check for 0 before applying or
     * scaling the result.
     */
    public static int getScaledTextSize(int fontSize) {
        return 0;
    }

    public static int getInfoTextSize() {
        return 0;
    }

    public static int getLabelTextSize() {
        return 0;
    }

    public static int getCaptionTextSize(int fontSize) {
        return 0;
    }

    public static int getBodyTextSize(int fontSize) {
        return 0;
    }

    public static int getListItemTextSize(int fontSize) {
        return 0;
    }

    /**
     * nightMode is not read: day and night both give the empty string, which a caller must test
     * before parsing it as a colour.
     */
    public static String getCaptionTextColor(boolean nightMode) {
        return "";
    }

    public static String getInfoTextColor(boolean nightMode) {
        return "";
    }

    public static String getLabelTextColor(boolean nightMode) {
        return "";
    }

    public static String getBodyTextColor(boolean nightMode) {
        return "";
    }

    public static String getListItemTextColor(boolean nightMode) {
        return "";
    }

    /**
     * Null in both modes, so callers keep the view's existing colour list.
     */
    public static ColorStateList getTextColorStateList(boolean nightMode) {
        return null;
    }

    public static StateListDrawable getBackgroundSelector(boolean nightMode) {
        return null;
    }

    public static String getBackgroundColor(boolean nightMode) {
        return "";
    }
}
