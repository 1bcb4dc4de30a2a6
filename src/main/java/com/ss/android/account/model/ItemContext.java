package com.ss.android.account.model;

import com.ss.android.model.FeedItem;

/**
 * Item对象的上下文.
 *
 * @param <T>
 */
public interface ItemContext<T extends FeedItem> {

    /**
     * 更新item对应的上下文某些字段.
     *
     * @param item 需要更新字段的item
     * @param src  从其中获取字段的item
     */
    void updateItemFields(T item, T src);
}
