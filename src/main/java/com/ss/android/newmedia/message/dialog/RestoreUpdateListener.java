/*
 * Drives the spring back of the floating panel to its resting top offset after a short vertical
 * drag, moving the window and shrinking the content by its distance from rest.
 */
package com.ss.android.newmedia.message.dialog;

import android.animation.ValueAnimator;

final class RestoreUpdateListener implements ValueAnimator.AnimatorUpdateListener {
    private FloatDialog dialog;

    RestoreUpdateListener(FloatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationUpdate(ValueAnimator animation) {
        int intValue = (Integer) animation.getAnimatedValue();
        this.dialog.layoutParams.y = intValue;
        int distanceToTop = this.dialog.shownY - this.dialog.layoutParams.y;
        // Scale drops linearly with distance from shownY and is clamped to [minScale, 1]; e.g.
        // minScale 0.96 and scaleDistance 20 px give 0.98 at 10 px and 0.96 from 20 px on.
        float scale = 1.0f - ((1.0f - this.dialog.config.minScale) / this.dialog.config.scaleDistance) * Math.abs(distanceToTop);
        if (scale < this.dialog.config.minScale) {
            scale = this.dialog.config.minScale;
        }
        if (scale > 1.0f) {
            scale = 1.0f;
        }
        this.dialog.contentView.setScaleX(scale);
        this.dialog.contentView.setScaleY(scale);
        try {
            this.dialog.windowManager.updateViewLayout(this.dialog.scrollLayout, this.dialog.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
