/*
 * Negative-button handler for the mobile-data playback dialog. It only logs a net_alert_cancel
 * video event with the group id and the ad id, so playback does not start and the ready flag is
 * left unchanged.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class MobilePlayCancelListener implements DialogInterface.OnClickListener {

    private DetailAdVideoView adVideoView;

    private long groupId;

    MobilePlayCancelListener(DetailAdVideoView detailAdVideoView, long groupId) {
        this.adVideoView = detailAdVideoView;
        this.groupId = groupId;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        EventLogger.onEvent(this.adVideoView.getContext(), "video", "net_alert_cancel", this.groupId, this.adVideoView.adId);
    }
}
