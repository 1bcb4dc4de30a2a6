/*
 * Base click listener that hands clicks to onSafeClick in subclasses and drops rapid repeats.
 */
package com.ss.android.account.helper;

import android.view.View;

// Ignores further clicks for 500 ms after one has been handled.
public abstract class ClickThrottleListener implements View.OnClickListener {
    /**
     * This flag is static, so one handled click blocks clicks on every view using any subclass
     * until the reset runs.
     */
    static boolean clickEnabled = true;
    private static final Runnable resetRunnable = new Runnable() {
        @Override
        public void run() {
            clickEnabled = true;
        }
    };

    @Override
    public final void onClick(View v) {
        if (clickEnabled) {
            clickEnabled = false;
            // The reset is queued on the clicked view before the subclass code runs.
            v.postDelayed(resetRunnable, 500L);
            onSafeClick(v);
        }
    }

    public abstract void onSafeClick(View v);
}
