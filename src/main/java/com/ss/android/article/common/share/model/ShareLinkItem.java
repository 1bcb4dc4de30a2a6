/*
 * All three getters besides the inherited share url return plain strings, the image included as a
 * url.
 */
package com.ss.android.article.common.share.model;

/**
 * A link to share with its title, description and image.
 */
public interface ShareLinkItem extends ShareItem {
    String getTitle();

    String getDescription();

    String getImageUrl();
}
