/*
 * Subclasses implement share; isAvailable defaults to true, so a target counts as usable unless it
 * overrides that.
 */
package com.ss.android.article.share.core;

import com.ss.android.article.share.entity.BaseShareContent;

/**
 * Hands a piece of share content to one share target.
 */
public abstract class ShareHandler {
    public abstract boolean share(BaseShareContent content);

    public boolean isAvailable() {
        return true;
    }
}
