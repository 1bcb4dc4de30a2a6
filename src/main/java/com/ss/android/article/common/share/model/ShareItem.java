/*
 * The root of the share model interfaces here; each shareable type extends it to get its url.
 */
package com.ss.android.article.common.share.model;

/**
 * Something that can be shared: it has a page to link to.
 */
public interface ShareItem {
    String getShareUrl();
}
