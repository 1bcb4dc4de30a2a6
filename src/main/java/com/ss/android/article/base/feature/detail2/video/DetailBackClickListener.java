/*
 * Click handler that only asks the owning fragment to refresh its detail views.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.view.View;

final class DetailBackClickListener implements View.OnClickListener {
    private VideoDetailFragment fragment;

    DetailBackClickListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        fragment.refreshDetailViews();
    }
}
