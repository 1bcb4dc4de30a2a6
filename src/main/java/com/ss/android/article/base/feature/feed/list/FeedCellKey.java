package com.ss.android.article.base.feature.feed.list;

public final class FeedCellKey {
    /**
     * A new key starts disabled; of() sets only type and name.
     */
    public boolean enabled = false;
    public int type;
    public String name;

    public static FeedCellKey of(int type, String name) {
        FeedCellKey key = new FeedCellKey();
        key.type = type;
        key.name = name;

        return key;
    }
}
