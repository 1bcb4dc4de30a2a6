/*
 * Loads the next page of comments when the list is scrolled to its end, as long as the list holds
 * rows beyond its headers and footers, the network is up and the fragment reports more comments.
 */
package com.ss.android.article.base.feature.update.activity;

import android.widget.AbsListView;
import android.widget.ListView;

import com.ss.android.common.util.NetworkUtils;

final class CommentScrollListener implements AbsListView.OnScrollListener {

    private UpdateDetailFragment fragment;

    CommentScrollListener(UpdateDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // True when the last visible row is the last adapter row; onScroll fires on every scroll
        // step, so loadMoreComments itself drops calls while a request is pending.
        if (firstVisibleItem + visibleItemCount >= totalItemCount) {
            boolean isEmpty = false;
            if (view instanceof ListView) {
                ListView lv = (ListView) view;
                int headerCount = lv.getHeaderViewsCount();
                int footerCount = lv.getFooterViewsCount();
                if (totalItemCount <= headerCount + footerCount) {
                    isEmpty = true;
                }
            }
            if (!isEmpty && NetworkUtils.isNetworkAvailable(view.getContext())) {
                if (fragment.hasMoreComments) {
                    fragment.loadMoreComments(false);
                }
            }
        }
    }
}
