/*
 * Update listener that applies the animator's current float value as the alpha of both the title
 * bar and the tool bar, keeping the bars at the same opacity.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.animation.ValueAnimator;

final class DetailBarsController$4 implements ValueAnimator.AnimatorUpdateListener {
    private DetailBarsController controller;

    DetailBarsController$4(DetailBarsController controller) {
        this.controller = controller;
    }

    public final void onAnimationUpdate(ValueAnimator animator) {
        // This cast only works for an animator built with float values; integer or object values
        // throw a ClassCastException here.
        float f = ((Float) animator.getAnimatedValue()).floatValue();
        this.controller.titleBar.setAlpha(f);
        this.controller.toolBar.setAlpha(f);
    }
}
