/*
 * Click listener that commits the app config settings through the fragment's context and then
 * reloads the fragment, in that order.
 */
package com.ss.android.article.base.feature.detail2.article;

import android.view.View;

final class NewArticleDetailFragment$8 implements View.OnClickListener {
    private NewArticleDetailFragment fragment;

    NewArticleDetailFragment$8(NewArticleDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        this.fragment.appConfig.commitSettings(this.fragment.context);
        this.fragment.reload();
    }
}
