/*
 * One-shot pre-draw hook that flags the activity's first frame and then refreshes categories.
 * Removing itself inside onPreDraw stops it firing on later frames; the refresh is posted so it
 * runs after this frame, and returning true lets the frame draw.
 */
package com.ss.android.article.base.feature.main;

import android.view.ViewTreeObserver;

final class FirstDrawListener implements ViewTreeObserver.OnPreDrawListener {
    final MainActivity2 activity;

    FirstDrawListener(MainActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onPreDraw() {
        activity.getWindow().getDecorView().getViewTreeObserver().removeOnPreDrawListener(this);
        activity.firstDrawDone = true;
        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                activity.refreshCategories();
            }
        });
        return true;
    }
}
