/*
 * Finish callback for a swipe-back layout that closes the holder's comment panel, passing true,
 * when the swipe completes.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import com.ss.android.article.base.feature.detail2.picgroup.panel.PictureDetailHolder;
import com.ss.android.article.base.ui.SwipeBackLayout;

final class PicGroupSwipeBackListener implements SwipeBackLayout.OnFinishListener {
    
    private PictureDetailHolder holder;
    
    PicGroupSwipeBackListener(PictureDetailHolder pictureDetailHolder) {
        holder = pictureDetailHolder;
    }
    
    public final void onFinish() {
        holder.commentBar.closeCommentPanel(true);
    }
}
