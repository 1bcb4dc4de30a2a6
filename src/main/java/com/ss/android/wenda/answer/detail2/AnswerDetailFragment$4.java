/*
 * Web view scroll listener that turns scroll position into page metrics. It registers the page
 * monitor and updates the monitor's scroll ratio against the swipe overlay height. It also keeps
 * the largest scroll offset seen in the current page record.
 */
package com.ss.android.wenda.answer.detail2;

import com.ss.android.article.base.feature.app.monitor.ArticleMonitor;
import com.ss.android.article.base.ui.ScrollNotifyWebView;

final class AnswerDetailFragment$4 implements ScrollNotifyWebView.OnScrollChangeListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$4(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onScrolled(int scrollY) {
        AnswerDetailFragment answerDetailFragment = this.fragment;
        answerDetailFragment.registerPageMonitor("");
        ArticleMonitor articleMonitor = answerDetailFragment.articleMonitor;
        if (articleMonitor != null) {
            int swipeOverlayHeight = answerDetailFragment.getSwipeOverlayHeight();
            // A zero or negative overlay height skips the ratio update, so the division never has
            // a zero divisor.
            if (swipeOverlayHeight > 0) {
                articleMonitor.updateScrollRatio(scrollY / swipeOverlayHeight);
            }
        }
        if (!(this.fragment.detailState == null || this.fragment.detailState.webView == null)) {
            AnswerDetailFragment.PageRecord pageRecord = this.fragment.getPageRecord();
            if (pageRecord != null) {
                // maxScrollHeight only grows. Scrolling to 900 and then back to 400 keeps 900.
                pageRecord.maxScrollHeight = Math.max(pageRecord.maxScrollHeight, scrollY);
            }
        }
    }
}
