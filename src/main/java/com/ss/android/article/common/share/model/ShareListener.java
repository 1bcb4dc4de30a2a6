/*
 * Implemented by the app and queried by the share handlers: a single boolean, with no arguments.
 */
package com.ss.android.article.common.share.model;

/**
 * Supplies what the share handlers ask the app: whether a WeChat share may carry the app's extended
 * object (the server's switch).
 */
public interface ShareListener {
    boolean isExtendedObjectEnabled();
}
