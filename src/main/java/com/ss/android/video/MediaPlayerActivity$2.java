/*
 * Click handler for the screen-mode toggle: it picks the icon from the current isHalfScreen value,
 * maps it through AppHelpers.themedRes, then flips the mode.
 */
package com.ss.android.video;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;

final class MediaPlayerActivity$2 implements View.OnClickListener {
    private MediaPlayerActivity activity;

    MediaPlayerActivity$2(MediaPlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        View button = this.activity.fullscreenButton;
        int iconRes;
        if (this.activity.isHalfScreen) {
            iconRes = R.drawable.shrink_fullscreen;
        } else {
            iconRes = R.drawable.enlarge_video;
        }

        AppData.isGuardPassed();
        button.setBackgroundResource(AppHelpers.themedRes(iconRes));
        // From the half layout this passes false, which shows the full layout in landscape; from
        // the full layout it passes true.
        this.activity.setFullScreen(!this.activity.isHalfScreen);
    }
}
