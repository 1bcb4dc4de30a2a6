/*
 * Handles taps on the large-picture action button by calling pauseDownload on the owner's current
 * downloader. It does nothing when no app ad has been bound.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.view.View;

final class LargePicDownloadClickListener implements View.OnClickListener {

    private LargePicAdView owner;

    LargePicDownloadClickListener(LargePicAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.adController != null) {
            owner.adController.pauseDownload();
        }
    }
}
