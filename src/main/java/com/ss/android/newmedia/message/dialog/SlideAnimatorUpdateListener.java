/*
 * Rescales the panel content while it slides back horizontally to zero offset; the ObjectAnimator
 * itself moves translationX.
 */
package com.ss.android.newmedia.message.dialog;

import android.animation.ValueAnimator;

final class SlideAnimatorUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private FloatDialog dialog;

    SlideAnimatorUpdateListener(FloatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        // The animated translationX is truncated to int; scale is 1 minus (1 - minScale) /
        // scaleDistance per pixel, so it returns to 1 as the offset reaches 0.
        float scale = 1.0f - ((1.0f - this.dialog.config.minScale) / this.dialog.config.scaleDistance) * Math.abs(((Float) animation.getAnimatedValue()).intValue());
        if (scale < this.dialog.config.minScale) {
            scale = this.dialog.config.minScale;
        }
        if (scale > 1.0f) {
            scale = 1.0f;
        }
        this.dialog.contentView.setScaleX(scale);
        this.dialog.contentView.setScaleY(scale);
    }
}
