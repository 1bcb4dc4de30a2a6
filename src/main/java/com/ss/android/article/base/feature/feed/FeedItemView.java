package com.ss.android.article.base.feature.feed;

import android.view.View;

import com.ss.android.article.base.feature.model.CellRef;

/**
 * feed 列表项
 */
public interface FeedItemView {

    /**
     * Marks this feed item view as selected or not.
     */
    void setSelected(boolean selected);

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
