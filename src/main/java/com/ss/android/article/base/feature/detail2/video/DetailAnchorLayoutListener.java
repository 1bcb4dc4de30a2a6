/*
 * Measures the window-relative vertical span of the fragment's detail list and stores it in
 * fragment.visibleRegion as {top, bottom}. The scroll listener reads that span to decide which
 * related videos are visible. The listener stays registered until one layout pass yields a span
 * with nonzero height.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.view.ViewTreeObserver;

final class DetailAnchorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{
    private VideoDetailFragment fragment;

    DetailAnchorLayoutListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onGlobalLayout() {
        if (fragment.detailViews != null && fragment.detailViews.listView != null) {
            if (fragment.visibleRegion == null) {
                fragment.visibleRegion = new int[2];
            }
            int[] location = new int[2];
            fragment.detailViews.listView.getLocationInWindow(location);
            fragment.visibleRegion[0] = location[1];
            fragment.visibleRegion[1] = location[1] + fragment.detailViews.listView.getHeight();
            // Before the list is laid out its height is 0, so top equals bottom; in that case the
            // listener stays attached and measures again on the next pass.
            if (fragment.visibleRegion[0] < fragment.visibleRegion[1])
                fragment.detailViews.listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
    }
}
