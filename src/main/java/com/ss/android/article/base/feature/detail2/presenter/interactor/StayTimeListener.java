/*
 * Item callback on the ArticleShareHelper that copies the article's title and links through
 * AppHelpers.copyLink. It does so only when a view is attached, the long argument equals the
 * current article's groupId, and params.isTypeZeroFlagged() is false.
 */
package com.ss.android.article.base.feature.detail2.presenter.interactor;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.share.ArticleShareHelper;

final class StayTimeListener implements ArticleShareHelper.ItemCallback {

    private FavorPresenter favorPresenter;

    StayTimeListener(FavorPresenter favorPresenter) {
        this.favorPresenter = favorPresenter;
    }

    @Override
    public void onAction(long timestamp) {
        if (favorPresenter.hasMvpView()) {
            // sourceUrl stays null when no detail info has been loaded.
            String sourceUrl = null;
            if (favorPresenter.params.detailInfo != null) {
                sourceUrl= favorPresenter.params.detailInfo.sourceUrl;
            }

            FavorPresenter presenter = this.favorPresenter;
            if (presenter.hasMvpView()) {
                Article article = presenter.params.article;
                // The argument named timestamp is compared with groupId, so a callback for a
                // different item copies nothing.
                if(article != null && article.groupId == timestamp
                        && !presenter.params.isTypeZeroFlagged()){
                    AppHelpers.copyLink(presenter.getContext(), article.title, sourceUrl, article.shareUrl, article.commentCount);
                }
            }
        }
    }
}
