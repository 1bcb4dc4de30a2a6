/*
 * Wraps a BaseShareContent and derives two mutually exclusive image fields from its media url.
 * imageUrl covers http and https links, and appUrl covers any other non-empty url.
 */
package com.ss.android.article.share.entity;

import android.text.TextUtils;

/**
 * The content handed to QQ: a web image goes as its url, an image on the device as a local file.
 */
public final class QqShareContent {
    public final BaseShareContent content;

    public QqShareContent(BaseShareContent content) {
        this.content = content;
    }

    private String mediaUrl() {
        return content.getMedia() != null ? content.getMedia().getUrl() : null;
    }

    private boolean isWebImage() {
        String url = mediaUrl();
        // The prefix test is case-sensitive and exact, so only these two lowercase schemes count
        // as web images.
        return url != null && (url.startsWith("http://") || url.startsWith("https://"));
    }

    public String imageUrl() {
        return isWebImage() ? mediaUrl() : null;
    }

    /** The local image file, when the image is on the device. */
    public String appUrl() {
        String url = mediaUrl();
        if (TextUtils.isEmpty(url) || isWebImage()) {
            return null;
        }
        return url.startsWith("file://") ? url.substring("file://".length()) : url;
    }
}
