/*
 * Dialog click listener that only logs the "net_alert_cancel" event in the "video" category, with
 * the group and item ids given at construction. The dialog and button index are ignored.
 */
package com.ss.android.article.base.feature.detail2.article;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class NewArticleDetailFragment$10 implements DialogInterface.OnClickListener {
    private Context context;
    private long groupId;
    private long itemId;

    NewArticleDetailFragment$10(Context context, long groupId, long itemId) {
        this.context = context;
        this.groupId = groupId;
        this.itemId = itemId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        EventLogger.onEvent(this.context, "video", "net_alert_cancel", this.groupId, this.itemId);
    }
}
