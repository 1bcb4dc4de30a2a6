/*
 * Ends a horizontal slide-off of the floating panel: when the slide animator either ends or is
 * cancelled, the panel window is removed and counted as a pan dismiss.
 */
package com.ss.android.newmedia.message.dialog;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class ExitAnimatorListener extends AnimatorListenerAdapter {
    private FloatDialog dialog;

    ExitAnimatorListener(FloatDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAnimationCancel(Animator animation) {
        super.onAnimationCancel(animation);
        this.dialog.finishDismiss(false, true);
    }

    @Override
    public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        this.dialog.finishDismiss(false, true);
    }
}
