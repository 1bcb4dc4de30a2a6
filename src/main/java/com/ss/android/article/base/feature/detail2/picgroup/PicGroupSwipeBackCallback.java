/*
 * Swipe delegate for the picture detail page that decides when a vertical drag is taken over and
 * drives the drag-to-close effect. shouldIntercept covers two layouts: web-view pictures are
 * checked through PictureDetailLayout.canScrollTo and native pictures through the comment bar
 * state. Neither intercepts while the comment bar animates or shows comments. onSwiping moves the
 * content and fades the activity's title and tool bars. onSwipeReleased springs back, or past a
 * sixth of the root height animates out and finishes the activity through
 * PicGroupSwipeExitListener.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.view.MotionEvent;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.detail2.picgroup.view.PictureDetailLayout;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.ui.SwipeBackLayout;

final class PicGroupSwipeBackCallback implements SwipeBackLayout.SwipeBackDelegate {
    
    /**
     * When false, later events intercept only type 0 in the web-view path and never type 2 in the
     * native path.
     */
    private boolean allowAll;
    final PictureDetailFragment fragment;
    
    PicGroupSwipeBackCallback(PictureDetailFragment pictureDetailFragment, boolean flag) {
        fragment = pictureDetailFragment;
        allowAll = flag;
    }
    
    public final boolean shouldIntercept(MotionEvent motionEvent, int type) {
        boolean flag = false;
        if (fragment.isPictureInWebView() && fragment.ensureDetailLayout(fragment.pageState)) {
            if (!fragment.pageState.commentBar.isAnimating && !fragment.pageState.commentBar.isCommentVisible) {
                PictureDetailLayout pictureDetailLayout = fragment.pageState.commentBar.detailLayout;
                // On the down event the web-view path intercepts if the layout can scroll for type
                // 2 or type 0 at the touch Y.
                if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    if (pictureDetailLayout.canScrollTo(2, motionEvent.getY()) || pictureDetailLayout.canScrollTo(0, motionEvent.getY())) {
                        flag = true;
                    }
                } else if ((allowAll || type == 0) && pictureDetailLayout.canScrollTo(type, motionEvent.getY())) {
                    flag = true;
                }
            }
        } else if (fragment.isPictureNative() && fragment.ensureDetailViewHolder(fragment.pageState)
                && !fragment.pageState.commentBar.isAnimating && !fragment.pageState.commentBar.isCommentVisible) {
            if (motionEvent.getActionMasked() == MotionEvent.ACTION_DOWN) {
                // A down event is taken only above maxScrollOffset, and only when the comment bar
                // is at its top or no scroll is pending.
                if (motionEvent.getY() < fragment.maxScrollOffset && (fragment.pageState.commentBar.atTop || !fragment.hasPendingScroll)) {
                    flag = true;
                }
            } else if (type == 2) {
                if (allowAll && (fragment.pageState.commentBar.atTop || !fragment.hasPendingScroll)) {
                    flag = true;
                }
            } else if (type == 0 && !fragment.pageState.commentBar.atTop && !fragment.hasPendingScroll
                    && fragment.pageState.commentBar.scrollOffset == 0) {
                // Type 0 is taken only when the bar is not at its top, no scroll is pending and
                // its scroll offset is 0.
                flag = true;
            }
        }
        return flag;
    }
    
    public final void onSwiping(int direction, int totalDistance) {
        if (fragment.isActivityFinishing()) {
            return;
        }
        // Bars and root move only when moveContent reports that the content moved.
        if (fragment.pageState.commentBar.detailLayout.moveContent(direction, totalDistance, false)) {
            NewDetailActivity activity = (NewDetailActivity)fragment.getActivity();
            int abs = Math.abs(direction);
            // Fallback when the root height is unknown; the division is on ints, e.g. 510 / 255 =
            // 2 before widening to float.
            float max = totalDistance / 255;
            if (!(activity.rootView == null || activity.rootView.getHeight() == 0)) {
                // With direction -60 on a 1200 px root: 1 - 600 / 1200 = 0.5, and it clamps at 0
                // once |direction| reaches a tenth of the height.
                max = Math.max(1.0F - ((float)abs * 10.0F) / ((float)activity.rootView.getHeight()), 0.0F);
            }
            activity.titleBar.setAlpha(max);
            activity.toolBar.setAlpha(max);
            AppHelpers.setTranslationY((View)activity.rootView, totalDistance);
        }
    }
    
    public final void onSwipeReleased(int direction, int type) {
        if (fragment.isActivityFinishing()) {
            return;
        }
        if (fragment.pageState.commentBar.detailLayout.animateContent(direction, null)) {
            // On a 1200 px root, |direction| under 200 springs back; 200 or more exits.
            if (Math.abs(direction) * 6 < fragment.rootView.getHeight()) {
                ((NewDetailActivity)fragment.getActivity()).animateBars(0, type, 255);
                // Bars return to full alpha 255 and the content is moved back to 0.
                fragment.pageState.commentBar.detailLayout.moveContent(0, 255, true);
                return;
            }
            ((NewDetailActivity)fragment.getActivity()).animateBars(fragment.rootView.getHeight(), type, 0);
            // The second animateContent carries the exit listener, which finishes the activity
            // when the animation ends.
            fragment.pageState.commentBar.detailLayout.animateContent(direction, new PicGroupSwipeExitListener(this));
        }
    }
}
