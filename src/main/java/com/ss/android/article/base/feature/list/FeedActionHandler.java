/*
 * Callbacks the hosting page gives the feed adapter, and through ListConfig its presenters: row,
 * comment and pop-icon clicks, favorite deletion, page role and category queries, and per-cell
 * send flags keyed by request type.
 */
package com.ss.android.article.base.feature.list;

import android.view.View;

import com.ss.android.article.base.feature.model.CellRef;

public interface FeedActionHandler {
    @Deprecated
    void handleItemClick(final int pos, View view, Object... extras);

    void handleMoreActionClick(final int pos, final View view, final Object... extras);

    void handlePopIconClick(final int pos, final View view, final int style);

    void handleCommentClick(final int pos, final View view);

    boolean isPrimaryPage();

    int contextType();

    String getCategoryName();

    boolean hasSendAction(final int requestType, final CellRef cell);

    void setSendActionState(final int requestType, final CellRef cell, final boolean flag);

    void onDeleteFavorClick(CellRef item);
}
