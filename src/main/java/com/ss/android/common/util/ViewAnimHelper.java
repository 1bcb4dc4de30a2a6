/*
 * Both methods first cancel the view's running animation. Showing a view during a hide therefore
 * stops the hide before its end action can set the view to GONE.
 */
package com.ss.android.common.util;

import android.view.View;

/**
 * Shows and hides a view that sits at the bottom of a page (the answer page's next-answer bar):
 * it slides up from below its own height while fading in, and slides back down, gone at the end.
 */
public final class ViewAnimHelper {
    private static final long DURATION = 200L;

    private ViewAnimHelper() {
    }

    public static void animateIn(final View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.setVisibility(View.VISIBLE);
        // getHeight is zero before the first layout, in which case the view only fades in.
        view.setTranslationY(view.getHeight());
        view.setAlpha(0f);
        view.animate().translationY(0f).alpha(1f).setDuration(DURATION).start();
    }

    public static void animateOut(final View view) {
        if (view == null) {
            return;
        }
        view.animate().cancel();
        view.animate().translationY(view.getHeight()).alpha(0f).setDuration(DURATION)
                .withEndAction(() -> view.setVisibility(View.GONE)).start();
    }
}
