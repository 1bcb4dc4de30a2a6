/*
 * Gives texts, one ImageInfo and a JSONObject of extra data; the page link comes from ShareItem's
 * getShareUrl.
 */
package com.ss.android.article.common.share.model;

import com.ss.android.image.model.ImageInfo;

import org.json.JSONObject;

/**
 * A photo to share; its texts and image are built by the app from the item.
 */
public interface PhotoItem extends ShareItem {
    JSONObject getExtra();

    String getTitle();

    String getAbstract();

    ImageInfo getImage();
}
