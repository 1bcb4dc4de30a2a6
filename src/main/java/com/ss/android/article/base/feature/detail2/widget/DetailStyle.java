/*
 * Two constants with no state; callers compare them to choose a bar look.
 */
package com.ss.android.article.base.feature.detail2.widget;

/** The look of the detail screen's bars: a picture group shown natively or as a web page. */
public enum DetailStyle {
    NATIVE_PICGROUP_STYLE,
    WAP_PICGROUP_STYLE
}
