/*
 * Lets a caller fetch the CellRef an implementer currently holds.
 */
package com.ss.android.article.base.feature.feed;

import com.ss.android.article.base.feature.model.CellRef;

public interface FeedItemProvider {
    /**
     * 数据
     *  @return data
     */
    CellRef getItem();
}
