/*
 * A plain holder of a tag's name and target url, filled by its callers.
 */
package com.ss.android.article.common.model;

/**
 * A tag shown under an item: its name and the page it opens.
 */
public class TagItem {
    public String name;
    public String url;
}
