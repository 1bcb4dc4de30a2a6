/*
 * Forwards an action id from the share helper to the fragment's reportActionById, together with
 * the detail info's source URL. The URL is null when no detail info is loaded. Nothing is reported
 * once the activity has finished.
 */
package com.ss.android.wenda.answer.detail2;

import com.ss.android.article.base.feature.share.ArticleShareHelper;

final class AnswerDetailFragment$24 implements ArticleShareHelper.ItemCallback {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$24(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onAction(long actionType) {
        if (!this.fragment.isActivityFinished()) {
            String openUrl = null;
            if (this.fragment.detailInfo != null) {
                openUrl = this.fragment.detailInfo.sourceUrl;
            }
            this.fragment.reportActionById(actionType, openUrl);
        }
    }
}
