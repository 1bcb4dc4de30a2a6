/*
 * Declares what a controller drives on a video's media layout. This covers sizing the surface, the
 * container and the video inside it; showing and dismissing the cover, loading, retry, tool bar,
 * volume and touch-progress overlays; entering and leaving full screen within a given ViewGroup;
 * the clarity selectors; the ad, patch, splash and live panels; and the end cover. The controller
 * hands itself in through setCallback, whose type is the IMediaCallback the layout reports input
 * to. Most visual states come as show and dismiss pairs, and some dismiss methods return a boolean
 * for the caller to act on.
 */
package com.ss.android.article.base.feature.video;

import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.image.model.ImageInfo;
import com.ss.ttvideoengine.model.VideoInfo;

import java.lang.ref.WeakReference;

/**
 * A video's media layout as its controller drives it: the surface and its size, the cover, the
 * loading and retry states, the tool bar and progress, full screen, the clarity selectors, the ad
 * and splash panels and the end cover.
 */
public interface IMediaLayout {

    void setAdGoLanding(boolean show);

    void setTheme(boolean theme);

    /**
     * Takes the IMediaCallback that the layout's clicks, gestures and surface events are reported
     * to.
     */
    void setCallback(IMediaCallback callback);

    boolean showVolume(Context context, int volume);

    void sendDismissToolBarMsg();

    void removeDismissToolBarMsg();

    /**
     * setPlayerSurfaceViewSize and setVideoSize concern the rendered video, while
     * setContainerSize, setContainerLayoutParams and getContainerHeight concern the outer
     * container.
     */
    void setPlayerSurfaceViewSize(boolean resize);

    void setSurfaceViewVisible(int visibility);

    void setContainerSize(int width, int height);

    void setPlayIcon(boolean showPlayIcon, boolean live);

    void showPlayBtn(boolean show);

    void setTitle(String title);

    void setBtnAdInfo(AdModel adModel, WeakReference<Context> reference);

    void handleBtnAdShowOrHide(Boolean show);

    int getContainerHeight();

    void updateAdLeftTime(int leftTime, int skipTime);

    void setContainerLayoutParams(int width, int height);

    void setVideoSize(int videoWidth, int videoHeight);

    void setSeekProgress(int progress);

    void setDirectPlay(boolean directPlay);

    /**
     * The seek bar carries two values: the play position through setSeekProgress and a secondary
     * progress through this call.
     */
    void setSeekSecondaryProgress(int progress);

    void setTimeDesc(long current, long duration);

    void showMediaPlayer(ViewGroup group);

    void dismissCover();

    void dismissMediaPlayer();

    void showLoading();

    void showOrHideWatermark(boolean show);

    void showNewCover(Article article);

    void showLoadingCover(ImageInfo info);

    void dismissLoading();

    void dismissLoadingCover();

    void removeMediaView();

    void showRetry();

    void dismissRetry();

    void releaseMediaPlayer();

    boolean isFullScreen();

    boolean isCellType();

    /**
     * enterFullScreen and exitFullScreen each take the ViewGroup to act in, and isFullScreen
     * reports the current state.
     */
    void enterFullScreen(ViewGroup group);

    void exitFullScreen(ViewGroup group);

    void setThirdImageUrl(String thirdImageUrl);

    /**
     * Three overloads set the tool bar's state: the full form adds third-party and bar-hiding
     * switches to showPlay, and sendDismissToolBarMsg and removeDismissToolBarMsg schedule or
     * cancel its dismissal.
     */
    void showToolBar(boolean showPlay, boolean thirdParty, boolean hideBars);

    void showToolBar(boolean showPlay);

    void dismissToolBar(boolean showProgress, boolean hideNavButtons);

    void showPatchRelativeView(boolean show);

    void dismissToolBar();

    boolean outOfBuffer(int progress);

    void trySetTitleVisiable(boolean visible);

    void setOuterVideoCellType(int outerCellType);

    void showRelatedVideo(Object item, View view);

    boolean isSurfaceViewValid();

    void setVisibility(int visibility);

    int getVisibility();

    void setLayoutParams(FrameLayout.LayoutParams params);

    boolean showTouchProgress(Context context, boolean forward, long position, long duration);

    boolean showNoWifiNoticeDialog(Context context);

    void updateAdPatchVideoPanel(boolean show);

    boolean dismissVolume();

    boolean dismissTouchProgress();

    boolean dismissNoWifiNoticeDialog();

    boolean isNoWifiDialogShowing();

    void clearView();

    /**
     * The patch, splash and live setters each switch the layout into that video kind, with flags
     * for the skip button and logo where they apply.
     */
    void setIsPatchVideo(boolean patchVideo, boolean hideSkip);

    void setIsSplashAdVideo(boolean splashAdVideo, boolean showLogo, boolean showSkip);

    void setIsLiveVideo(boolean liveVideo);

    void onAccountRefresh(boolean refreshed);

    void showHideBottomLayout(boolean show);

    void showLiveError(String message, boolean showBack);

    void showCover(ImageInfo info, boolean showGoDetail);

    FrameLayout.LayoutParams getLayoutParams();

    void setTitleTextSize(int size);

    /**
     * Restores the clarity choice from a cached definition name, picking among the encodings in
     * the array, while resetClaritySelectors, setSelectClarityItem, getSelectClarity and
     * getClarityCount manage the choice afterwards.
     */
    void restoreClaritySelectByCache(String definition, SparseArray<VideoInfo> array);

    void resetClaritySelectors();

    void disableAutoRotate();

    void enableAutoRotate();

    void setSelectClarityItem(VideoInfo videoInfo, View view);

    VideoInfo getSelectClarity();

    void dismissAllEndCover();

    /**
     * The end cover is shown for a cell and its end-cover article, and later stopped, dismissed,
     * reshown or shown again on resume through the calls below.
     */
    void showEndCover(CellRef cellRef, Article endCoverItem);

    void setDetailAutoPlayKeepFullScreen(boolean keepFullScreen);

    void stopAutoPlayEndCover();

    boolean isEndCoverLayoutVisible();

    void showEndCoverOnResume(Article article);

    void setKeepScreenOn(boolean keepScreenOn);

    void dismissNewCover();

    void reshowEndCover();

    boolean isAutoRotateEnabled();

    int getClarityCount();
}
