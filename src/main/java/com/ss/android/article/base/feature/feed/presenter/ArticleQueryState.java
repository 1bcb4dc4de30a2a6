/*
 * Mutable paging state for one feed query: the item list, scroll position, more-data flags, load
 * state, last behot time and cursor, offset, limit and last refresh time. copyFrom either copies
 * another state or restores defaults. reset clears everything except lastRefreshTime.
 */
package com.ss.android.article.base.feature.feed.presenter;

import com.ss.android.article.base.feature.model.CellRef;

import java.util.ArrayList;
import java.util.List;

public final class ArticleQueryState {
    public List<CellRef> items;
    public int position;
    private int offset;
    private int limit;
    public boolean hasMore;
    public boolean canLoadMore;
    public boolean loaded;
    public int loadState;
    public long lastBehotTime;
    public long lastCursor;
    public long lastRefreshTime = -1;

    public ArticleQueryState(ArticleQueryState state) {
        copyFrom(state);
    }

    public ArticleQueryState() {
        this(null);
    }

    /**
     * Copying from itself does nothing. The items list instance is kept and refilled with the
     * other state's elements, so the two states never share one list. A null source restores
     * defaults, including lastRefreshTime -1.
     */
    public final void copyFrom(ArticleQueryState state) {
        if (state != this) {
            if (items == null) {
                items = new ArrayList<CellRef>();
            }
            if (state != null) {
                if (state.items != items) {
                    items.clear();
                    if (state.items != null) {
                        items.addAll(state.items);
                    }
                }
                position = state.position;
                hasMore = state.hasMore;
                canLoadMore = state.canLoadMore;
                loaded = state.loaded;
                loadState = state.loadState;
                lastBehotTime = state.lastBehotTime;
                lastCursor = state.lastCursor;
                offset = state.offset;
                limit = state.limit;
                lastRefreshTime = state.lastRefreshTime;
            } else {
                items.clear();
                position = 0;
                hasMore = true;
                canLoadMore = true;
                loaded = false;
                loadState = 0;
                lastBehotTime = 0;
                lastCursor = 0;
                offset = 0;
                limit = 0;
                lastRefreshTime = -1;
            }
        }
    }

    /**
     * Unlike copyFrom(null), this leaves lastRefreshTime untouched.
     */
    public final void reset() {
        if (items == null) {
            items = new ArrayList<CellRef>();
        }
        items.clear();
        position = 0;
        hasMore = true;
        canLoadMore = true;
        loaded = false;
        loadState = 0;
        lastBehotTime = 0;
        lastCursor = 0;
        offset = 0;
        limit = 0;
    }

    /**
     * Moves to 2 only from 1 when loading more, or from 0 on a refresh; all other values stay. For
     * example, loadState 0 with isLoadMore true remains 0.
     */
    public final void updateLoadState(boolean isLoadMore) {
        if (isLoadMore) {
            if (loadState == 1) {
                loadState = 2;
            }
        } else if (loadState == 0) {
            loadState = 2;
        }
    }
}
