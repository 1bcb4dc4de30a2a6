/*
 * Click handler that calls the detail action presenter's sendReply with an empty string, 0 and
 * true; when there is no presenter, the click does nothing.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.view.View;

final class DetailReportClickListener implements View.OnClickListener {
    private VideoDetailFragment fragment;

    DetailReportClickListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        if (fragment.detailActionPresenter != null) {
            fragment.detailActionPresenter.sendReply("", 0L, true);
        }
    }
}
