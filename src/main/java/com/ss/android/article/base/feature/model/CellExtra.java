/*
 * Two display-mode values, 2 and 3, held in non-final public static fields.
 */
package com.ss.android.article.base.feature.model;

public final class CellExtra {

    public static int DISPLAY_MODE_TWO = 2;
    public static int DISPLAY_MODE_THREE = 3;

}
