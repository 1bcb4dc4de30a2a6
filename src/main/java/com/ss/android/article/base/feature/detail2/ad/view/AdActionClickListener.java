/*
 * Click handler for the ad download button that pauses the owning view's download, and does
 * nothing when no downloader has been bound.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.view.View;

final class AdActionClickListener implements View.OnClickListener {

    private DetailAdVideoView ownerView;

    AdActionClickListener(DetailAdVideoView ad) {
        ownerView = ad;
    }

    @Override
    public final void onClick(View v) {
        if (ownerView.actionHandler != null) {
            ownerView.actionHandler.pauseDownload();
        }
    }
}
