/*
 * Drives a view's height from a ValueAnimator: each frame writes the animated value into the
 * layout params captured at construction and reapplies them, so the view lays out again.
 */
package com.ss.android.article.base.ui;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * A special listener which is used to adjust the height of android.view.View.
 */
public final class HeightUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    private final ViewGroup.LayoutParams layoutParams;
    private final View view;

    public HeightUpdateListener(View view) {
        this.view = view;
        layoutParams = this.view.getLayoutParams();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce Integer values, as ValueAnimator.ofInt does, or this cast
        // fails.
        layoutParams.height = (Integer) animation.getAnimatedValue();
        view.setLayoutParams(layoutParams);
    }
}
