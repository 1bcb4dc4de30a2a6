/*
 * Adds only a title; the url comes from ShareItem's getShareUrl.
 */
package com.ss.android.article.common.share.model;

/**
 * A web page to copy: its title and url.
 */
public interface LinkContent extends ShareItem {
    String getTitle();
}
