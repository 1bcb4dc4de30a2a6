/*
 * Handles the video detail list's scroll callbacks. onScrollStateChanged saves the first visible
 * position and its top offset on the fragment, passes the absolute offset to the autoplay logic,
 * and hides the loading view once scrolling begins. It also stops the end cover and shows it again
 * only when the list rests at its very top. onScroll runs on every scroll callback and checks the
 * on-screen position of the header ad, album, video layout and embedded ad, logging each
 * impression through flags kept on the InfoHolder. It also updates the related-video pager's
 * visible range from fragment.visibleRegion and requests more comments when the list end is
 * reached.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.feature.detail.model.AdCellCall;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail2.video.info.InfoHolder;
import com.ss.android.article.base.feature.detail2.video.info.RelatedVideoSection;
import com.ss.android.article.base.feature.feed.ad.DownloadAdInfo;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.ArticleInfo2;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;

import org.json.JSONException;
import org.json.JSONObject;

final class DetailListScrollListener implements AbsListView.OnScrollListener {
    private VideoDetailFragment fragment;

    DetailListScrollListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        InfoHolder detailViews = fragment.detailViews;
        InfoHolder holder = detailViews;
        if (holder != null) {
            // Every state change, including settling to idle, stops the end cover first; the idle
            // check below is the only place it is shown again.
            EventBus.post(IVideoController.STOP_END_COVER);

            if (holder != null && holder.listView != null) {
                // scrollTop is refreshed only when a first child exists, so an empty list keeps
                // the previous offset.
                fragment.scrollPosition = holder.listView.getFirstVisiblePosition();
                if (holder.listView.getChildAt(0) != null) {
                    fragment.scrollTop = holder.listView.getChildAt(0).getTop();
                }
            }

            if (!holder.commentAdapter.loaded) {
                holder.commentAdapter.loaded = true;
            }

            // Absolute value of the first child's top: a child scrolled 120 px upward has top
            // -120, which gives 120.
            int scrollDelta = fragment.scrollTop > 0 ? fragment.scrollTop : -fragment.scrollTop;
            fragment.updateAutoPlayOnScroll(scrollDelta);

            // State 0 is AbsListView.SCROLL_STATE_IDLE. The cover returns only when item 0 sits
            // exactly at top 0; a top of -1 keeps it hidden.
            if (scrollState == 0 && holder != null && holder.listView != null) {
                View v = holder.listView.getChildAt(0);
                int q = holder.listView.getFirstVisiblePosition();
                if (v != null && v.getTop() == 0 && q == 0) {
                    EventBus.post(IVideoController.RESHOW_END_COVER);
                }
            }
            // Any non-idle state, whether a touch scroll or a fling, sets jumpToComment and hides
            // the loading view.
            if (scrollState != 0) {
                fragment.jumpToComment = true;
                if (fragment.loadingView != null) {
                    fragment.loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
            int totalItemCount) {

        InfoHolder detailViewInfoHolder = fragment.detailViews;
        if (detailViewInfoHolder != null) {
            // ad impressions inside the video info header
            if (!detailViewInfoHolder.adShown && detailViewInfoHolder.videoInfo != null
                    && detailViewInfoHolder.videoInfo.adContainer != null
                    && detailViewInfoHolder.videoInfo.adContainer.getVisibility() == View.VISIBLE
                    && detailViewInfoHolder.videoInfo.articleInfo != null) {
                // The header ad is examined only while adShown is false and its container is
                // visible.
                RelatedVideoSection section = detailViewInfoHolder.videoInfo;
                boolean hasValidAd;
                if (section.articleInfo != null && section.articleInfo.adInfo != null) {
                    ArticleInfo.AdInfo bundle = section.articleInfo.adInfo;
                    // Because && binds tighter than ||, the not-installed check applies only to
                    // the app ad; any other valid slot alone makes hasValidAd true.
                    hasValidAd = bundle.mixedAd != null && bundle.mixedAd.isValid()
                            || bundle.cellAd != null && bundle.cellAd.isValid()
                            || bundle.bannerAd != null && bundle.bannerAd.isValid()
                            || bundle.imageAd != null && bundle.imageAd.isValid()
                            || bundle.extraAd != null && bundle.extraAd.isValid()
                            || bundle.appAd != null && bundle.appAd.isValid()
                            && !AppUtils.isPackageInstalled(section.activity, bundle.appAd.packageName);
                } else {
                    hasValidAd = false;
                }
                if (hasValidAd) {
                    int[] location = new int[2];
                    detailViewInfoHolder.rootView.getLocationOnScreen(location);
                    // The ad counts as shown when its top lies between screen y 0 and the root's
                    // bottom, inclusive. For example, a root at y=100 with height 1500 gives
                    // bottom 1600, so an ad top of 1650 is not counted yet.
                    int bottom = location[1] + detailViewInfoHolder.rootView.getHeight();
                    detailViewInfoHolder.videoInfo.adContainer.getLocationOnScreen(location);
                    if (location[1] >= 0 && location[1] <= bottom) {
                        // The mixed, image and banner models go through reportAdShow. The app ad
                        // and the call ad are logged directly and only when valid and flagged
                        // needShowEvent, and the app ad additionally only when its package is not
                        // installed.
                        fragment.reportAdShow(detailViewInfoHolder.videoInfo.articleInfo.mixedAdModel);
                        fragment.reportAdShow(detailViewInfoHolder.videoInfo.articleInfo.imageAdModel);
                        fragment.reportAdShow(detailViewInfoHolder.videoInfo.articleInfo.bannerAdModel);
                        AppAd appAd = detailViewInfoHolder.videoInfo.articleInfo.appAdModel;
                        if (appAd != null && appAd.isValid()
                                && !AppUtils.isPackageInstalled(fragment.context, appAd.packageName)
                                && appAd.needShowEvent) {
                            AdModel.reportShow(fragment.context, "detail_ad", appAd, 1);
                        }
                        AdCellCall callAd = detailViewInfoHolder.videoInfo.articleInfo.adInfo.callAd;
                        if (callAd != null && callAd.isValid() && callAd.needShowEvent) {
                            AdModel.reportShow(fragment.context, "detail_call", callAd, 1);
                        }
                        fragment.reportAdShow(detailViewInfoHolder.videoInfo.articleInfo.adInfo.extraAd);
                        ArticleInfo info = detailViewInfoHolder.videoInfo.articleInfo;
                        if (info != null && info.mediaAdModel != null && info.mediaAdModel.isValid()) {
                            // If building the extras fails, the error is printed and the show
                            // event is still sent with whatever extObj already holds.
                            JSONObject extObj = null;
                            try {
                                extObj = new JSONObject();
                                extObj.put("log_extra", info.mediaAdModel.logExtra);
                                extObj.put("item_id", info.itemId);
                                if (info.pgcInfo != null) {
                                    extObj.put("media_id", info.pgcInfo.mediaId);
                                }
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                            AdEventLogger.onEvent(fragment.context, "detail_ad", "show",
                                    info.mediaAdModel.adId, 0L, extObj, 1);
                        }
                        // The flag is set only after the ad was actually on screen, so a valid ad
                        // below the fold is checked again on each later scroll callback.
                        detailViewInfoHolder.adShown = true;
                    }
                }
            }
            // These two fragment calls run on every scroll callback, whether or not any impression
            // was logged.
            fragment.bindDetailInfo(detailViewInfoHolder);
            fragment.reportRelatedVisibility(detailViewInfoHolder);

            // album impression
            if (detailViewInfoHolder != null && detailViewInfoHolder.videoInfo != null
                    && detailViewInfoHolder.videoInfo.articleInfo != null
                    && !detailViewInfoHolder.videoInfo.articleInfo.albumList.isEmpty()
                    && !detailViewInfoHolder.albumShown) {
                // Unlike the header ad, the album's top must be strictly above the root's bottom.
                int[] location = new int[2];
                detailViewInfoHolder.rootView.getLocationOnScreen(location);
                int bottom = location[1] + detailViewInfoHolder.rootView.getHeight();
                detailViewInfoHolder.videoInfo.albumView.getLocationOnScreen(location);
                if (location[1] >= 0 && location[1] < bottom) {
                    // albumShown is set even when the first album is null or album events are
                    // disabled, so the album is never checked again for this holder.
                    detailViewInfoHolder.albumShown = true;
                    ArticleInfo2 album = detailViewInfoHolder.videoInfo.articleInfo.albumList.get(0);
                    if (album != null && !fragment.disableAlbumEvent) {
                        JSONObject extObj = null;
                        // video_subject_id is added only when it is positive; otherwise the event
                        // is sent with a null extObj.
                        if (album.videoSubjectId > 0L) {
                            extObj = new JSONObject();
                            try {
                                extObj.put("video_subject_id", album.videoSubjectId);
                            } catch (JSONException ex) {
                            }
                        }
                        EventLogger.onEvent(fragment.context, "video", "detail_album_show",
                                album.mediaId, 0L, extObj);
                        album.detail = fragment;
                    }
                }
            }

            // video ad impression
            if (detailViewInfoHolder != null && !detailViewInfoHolder.videoAdShown
                    && detailViewInfoHolder.videoInfo != null
                    && detailViewInfoHolder.videoInfo.articleInfo != null
                    && detailViewInfoHolder.videoInfo.articleInfo.largeVideoImage != null) {
                int[] location = new int[2];
                detailViewInfoHolder.rootView.getLocationOnScreen(location);
                int bottom = location[1] + detailViewInfoHolder.rootView.getHeight();
                // The video layout's top is tested against the same range as the album's: from 0
                // up to, but not including, the root's bottom.
                detailViewInfoHolder.videoInfo.videoLayout.getLocationOnScreen(location);
                if (location[1] >= 0 && location[1] < bottom) {
                    detailViewInfoHolder.videoAdShown = true;
                    EventLogger.onEvent(fragment.context, "detail", "ad_video_show");
                }
            }

            // embedded ad impression, reported again after it leaves the screen
            if (detailViewInfoHolder != null && detailViewInfoHolder.adSection != null
                    && detailViewInfoHolder.adSection.adButtonHelper != null
                    && detailViewInfoHolder.adSection.adButtonHelper.rootLayout != null
                    && detailViewInfoHolder.adSection.adButtonHelper.adModel != null) {
                // The embedded ad's range starts at the root's own top rather than at 0, so it is
                // measured relative to the visible list.
                DownloadAdInfo adInfo = detailViewInfoHolder.adSection.adButtonHelper.adModel;
                int[] location = new int[2];
                detailViewInfoHolder.rootView.getLocationOnScreen(location);
                int top = location[1];
                int bottom = detailViewInfoHolder.rootView.getHeight() + top;
                detailViewInfoHolder.adSection.adButtonHelper.rootLayout.getLocationOnScreen(location);
                if (location[1] >= top && location[1] < bottom) {
                    if (!detailViewInfoHolder.embeddedAdShown) {
                        detailViewInfoHolder.embeddedAdShown = true;
                        try {
                            JSONObject extObj = new JSONObject();
                            // log_extra is added only when it is non-empty. Any failure while
                            // logging is swallowed, but embeddedAdShown stays true.
                            if (!AppHelpers.isEmpty(adInfo.logExtra)) {
                                extObj.put("log_extra", adInfo.logExtra);
                            }
                            AdEventLogger.onEvent(fragment.context, "embeded_ad", "detail_show",
                                    adInfo.adId, 0L, extObj, 1);
                        } catch (Exception ex) {
                        }
                    }
                } else {
                    // Leaving the range clears the flag, so detail_show is logged again each time
                    // the embedded ad scrolls back into view.
                    detailViewInfoHolder.embeddedAdShown = false;
                }
            }

            // visible range of the related videos
            if (detailViewInfoHolder.videoInfo != null) {
                RelatedVideoSection section = detailViewInfoHolder.videoInfo;
                int[] region = fragment.visibleRegion;
                if (section.relatedPager != null && region != null) {
                    ViewGroup container;
                    // Only relatedStyle 8 yields a container; every other style leaves it null,
                    // and the visible range is not updated.
                    switch (section.relatedStyle) {
                    case 8:
                        container = section.relatedVideosContents;
                        break;
                    case 9:
                        container = null;
                        break;
                    case 10:
                        section.activity.getResources()
                                .getDimensionPixelOffset(R.dimen.related_grid_view_vertical_spacing);
                        // falls through
                    default:
                        container = null;
                        break;
                    }
                    if (container != null) {
                        int childCount = container.getChildCount();
                        if (childCount > 0) {
                            int first = -1;
                            int last = -1;
                            // When the container is hidden or the stored region is empty, the
                            // pager receives (-1, -1).
                            if (container.getVisibility() == View.VISIBLE && region[1] > region[0]) {
                                View firstChild = container.getChildAt(0);
                                View lastChild = container.getChildAt(childCount - 1);
                                int height = firstChild.getHeight();
                                // The first child's height is treated as every row's height. A
                                // zero height skips the update entirely, leaving the pager's
                                // previous range.
                                if (height > 0) {
                                    firstChild.getLocationInWindow(section.screenLocation);
                                    int childTop = section.screenLocation[1];
                                    lastChild.getLocationInWindow(section.screenLocation);
                                    // childBottom is the last child's top plus one row height,
                                    // i.e. the bottom of the last row.
                                    int childBottom = section.screenLocation[1] + height;
                                    if (childTop <= region[1] && childBottom >= region[0]) {
                                        // Worked example: region [200, 1000], rows of 150 starting
                                        // at childTop 50, 10 children (childBottom 1550). Then
                                        // first = 150/150 = 1, count = 950/150 = 6, the remainder
                                        // is 50 so adjust = 0, and last = min(6, 9) = 6. Row 6
                                        // spans 950–1100 and is partly visible.
                                        first = childTop < region[0] ? (region[0] - childTop) / height : 0;
                                        int adjust;
                                        int count;
                                        if (childBottom < region[1]) {
                                            adjust = 1;
                                            count = childCount;
                                        } else {
                                            count = (region[1] - childTop) / height;
                                            // An exact fit (remainder 0) means row count begins
                                            // right at the region's bottom, so it is excluded:
                                            // with region[1] = 950, last becomes 5.
                                            adjust = (region[1] - childTop) % height == 0 ? 1 : 0;
                                        }
                                        last = Math.min(count - adjust, childCount - 1);
                                    }
                                    // When the rows and the region do not overlap, first and last
                                    // stay -1 and that is what the pager receives.
                                    section.relatedPager.updateVisibleRange(first, last);
                                }
                            } else {
                                section.relatedPager.updateVisibleRange(first, last);
                            }
                        }
                    }
                }
            }

            // lastVisibleItem is one past the index of the last visible item.
            int lastVisibleItem = firstVisibleItem + visibleItemCount;
            // The flag is true once any item past the headers is visible. For example, with 2
            // headers, first 0 and count 3, 3 > 2 gives true.
            fragment.isFullscreenOpen = lastVisibleItem > ((ListView) view).getHeaderViewsCount();
            fragment.scheduleCommentScroll();

            // The first time rows past the headers become visible, the comment adapter is
            // refreshed once; relatedPlayed prevents repeats.
            if (!fragment.relatedPlayed
                    && fragment.isFullscreenOpen
                    && detailViewInfoHolder != null) {
                detailViewInfoHolder.commentAdapter.notifyDataSetChanged();
                fragment.relatedPlayed = true;
            }

            // load more comments when trigger end of the list
            if (lastVisibleItem >= totalItemCount) {
                ListView listView = (ListView)view;
                // More comments load only when the list holds rows beyond its headers and footers,
                // the network is available, no load is running, tab 0 is not flagged as loaded,
                // and tab 0 reports hasMore.
                if (totalItemCount > (listView.getHeaderViewsCount() + listView.getFooterViewsCount())
                        && NetworkUtils.isNetworkAvailable(fragment.context)) {
                    if (detailViewInfoHolder != null && detailViewInfoHolder.commentData != null
                            && !fragment.isLoadingComments()
                            && !detailViewInfoHolder.commentData.loadedFlags[0]
                            && detailViewInfoHolder.commentData.tabs[0].hasMore) {
                        fragment.loadMoreComments();
                    }
                }
            }
        }
    }
}
