/*
 * Finishes the owning VideoExtendLinkActivity when the close button is clicked.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.view.View;

final class ExtendCloseListener implements View.OnClickListener {

    private VideoExtendLinkActivity activity;

    ExtendCloseListener(VideoExtendLinkActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
