/*
 * Plain data holder with public fields and no behaviour; callers fill and read them directly, and
 * each is null until set.
 */
package com.ss.android.article.base.feature.detail.model;

/**
 * The card a detail page shows for its ad (the video page's ad button): its image (or, without
 * one, the first letter of its icon label), title, description and the address a click opens.
 */
public final class AdDetailModel {
    public String imageUrl;
    public String iconLabel;
    public String title;
    public String description;
    public String openUrl;
}
