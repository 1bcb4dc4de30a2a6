/*
 * Exposes a forum's id and texts, an image given as a url string, and an int image setting.
 */
package com.ss.android.article.common.share.model;

/**
 * A forum to share.
 */
public interface ForumItem extends ShareItem {
    long getId();

    String getTitle();

    String getDescription();

    String getContent();

    String getImageUrl();

    int getUseImageForShare();
}
