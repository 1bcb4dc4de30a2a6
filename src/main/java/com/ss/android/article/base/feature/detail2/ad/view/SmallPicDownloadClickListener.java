/*
 * Handles taps on the small-picture action button by calling pauseDownload on the owner's current
 * downloader. It does nothing when the latest binding was not an app ad.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.view.View;

final class SmallPicDownloadClickListener implements View.OnClickListener {

    private SmallPicAdView owner;

    SmallPicDownloadClickListener(SmallPicAdView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (owner.adController != null) {
            owner.adController.pauseDownload();
        }
    }
}
