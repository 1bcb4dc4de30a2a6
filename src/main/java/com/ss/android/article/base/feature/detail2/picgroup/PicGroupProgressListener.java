/*
 * Scroll callback for the web view that forwards each scroll position to the fragment's timer
 * progress. It also records the deepest scroll reached on the current page entry.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import com.ss.android.article.base.ui.ScrollNotifyWebView;

final class PicGroupProgressListener implements ScrollNotifyWebView.OnScrollChangeListener {
    
    private PictureDetailFragment fragment;
    
    PicGroupProgressListener(PictureDetailFragment pictureDetailFragment) {
        fragment = pictureDetailFragment;
    }
    
    public final void onScrolled(int scrollY) {
        fragment.updateTimerProgress(scrollY);
        // Progress is updated even without a title bar; only the scroll record needs page state
        // and a title bar.
        if (fragment.pageState == null || fragment.pageState.titleBar == null) {
            return;
        }
        PictureDetailFragment.PageRecord pageUrlEntry = fragment.getOrCreatePageEntry();
        if (pageUrlEntry == null) {
            return;
        }
        // Keeps the maximum, so scrolling back up never lowers it: 300 then 120 leaves 300.
        pageUrlEntry.maxScrollHeight = Math.max(pageUrlEntry.maxScrollHeight, scrollY);
    }
}
