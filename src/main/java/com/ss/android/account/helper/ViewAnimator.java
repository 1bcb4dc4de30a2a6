/*
 * Builds fade, slide and shake animators for views and returns them unstarted, so callers must
 * start them. Fade and slide animators are cached in the view's keyed tags, one per property. Each
 * call cancels a running one, clears its start delay, and sets new values, easing and duration, so
 * repeated calls reuse one animator per property instead of stacking them. shake builds a fresh
 * animator each time.
 */
package com.ss.android.account.helper;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.ss.android.account.R;

public final class ViewAnimator {

    /**
     * Shared decelerating easing used by every cached animator.
     */
    private static final Interpolator interpolator = new DecelerateInterpolator();

    public static Animator fadeIn(View v) {
        return fadeIn(v, null);
    }

    public static Animator fadeInQuick(View v) {
        // Same fade as fadeIn, but over 100 ms instead of 260 ms.
        return animateAlpha(v, 0.0f, 1.0f, 100L, null);
    }

    public static Animator fadeIn(View v, Animator.AnimatorListener listener) {
        return animateAlpha(v, 0.0f, 1.0f, 260L, listener);
    }

    public static Animator fadeOut(View v) {
        return animateAlpha(v, 1.0f, 0.0f, 260L, null);
    }

    // Reuses the animator cached in the view's tag.
    private static Animator animateAlpha(View v, float from, float to, long duration, Animator.AnimatorListener listener) {
        ObjectAnimator alphaAnim = (ObjectAnimator) v.getTag(R.id.view_animation_alpha_tag);
        if (alphaAnim == null) {
            alphaAnim = ObjectAnimator.ofFloat(v, "alpha", from, to);
            v.setTag(R.id.view_animation_alpha_tag, alphaAnim);
        } else {
            // A start delay set by an earlier caller is cleared on reuse.
            alphaAnim.setStartDelay(0);
        }
        // Listeners are removed before the cancel, so the old listener gets no cancel or end
        // callback. Only the listener passed now is attached.
        alphaAnim.removeAllListeners();
        if (alphaAnim.isRunning()) {
            alphaAnim.cancel();
        }
        if (listener != null) {
            alphaAnim.addListener(listener);
        }
        // New values replace those from the first creation, so one cached animator can fade either
        // way.
        alphaAnim.setFloatValues(from, to);
        alphaAnim.setInterpolator(interpolator);
        alphaAnim.setDuration(duration);
        return alphaAnim;
    }

    public static Animator translateX(View v, int from, int to) {
        ObjectAnimator translationAnim = (ObjectAnimator) v.getTag(R.id.view_animation_transX_tag);
        if (translationAnim == null) {
            translationAnim = ObjectAnimator.ofFloat(v, "translationX", from, to);
            v.setTag(R.id.view_animation_transX_tag, translationAnim);
        } else {
            translationAnim.setStartDelay(0);
        }
        // Here the cancel runs before the listeners are removed, so a running animation's
        // listeners still get its cancel and end callbacks. Listeners on an idle cached animator
        // are kept.
        if (translationAnim.isRunning()) {
            translationAnim.cancel();
            translationAnim.removeAllListeners();
        }
        translationAnim.setFloatValues((float) from, (float) to);
        translationAnim.setInterpolator(interpolator);
        translationAnim.setDuration(260L);
        return translationAnim;
    }

    public static Animator translateY(View v, int from, int to) {
        ObjectAnimator translationAnim = (ObjectAnimator) v.getTag(R.id.view_animation_transY_tag);
        if (translationAnim == null) {
            translationAnim = ObjectAnimator.ofFloat(v, "translationY", from, to);
            v.setTag(R.id.view_animation_transY_tag, translationAnim);
        } else {
            translationAnim.setStartDelay(0);
        }
        if (translationAnim.isRunning()) {
            translationAnim.cancel();
            translationAnim.removeAllListeners();
        }
        translationAnim.setFloatValues((float) from, (float) to);
        translationAnim.setInterpolator(interpolator);
        translationAnim.setDuration(260L);
        return translationAnim;
    }

    public static Animator shake(View target) {
        // The offset is 5 dp cast to int, so at density 1.5 the 7.5 pixels become 7.
        ObjectAnimator translationAnim = ObjectAnimator.ofFloat(target, "translationX", 0, -(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, target.getResources().getDisplayMetrics()));
        // Five sine cycles over 600 ms swing the view back and forth five times, to both sides of
        // its resting place.
        translationAnim.setInterpolator(new CycleInterpolator(5));
        translationAnim.setDuration(600L);
        return translationAnim;
    }

    public static void cancelAnimation(View target) {
        // Reads the view's plain tag, not the keyed tags used above, and acts only when it holds a
        // running animator. Listeners are removed before the cancel, so none of them hears it.
        if (target.getTag() != null && ((Animator) target.getTag()).isRunning()) {
            ((Animator) target.getTag()).removeAllListeners();
            ((Animator) target.getTag()).cancel();
        }
    }
}
