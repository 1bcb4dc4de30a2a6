/*
 * Resume-time callback that restarts MainActivity's pager auto-scroll, paired with PauseAction; it
 * does nothing when the cycle manager is null.
 */
package com.ss.android.bling;

import com.ss.android.bling.ui.widget.viewpager.HorizontalInfiniteCycleViewPager;

import rx.functions.Action1;

final class ResumeAction implements Action1 {
    private final MainActivity activity;

    @Override
    public final void call(Object o) {
        HorizontalInfiniteCycleViewPager viewPager = this.activity.viewPager;
        if (viewPager.cycleManager != null) {
            viewPager.cycleManager.startAutoScroll();
        }
    }

    ResumeAction(MainActivity activity) {
        this.activity = activity;
    }
}
