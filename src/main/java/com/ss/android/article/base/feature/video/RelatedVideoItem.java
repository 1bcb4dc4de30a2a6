/*
 * Holds only the open URL, as a public field that callers read and write directly.
 */
package com.ss.android.article.base.feature.video;

/** A related video a player links to: the link that opens it. */
public class RelatedVideoItem {
    public String mOpenUrl;
}
