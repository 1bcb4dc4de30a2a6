/*
 * Extends ShareItem, so getShareUrl gives the plain page link, while buildShareUrl makes a variant
 * from a channel and a refer name. Several image getters (middle, large, list, cover, fallback), a
 * cover url and hasImage offer a choice of pictures. The getters also expose ids, counts and int
 * settings.
 */
package com.ss.android.article.common.share.model;

import com.ss.android.image.model.ImageInfo;

import java.util.List;

import org.json.JSONObject;

/**
 * An article as the share handlers see it: its ids, title, abstract, source and images, and the
 * share url tagged for a channel.
 */
public interface ArticleContent extends ShareItem {
    ImageInfo getMiddleImage();

    ImageInfo getLargeImage();

    List<ImageInfo> getImageList();

    String getTitle();

    int getDisplaySetting();

    String getAbstract();

    String getVideoId();

    String getMediaName();

    long getGroupId();

    long getItemId();

    int getAggrType();

    String getDetailLabel();

    int getCommentCount();

    boolean isVideoArticle();

    String buildShareUrl(String shareChannel, String referName);

    ImageInfo getCoverImage();

    ImageInfo getFallbackImage();

    String getCoverUrl();

    boolean hasImage();

    int getUseImageForShare();

    JSONObject getDetailExtra();
}
