/*
 * Handles scroll events from the answer page's detail scroll view by reading and writing the
 * fragment's fields directly. On each scroll step it does four things in order. It toggles the
 * title bar around an offset of 340, unless the title bar is fixed. It slides the next-answer view
 * in or out near the web view's bottom. It latches headerPassed once the offset passes the root
 * view's height. It then passes the shared DetailViews to the fragment's own scroll handling.
 * Scroll end goes to a static fragment method that takes only the views.
 */
package com.ss.android.wenda.answer.detail2;

import com.ss.android.article.base.feature.detail.view.DetailScrollView;
import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.util.ViewAnimHelper;

final class AnswerDetailFragment$13 implements DetailScrollView.ScrollCallback {
    private AnswerDetailFragment fragment;
    private DetailViews detailViews;

    AnswerDetailFragment$13(AnswerDetailFragment answerDetailFragment, DetailViews detailViews) {
        this.fragment = answerDetailFragment;
        this.detailViews = detailViews;
    }

    @Override
    public final void onInfoBarVisibilityChanged(boolean visible) {
        Article article = this.fragment.articleItem;
        // A null article or a finished activity leaves the bar untouched. Otherwise the info bar
        // shows only when the article is natant and the callback reports it visible.
        if (article != null && !this.fragment.isActivityFinished()) {
            NewAnswerDetailActivity newAnswerDetailActivity = (NewAnswerDetailActivity) this.fragment.getActivity();
            newAnswerDetailActivity.titleBar.setInfoTitleBarVisibility(article.isNatant() && visible);
        }
    }

    @Override
    public final void onScrollChanged(int scrollY) {
        if (!this.fragment.titleBarFixed) {
            // The titleBarVisible checks make each direction fire only when 340 is crossed, not on
            // every step. For example, moving from 339 to 341 shows the title once.
            if (scrollY >= 340 && !this.fragment.titleBarVisible) {
                this.fragment.setTitleVisible(true);
            } else if (scrollY < 340 && this.fragment.titleBarVisible) {
                this.fragment.setTitleVisible(false);
            }
        }
        // A zero or negative threshold turns off next-answer handling entirely.
        if (this.fragment.nextAnswerView != null && this.fragment.nextAnswerThreshold > 0) {
            // The trigger point is the web view height minus the threshold, for example 2000 - 300
            // = 1700. Showing needs a next page, but hiding does not.
            if (scrollY >= this.fragment.detailState.webView.getHeight() - this.fragment.nextAnswerThreshold && !this.fragment.nextAnswerShown && this.fragment.nextPage != null) {
                this.fragment.nextAnswerShown = true;
                ViewAnimHelper.animateIn(this.fragment.nextAnswerView);
            } else if (scrollY < this.fragment.detailState.webView.getHeight() - this.fragment.nextAnswerThreshold && this.fragment.nextAnswerShown) {
                this.fragment.nextAnswerShown = false;
                ViewAnimHelper.animateOut(this.fragment.nextAnswerView);
            }
        }
        // headerPassed is set here and cleared by the list scroll listener when the list's first
        // row comes back near the top.
        if (!this.fragment.headerPassed && scrollY >= this.fragment.rootView.getHeight()) {
            this.fragment.headerPassed = true;
        }
        // This runs after the flags above are updated, so onScrolled sees this step's title,
        // next-answer and header state.
        this.fragment.onScrolled(this.detailViews);
    }

    @Override
    public final void onScrollEnd() {
        AnswerDetailFragment.onScrollStopped(this.detailViews);
    }
}
