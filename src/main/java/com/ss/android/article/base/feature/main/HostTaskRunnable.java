/*
 * Animator listener for the category layout fade started in showFeed: the layout becomes visible
 * as the fade begins, and when the fade ends a DeferredViewRunnable built from this listener is
 * posted 100 ms later on the activity's handler.
 */
package com.ss.android.article.base.feature.main;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

final class HostTaskRunnable extends AnimatorListenerAdapter {
    final FeedDirectionCallback owner;

    HostTaskRunnable(FeedDirectionCallback owner) {
        this.owner = owner;
    }

    @Override
    public final void onAnimationStart(Animator animation) {
        super.onAnimationStart(animation);
        owner.activity.feedBigCategoryLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Skipped once the activity view is no longer valid or there is no camera fragment.
        if (owner.activity.isViewValid() && owner.activity.cameraFragment != null)
            owner.activity.handler.postDelayed(DeferredViewRunnable.create(this), 100L);
    }
}
