/*
 * Page-change listener that watches scroll events while the pager sits on the first page with no
 * offset, recording in lastTriggerTime when a repeated scroll occurs there, at most once per 2000
 * ms. A gap of more than 800 ms between such events, or any scroll elsewhere, disarms it, so the
 * first event of a new gesture only arms.
 */
package com.ss.android.newmedia.widget;

import android.support.v4.view.ViewPager;

public class PageScrollDetector extends ViewPager.SimpleOnPageChangeListener
{
    private long lastTriggerTime = 0;
    private long lastScrollTime = 0; // 最近一次滑动的时间
    private boolean swipeArmed = false;

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (position == 0 && positionOffsetPixels <= 0) {
            long now = System.currentTimeMillis();
            if (now - lastScrollTime > 800) {
                //超过800ms没有滑动事件，认为再次开始滑动。
                swipeArmed = false;
            }
            lastScrollTime = now;
            if (swipeArmed) {
                // 抑制密集滑动的事件响应
                if (now - lastTriggerTime  > 2000) {
                    lastTriggerTime = now;
                }
            }
            else {
                swipeArmed = true;
            }
        }
        else {
            swipeArmed = false;
        }
    }
}
