/*
 * Adds a long source value, a title, an abstract and one image to ShareItem's link, for building
 * share texts.
 */
package com.ss.android.article.common.share.model;

import com.ss.android.image.model.ImageInfo;

/**
 * A generic item (a video, ...) whose share texts the app builds from the item itself.
 */
public interface CommonShareItem extends ShareItem {
    long getSource();

    String getTitle();

    String getAbstract();

    ImageInfo getImage();
}
