/*
 * Has its own getShareLink beside ShareItem's getShareUrl, plus a group id, text content, one
 * image and an int image setting.
 */
package com.ss.android.article.common.share.model;

import com.ss.android.image.model.ImageInfo;

/**
 * A short text post (an essay, possibly with one image) to share.
 */
public interface EssayItem extends ShareItem {
    long getGroupId();

    String getContent();

    String getShareLink();

    ImageInfo getImage();

    int getUseImageForShare();
}
