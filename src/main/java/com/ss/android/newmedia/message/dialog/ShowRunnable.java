/*
 * Runs the entry animation of the floating panel: the window's top offset goes from its hidden
 * position to the configured top margin over 600 ms. FloatDialog.show posts it after adding the
 * window, and the animator is stored in dialog.enterAnimator so ScrollListener ignores gestures
 * while it runs.
 */
package com.ss.android.newmedia.message.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;

final class ShowRunnable implements Runnable {
    final FloatDialog dialog;

    ShowRunnable(FloatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void run() {
        this.dialog.scrollLayout.setCanTouch(false);
        // Start is the current layoutParams.y, which the constructor set to minus the measured
        // height, so the panel begins just above the top edge.
        this.dialog.enterAnimator = ValueAnimator.ofInt(this.dialog.layoutParams.y, this.dialog.config.topMargin);
        this.dialog.enterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                int intValue = (Integer) animation.getAnimatedValue();
                dialog.layoutParams.y = intValue;
                try {
                    dialog.windowManager.updateViewLayout(dialog.scrollLayout, dialog.layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        this.dialog.enterAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public final void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                dialog.scrollLayout.setCanTouch(true);
            }

            @Override
            public final void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                dialog.scrollLayout.setCanTouch(true);
            }

            @Override
            public final void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                dialog.scrollLayout.setCanTouch(false);
            }
        });
        // The interpolator overshoots: at t = 0.5 it gives 1.03125, so from -200 to 94 px the
        // offset briefly reaches about 103 before settling.
        this.dialog.enterAnimator.setInterpolator(new FloatDialog.ElasticOutInterpolator());
        this.dialog.enterAnimator.setDuration(600);
        this.dialog.enterAnimator.start();
    }
}
