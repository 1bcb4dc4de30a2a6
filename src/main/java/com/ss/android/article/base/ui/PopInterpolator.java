/*
 * Easing curve made of two parabolas that share a peak of 1.2 at progress 0.6. It rises from about
 * 0.0001 at progress 0 to that peak, then falls to 1.0 at progress 1, so animations overshoot
 * before they settle.
 */
package com.ss.android.article.base.ui;

import android.view.animation.Interpolator;

/**
 * Interpolator that overshoots before settling at the end value.
 */
public final class PopInterpolator implements Interpolator {
    static final float BIG_VALUE = 1.2f;
    static final float RATIO = 0.6f;

    @Override
    public final float getInterpolation(final float progress) {
        float interpolateProgress = 0;

        if (progress < RATIO) {
            interpolateProgress = -3.333f * (progress - RATIO) * (progress - RATIO) + BIG_VALUE;
        } else {
            interpolateProgress = -1.25f * (progress - RATIO) * (progress - RATIO) + BIG_VALUE;
        }

        return interpolateProgress;
    }
}
