/*
 * Keeps the fragment's extendView positioned directly below an anchor view by copying the anchor's
 * current height into extendView's top margin on every global layout pass.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

final class AnchorLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private VideoDetailFragment fragment;
    private View anchor;

    AnchorLayoutListener(VideoDetailFragment fragment, View anchor) {
        this.fragment = fragment;
        this.anchor = anchor;
    }

    @Override
    public final void onGlobalLayout() {
        int h = anchor.getHeight();
        // setLayoutParams requests a new layout. Comparing first means the listener writes the
        // margin only when the height actually changed, so it does not keep triggering layouts.
        if (h != ((ViewGroup.MarginLayoutParams) fragment.extendView
                .getLayoutParams()).topMargin) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) fragment.extendView
                    .getLayoutParams();
            lp.topMargin = h;
            fragment.extendView.setLayoutParams(lp);
        }
    }
}
