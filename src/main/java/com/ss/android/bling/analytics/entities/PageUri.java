/*
 * Lists app pages, pairing each page name held in uriString with the property names held in
 * pageProperties.
 */
package com.ss.android.bling.analytics.entities;

public enum PageUri {
    LIBRARY("library"),
    PREVIEW("preview", "target_id", "target_type"),
    SEARCH("searching"),
    ALBUM("albums"),
    SECRET_ALBUM("safe", "id"),
    PEOPLE("people"),
    PEOPLE_DETAIL("people_detail", "target_id"),
    ASSISTANT("assistant"),
    SPLASH("splash"),
    SHARING("sharing"),
    BOTTOM_SHARING("bottom_sharing"),
    CONTACTS("contacts"),
    STREAMS("streams"),

    PHOTO_EDITOR("photo_edit"),
    SINGLE_IMAGE_DETAIL("single_image_detail"),
    VIDEO_DETAIL("video_detail"),
    MULTI_IMAGES_DETAIL("multi_images_detail"),
    MOVIE_SHARE("movie_share"),
    RECOMMEND_STORY("recommend_story"),
    MOVIE_EDIT("movie_edit"),
    STREAM_RECOMMEND_EXPAND("stream_recommend_expand"),
    STREAM_ASSISTANT("stream_assistant"),

    WEEX("weex")
    ;

    public final String uriString;
    public final String[] pageProperties;

    /**
     * Varargs constructor: a constant given only a page name gets an empty pageProperties array,
     * never null, while PREVIEW, for example, gets the two names target_id and target_type.
     */
    PageUri(String page, String... propertyNames) {
        uriString = page;
        pageProperties = propertyNames;
    }
}
