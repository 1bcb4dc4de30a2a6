/*
 * Wraps one immutable status code telling receivers where the picture preview went.
 */
package com.ss.android.article.base.feature.detail2.event;

/** Posted when the picture preview comes back (status 0) or goes to the background (status 1). */
public class ThumbPreviewStatusEvent {
    public final int status;

    public ThumbPreviewStatusEvent(int status) {
        this.status = status;
    }
}
