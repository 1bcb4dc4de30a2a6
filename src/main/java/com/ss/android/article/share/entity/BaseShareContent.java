/*
 * A mutable bean with plain getters and setters and no checks: every field starts null, and each
 * setter stores what it is given, null included. QqShareContent and WeChatShareContent wrap an
 * instance of it, and QqShareContent reads the media url to pick between a web image and a local
 * file.
 */
package com.ss.android.article.share.entity;

/**
 * What is shared: title, text, the page it links to, an image, and an extra string for the target.
 */
public class BaseShareContent {
    private String title;
    private String text;
    private String targetUrl;
    /**
     * The only field that is not a string; QqShareContent treats a null media as no image.
     */
    private ShareImageBean media;
    private String extraString;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    public ShareImageBean getMedia() {
        return media;
    }

    public void setMedia(ShareImageBean media) {
        this.media = media;
    }

    public String getExtraString() {
        return extraString;
    }

    public void setExtraString(String extraString) {
        this.extraString = extraString;
    }
}
