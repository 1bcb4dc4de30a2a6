/*
 * Pause-time callback that stops MainActivity's pager auto-scroll; the null check skips the call
 * when the pager has no cycle manager.
 */
package com.ss.android.bling;

import com.ss.android.bling.ui.widget.viewpager.HorizontalInfiniteCycleViewPager;

import rx.functions.Action1;

final class PauseAction implements Action1 {
    private final MainActivity activity;

    @Override
    public final void call(Object o) {
        HorizontalInfiniteCycleViewPager viewPager = this.activity.viewPager;
        if (viewPager.cycleManager != null) {
            viewPager.cycleManager.stopAutoScroll();
        }
    }

    PauseAction(MainActivity activity) {
        this.activity = activity;
    }
}
