/*
 * Shared interpolator for MainActivity's banner pager.
 */
package com.ss.android.bling;

import android.view.animation.Interpolator;

final class ScaleInterpolator implements Interpolator {
    private static final ScaleInterpolator INSTANCE = new ScaleInterpolator();

    private ScaleInterpolator() {
    }

    public static Interpolator getInstance() {
        return INSTANCE;
    }

    @Override
    public final float getInterpolation(float input) {
        // Rises five times as fast as linear and caps at 1: an input of 0.1 gives 0.5, and any
        // input of 0.2 or more gives 1.
        return Math.min(5.0f * input, 1.0f);
    }
}
