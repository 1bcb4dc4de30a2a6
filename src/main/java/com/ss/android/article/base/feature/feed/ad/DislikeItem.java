/*
 * A plain mutable value holder: the constructor stores the three values as given, and every field
 * stays public and writable afterwards.
 */
package com.ss.android.article.base.feature.feed.ad;

/**
 * One dislike reason of a feed cell (the server's filter_words entry): its id, its text, and
 * whether the user has picked it.
 */
public final class DislikeItem {
    public String id;
    public String name;
    public boolean selected;

    public DislikeItem(String id, String name, boolean selected) {
        this.id = id;
        this.name = name;
        this.selected = selected;
    }
}
