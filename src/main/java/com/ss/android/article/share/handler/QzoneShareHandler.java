/*
 * QQ handler whose constructor enables timelineMode, so share posts to Qzone.
 */
package com.ss.android.article.share.handler;

import android.content.Context;

public final class QzoneShareHandler extends QqShareHandler {
    public QzoneShareHandler(Context context) {
        super(context);
        this.timelineMode = true;
    }
}
