/*
 * Extends IMediaCallback, so one object both drives a page's playback and receives its media
 * layout's input. initMediaView gives it a container, a feed flag and CtrlFlag switches to build
 * the media view with. Playback starts through one of the play methods (by feed cell, by URL and
 * metadata with or without patch mode, or for a splash ad), and is then paused, resumed, synced
 * and released through the remaining calls. The nested listener interfaces let the page hear
 * end-screen replay and share, share menus, close, third-party partner events and the splash ad's
 * outcome, each through its own setter. The two event types carry fixed names on the app's
 * EventBus.
 */
package com.ss.android.article.base.feature.video;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.detail2.DetailModelHolder;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.common.bus.EventBus;

import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

/**
 * The video player of a page (feed, detail, splash ad) as the page drives it: play a video in a
 * container, pause, resume, release, full screen, and the listeners of its end, share, close and
 * ad events. It is also its media layout's callback.
 */
public interface IVideoController extends IMediaCallback {

    /** Posted when the end cover of a finished video must stop showing (the page scrolled it away). */
    EventBus.EventType STOP_END_COVER = new EventBus.EventType("video_stop_end_cover");

    /** Posted when the end cover may show again. */
    EventBus.EventType RESHOW_END_COVER = new EventBus.EventType("video_reshow_end_cover");

    /**
     * End-screen actions: replay, share, and share to a chosen item.
     */
    interface IPlayCompleteListener {

        void onReplay();

        void onShare();

        void onItemShare(int item);
    }

    interface IShareListener {

        void onTopMoreClick();

        void onFullScreenMoreClick();
    }

    interface ICloseListener {

        void onClose(boolean fromBack);
    }

    interface IThirdPartnerListner {

        void onClick();

        void onShowEvent(String event);
    }

    /**
     * Each splash outcome reports the position reached and the total duration, and onVideoClick
     * reports the position and the player's state at the click.
     */
    interface ISplashAdListener {

        void onTimeOut();

        void onComplete(long posMillis, int totalDuration);

        void onSkip(long posMillis, int totalDuration);

        void onError(long posMillis, int totalDuration);

        void onVideoClick(long position, int currentState);
    }

    void stopAutoPlayAnimation();

    void setPlayCompleteListener(IVideoController.IPlayCompleteListener listener);

    /**
     * isFeed tells whether the container sits in a list, and the flag set chooses among CtrlFlag
     * options such as fixedSize or onVideoTab.
     */
    void initMediaView(Context context, ViewGroup mediaContainer, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> set);

    void unRegisterReceiver();

    /**
     * Plays a feed cell at its list position and index, anchored to a view and its related
     * container; directPlay passes the direct-play mode that isDirectPlay later reports.
     */
    boolean play(CellRef cellRef, int position, int index, View anchorView, View relatedContainer, boolean directPlay);

    boolean play(String url, String category, String title, long adId, Article article, String videoId, int labelType, int width, int height, List<String> trackUrls, long startPosition, String entryLabel, boolean directPlay, String adGoLandingUrl, String logExtra, JSONObject extra);

    /**
     * The same as the previous overload with patchMode added, matching the patch-video state that
     * isPatchVideo reports.
     */
    boolean play(String url, String category, String title, long adId, Article article, String videoId, int labelType, int width, int height, List<String> trackUrls, long startPosition, String entryLabel, boolean directPlay, String adGoLandingUrl, boolean patchMode, String logExtra, JSONObject extra);

    /**
     * The splash variant: topMargin places the player, showSkip and showWifiTip toggle those
     * prompts, and splashUrls are passed along with the ad's landing URL and log extra.
     */
    boolean playSplashUrl(String url, String videoId, String category, String title, long adId, int width, int height, List<String> splashUrls, String adGoLandingUrl, String logExtra, int topMargin, boolean showSkip, boolean showWifiTip);

    void onEnterDetailEvent();

    String getCurrentLabel();

    boolean isDirectPlay();

    String getVideoId();

    boolean isActivityOnDestroy();

    void setActivityOnDestroy(boolean activityDestroyed);

    Context getContext();

    void pauseAtList();

    void continuePlay(boolean directPlay);

    void syncPosition(boolean posted);

    void dismiss(boolean force);

    void resumeMedia(View anchorView, View relatedContainer);

    void setFullScreenListener(IVideoFullscreen fullscreen);

    boolean backPress(Activity activity);

    int getContainerHeight();

    /**
     * setBindedTag and getBindedTag store and return an opaque object that the page attaches to
     * the controller.
     */
    void setBindedTag(Object tag);

    Object getBindedTag();

    String getCategory();

    boolean isFullScreen();

    boolean isVideoVisible();

    void pauseVideo();

    boolean isVideoPlaying();

    boolean isVideoPaused();

    boolean isVideoPlaybackCompleted();

    void resumeVideo();

    void setDetailPageListener(DetailModelHolder listener);

    void setShareListener(IVideoController.IShareListener listener);

    DetailModelHolder getDetailPageListener();

    void showNewCover(Article article);

    void handleOrientationChanged(int orientation);

    void onActivityDestroy();

    void setSplashAdListener(IVideoController.ISplashAdListener listener);

    void handlePatchRootViewClick();

    long getCurrentPlayPosition();

    void handleRelatedVideoClick(IMediaLayout layout, View view);

    boolean isPauseFromList();

    /**
     * There are several release paths: on pause, with a mini video, general, and from a splash,
     * which takes a report flag and a break reason.
     */
    void releaseWhenOnPause();

    void releaseWithMiniVideo(boolean release);

    void releaseMedia();

    void releaseMediaFromSplash(boolean report, int breakReason);

    void showAdGoLanding(String adGoLandingUrl);

    /**
     * The listener receives the partner guide's clicks and its show events, named by string.
     */
    void showThirdPartnerGuide(ThirdVideoPartnerData thirdPartnerData, IVideoController.IThirdPartnerListner listener);

    void setOnCloseListener(IVideoController.ICloseListener listener);

    boolean isPatchVideo();

    void clearOnCloseListener();

    boolean showBackwardVideo(Article article, long startPosition, String category, int width, int height, String entryLabel, String adGoLandingUrl, long adId, String logExtra);

    int getPct();

    IMediaLayout getMediaViewLayout();
}
