/*
 * Lists the placement choices for an indicator's scroll bar.
 */
package com.ss.android.eyeu.common.viewpager.indicator.slidebar;

public enum ScrollBarGravity {
    TOP,
    TOP_FLOAT,
    BOTTOM,
    BOTTOM_FLOAT,
    CENTENT,
    CENTENT_BACKGROUND
}
