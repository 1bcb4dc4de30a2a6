/*
 * Orders feed presenters ascending by getSortOrder, so the adapter asks lower values first; e.g.
 * orders 1 and 3 compare as -2.
 */
package com.ss.android.article.base.feature.list;

import java.util.Comparator;

public final class ItemOrderComparator implements Comparator {

    @Override
    public final int compare(final Object lhs, Object rhs) {
        FeedPresenter a = (FeedPresenter) lhs;
        FeedPresenter b = (FeedPresenter) rhs;
        return a.getSortOrder() - b.getSortOrder();
    }

    private ItemOrderComparator() {
    }

    public ItemOrderComparator(byte ignored) {
        this();
    }
}
