/*
 * Carries a post's id, its int type and action type, a tag and texts, and both a single image url
 * and an ImageInfo list, plus an int image setting.
 */
package com.ss.android.article.common.share.model;

import com.ss.android.image.model.ImageInfo;

import java.util.List;

/**
 * A post (a talk item) to share, possibly quoting another item.
 */
public interface ShareWebContent extends ShareItem {
    long getId();

    int getType();

    int getActionType();

    String getTag();

    String getTitle();

    String getContent();

    String getImageUrl();

    List<ImageInfo> getImageList();

    int getUseImageForShare();
}
