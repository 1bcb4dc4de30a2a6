/*
 * Swipe delegate for dragging the comment list down. It always intercepts type 0, and intercepts
 * type 2 only when the list is at its top. The list and content slide with the finger. On release
 * they either spring back, or the swipe-back layout slides off screen and the comment panel
 * closes.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.animation.Animator;
import android.view.MotionEvent;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.detail2.picgroup.panel.PictureDetailHolder;
import com.ss.android.article.base.ui.SwipeBackLayout;

final class PicGroupSwipeDragListener implements SwipeBackLayout.SwipeBackDelegate {
    
    final PictureDetailHolder holder;
    private PictureDetailFragment fragment;
    
    PicGroupSwipeDragListener(PictureDetailFragment pictureDetailFragment, PictureDetailHolder pictureDetailHolder) {
        fragment = pictureDetailFragment;
        holder = pictureDetailHolder;
    }
    
    public final boolean shouldIntercept(MotionEvent motionEvent, int direction) {
        boolean flag = false;
        // canScrollVertically(-1) false means the list cannot scroll further up, so it sits at its
        // top.
        if (direction == 0 || (direction == 2 && !holder.listView.canScrollVertically(-1))) {
            flag = true;
        }
        return flag;
    }
    
    public final void onSwiping(int distance, int alpha) {
        // Negative distances clamp to 0 so the views never move above their rest position.
        if (distance < 0) {
            distance = 0;
        }
        this.holder.listView.setTranslationY(distance);
        this.holder.contentView.setTranslationY(distance);
    }
    
    public final void onSwipeReleased(int distance, int alpha) {
        // Under 30 dp (90 px at density 3) both views animate back to 0 in 200 ms.
        if (distance < DimensUtils.dip2Px(this.fragment.context, 30.0F)) {
            this.holder.listView.animate().setDuration(200L).translationY(0.0F);
            this.holder.contentView.animate().setDuration(200L).translationY(0.0F);
            return;
        }
        PicGroupSwipeDragListener self = this;
        // Slides the whole layout down by its own height before closing.
        this.holder.swipeBackLayout.animate().setDuration(200L).translationY(this.holder.swipeBackLayout.getHeight()).setListener(new Animator.AnimatorListener() {
            public final void onAnimationStart(Animator animation) {}
            
            public final void onAnimationEnd(Animator animation) {
                // Translations are reset after the panel closes, so the views are back in place
                // when it opens again.
                self.holder.listView.setTranslationY(0.0F);
                self.holder.contentView.setTranslationY(0.0F);
                self.holder.commentBar.closeCommentPanel(true);
                self.holder.swipeBackLayout.setTranslationY(0.0F);
            }
            
            public final void onAnimationCancel(Animator animation) {}
            
            public final void onAnimationRepeat(Animator animation) {}
        });
    }
}
