/*
 * Runs QqShareHandler in Qzone mode, sending ShareAction.qzone shares and reporting them with
 * source type 4.
 */
package com.ss.android.article.common.share.handlers;

import android.content.Context;

public final class QzoneShareHandler extends QqShareHandler {

    public QzoneShareHandler(Context context) {
        super(context);
        this.qzoneMode = true;
        this.sourceType = 4;
    }
}
