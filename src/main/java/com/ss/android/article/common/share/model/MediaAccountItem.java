/*
 * Profile fields for sharing: an id, name, description and icon url, plus the int
 * getUseImage4QQShare setting.
 */
package com.ss.android.article.common.share.model;

/**
 * A media account (a publisher's profile) to share.
 */
public interface MediaAccountItem extends ShareItem {
    long getId();

    String getName();

    String getDescription();

    String getIconUrl();

    int getUseImage4QQShare();
}
