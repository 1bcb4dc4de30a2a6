package com.ss.android.article.base.feature.feed.list;

public final class FeedCellKey {
    /**
     * A new key is not a preload; create() sets only type and name.
     */
    public boolean fromPreload = false;
    public int type;
    public String name;

    public static FeedCellKey create(int type, String name) {
        FeedCellKey key = new FeedCellKey();
        key.type = type;
        key.name = name;

        return key;
    }

    /** The client's extra for the query this key starts (the query's clientExtra). */
    public String clientExtra;
}
