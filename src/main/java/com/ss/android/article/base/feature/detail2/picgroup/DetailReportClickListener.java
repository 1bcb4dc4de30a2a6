/*
 * Scroll listener for the picture detail list. On each scroll it notifies the fragment and
 * recomputes whether the ad counts as displayed. The first time the ad shows, it refreshes the
 * adapter once. When the last item comes into view, it asks for the next comment page.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.widget.AbsListView;
import android.widget.ListView;

import com.ss.android.article.base.feature.detail2.picgroup.panel.PictureDetailHolder;
import com.ss.android.common.util.NetworkUtils;

final class DetailReportClickListener implements AbsListView.OnScrollListener {
    
    private PictureDetailFragment fragment;
    
    DetailReportClickListener(PictureDetailFragment pictureDetailFragment) {
        fragment = pictureDetailFragment;
    }
    
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }
    
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean flag = false;
        PictureDetailHolder pictureDetailHolder = fragment.pageState;
        // Without page state there is no list or adapter to act on, so the scroll is ignored.
        if (pictureDetailHolder == null) {
            return;
        }
        fragment.onListScrolled(pictureDetailHolder);
        // Now the index just past the last visible row: first 3 with 5 visible gives 8.
        firstVisibleItem += visibleItemCount;
        PictureDetailFragment pictureDetailFragment = fragment;
        // True only when rows beyond the headers are visible and the holder's list has a scrollY
        // above 0.
        if (firstVisibleItem > ((ListView)absListView).getHeaderViewsCount() && pictureDetailHolder.listView.getScrollY() > 0) {
            flag = true;
        }
        pictureDetailFragment.isAdDisplayed = flag;
        // isPageReady is set once and never cleared here, so the adapter refresh runs only the
        // first time the ad is seen.
        if (!fragment.isPageReady && fragment.isAdDisplayed) {
            pictureDetailHolder.detailAdapter.notifyDataSetChanged();
            fragment.isPageReady = true;
        }
        // End reached, e.g. 8 >= 8 items; loading also needs more items than headers plus footers,
        // and a network.
        if (firstVisibleItem >= totalItemCount) {
            int headerCount = ((ListView)absListView).getHeaderViewsCount();
            if (totalItemCount > headerCount + ((ListView)absListView).getFooterViewsCount() && NetworkUtils.isNetworkAvailable(fragment.context)) {
                PictureDetailFragment pictureDetailFragment2 = fragment;
                // -1 when no further comment page can be requested right now
                if ((pictureDetailHolder == null || pictureDetailHolder.presenter == null || pictureDetailFragment2.isLoadingComments()
                        || pictureDetailHolder.presenter.loadedFlags[0] || !pictureDetailHolder.presenter.tabs[0].hasMore ? -1 : 0) >= 0) {
                    // Runs only when no load is in progress, tab 0 is not flagged loaded and tab 0
                    // still reports more.
                    fragment.loadMoreComments();
                }
            }
        }
    }
}
