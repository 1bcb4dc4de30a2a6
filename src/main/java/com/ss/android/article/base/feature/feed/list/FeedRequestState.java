package com.ss.android.article.base.feature.feed.list;

/**
 * 加载状态
 */
public final class FeedRequestState {
    public String category;
    /**
     * Paging starts at 1; an offset of -1 means no offset has been set yet.
     */
    public int page = 1;
    public long time;
    public int offset = -1;
    /**
     * Assumes more data exists until a response says otherwise.
     */
    public boolean hasMore = true;
    public boolean loaded;
    public boolean refresh;
    public int retryCount = 0;
    public String source;
    public String title;
    public String tag;
    public String extra;
    /** The key of the list's cached state and refresh time. */
    public String categoryKey;
    /** A list type other than -1 makes a query of that type. */
    public int listType = -1;
    public int refer;
    public boolean onVideoTab;
    public long lastReadTime;
    public boolean customQuery;
    public String customParam;
    public String listExtra;
    public int concernMode;
    public boolean recordLastRead;

    public FeedRequestState(String category) { this.category = category; }

    /** The movie a forum's list is about (its "forum_movie_id"); 0 for none. */
    public long movieId;
    /** The wenda list type a load-more queries with; -1 for a plain feed. */
    public int wendaReferType = -1;
}
