/*
 * Scroll listener on the answer detail's list that drives most scroll-linked work in the fragment.
 * It updates the header, title and bottom bar, reports like, related and header impressions, and
 * loads comments the first time the header is passed. It snaps the outer scroll view back when the
 * list's top row returns, and pages in more comments at the list end. It shares fragment fields
 * with the other listeners, including headerPassed, headerLocation and scrolledPastHeader.
 */
package com.ss.android.wenda.answer.detail2;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ss.android.article.base.feature.detail2.article.header.DetailViews;
import com.ss.android.common.util.NetworkUtils;

import im.quar.autolayout.utils.AutoUtils;

final class AnswerDetailFragment$7 implements AbsListView.OnScrollListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$7(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
        DetailViews detailViews = this.fragment.detailState;
        // Any scroll state change marks the adapter as loaded. Nothing in this class clears the
        // flag.
        if (detailViews != null && !detailViews.adapter.loaded) {
            detailViews.adapter.loaded = true;
        }
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        DetailViews detailViews = this.fragment.detailState;
        if (detailViews != null) {
            // These updates run on every scroll callback, before the header and paging checks
            // below.
            this.fragment.updateHeaderOnScroll(detailViews);
            this.fragment.reportLikeShown(detailViews);
            this.fragment.updateTitleOnScroll(detailViews);
            this.fragment.updateBottomBarOnScroll(detailViews);
            this.fragment.reportRelatedShown(detailViews);
            if (detailViews.articleHeader != null) {
                detailViews.articleHeader.reportImpressions(this.fragment.headerLocation);
            }
            AnswerDetailFragment answerDetailFragment = this.fragment;
            // This is true only when a row beyond the header views is visible and the outer scroll
            // view has moved. With 2 headers and rows 0 to 2 visible, 0 + 3 > 2.
            answerDetailFragment.scrolledPastHeader = firstVisibleItem + visibleItemCount > ((ListView) absListView).getHeaderViewsCount() && detailViews.scrollView.getScrollY() > 0;
            // While listData is not loaded, every scroll past the header refreshes the adapter and
            // asks for comments again. This repeats until listDataLoaded becomes true.
            if (!this.fragment.listDataLoaded && this.fragment.scrolledPastHeader) {
                detailViews.adapter.notifyDataSetChanged();
                this.fragment.ensureCommentsLoaded();
            }
            // This needs headerPassed, which the outer scroll callback latches, plus the list's
            // top row being on screen.
            if (this.fragment.canAutoScroll && this.fragment.headerPassed && firstVisibleItem == 0 && absListView.getChildCount() > 0) {
                View childAt = absListView.getChildAt(0);
                int[] rowLocation = new int[2];
                int[] scrollViewLocation = new int[2];
                childAt.getLocationOnScreen(rowLocation);
                detailViews.scrollView.getLocationInWindow(scrollViewLocation);
                // If the first row sits below the scroll view's top minus 44 scaled units,
                // headerPassed is cleared and the outer scroll state is reset. For example, a row
                // at 500 with a scroll view at 300 and a scale of 1 gives 500 > 256.
                if (rowLocation[1] > scrollViewLocation[1] - AutoUtils.scaleValue(44)) {
                    this.fragment.headerPassed = false;
                    this.fragment.detailState.scrollView.resetScrollState(true);
                }
            }
            // The last visible row has reached the end of the adapter's items.
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                if (absListView instanceof ListView) {
                    ListView listView = (ListView) absListView;
                    // A list holding only header and footer views has no content rows, so nothing
                    // is paged.
                    if (totalItemCount <= listView.getHeaderViewsCount() + listView.getFooterViewsCount()) {
                        return;
                    }
                }
                if (NetworkUtils.isNetworkAvailable(this.fragment.context)) {
                    AnswerDetailFragment detailFragment = this.fragment;
                    int tabToLoad = -1;
                    // Only tab 0 is considered. It needs tabs to exist, comments to be enabled,
                    // its loadedFlags entry to be false, and more data to be reported. Otherwise
                    // tabToLoad stays -1.
                    if (!(detailViews == null || detailViews.commentTabs == null || detailFragment.hasCommentDisabled() || detailViews.commentTabs.loadedFlags[0] || !detailViews.commentTabs.tabs[0].hasMore)) {
                        tabToLoad = 0;
                    }
                    if (tabToLoad >= 0) {
                        this.fragment.loadMoreComments();
                    }
                }
            }
        }
    }
}
