/*
 * Update listener that copies the animator's current value into the alpha of both the title bar
 * and the tool bar, so the two fade in step.
 */
package com.ss.android.article.base.feature.detail2.view;

import android.animation.ValueAnimator;

final class DetailBarsController$3 implements ValueAnimator.AnimatorUpdateListener {
    private DetailBarsController controller;

    DetailBarsController$3(DetailBarsController controller) {
        this.controller = controller;
    }

    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animator must produce float values, for example one built with ofFloat(0f, 1f); any
        // other value type makes this cast throw a ClassCastException.
        float alpha = ((Float) animation.getAnimatedValue()).floatValue();
        this.controller.titleBar.setAlpha(alpha);
        this.controller.toolBar.setAlpha(alpha);
    }
}
