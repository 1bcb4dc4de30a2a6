/*
 * Maps animation progress in [0, 1] through four parabolic arcs that each end at 1, dipping back
 * to 0.75, 0.9375 and 0.984375, so motion bounces to rest.
 */
package com.ss.android.eyeu.camera;

import android.view.animation.Interpolator;

public final class BounceInterpolator implements Interpolator {
    @Override
    public final float getInterpolation(float f) {
        if (f < 0.36363636363636365) {
            return 7.5625f * f * f;
        }
        if (f < 0.7272727272727273) {
            f -= 0.54545456f;
            return (f * (7.5625f * f)) + 0.75f;
        } else if (f < 0.9090909090909091) {
            f -= 0.8181818f;
            return (f * (7.5625f * f)) + 0.9375f;
        } else {
            f -= 0.95454544f;
            return (f * (7.5625f * f)) + 0.984375f;
        }
    }
}
