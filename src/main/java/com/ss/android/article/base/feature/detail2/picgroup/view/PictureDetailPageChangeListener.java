/*
 * Relays ViewPager selections to a PictureDetailLayout. On a new page it logs a slide and rebuilds
 * the caption. On every selection it applies page-type visibility, raises the highest picture
 * index read, and reports the last page through the layout's callback, which must be set.
 */
package com.ss.android.article.base.feature.detail2.picgroup.view;

import android.support.v4.view.ViewPager;

public final class PictureDetailPageChangeListener implements ViewPager.OnPageChangeListener {
    private PictureDetailLayout layout;

    public PictureDetailPageChangeListener(PictureDetailLayout layout) {
        this.layout = layout;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int current) {
        if (current != this.layout.currentPage) {
            this.layout.currentPage = current;
            this.layout.logDetailEvent("slide_pic");
            this.layout.updateCaption();
        }

        this.layout.setPageVisibility(current);
        // Only picture positions count, so the ad and related pages never raise the read share.
        if (current < this.layout.pageCount) {
            if (current > this.layout.maxReadIndex) {
                this.layout.maxReadIndex = current;
            }
        }

        if (current == this.layout.adapter.getCount() - 1) {
            this.layout.callback.onReachedEnd();
        }
    }
}
