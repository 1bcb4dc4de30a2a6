/*
 * When the fragment has a comment presenter, sends an empty reply with id 0 and the true flag,
 * then resets pendingCommentType to 0; with no presenter the click does nothing.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.view.View;

final class DetailBackClickListener implements View.OnClickListener {
    
    private PictureDetailFragment fragment;
    
    DetailBackClickListener(PictureDetailFragment pictureDetailFragment) {
        fragment = pictureDetailFragment;
    }
    
    public final void onClick(View view) {
        if (fragment.commentPresenter != null) {
            fragment.commentPresenter.sendReply("", 0L, true);
            fragment.pendingCommentType = 0;
        }
    }
}
