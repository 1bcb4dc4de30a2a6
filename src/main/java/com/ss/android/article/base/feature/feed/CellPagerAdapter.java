package com.ss.android.article.base.feature.feed;

/**
 * A page of the category pager that is told when the user comes to it from another category.
 */
public interface CellPagerAdapter {
    void onEnterFromOtherCategory();
}
