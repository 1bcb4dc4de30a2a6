/*
 * Drives the tab underline as the view pager scrolls, turning the page position and offset into a
 * fraction of the full width.
 */
package com.ss.android.article.base.ui;

import android.support.v4.view.ViewPager;

public final class MessageTabLineView$1 implements ViewPager.OnPageChangeListener {
    private MessageTabLineView tabLineView;

    public MessageTabLineView$1(MessageTabLineView lineView) {
        tabLineView = lineView;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {

    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // With 3 tabs, position 1 and offset 0.5, this gives 1/3 + 1/6 = 0.5.
        float location = 1.0f / tabLineView.tabCount * position + 1.0f / tabLineView.tabCount
                * positionOffset;
        tabLineView.setLocation(location);
    }

    @Override
    public final void onPageSelected(int position) {

    }
}
