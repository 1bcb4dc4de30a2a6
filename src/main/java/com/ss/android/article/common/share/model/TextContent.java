/*
 * Has its own getUrl beside ShareItem's getShareUrl, and a JSONObject for extra data; every other
 * getter returns a string.
 */
package com.ss.android.article.common.share.model;

import org.json.JSONObject;

/**
 * A page given as plain texts: title, description or content, url and image.
 */
public interface TextContent extends ShareItem {
    String getTitle();

    String getDescription();

    String getContent();

    String getUrl();

    String getImageUrl();

    JSONObject getExtra();
}
