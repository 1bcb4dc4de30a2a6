/*
 * Confirm-button handler for the network alert. It sets appConfig.ready, starts playback through
 * the fragment, and logs net_alert_confirm with the group and item ids captured at construction.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class NetAlertConfirmListener implements DialogInterface.OnClickListener {
    private VideoDetailFragment fragment;
    private Context context;
    private long groupId;
    private long itemId;

    NetAlertConfirmListener(VideoDetailFragment fragment, Context context, long groupId,
            long itemId) {
        this.fragment = fragment;
        this.context = context;
        this.groupId = groupId;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // ready is set before startPlayback is called, so playback starts with the flag already
        // true.
        fragment.appConfig.ready = true;
        fragment.startPlayback();
        EventLogger.onEvent(context, "video",
                "net_alert_confirm", groupId, itemId);
    }
}
