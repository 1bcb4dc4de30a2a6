/*
 * Positive-button handler for the mobile-data playback dialog. It sets the shared ready flag first
 * so later cover taps skip the dialog, then starts playback and logs a net_alert_confirm event
 * with the group and ad ids.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class MobilePlayConfirmListener implements DialogInterface.OnClickListener {

    private DetailAdVideoView ownerView;

    private long groupId;

    MobilePlayConfirmListener(DetailAdVideoView detailAdVideoView, long groupId) {
        this.ownerView = detailAdVideoView;
        this.groupId = groupId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        this.ownerView.appData.ready = true;
        this.ownerView.playVideo();
        EventLogger.onEvent(this.ownerView.getContext(), "video", "net_alert_confirm", this.groupId, this.ownerView.adId);
    }
}
