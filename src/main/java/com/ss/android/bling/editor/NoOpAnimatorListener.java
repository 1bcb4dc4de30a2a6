/*
 * Animator listener whose animation-end callback only calls the base adapter, doing nothing else.
 */
package com.ss.android.bling.editor;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;

final class NoOpAnimatorListener extends AnimatorListenerAdapter {
    @Override public final void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
    }
}
