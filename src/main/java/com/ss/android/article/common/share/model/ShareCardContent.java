/*
 * Every getter returns a string; getTargetUrl is separate from ShareItem's getShareUrl, and a
 * second image url sits beside the main one.
 */
package com.ss.android.article.common.share.model;

/**
 * A card to share, with an image and a fallback image.
 */
public interface ShareCardContent extends ShareItem {
    String getTargetUrl();

    String getTitle();

    String getContent();

    String getImageUrl();

    String getFallbackImageUrl();
}
