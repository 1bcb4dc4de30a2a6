package com.ss.android.article.common.share.model;

/**
 * Supplies what the share handlers ask the app: whether to share under the alternate WeChat app id.
 */
public interface ShareListener {
    boolean useAlternateAppId();
}
