package com.ss.android.article.base.feature.feed;

import android.view.View;

import com.ss.android.article.base.feature.model.CellRef;

/**
 * cell
 */
public interface FeedItemViewProvider {

    /**
     * 数据
     *  @return data
     */
    CellRef getItem();

    /**
     * 列表项视图
     * @return view
     */
    View getItemView();

}
