/*
 * Task that, while the fragment is still attached to its activity, marks the toolbar's comment as
 * clicked. If commentsLoadedOnce is set, it clears the flag and schedules the comment scroll, so
 * each setting of the flag leads to at most one scheduled scroll.
 */
package com.ss.android.article.base.feature.detail2.video;

import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;

final class DetailResumeRunnable implements Runnable {
    private VideoDetailFragment fragment;

    DetailResumeRunnable(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void run() {
        NewDetailActivity act = (NewDetailActivity) fragment.getActivity();
        if (act != null) {
            act.toolBar.commentClicked = true;
            if (fragment.commentsLoadedOnce) {
                fragment.commentsLoadedOnce = false;
                fragment.scheduleCommentScroll();
            }
        }
    }
}
