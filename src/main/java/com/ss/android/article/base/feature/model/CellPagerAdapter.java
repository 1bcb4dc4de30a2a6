/*
 * Holds a single public flag that stays false until a caller sets it.
 */
package com.ss.android.article.base.feature.model;

/**
 * Extra state a cell carries for its panel; consumed marks that the panel has been dealt with.
 */
public final class CellPagerAdapter {
    public boolean consumed;
}
