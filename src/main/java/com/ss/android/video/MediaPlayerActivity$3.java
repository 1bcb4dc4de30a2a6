/*
 * Back-button click handler that forwards to onBackPressed, which finishes the activity.
 */
package com.ss.android.video;

import android.view.View;

final class MediaPlayerActivity$3 implements View.OnClickListener {
    private MediaPlayerActivity activity;

    MediaPlayerActivity$3(MediaPlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        this.activity.onBackPressed();
    }
}
