/*
 * Runs a single inline video player for feed cells, detail pages, splash ads and patch ads shown
 * before or after a video. Each play entry point fills shared per-play state, then startPlayback
 * gets a source from a given URL, from the VideoCacheController container or from a
 * GetPlayUrlThread. setDataSourceAndPlay queues startPlayer through runWhenSurfaceReady until a
 * surface callback flushes the queue. Player and fetch events come back through the WeakHandler
 * into handleMsg, which drives progress, buffering, errors and completion, and onPlaybackEnded
 * uses playType to chain patch ads and the main video. Watch time is summed into playedDuration
 * while playStartTime is non-zero, and releasePlayback and stopPatchVideo send closing statistics
 * and reset the per-play fields.
 */
package com.ss.android.video;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.article.common.util.EventParamsBuilder;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.NetworkType;
import com.bytedance.common.utility.collection.WeakHandler;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.bytedance.ttnet.utils.NetworkTypeHelper;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.share.AutoPlayManager;
import com.ss.android.article.base.feature.detail2.DetailIntentFactory;
import com.ss.android.article.base.feature.detail2.DetailModelHolder;
import com.ss.android.article.base.feature.feed.FeedPageView;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.video.GetPlayUrlThread;
import com.ss.android.article.base.feature.video.IMediaCallback;
import com.ss.android.article.base.feature.video.IMediaLayout;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.RelatedVideoItem;
import com.ss.android.article.base.feature.video.ThirdVideoPartnerData;
import com.ss.android.article.base.feature.video.VideoClarityHelper;
import com.ss.android.article.base.feature.video.VideoPref;
import com.ss.android.article.base.feature.video.cache.VideoCacheController;
import com.ss.android.article.base.feature.video.cache.VideoCacheManager;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.BaseApplication;
import com.ss.android.common.app.LifeCycleAware;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.video.diagnosis.VideoDiagnosis;
import com.ss.ttvideoengine.model.LiveStream;
import com.ss.ttvideoengine.model.PatchAdInfo;
import com.ss.ttvideoengine.model.VideoDataContainer;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoModel;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoController implements WeakHandler.MessageCallback, IMediaCallback, IVideoController {
   /**
    * Created lazily by getInstance through the protected constructor, which leaves contextRef
    * null, so the shared instance does nothing that needs a context until initMediaView supplies
    * one; resetInstance only drops the reference.
    */
   private static VideoController instance;
   private String searchSource;
   /**
    * Detail page holder, held weakly so the controller does not keep a finished page alive;
    * handlePlayClick asks it for video info when no data container is loaded yet, and completion
    * and full-screen changes are reported to it.
    */
   private WeakReference<DetailModelHolder> detailPageListener;
   private String logExtra;
   private String category;
   /**
    * The wrapper retired by the most recent player swap. A swap calls onRelease on the current
    * wrapper and keeps it here, and calls onDestroy on whatever was kept before, so one retired
    * wrapper survives until the next swap.
    */
   private SSMediaPlayerWrapper previousPlayer;
   /**
    * Network lookup of play URLs started by startPlayback; pauseAtList, stopPatchVideo and
    * releasePlayback cancel it so a late answer does not start a video the user has left.
    */
   private GetPlayUrlThread playUrlThread;
   /**
    * Source last handed to the player, which may be a local proxy URL from getProxyUrl;
    * startPlayer arms the retry timer for a new main video only when ErrorCodeResolver accepts
    * this value.
    */
   private String videoSource;
   /**
    * Seek target in milliseconds, set from the seek bar in onProgressChanged or from the touch
    * gesture in handleTouchUp, used when the drag ends, and zeroed on each reset.
    */
   private long dragPosition;
   /**
    * Feed cell view whose window location the layout is pinned to in syncPosition; cleared on
    * pause, dismiss or release, after which syncPosition does nothing.
    */
   private WeakReference<View> containerView;
   /**
    * Related-video container of the feed cell; on pause or release a RelativeLayout held here
    * loses its children and is set to GONE, and the end screen shows related videos in it.
    */
   private WeakReference<View> parentView;
   /**
    * Article bound by the feed play; getBindedTag returns null while in full screen, and
    * releasePlayback clears it.
    */
   private Object bindedTag;
   private WeakReference<IVideoController.ICloseListener> closeListener;
   private WeakReference<IVideoFullscreen> fullscreenListener;
   private WeakReference<IVideoController.IShareListener> shareListener;
   /**
    * Position in milliseconds to start from, or -1 for none. startPlayer resets it to -1 after
    * each start so a later resume does not seek again, and patch or live plays force it to -1 in
    * startPlaybackInternal.
    */
   private long startPosition;
   /**
    * Tracking URLs of the splash ad, sent when the first frame (API 17 and up) or prepare (older)
    * is seen while playStartTime is still zero.
    */
   private List<String> splashUrls;
   private WeakReference<IVideoController.IPlayCompleteListener> playCompleteListener;
   /**
    * elapsedRealtime when a play was requested. The first buffering-end or first-frame info, or a
    * buffer update before API 17, turns it into the go_start_play load_time and zeroes it, so the
    * event is sent once per load.
    */
   private long loadStartTime;
   /**
    * currentPosition at the last clarity change; appendClarityInfo reports it as a percent of
    * duration and resets it to 0.
    */
   private long clarityChangePosition;
   private long currentPosition;
   /**
    * Main video duration kept for the end screen: updateTimeDisplay copies duration here only
    * while no patch ad plays, so after a patch the end time label still shows the main video's
    * length.
    */
   private long totalDuration;
   private ReshowEndCoverCallback reshowEndCoverCallback;
   private StopEndCoverCallback stopEndCoverCallback;
   private AudioFocusListener audioFocusListener;
   private AutoRotateCallback autoRotateCallback;
   /**
    * Work waiting for a ready surface, appended by runWhenSurfaceReady and run in order by
    * flushPendingRunnables; runningPending blocks a nested flush while the list is being run.
    */
   private ArrayList<Runnable> pendingRunnables;
   private boolean runningPending;
   /**
    * Detail entry label; getCategoryLabel returns it unchanged for click_related, click_album,
    * click_search, click_pgc, click_subject and click_favorite.
    */
   private String entryLabel;
   /**
    * Landing page of the ad. Non-empty together with adId above zero on a detail page it turns on
    * the go-landing button, except while a patch ad plays; handleAdGoLandingClick opens it.
    */
   private String adGoLandingUrl;
   /**
    * Partner app data. When its package name and both URLs are present, the end screen uses the
    * partner toolbar and image, and the new end cover and auto play next are skipped.
    */
   private ThirdVideoPartnerData thirdPartnerData;
   private WeakReference<IVideoController.IThirdPartnerListner> thirdPartnerListener;
   /**
    * Above zero marks the current play as an ad (see isAd). playNextPatch overwrites it with the
    * patch ad's id, and stopPatchVideo and the after-patch completion reset it to 0.
    */
   long adId;
   /**
    * Carries log_extra for ad events; rebuilt each time logExtra is replaced.
    */
   JSONObject adExtraJson;
   Article article;
   String videoId;
   IMediaLayout mediaLayout;
   /**
    * The current player wrapper. A new source always gets a new wrapper with a new WeakHandler
    * rather than reusing this one.
    */
   SSMediaPlayerWrapper mediaPlayer;
   /**
    * Set when a segment finishes and cleared by startPlayer. In detail play, a completed video
    * takes the continuation path rather than a fresh start.
    */
   boolean playCompleted;
   /**
    * Rebound to the article on each play and sent short event names such as feed_play or
    * detail_break.
    */
   ArticleVideoStats videoStats;
   /**
    * Per-play statistics, created anew for each play and retry click; flushed on a timed-out
    * attempt, ended on release or exhausted retries, and finished on completion.
    */
   VideoStatistics playLogger;
   WeakReference<IVideoController.ISplashAdListener> splashAdListener;
   /**
    * Play data from the cache controller or from a fetch result; its videoModel supplies the main
    * and backup URLs and the clarities, its patchAds the patch ads, and its liveInfo the live
    * streams.
    */
   VideoDataContainer dataContainer;
   /**
    * Network type last used for HTTP DNS pre-resolution, so the receiver only re-resolves when the
    * type actually changes.
    */
   int networkType;
   /**
    * Duration in milliseconds: -1 right after a play starts, 0 after a reset, and the player's
    * value once message 108 arrives; seek math and the touch-seek checks need it above zero.
    */
   long duration;
   private JSONObject logPb;
   private String searchQuery;
   private long searchResultId = 0L;
   /**
    * Replaced together with each new player wrapper; the progress poller and retry timer are
    * posted on, and removed from, whichever instance is current.
    */
   WeakHandler handler = new WeakHandler(this);
   private boolean fullScreen = false;
   private boolean hasError = false;
   private boolean pendingClose = false;
   /**
    * Set by message 305 and cleared on reset; the retry timer only tries backup URLs while it is
    * false, and the error path only retries after preparing when a setting allows.
    */
   boolean prepared = false;
   private boolean isApi17Plus = false;
   /**
    * Index of the URL the retry timer tries next: 0 the main URL, 1 backupUrl1, 2 backupUrl2.
    * Reset when preparing succeeds or retries run out.
    */
   int retryCount = 0;
   /**
    * True once playLogger has marked the start of video, so buffer updates do not mark it again;
    * cleared after a seek into unbuffered data restarts the logger's play.
    */
   private boolean bufferingFlag = false;
   /**
    * Watch time in milliseconds. Each pause, buffering start, seek, skip or end adds now minus
    * playStartTime and zeroes playStartTime, so an open interval is never counted twice.
    */
   private long playedDuration = 0L;
   private long playStartTime = 0L;
   /**
    * Window coordinates of the feed cell and of the media container, filled by
    * getLocationInWindow; their difference places the layout over the cell.
    */
   int[] containerLocation = new int[2];
   int[] parentLocation = new int[2];
   /**
    * Set when a related video is opened from the end screen; dismiss and feed releases then do
    * nothing unless forced, and resumeMedia clears it.
    */
   private boolean relatedClicked = false;
   /**
    * Time the screen was last sent to portrait. dismiss does not release within 2000 ms after it;
    * a dismiss 1500 ms after leaving full screen only hides the layout.
    */
   private long lastOrientationChangeTime = 0L;
   /**
    * Target of a full-screen horizontal swipe in milliseconds, kept between 0 and duration by
    * handleTouchProgress.
    */
   private long touchSeekPosition = 0L;
   /**
    * Set when the full-screen button was used; handleOrientationChanged ignores the sensor until a
    * portrait request clears it.
    */
   private boolean fullScreenByButton = false;
   /**
    * Size of the playing segment, restored to the layout when a detail page continues an existing
    * play.
    */
   private int videoWidth = 0;
   private int videoHeight = 0;
   /**
    * Set by pauseAtList; releaseWhenOnPause then does nothing, dismiss keeps a paused patch ad
    * visible, and continuePlay clears it.
    */
   private boolean pausedFromList = false;
   /**
    * When set, a new surface pauses the video and leaves queued starts waiting, and continuePlay
    * shows the cover instead of starting.
    */
   private boolean pendingResume = false;
   private boolean activityDestroyed = false;
   /**
    * surfaceReady means a surface exists; surfaceAttached means it was handed to the current
    * player. Both are cleared before each source change so the start waits for a fresh surface.
    */
   private boolean surfaceReady = false;
   private boolean surfaceAttached = false;
   /**
    * smallPlayTime is subtracted from the reported duration and sent as small_play_time;
    * completion, errors and release reset it to 0.
    */
   private long smallPlayStart = 0L;
   private long smallPlayTime = 0L;
   /**
    * Keeps register and unregister of the connectivity receiver balanced; the flag changes before
    * the call.
    */
   private boolean receiverRegistered = false;
   /**
    * Feed auto-play without a user action: it hides the toolbar, replaces play events with
    * auto-play ones, turns off rotation and audio focus, and ends in a release on completion.
    */
   private boolean directPlay = false;
   /**
    * Recomputed in startPlayer: false only for a feed direct play, where audio focus is given up
    * instead of requested.
    */
   private boolean shouldRequestFocus = true;
   /**
    * dragPosition when a seek-bar drag began; onStopTrackingTouch reports the signed distance from
    * it.
    */
   private long dragStartPosition = 0L;
   /**
    * Set by onEnterDetailEvent while a feed auto-play continues in detail; it picks the
    * feed_back_play_over label and extra video_over events, and releasePlayback clears it.
    */
   private boolean detailEntered = false;
   /**
    * True for patch ads and splash; the toolbar stays hidden and setPlayerSurfaceViewSize receives
    * false.
    */
   private boolean patchMode = false;
   // 1 = patch ad before the video, 2 = patch ad after the video, 3 = the video itself
   int playType = 3;
   /**
    * Seconds left of the segment, seeded from the total by updateTimeDisplay and counted down
    * while a patch ad plays.
    */
   private int patchRemainSeconds = -1;
   /**
    * Seconds until a patch ad may be skipped, taken from the ad's skipSeconds. handleAdJumpClick
    * acts only at 0 or below, and updateAdLeftTime receives -1 once the count has run out.
    */
   private int patchRemainingTime = -1;
   /**
    * Set by a manual play click; hasPatchVideos then returns false, so no patch ad plays for this
    * video until release clears it.
    */
   private boolean manualPlay = false;
   boolean isLive = false;
   private boolean isSplash = false;
   private boolean useCache = false;
   private boolean landingClicked = false;
   /**
    * Error retries made in onPlaybackEnded; one is allowed per play.
    */
   private int retryTimes = 0;
   /**
    * Milliseconds moved per seekSensitivity units of swipe distance in handleTouchProgress; see
    * the worked example there.
    */
   private int maxSeekDelta = 5000;
   private int seekSensitivity = 10;
   private String errorMessage = null;
   /**
    * Identifier shared by the playLogger records of one play; built by generatePlayId.
    */
   private String playId = "";
   /**
    * Set once the debug timing toast was shown for the current play id.
    */
   private boolean diagnosisSent = false;
   private AutoPlayManager autoPlayHelper = AutoPlayManager.getInstance();
   /**
    * On screen off it pauses. On a connectivity change while the context lives, a switch to a
    * mobile network without permission to play on it pauses and shows the notice dialog unless it
    * already shows, and live videos log an extra network_hint event.
    */
   private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
      @Override
      public final void onReceive(Context context, Intent intent) {
         String action = intent.getAction();
         if("android.intent.action.SCREEN_OFF".equals(action)) {
            pauseVideo();
         } else if("android.net.conn.CONNECTIVITY_CHANGE".equals(action) && isContextAlive()) {
            NetworkType type = NetworkUtils.getNetworkType(context);
            if((mediaLayout == null || !mediaLayout.isNoWifiDialogShowing()) && !AppData.getInstance().allowPlayWithMobile
                  && type != NetworkType.WIFI && type != NetworkType.NONE) {
               Context viewContext = contextRef.get();
               pauseVideo();
               mediaLayout.showNoWifiNoticeDialog(viewContext);
               EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "video", "net_alert_show", article != null ? article.groupId : 0L, 0L);
               if(isLive) {
                  EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "live", "network_hint", article != null ? article.groupId : 0L, 0L);
               }
            }

            // When IP URLs are enabled, a connected network whose type differs from networkType
            // makes the current player pre-resolve hosts for the new type, and the new type is
            // stored.
            if(AppData.getInstance().getAbSettings().isVideoUseIpUrl()) {
               NetworkInfo activeNetworkInfo = ((ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
               if(activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                  int newNetworkType = NetworkTypeHelper.getNetworkType(context);
                  if(newNetworkType != networkType && mediaPlayer != null) {
                     mediaPlayer.preResolveInetAddressesFormHttpDns(newNetworkType);
                     networkType = newNetworkType;
                  }
               }
            }
         }
      }
   };
   /**
    * Posted form of the immediate branch in syncPosition: the top margin is the cell's window y
    * minus the container's, so a cell at y 620 under a container at y 120 gets topMargin 500; the
    * container is then asked to lay out again.
    */
   private Runnable containerLayoutRunnable = new Runnable() {
      @Override
      public final void run() {
         FrameLayout.LayoutParams layoutParams = mediaLayout.getLayoutParams();
         if(layoutParams != null) {
            layoutParams.topMargin = containerLocation[1] - parentLocation[1];
            layoutParams.leftMargin = containerLocation[0];
            layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
            mediaLayout.setLayoutParams(layoutParams);
            mediaContainer.requestLayout();
         }
      }
   };
   // Fires when preparing takes too long: skips a patch ad or retries the video with its backup URLs.
   private Runnable retryRunnable = new Runnable() {
      @Override
      public final void run() {
         long noDelay = 0L;
         // The splash listener is told about every firing, including the retries of a main video.
         if(splashAdListener != null) {
            IVideoController.ISplashAdListener listener = splashAdListener.get();
            if(listener != null) {
               listener.onTimeOut();
            }
         }

         // A patch ad still not prepared is given up: one shown before the video is stopped and
         // the main video starts, one shown after it is handled as an ended segment with what -1.
         if(isPatchVideo()) {
            if(isPatchVideo()) {
               if(playType == 1) {
                  stopPatchVideo(false);
                  playCachedSource();
               } else {
                  onPlaybackEnded(-1);
               }
            }
         } else if(!prepared && dataContainer != null && dataContainer.videoModel != null && dataContainer.videoModel.videoUrls != null) {
            // Retries stop at 3 and at the configured policy. With policy 2, the first firing
            // (retryCount 0) plays the main URL again, the second uses backupUrl1, and the third
            // fails the test and shows the retry button.
            if(retryCount < 3 && retryCount + 1 <= AppData.getInstance().videoPlayRetryPolicy) {
               String url = dataContainer.videoModel.videoUrls.mainUrl;
               if(retryCount == 1) {
                  url = dataContainer.videoModel.videoUrls.backupUrl1;
               } else if(retryCount == 2) {
                  url = dataContainer.videoModel.videoUrls.backupUrl2;
               }

               // An empty source skips the player reset but still advances retryCount, and the
               // timer is reposted with no delay so the next URL is tried at once.
               String source = MediaHelper.getVideoSource(url);
               if(!AppHelpers.isEmpty(source)) {
                  // A setting decides whether the player is stopped before the reset when
                  // switching sources.
                  if(AppHelpers.videoStopBeforeSwitch()) {
                     mediaPlayer.stop();
                  }

                  mediaPlayer.reset();
                  SSMediaPlayerWrapper.increaseNewPlayerFailTime();
                  if(playLogger != null) {
                     playLogger.reportNetworkTimeout();
                     // Flushes the timed-out attempt, then restarts the logger for the same video
                     // and play id; the earlier attempt's prepare time, when above zero, is kept
                     // as retry_pt.
                     VideoStatistics logger = playLogger;
                     String currentVideoId = videoId;
                     long prepareTime;
                     if(logger.stats == null) {
                        prepareTime = 0L;
                     } else {
                        prepareTime = logger.stats.optLong("pt");
                     }

                     logger.markLoadFinish();
                     logger.flush();
                     logger.bufferCount = -1;
                     logger.stats = null;
                     logger.hasConnected = false;
                     logger.init(currentVideoId);
                     logger.setVideoUrl(source);
                     logger.setPlayId(logger.playId);
                     if(logger.stats != null && prepareTime > 0L) {
                        logger.putTime("retry_pt", prepareTime);
                     }
                  }

                  mediaPlayer.setDataSource(source);
                  // fromStart true makes startPlaybackInternal start the new source at its
                  // beginning, and startPlayer is not called, so no second timer is armed here
                  // besides the repost below.
                  startPlaybackInternal(true);
               }

               retryCount++;
               // The interval setting is in seconds: a setting of 5 reposts this check after 5000
               // ms.
               handler.postDelayed(this, !AppHelpers.isEmpty(source) ? AppData.getInstance().videoPlayRetryInterval * 1000 : noDelay);
               if(AppData.getInstance().getAbSettings().isVideoDiagnosisEnabled()) {
                  VideoDiagnosis.onRetry(getVideoId());
               }
            } else {
               // All allowed URLs failed: loading stops, the retry button appears and the
               // statistics are closed; the player is released only when a logger exists.
               retryCount = 0;
               mediaLayout.dismissLoading();
               mediaLayout.showRetry();
               if(playLogger != null) {
                  playLogger.reportNetworkTimeout();
                  playLogger.markLoadFinish();
                  playLogger.endPlay(playCompleted);
                  if(mediaPlayer != null) {
                     mediaPlayer.release();
                  }
               }
            }
         }
      }
   };
   private String clarityActual = "";
   /**
    * Polls position and duration while playing; started and stopped through startProgressTicker
    * and stopProgressTicker.
    */
   private final Runnable progressPoller = new ProgressPoller(this);
   private long lastPatchTime = 0L;
   /**
    * Weak so the controller does not keep the activity alive; isContextAlive gates most entry
    * points, which return without effect once it is cleared.
    */
   WeakReference<Context> contextRef;
   /**
    * Parent view that hosts the media layout; used to show it, to enter and leave full screen, and
    * as the reference point for positioning.
    */
   ViewGroup mediaContainer;
   /**
    * True for list playback and false for detail or splash; every play entry point overwrites it.
    */
   public boolean isFeed;

   /**
    * Context-free instance for getInstance; it has a player and stats but no layout until
    * initMediaView.
    */
   protected VideoController() {
      initPlayers();
   }

   /**
    * Stores the context weakly, creates the first player and stats, and builds the layout with the
    * given control flags.
    */
   public VideoController(Context context, ViewGroup mediaContainer, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> set) {
      contextRef = new WeakReference<>(context);
      initPlayers();
      this.mediaContainer = mediaContainer;
      this.isFeed = isFeed;
      createMediaLayout(context, isFeed, set);
   }

   @Override
   public void stopAutoPlayAnimation() {
      if(mediaLayout != null) {
         mediaLayout.stopAutoPlayEndCover();
      }
   }

   /**
    * Held weakly; replay and share clicks on the end screen are forwarded to it.
    */
   @Override
   public void setPlayCompleteListener(IVideoController.IPlayCompleteListener listener) {
      playCompleteListener = new WeakReference<>(listener);
   }

   /**
    * Replays from the end screen: the listener hears it first, the progress ticker restarts, and a
    * play event is logged when the player is in the completed state, otherwise a continue event;
    * startPlayer(false) then resumes the current player and video_play is logged with list or
    * detail.
    */
   @Override
   public void handleReplayClick() {
      if(playCompleteListener != null) {
         IVideoController.IPlayCompleteListener listener = playCompleteListener.get();
         if(listener != null) {
            listener.onReplay();
         }
      }

      mediaLayout.sendDismissToolBarMsg();
      stopProgressTicker();
      startProgressTicker();
      // 209 is the player state that isVideoPlaybackCompleted also tests.
      if(mediaPlayer.getCurrentState() == 209) {
         videoStats.sendEvent(isFeed ? "feed_play" : "detail_play");
      } else {
         videoStats.sendEvent(isFeed ? "feed_continue" : "detail_continue");
         JSONObject viewParams = new JSONObject();
         try {
            viewParams.put("View", isFeed ? "Channel" : "Detail");
            if(isFeed) {
               viewParams.put("View Channel", category);
            }
         } catch (Exception e) {
         }
      }

      startPlayer(false);
      JSONObject params = null;
      try {
         params = new JSONObject();
         if(isFeed) {
            params.put("position", "list");
         } else {
            params.put("position", "detail");
         }
      } catch (JSONException e) {
      }

      logEvent("video_play", params);
      // Ads log the matching embeded_ad event, where the completed state counts as a new play.
      if(adId > 0L) {
         if(mediaPlayer.getCurrentState() == 209) {
            AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_play" : "detail_play", adId, 0L, adExtraJson, 0);
         } else {
            EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_continue" : "detail_continue", adId, 0L, adExtraJson);
         }
      }
   }

   @Override
   public void handleShareClick() {
      if(playCompleteListener != null) {
         IVideoController.IPlayCompleteListener listener = playCompleteListener.get();
         if(listener != null) {
            listener.onShare();
         }
      }
   }

   @Override
   public void handleItemShareClick(int item) {
      if(playCompleteListener != null) {
         IVideoController.IPlayCompleteListener listener = playCompleteListener.get();
         if(listener != null) {
            listener.onItemShare(item);
         }
      }
   }

   /**
    * Thin wrapper that sends through the application context.
    */
   private void logEvent(String event, JSONObject params) {
      logAppLogEvent(NewMediaApplication.getInstance(), event, params);
   }

   // Sends the event in the old format, the new format, or both, as the settings say.
   private void logAppLogEvent(Context context, String event, JSONObject params) {
      // Label such as click_headline or click_<category>, built by getCategoryLabel.
      String categoryLabel = getCategoryLabel("click");
      if(AppData.getInstance().getAbSettings().isAppLogOld()) {
         // The old format needs an article: without one nothing is sent, and with one item_id and
         // aggr_type are written into the caller's params object itself.
         try {
            if(article != null) {
               params.put("item_id", article.itemId);
               params.put("aggr_type", article.aggrType);
               EventLogger.onEventWithExtra(context, event, categoryLabel, article.groupId, adId, params);
            }
         } catch (JSONException e) {
         }
      }

      if(AppData.getInstance().getAbSettings().isAppLogNew()) {
         EventParamsBuilder builder = new EventParamsBuilder();
         builder.put("group_id", Long.valueOf(article != null ? article.groupId : 0L)).put("item_id", Long.valueOf(article != null ? article.itemId : 0L))
               .put("aggr_type", Integer.valueOf(article != null ? article.aggrType : 0)).put("ad_id", Long.valueOf(adId)).put("log_pb", logPb);
         if(article != null) {
            builder.put("author_id", Long.valueOf(article.getPublisherId()));
         }

         String categoryName;
         // Maps the label to enter_from and category_name. Category video gives click_video, which
         // becomes enter_from click_category with name video; click_headline keeps its enter_from
         // and uses the category (__all__) as name; an entry label such as click_search gives name
         // search.
         if(categoryLabel.equals("click_" + category)) {
            categoryLabel = "click_category";
            categoryName = category;
         } else {
            categoryName = categoryLabel.equals("click_headline") ? category : categoryLabel.replaceFirst("click_", "");
         }

         // Search context is attached only when the detail play's extra data carried a search
         // result id.
         if(searchResultId != 0L) {
            builder.put("search_result_id", Long.valueOf(searchResultId)).put("query", searchQuery).put("source", searchSource);
         }

         builder.put("enter_from", categoryLabel).put("category_name", categoryName);
         if(AppData.getInstance().getAbSettings().isApplogStaging()) {
            builder.put("_staging_flag", Integer.valueOf(1));
         }

         // The caller's params are added after the common keys.
         builder.putAll(params);
         AppHelpers.onEvent(event, builder.params);
      }
   }

   /**
    * Double-checked creation of the shared instance.
    */
   public static VideoController getInstance() {
      if(instance == null) {
         synchronized(VideoController.class) {
            if(instance == null) {
               instance = new VideoController();
            }
         }
      }

      return instance;
   }

   /**
    * The next getInstance call builds a fresh, context-free controller.
    */
   public static void resetInstance() {
      instance = null;
   }

   public VideoController(Context context, ViewGroup mediaContainer, boolean isFeed) {
      this(context, mediaContainer, isFeed, null);
   }

   /**
    * The API 17 check decides later whether first-frame info or prepare starts the watch time.
    */
   private void initPlayers() {
      isApi17Plus = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1;
      mediaPlayer = new SSMediaPlayerWrapper(handler, false);
      videoStats = new ArticleVideoStats(ArticleBaseApplication.getInstance());
   }

   /**
    * Wraps the inflated media_play_layout in a VideoPlayerLayout, applies the theme and registers
    * this controller as its callback, which is how layout clicks, seek-bar and surface events
    * reach the methods below.
    */
   private void createMediaLayout(Context context, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> set) {
      this.mediaLayout = new VideoPlayerLayout(context,
            LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.media_play_layout, null, false), isFeed, set);
      IMediaLayout layout = this.mediaLayout;
      AppData.getInstance();
      layout.setTheme(AppData.isGuardPassed());
      this.mediaLayout.setCallback(this);
   }

   /**
    * The layout is rebuilt only when the context changes; with the same context only isFeed is
    * updated. A rebuild removes the old media view first and clears pendingClose.
    */
   @Override
   public void initMediaView(Context context, ViewGroup mediaContainer, boolean isFeed, EnumSet<IMediaViewLayout.CtrlFlag> set) {
      this.isFeed = isFeed;
      if(contextRef == null || contextRef.get() != context) {
         contextRef = new WeakReference<>(context);
         this.mediaContainer = mediaContainer;
         if(mediaLayout != null) {
            mediaLayout.removeMediaView();
         }

         createMediaLayout(context, isFeed, set);
         pendingClose = false;
      }
   }

   /**
    * Registered on the application context, so it stays active across activities until
    * unregisterConnectivityReceiver runs; registration errors are swallowed.
    */
   private void registerConnectivityReceiver() {
      if(!receiverRegistered) {
         Context context = NewMediaApplication.getInstance();
         receiverRegistered = true;
         IntentFilter filter = new IntentFilter();
         filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
         try {
            context.registerReceiver(networkReceiver, filter);
         } catch (Exception e) {
         }
      }
   }

   /**
    * Errors from unregistering are ignored; the flag is cleared first.
    */
   private void unregisterConnectivityReceiver() {
      if(receiverRegistered) {
         Context context = NewMediaApplication.getInstance();
         receiverRegistered = false;
         try {
            context.unregisterReceiver(networkReceiver);
         } catch (Exception e) {
         }
      }
   }

   @Override
   public void unRegisterReceiver() {
      unregisterConnectivityReceiver();
   }

   /**
    * Caching is used when the article asks for preloading or cache debugging is on; startPlayback
    * may still turn it off after a recorded failure.
    */
   private static boolean isCacheEnabled(Article article) {
      return article.hasVideoPreloading() || VideoCacheController.isDebugOpen();
   }

   /**
    * Feed entry point. It returns false without a live context or layout, and releases and returns
    * false when the cell or its video id is missing. Otherwise it fills per-play state, swaps in a
    * new player, places the layout over anchorView and calls startPlayback without a URL, so the
    * cached container or a network lookup supplies the source.
    */
   @Override
   public boolean play(CellRef cellRef, int position, int index, View anchorView, View relatedContainer, boolean directPlay) {
      if(getContext() != null && AppHelpers.isDebuggable(getContext())) {
         Toast.makeText(getContext(), "old videoplayer", Toast.LENGTH_SHORT).show();
      }

      // Any pending pre-download is cancelled before a new play begins.
      VideoCacheManager.inst().cancelPreDownload();
      boolean started;
      if(isContextAlive() && this.mediaLayout != null) {
         if(cellRef == null) {
            releasePlayback(false);
            started = false;
         } else {
            Article cellArticle = cellRef.article;
            if(cellArticle != null && !AppHelpers.isEmpty(cellArticle.videoId)) {
               // Switching to a different video forces a full release of the old one, even after a
               // related-video click.
               if(!AppHelpers.isEmpty(videoId) && !videoId.equals(cellArticle.videoId)) {
                  releasePlayback(true);
               }

               // With resume enabled, the last saved position is reused when this is the video
               // played last; otherwise -1 means start at the beginning.
               if(AppData.getInstance().isResumeLastPositionEnabled() && TextUtils.equals(cellArticle.videoId, VideoPref.getLastVideoId())) {
                  startPosition = VideoPref.getLastVideoPos();
                  EventLogger.onEvent(NewMediaApplication.getInstance(), "list_over", "list_continue");
               } else {
                  startPosition = -1L;
               }

               this.mediaLayout.resetClaritySelectors();
               generatePlayId();
               pausedFromList = false;
               pendingResume = false;
               entryLabel = null;
               activityDestroyed = false;
               // For feed cells the ad id comes from cellRef.articleId; 0 or less means no ad.
               adId = cellRef.articleId;
               this.directPlay = directPlay;
               logExtra = cellRef.logExtra;
               logPb = cellRef.logPb;
               adExtraJson = new JSONObject();
               try {
                  if(!AppHelpers.isEmpty(logExtra)) {
                     adExtraJson.put("log_extra", logExtra);
                  }
               } catch (JSONException e) {
               }

               // Player swap: the previously retired wrapper is destroyed, the current one is
               // released and kept, and a new handler and wrapper take over for the new source.
               if(mediaPlayer != null) {
                  if(previousPlayer != null) {
                     previousPlayer.onDestroy();
                  }

                  previousPlayer = mediaPlayer;
                  mediaPlayer.onRelease();
               }

               handler = new WeakHandler(this);
               mediaPlayer = new SSMediaPlayerWrapper(handler, false);
               playedDuration = 0L;
               hasError = false;
               setBindedTag(cellArticle);
               containerView = new WeakReference<>(anchorView);
               parentView = new WeakReference<>(relatedContainer);
               category = cellRef.cellId;
               article = cellArticle;
               // videoType 1 marks a live stream here.
               isLive = cellArticle.videoType == 1;
               isFeed = true;
               retryTimes = 0;
               this.mediaLayout.setOuterVideoCellType(cellRef.videoStyle);
               // Title size by cell style: styles 7, 8 and 12 use 16, style 9 uses 15, others keep
               // the layout's size.
               if(cellRef.videoStyle != 7 && cellRef.videoStyle != 8 && cellRef.videoStyle != 12) {
                  if(cellRef.videoStyle == 9) {
                     this.mediaLayout.setTitleTextSize(15);
                  }
               } else {
                  this.mediaLayout.setTitleTextSize(16);
               }

               if(isAd()) {
                  this.mediaLayout.showOrHideWatermark(false);
               } else {
                  this.mediaLayout.showOrHideWatermark(true);
               }

               this.mediaLayout.showMediaPlayer(mediaContainer);
               this.mediaLayout.setTitle(cellArticle.title);
               this.mediaLayout.setBtnAdInfo(cellArticle.adTrackInfo, contextRef);
               IMediaLayout layout = this.mediaLayout;
               AppData.getInstance();
               layout.setTheme(AppData.isGuardPassed());
               // Shows time before the player reports anything: videoDuration is in seconds, so 90
               // becomes a total of 90000 ms.
               updateTimeDisplay(startPosition > 0L ? startPosition : 0L, cellArticle.videoDuration * 1000);
               duration = -1L;
               useCache = isCacheEnabled(cellArticle);
               // Live streams take their size from the cell, because the live branch of message 10
               // reuses videoWidth and videoHeight.
               if(isLive) {
                  videoWidth = anchorView.getWidth();
                  videoHeight = anchorView.getHeight();
               }

               if(article != null) {
                  videoStats.bind("video", article, adId, article.videoSubjectId);
               }

               // isFeed is true here, so this reduces to !directPlay: user-started plays log
               // feed_play, while auto-plays log feed_auto_play below.
               if(!isFeed || isFeed && !directPlay) {
                  videoStats.sendEvent(isFeed ? "feed_play" : "detail_play");
               }

               if(adId > 0L) {
                  if(isFeed && !directPlay) {
                     AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "feed_play", adId, 0L, adExtraJson, 2);
                  }

                  AdUrlHandler.sendTrackUrls(cellArticle.adVideoClickTrackUrls, NewMediaApplication.getInstance());
               }

               // The layout is sized and placed over the cell before starting, with the immediate
               // rather than posted position update.
               resizeContainer(anchorView.getWidth(), anchorView.getHeight());
               syncPosition(false);
               playLogger = new VideoStatistics(NewMediaApplication.getInstance(), cellArticle.videoId);
               playLogger.setPlayId(playId);
               loadStartTime = SystemClock.elapsedRealtime();
               startPlayback("", cellArticle.videoId, cellArticle.getLabelType());
               String positionName = isFeed ? "list" : "detail";
               if(article != null) {
                  JSONObject params = new JSONObject();
                  try {
                     params.put("position", positionName);
                     params.put("item_id", article.itemId);
                     params.put("aggr_type", article.aggrType);
                     params.put("log_extra", logExtra);
                  } catch (JSONException e) {
                  }

                  if(directPlay) {
                     if(adId > 0L) {
                        AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "feed_auto_play", adId, 0L, params, 2);
                     } else {
                        EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "video_play", "feed_auto_play", article.groupId, 0L, params);
                     }
                  } else {
                     logEvent("video_play", params);
                  }
               }

               // Network listening lasts from here until a release or a pause at list.
               registerConnectivityReceiver();
               pendingClose = false;
               started = true;
            } else {
               releasePlayback(false);
               started = false;
            }
         }
      } else {
         started = false;
      }

      return started;
   }

   /**
    * Same as the full overload with patchMode false.
    */
   @Override
   public boolean play(String url, String category, String title, long adId, Article article,
         String videoId, int labelType, int width, int height, List<String> trackUrls, long startPosition, String entryLabel,
         boolean directPlay, String adGoLandingUrl, String logExtra, JSONObject extra) {
      return play(url, category, title, adId, article, videoId, labelType, width, height, trackUrls, startPosition, entryLabel,
            directPlay, adGoLandingUrl, false, logExtra, extra);
   }

   /**
    * Picks the preferred clarity among the supported infos; when none matches it falls back to
    * getVideoInfo with 2.
    */
   private static VideoInfo resolveVideoInfo(VideoModel videoModel) {
      VideoInfo videoInfoWithClarity = VideoClarityHelper.getVideoInfoWithClarity(VideoClarityHelper.getSupportVideoInfos(videoModel));
      return videoInfoWithClarity == null ? VideoClarityHelper.getVideoInfo(videoModel, 2) : videoInfoWithClarity;
   }

   /**
    * Detail entry point; needs a live context and a video id or URL. A fresh start sets ad fields,
    * stats and logging and calls startPlayback; otherwise the existing player carries on via
    * continuePlay, as when a feed video continues into its detail page. It returns true whenever
    * the context lives and an id or URL is given.
    */
   @Override
   public boolean play(String url, String category, String title, long adId, Article article,
         String videoId, int labelType, int width, int height, List<String> trackUrls, long startPosition, String entryLabel,
         boolean directPlay, String adGoLandingUrl, boolean patchMode, String logExtra, JSONObject extra) {
      if(getContext() != null && AppHelpers.isDebuggable(getContext())) {
         Toast.makeText(getContext(), "old videoplayer", Toast.LENGTH_SHORT).show();
      }

      VideoCacheManager.inst().cancelPreDownload();
      boolean started;
      if(!isContextAlive()) {
         started = false;
      } else if(AppHelpers.isEmpty(videoId) && AppHelpers.isEmpty(url)) {
         Logger.debug("VideoController", "No video info");
         started = false;
      } else {
         // Only a visible player showing another video is released; an invisible one keeps its
         // state.
         if(!AppHelpers.isEmpty(this.videoId) && !this.videoId.equals(videoId) && isVideoVisible()) {
            releasePlayback(true);
         }

         mediaLayout.resetClaritySelectors();
         boolean resumed = false;
         // A saved position for this video replaces a caller start of 0 or less and logs
         // detail_continue; a positive caller start is kept instead.
         if(AppData.getInstance().isResumeLastPositionEnabled() && TextUtils.equals(videoId, VideoPref.getLastVideoId())) {
            long lastVideoPos = VideoPref.getLastVideoPos();
            if(lastVideoPos > 0L && startPosition <= 0L) {
               this.startPosition = lastVideoPos;
               resumed = true;
               EventLogger.onEvent(NewMediaApplication.getInstance(), "list_over", "detail_continue");
            } else {
               this.startPosition = startPosition;
            }
         } else {
            this.startPosition = startPosition;
         }

         // freshStart is false only when the caller gave a positive start and no saved position
         // was used. Saved 12000 with caller 0 gives a resumed, fresh start; no saved position and
         // caller 0 gives a fresh start; caller 30000 without a saved one continues the existing
         // play.
         boolean freshStart = !resumed && startPosition <= 0L ? true : resumed;
         generatePlayId();
         pausedFromList = false;
         pendingResume = false;
         activityDestroyed = false;
         this.directPlay = directPlay;
         // The optional extra carries log_pb and search context read later by logAppLogEvent.
         if(extra != null) {
            logPb = extra.optJSONObject("log_pb");
            searchResultId = extra.optLong("search_result_id");
            searchSource = extra.optString("source");
            this.searchQuery = extra.optString("query");
         }

         this.article = article;
         isLive = article.isLiveVideo();
         hasError = false;
         this.category = category;
         mediaLayout.setVideoSize(width, height);
         mediaLayout.showMediaPlayer(mediaContainer);
         mediaLayout.dismissNewCover();
         mediaLayout.dismissAllEndCover();
         isFeed = false;
         duration = -1L;
         useCache = isCacheEnabled(article);
         mediaLayout.setTitle(title);
         this.entryLabel = entryLabel;
         retryTimes = 0;
         // Patch plays take the given width; others pass -1 as width and set only the height.
         if(patchMode) {
            resizeContainer(width, height);
         } else {
            resizeContainer(-1, height);
         }

         // The auto-play helper may switch to full screen. When auto play is off and the activity
         // requests portrait (1), landscape (0) is requested; a non-Activity context counts as
         // portrait.
         if(autoPlayHelper != null) {
            autoPlayHelper.enterFullScreenIfNeeded(mediaLayout, isFeed, mediaContainer);
            if(!autoPlayHelper.autoPlayEnabled) {
               Context context;
               if(isContextAlive()) {
                  context = contextRef.get();
               } else {
                  context = null;
               }

               if((context instanceof Activity ? ((Activity)context).getRequestedOrientation() : 1) == 1) {
                  requestOrienation(0);
               }
            }
         }

         // A completed video does not take the fresh path, so reopening it falls to the branch
         // below, which waits with the end cover.
         if(freshStart && !playCompleted) {
            this.adGoLandingUrl = adGoLandingUrl;
            this.logExtra = logExtra;
            this.adId = adId;
            this.patchMode = patchMode;
            adExtraJson = new JSONObject();
            try {
               if(!AppHelpers.isEmpty(this.logExtra)) {
                  adExtraJson.put("log_extra", this.logExtra);
               }
            } catch (JSONException e) {
            }

            if(this.article != null) {
               videoStats.bind("video", this.article, this.adId, this.article.videoSubjectId);
            }

            videoStats.sendEvent(isFeed ? "feed_play" : "detail_play");
            if(this.adId > 0L) {
               AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_play", this.adId, 0L, adExtraJson, 0);
               AdUrlHandler.sendTrackUrls(trackUrls, NewMediaApplication.getInstance());
            }

            playLogger = new VideoStatistics(NewMediaApplication.getInstance(), videoId);
            playLogger.setPlayId(playId);
            loadStartTime = SystemClock.elapsedRealtime();
            String positionName = isFeed ? "list" : "detail";
            JSONObject params = new JSONObject();
            if(this.article != null) {
               try {
                  params.put("position", positionName);
                  params.put("item_id", this.article.itemId);
                  params.put("aggr_type", this.article.aggrType);
               } catch (JSONException e) {
               }
            }

            // Without auto play the normal video_play is logged; with it, detail pages log
            // video_play_auto tagged version_type high.
            if(!isAutoPlayHelperActive()) {
               logEvent("video_play", params);
            } else if(!isFeed) {
               try {
                  params.put("version_type", "high");
               } catch (JSONException e) {
               }

               AutoPlayManager.logAutoPlayEvent(contextRef == null ? null : contextRef.get(), "video_play_auto",
                     getCategoryLabel("click"), this.article.groupId, this.adId, params);
            }

            playedDuration = 0L;
            startPlayback(url, videoId, labelType);
            if(isAd()) {
               mediaLayout.showOrHideWatermark(false);
            } else {
               mediaLayout.showOrHideWatermark(true);
            }

            registerConnectivityReceiver();
            pendingClose = false;
            started = true;
         } else {
            // Continuing: the stored segment size is restored, and a completed video outside
            // direct play waits with its cover instead of restarting.
            mediaLayout.setVideoSize(videoWidth, videoHeight);
            pendingResume = playCompleted && !this.directPlay;
            if(this.directPlay && this.article != null) {
               JSONObject params = new JSONObject();
               try {
                  params.put("position", "detail");
                  params.put("item_id", this.article.itemId);
                  params.put("aggr_type", this.article.aggrType);
               } catch (JSONException e) {
               }

               logEvent("video_play", params);
               if(this.adId > 0L) {
                  AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_play", this.adId, 0L, adExtraJson, 0);
               }
            }

            continuePlay(this.directPlay);
            registerConnectivityReceiver();
            if(isAd()) {
               mediaLayout.showOrHideWatermark(false);
            } else {
               mediaLayout.showOrHideWatermark(true);
            }

            started = true;
         }
      }

      return started;
   }

   /**
    * True on detail pages while the auto-play helper is playing; video_play and video_over then go
    * through the helper.
    */
   private boolean isAutoPlayHelperActive() {
      return !isFeed && autoPlayHelper != null && autoPlayHelper.autoPlaying;
   }

   /**
    * Splash ad entry point; needs both id and URL. It positions the layout at topMargin, swaps in
    * a player created with true as second argument, forces patchMode and splash handling, and
    * plays the URL at once with caching off; exceptions from starting are swallowed. Returns false
    * when the context is gone or either value is empty.
    */
   @Override
   public boolean playSplashUrl(String url, String videoId, String category, String title, long adId, int width, int height, List<String> splashUrls,
         String adGoLandingUrl, String logExtra, int topMargin, boolean showSkip, boolean showWifiTip) {
      boolean started;
      if(!isContextAlive()) {
         started = false;
      } else if(!AppHelpers.isEmpty(videoId) && !AppHelpers.isEmpty(url)) {
         if(!AppHelpers.isEmpty(this.videoId) && !this.videoId.equals(videoId) && isVideoVisible()) {
            releasePlayback(true);
         }

         generatePlayId();
         pausedFromList = false;
         pendingResume = false;
         activityDestroyed = false;
         this.adGoLandingUrl = adGoLandingUrl;
         this.adId = adId;
         hasError = false;
         this.category = category;
         mediaLayout.setIsSplashAdVideo(true, showSkip, showWifiTip);
         mediaLayout.setVideoSize(width, height);
         mediaLayout.showMediaPlayer(mediaContainer);
         // Only FrameLayout params can be positioned; the container's window location is read here
         // as well.
         if(mediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
            mediaContainer.getLocationInWindow(parentLocation);
            FrameLayout.LayoutParams layoutParams = mediaLayout.getLayoutParams();
            if(layoutParams != null) {
               layoutParams.topMargin = topMargin;
               layoutParams.leftMargin = 0;
               layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
               mediaLayout.setLayoutParams(layoutParams);
            }
         }

         isFeed = false;
         duration = -1L;
         mediaLayout.setTitle(title);
         if(mediaPlayer != null) {
            if(previousPlayer != null) {
               previousPlayer.onDestroy();
            }

            previousPlayer = mediaPlayer;
            mediaPlayer.onRelease();
         }

         handler = new WeakHandler(this);
         mediaPlayer = new SSMediaPlayerWrapper(handler, true);
         patchMode = true;
         resizeContainer(width, height);
         isSplash = true;
         playedDuration = 0L;
         mediaLayout.dismissToolBar(false, true);
         mediaLayout.trySetTitleVisiable(false);
         mediaLayout.showLoading();
         try {
            useCache = false;
            setDataSourceAndPlay(url);
         } catch (Exception e) {
         }

         this.logExtra = logExtra;
         adExtraJson = new JSONObject();
         try {
            if(!AppHelpers.isEmpty(this.logExtra)) {
               adExtraJson.put("log_extra", this.logExtra);
            }
         } catch (JSONException e) {
         }

         if(article != null) {
            videoStats.bind("video", article, this.adId, article.videoSubjectId);
         }

         this.splashUrls = splashUrls;
         pendingClose = false;
         started = true;
      } else {
         Logger.debug("VideoController", "No video info");
         started = false;
      }

      return started;
   }

   /**
    * Builds <milliseconds>_<device id>; clearing diagnosisSent lets the debug timing toast show
    * again for the new play.
    */
   private void generatePlayId() {
      playId = System.currentTimeMillis() + "_" + AppLog.getDeviceId();
      diagnosisSent = false;
   }

   /**
    * Marks that a feed auto-play continues in detail, closes the running watch interval so
    * duration is current, and logs the handoff with watch time, percent and position, as an ad
    * event when adId is above zero.
    */
   @Override
   public void onEnterDetailEvent() {
      detailEntered = true;
      JSONObject params = new JSONObject();
      try {
         if(playStartTime > 0L) {
            playedDuration += System.currentTimeMillis() - playStartTime;
            playStartTime = 0L;
         }

         params.put("duration", playedDuration);
         params.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
         params.put("log_extra", logExtra);
         params.put("position", isFeed ? "list" : "detail");
         if(article != null) {
            params.put("item_id", article.itemId);
         }
      } catch (JSONException e) {
      }

      if(adId > 0L) {
         AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "click_feed_auto_play", adId, 0L, params, 0);
      } else {
         EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "enter_detail", "click_feed_auto_play", article != null ? article.groupId : 0L, 0L, params);
      }
   }

   @Override
   public String getCurrentLabel() {
      return null;
   }

   @Override
   public boolean isDirectPlay() {
      return directPlay;
   }

   @Override
   public String getVideoId() {
      return videoId;
   }

   @Override
   public boolean isActivityOnDestroy() {
      return activityDestroyed;
   }

   @Override
   public void setActivityOnDestroy(boolean activityDestroyed) {
      this.activityDestroyed = activityDestroyed;
   }

   /**
    * Null once the context has been collected.
    */
   @Override
   public Context getContext() {
      return !isContextAlive() ? null : contextRef.get();
   }

   /**
    * Pauses without resetting play state: cancels URL fetching, pauses the player, detaches the
    * layout's player view, stops both timers, clears the cell references and stops network
    * listening. pausedFromList then makes releaseWhenOnPause a no-op and lets continuePlay resume.
    * Nothing happens without a layout.
    */
   @Override
   public void pauseAtList() {
      if(mediaLayout != null) {
         pausedFromList = true;
         if(playUrlThread != null) {
            playUrlThread.cancelRequest();
         }

         if(mediaPlayer != null) {
            mediaPlayer.pause();
         }

         mediaLayout.dismissNoWifiNoticeDialog();
         mediaLayout.releaseMediaPlayer();
         mediaLayout.setKeepScreenOn(false);
         stopProgressTicker();
         handler.removeCallbacks(retryRunnable);
         if(containerView != null) {
            containerView.clear();
         }

         if(parentView != null) {
            View view = parentView.get();
            if(view != null && view instanceof RelativeLayout) {
               ((RelativeLayout)view).removeAllViews();
               view.setVisibility(View.GONE);
            }

            parentView.clear();
         }

         unregisterConnectivityReceiver();
         clearPendingRunnables();
      }
   }

   /**
    * Resumes an existing play in the current container. Surface flags are reset before the surface
    * view visibility is set twice, so the start waits in the queue until surfaceCreated or
    * textureViewCreated flushes it. With pendingResume set it only shows the cover and turns
    * rotation off.
    */
   @Override
   public void continuePlay(boolean directPlay) {
      surfaceAttached = false;
      surfaceReady = false;
      this.directPlay = directPlay;
      pausedFromList = false;
      mediaLayout.showMediaPlayer(mediaContainer);
      mediaLayout.setIsLiveVideo(isLive);
      if(isPatchVideo()) {
         mediaLayout.setIsPatchVideo(true, patchRemainingTime == -1);
      }

      // A feed direct play on a FeedPageView is resized to its cell first.
      if(contextRef != null && contextRef.get() instanceof FeedPageView && directPlay && containerView != null) {
         View view = containerView.get();
         if(view != null) {
            resizeContainer(view.getWidth(), view.getHeight());
         }
      }

      mediaLayout.setSurfaceViewVisible(8);
      mediaLayout.setSurfaceViewVisible(0);
      if(isFeed && isDirectPlay()) {
         mediaLayout.setDirectPlay(true);
         mediaLayout.dismissToolBar(false, false);
      } else {
         mediaLayout.setDirectPlay(false);
         mediaLayout.dismissToolBar(true, false);
      }

      // The landing button appears only for non-patch ads on a detail page that have a landing
      // URL.
      if(adId > 0L && !isFeed && !AppHelpers.isEmpty(adGoLandingUrl) && !isPatchVideo()) {
         mediaLayout.setAdGoLanding(true);
      } else {
         mediaLayout.setAdGoLanding(false);
      }

      mediaLayout.dismissLoading();
      mediaLayout.setPlayerSurfaceViewSize(!patchMode);
      syncPosition(true);
      if(!pendingResume) {
         runWhenSurfaceReady(new Runnable() {
            @Override
            public final void run() {
               startPlayer(false);
               startProgressTicker();
            }
         });
      } else {
         mediaLayout.disableAutoRotate();
         if(article != null) {
            mediaLayout.showCover(article.largeImageList, false);
         }
      }
   }

   /**
    * On detail with entry label click_search the result is click_search; category __all__ gives
    * click_headline; category video gives click_video; an empty category leaves the prefix
    * unchanged.
    */
   @Override
   public String getCategoryLabel(String prefix) {
      if(!isFeed && !AppHelpers.isEmpty(entryLabel) && ("click_related".equals(entryLabel) || "click_album".equals(entryLabel)
            || "click_search".equals(entryLabel) || "click_pgc".equals(entryLabel) || "click_subject".equals(entryLabel)
            || "click_favorite".equals(entryLabel))) {
         prefix = entryLabel;
      } else if("__all__".equals(category)) {
         prefix = prefix + "_headline";
      } else if(!AppHelpers.isEmpty(category)) {
         prefix = prefix + "_" + category;
      }

      return prefix;
   }

   /**
    * Feed only, and skipped in full screen. posted true defers the margin update to
    * containerLayoutRunnable, which also asks the container to lay out; false applies the same
    * margins at once.
    */
   @Override
   public void syncPosition(boolean posted) {
      if(!fullScreen) {
         View view;
         if(containerView != null) {
            view = containerView.get();
         } else {
            view = null;
         }

         if(view != null && isFeed) {
            view.getLocationInWindow(containerLocation);
            if(mediaLayout.getLayoutParams() instanceof FrameLayout.LayoutParams) {
               mediaContainer.getLocationInWindow(parentLocation);
               if(posted) {
                  handler.post(containerLayoutRunnable);
               } else {
                  FrameLayout.LayoutParams layoutParams = mediaLayout.getLayoutParams();
                  if(layoutParams != null) {
                     layoutParams.topMargin = containerLocation[1] - parentLocation[1];
                     layoutParams.leftMargin = containerLocation[0];
                     layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
                     mediaLayout.setLayoutParams(layoutParams);
                  }
               }
            }
         }
      }
   }

   /**
    * Hides the player when its cell leaves view. A related-video click makes it a no-op unless
    * forced, and a patch ad paused from the list stays visible. The release is skipped in full
    * screen and within 2000 ms of returning to portrait.
    */
   @Override
   public void dismiss(boolean force) {
      if(force || !relatedClicked) {
         if(containerView != null) {
            containerView.clear();
         }

         if(!isPauseFromList() || !isPatchVideo()) {
            mediaLayout.setVisibility(View.INVISIBLE);
         }

         if(System.currentTimeMillis() - lastOrientationChangeTime >= 2000L && !fullScreen && (!isPauseFromList() || !isPatchVideo())) {
            releasePlayback(force);
         }
      }
   }

   /**
    * Rebinds to the given cell views. After a related-video click the views are rebound only if
    * the old cell view was collected, and the layout is not made visible; the flag is cleared
    * either way.
    */
   @Override
   public void resumeMedia(View anchorView, View relatedContainer) {
      if(containerView == null || containerView.get() == null) {
         containerView = new WeakReference<>(anchorView);
         parentView = new WeakReference<>(relatedContainer);
      }

      if(!relatedClicked) {
         containerView = new WeakReference<>(anchorView);
         parentView = new WeakReference<>(relatedContainer);
         mediaLayout.setVisibility(View.VISIBLE);
      }

      relatedClicked = false;
   }

   @Override
   public void setFullScreenListener(IVideoFullscreen fullscreen) {
      fullscreenListener = new WeakReference<>(fullscreen);
   }

   final boolean isContextAlive() {
      return contextRef != null && contextRef.get() != null;
   }

   /**
    * The user chose to play on a mobile network: the current player resumes and the confirmation
    * is logged.
    */
   @Override
   public void handleNoWifiPositiveClick() {
      startPlayer(false);
      EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "video", "net_alert_confirm", article != null ? article.groupId : 0L, 0L);
   }

   /**
    * Declining mobile playback logs the cancel and releases the video.
    */
   @Override
   public void handleNoWifiCancelClick() {
      EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "video", "net_alert_cancel", article != null ? article.groupId : 0L, 0L);
      releaseMedia();
   }

   /**
    * Returns true when it consumed the back press: full screen is left, or on a non-feed page
    * outside FeedPageView the video is closed and the close listener called. A feed player outside
    * full screen returns false.
    */
   @Override
   public boolean backPress(Activity activity) {
      boolean handled = false;
      if(isVideoVisible()) {
         if(fullScreen) {
            fullScreen = !fullScreen;
            this.mediaLayout.exitFullScreen(mediaContainer);
            IMediaLayout layout = this.mediaLayout;
            // handled first carries the title-visibility flag, true only for a completed feed
            // video, and is then set true.
            if(isFeed && playCompleted) {
               handled = true;
            }

            layout.trySetTitleVisiable(handled);
            requestOrienation(1);
            videoStats.sendEvent(isFeed ? "fullscreen_exit_back_button_list" : "fullscreen_exit_back_button_detail");
            IVideoFullscreen fullscreen;
            if(fullscreenListener != null) {
               fullscreen = fullscreenListener.get();
            } else {
               fullscreen = null;
            }

            if(fullscreen != null) {
               fullscreen.onFullscreen(fullScreen);
            }

            handled = true;
         } else if(!(activity instanceof FeedPageView) && !isFeed && contextRef != null && contextRef.get() != null) {
            videoStats.sendEvent("detail_video_close_key");
            releaseMedia();
            notifyCloseListener();
            handled = true;
         }
      }

      return handled;
   }

   /**
    * Reports a user close with onClose(false); releasePlayback sends onClose(true) only after a
    * back click set pendingClose.
    */
   private void notifyCloseListener() {
      IVideoController.ICloseListener listener;
      if(closeListener != null) {
         listener = closeListener.get();
      } else {
         listener = null;
      }

      if(listener != null) {
         listener.onClose(false);
      } else {
         Logger.debug("VideoController", "close listenerRef is null or empty");
      }
   }

   @Override
   public int getContainerHeight() {
      return mediaLayout == null ? 0 : mediaLayout.getContainerHeight();
   }

   @Override
   public void setBindedTag(Object tag) {
      bindedTag = tag;
   }

   /**
    * Null in full screen.
    */
   @Override
   public Object getBindedTag() {
      return fullScreen ? null : bindedTag;
   }

   @Override
   public String getCategory() {
      return category;
   }

   @Override
   public boolean isFullScreen() {
      return fullScreen;
   }

   /**
    * Visible means the layout's visibility is VISIBLE, not that a video plays.
    */
   @Override
   public boolean isVideoVisible() {
      return mediaLayout != null && mediaLayout.getVisibility() == View.VISIBLE;
   }

   /**
    * Closes the watch interval, pauses, gives up audio focus, stops the toolbar auto-hide and
    * keep-screen-on. Outside patch mode the toolbar and play icon appear; in patch mode only a
    * patch ad shows the play icon, and only when a click does not open the landing page.
    */
   @Override
   public void pauseVideo() {
      if(playStartTime > 0L) {
         playedDuration += System.currentTimeMillis() - playStartTime;
         playStartTime = 0L;
      }

      if(mediaPlayer != null) {
         mediaPlayer.pause();
      }

      abandonAudioFocus();
      mediaLayout.removeDismissToolBarMsg();
      mediaLayout.setKeepScreenOn(false);
      if(!patchMode) {
         mediaLayout.showToolBar(true, false, !isPatchVideo() && patchMode);
         mediaLayout.setPlayIcon(true, isLive);
      } else if(isPatchVideo() && !AppData.getInstance().isPatchAdClickToLanding()) {
         mediaLayout.setPlayIcon(true, isLive);
      }
   }

   @Override
   public boolean isVideoPlaying() {
      return mediaPlayer != null ? mediaPlayer.isPlaying() : false;
   }

   @Override
   public boolean isVideoPaused() {
      return mediaPlayer != null ? mediaPlayer.isPaused() : false;
   }

   /**
    * 209 is the player state treated here as completed; other methods test the same value.
    */
   @Override
   public boolean isVideoPlaybackCompleted() {
      return mediaPlayer != null && mediaPlayer.getCurrentState() == 209;
   }

   /**
    * Runs once a surface exists. Resuming is skipped only when the no-WiFi dialog shows on a known
    * mobile network without permission; otherwise the layout is shown, the ticker restarted, a
    * play or continue event logged by state, and the player resumed.
    */
   @Override
   public void resumeVideo() {
      runWhenSurfaceReady(new Runnable() {
         @Override
         public final void run() {
            if(mediaPlayer != null && !mediaPlayer.isPlaying() && mediaLayout != null) {
               NetworkType type = null;
               if(isContextAlive()) {
                  type = NetworkUtils.getNetworkType(contextRef.get());
               }

               if(mediaLayout == null || !mediaLayout.isNoWifiDialogShowing() || type == null
                     || AppData.getInstance().allowPlayWithMobile || type == NetworkType.WIFI
                     || type == NetworkType.NONE) {
                  mediaLayout.setVisibility(View.VISIBLE);
                  mediaLayout.sendDismissToolBarMsg();
                  stopProgressTicker();
                  startProgressTicker();
                  if(mediaPlayer.getCurrentState() == 209) {
                     videoStats.sendEvent(isFeed ? "feed_play" : "detail_play");
                  } else {
                     videoStats.sendEvent(isFeed ? "feed_continue" : "detail_continue");
                  }

                  startPlayer(false);
                  if(adId > 0L && isContextAlive()) {
                     if(mediaPlayer.getCurrentState() == 209) {
                        AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad",
                              isFeed ? "feed_play" : "detail_play", adId, 0L, adExtraJson, 0);
                     } else {
                        AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad",
                              isFeed ? "feed_continue" : "detail_continue", adId, 0L, adExtraJson, 0);
                     }
                  }
               }
            }
         }
      });
   }

   /**
    * The auto-play helper is given the same holder.
    */
   @Override
   public void setDetailPageListener(DetailModelHolder listener) {
      detailPageListener = new WeakReference<>(listener);
      if(autoPlayHelper != null) {
         autoPlayHelper.setDetailFragment(listener);
      }
   }

   @Override
   public void setShareListener(IVideoController.IShareListener listener) {
      shareListener = new WeakReference<>(listener);
   }

   @Override
   public DetailModelHolder getDetailPageListener() {
      return detailPageListener != null ? detailPageListener.get() : null;
   }

   @Override
   public void showNewCover(Article article) {
      if(mediaLayout != null) {
         mediaLayout.showNewCover(article);
      }
   }

   /**
    * Toggles playback. Pausing logs a pause event. Playing with no data asks the detail holder for
    * video info and stops there. A player in state 207 resumes in place; any other state counts as
    * a new play, sets manualPlay so patch ads are skipped, and restarts from the cached source.
    */
   @Override
   public void handlePlayClick(IMediaLayout layout, View view) {
      if(mediaPlayer != null && isContextAlive()) {
         if(mediaPlayer.isPlaying()) {
            pauseVideo();
            videoStats.sendEvent(isFeed ? "feed_pause" : "detail_pause");
            if(adId > 0L) {
               String label = isFeed ? "feed_pause" : "detail_pause";
               AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", label, adId, 0L, adExtraJson, 0);
            }
         } else {
            if(this.dataContainer == null || this.dataContainer.videoModel == null) {
               DetailModelHolder holder;
               if(detailPageListener != null) {
                  holder = detailPageListener.get();
               } else {
                  holder = null;
               }

               if(holder != null) {
                  holder.requestVideoInfo();
                  return;
               }
            }

            mediaLayout.sendDismissToolBarMsg();
            stopProgressTicker();
            startProgressTicker();
            if(mediaPlayer.getCurrentState() != 207) {
               videoStats.sendEvent(isFeed ? "feed_play" : "detail_play");
               manualPlay = true;
               mediaLayout.showMediaPlayer(mediaContainer);
               // An ad replayed after completion logs its click and play events again with the
               // feed or detail codes.
               if(adId > 0L && playCompleted) {
                  if(isFeed) {
                     AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "click", adId, 0L, adExtraJson, 2);
                     AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "feed_play", adId, 0L, adExtraJson, 2);
                  } else {
                     AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_play", adId, 0L, adExtraJson, 1);
                     AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_show", adId, 0L, adExtraJson, 1);
                  }
               }

               playCachedSource();
            } else {
               if(adId > 0L && !playCompleted) {
                  AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_continue" : "detail_continue",
                        adId, 0L, adExtraJson, 0);
               }

               videoStats.sendEvent(isFeed ? "feed_continue" : "detail_continue");
               startPlayer(false);
            }
         }
      }
   }

   @Override
   public void handleTopMoreClick(IMediaLayout layout, View view) {
      if(shareListener != null) {
         IVideoController.IShareListener listener = shareListener.get();
         if(listener != null) {
            listener.onTopMoreClick();
         }
      }
   }

   @Override
   public void handleFullScreenMoreClick(IMediaLayout layout, View view) {
      if(shareListener != null) {
         IVideoController.IShareListener listener = shareListener.get();
         if(listener != null) {
            listener.onFullScreenMoreClick();
         }
      }
   }

   /**
    * fromStart true starts a new source, false resumes. It starts the player, clears startPosition
    * and playCompleted, and opens a watch interval only on resume, since new sources open it on
    * prepare or first frame. A new patch ad gets a 3000 ms watchdog; a new main video gets one of
    * the retry interval when retries are enabled and the source is valid, for example 4 seconds as
    * 4000 ms.
    */
   final void startPlayer(boolean fromStart) {
      mediaLayout.setPlayIcon(false, isLive);
      shouldRequestFocus = !directPlay || !isFeed;
      if(isPatchVideo()) {
         mediaLayout.updateAdPatchVideoPanel(true);
      }

      if(mediaPlayer != null) {
         startPlaybackInternal(fromStart);
         startPosition = -1L;
      }

      playCompleted = false;
      if(!fromStart && playStartTime <= 0L) {
         playStartTime = System.currentTimeMillis();
      }

      if(isPatchVideo() && fromStart) {
         handler.postDelayed(retryRunnable, 3000L);
      } else if(fromStart && AppData.getInstance().videoPlayRetryPolicy > 0 && ErrorCodeResolver.isValid(videoSource)) {
         handler.postDelayed(retryRunnable, AppData.getInstance().videoPlayRetryInterval * 1000);
      }
   }

   /**
    * Records the main non-live video as the last one played, resetting its saved position to -1
    * when the id changes, while patch and live plays drop startPosition so they start at 0. It
    * sets rotation, keep-screen-on and audio focus, starts the player, and registers
    * AutoRotateCallback for pop-up changes when rotation is on or a callback already exists.
    */
   final void startPlaybackInternal(boolean fromStart) {
      DetailModelHolder holder;
      if(detailPageListener == null) {
         holder = null;
      } else {
         holder = detailPageListener.get();
      }

      if(!isFeed && holder != null) {
         holder.setVideoCompleted(false);
      }

      // playType 3 is the video itself.
      if(playType == 3 && !isLive) {
         if(!TextUtils.equals(videoId, VideoPref.getLastVideoId())) {
            VideoPref.setLastVideoId(videoId);
            VideoPref.setLastVideoPos(-1L);
         }
      } else {
         startPosition = -1L;
      }

      if(isDirectPlay() && isFeed) {
         mediaLayout.disableAutoRotate();
      } else if(isSplash) {
         mediaLayout.disableAutoRotate();
      } else {
         mediaLayout.enableAutoRotate();
      }

      if(mediaLayout != null) {
         mediaLayout.setKeepScreenOn(true);
      }

      if(shouldRequestFocus) {
         try {
            // Focus is requested once per hold, since a non-null listener means it has not been
            // abandoned; 3 and 1 are AudioManager.STREAM_MUSIC and AUDIOFOCUS_GAIN.
            if(audioFocusListener == null) {
               audioFocusListener = new AudioFocusListener();
               ((AudioManager)BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE))
                     .requestAudioFocus(audioFocusListener, 3, 1);
            }
         } catch (Throwable e) {
         }
      } else {
         abandonAudioFocus();
      }

      mediaLayout.setVisibility(View.VISIBLE);
      // The last argument is false for splash and for feed direct play.
      mediaPlayer.start(fromStart, startPosition, !isSplash && (!directPlay || !isFeed));
      if(mediaLayout != null && mediaLayout.isAutoRotateEnabled()) {
         if(autoRotateCallback == null) {
            autoRotateCallback = new AutoRotateCallback(this);
         }

         EventBus.register(AbstractAppData.typePopUiShowStateChanged, autoRotateCallback);
      } else if(autoRotateCallback != null) {
         EventBus.register(AbstractAppData.typePopUiShowStateChanged, autoRotateCallback);
      }
   }

   /**
    * Sensor turns: landscape (0) enters full screen when the player is in one of the listed states
    * and not yet full screen; portrait (1) leaves it. Ignored while the player is hidden or full
    * screen came from the button.
    */
   @Override
   public void handleOrientationChanged(int orientation) {
      if(isVideoVisible() && !fullScreenByButton && mediaPlayer != null) {
         if(orientation == 0) {
            int currentState = mediaPlayer.getCurrentState();
            if((currentState == 207 || currentState == 206 || currentState == 208 || currentState == 205
                  || currentState == 202) && !fullScreen) {
               handleFullScreenClick(mediaLayout, null);
            }
         }

         if(orientation == 1 && fullScreen) {
            handleFullScreenClick(mediaLayout, null);
         }
      }
   }

   /**
    * Ends a swipe seek. When the layout had touch progress showing and the seek applies (full
    * screen, known duration, target differing from currentPosition), it seeks, restarts the ticker
    * and logs move_bar; if the percent of currentPosition lies outside the buffer, loading shows
    * and the logger's play restarts. Without touch progress it only reschedules the toolbar
    * auto-hide.
    */
   @Override
   public void handleTouchUp() {
      if(mediaLayout != null) {
         if(mediaLayout.dismissTouchProgress()) {
            if(touchSeekPosition == currentPosition || !fullScreen || duration <= 0L) {
               return;
            }

            dragPosition = touchSeekPosition;
            stopProgressTicker();
            seekPlayerTo(dragPosition);
            startProgressTicker();
            videoStats.sendEvent(isFeed ? "feed_move_bar" : "detail_move_bar");
            // currentPosition 30000 of 60000 gives the percent 50.
            if(isOutOfBuffer((int)(currentPosition * 100L / duration))) {
               mediaLayout.showLoading();
               if(playStartTime > 0L) {
                  playedDuration += System.currentTimeMillis() - playStartTime;
                  playStartTime = 0L;
               }

               bufferingFlag = false;
               if(playLogger != null) {
                  playLogger.startPlay(videoId, videoSource);
               }
            }
         }

         mediaLayout.sendDismissToolBarMsg();
      }
   }

   /**
    * Full-screen vertical swipe. A currentPercent of 0 or less is read from the player. With
    * maximum 15 and current 5 the percent is 33; a distance of 30 adds 10, giving 43 percent and a
    * volume of 15 * 43 / 100 = 6 in integer math.
    */
   @Override
   public void handleVolume(float distance, boolean increase, int currentPercent) {
      if(fullScreen && mediaPlayer != null && mediaLayout != null) {
         Context context = contextRef.get();
         int maxVolume = mediaPlayer.getMaxVolume();
         if(currentPercent <= 0) {
            currentPercent = mediaPlayer.getCurrentVolume() * 100 / maxVolume;
         }

         float delta = distance / 3.0F;
         int newPercent;
         if(increase) {
            newPercent = (int)(delta + currentPercent);
         } else {
            newPercent = (int)(currentPercent - delta);
         }

         mediaPlayer.setVolume(maxVolume * newPercent / 100, false);
         if(mediaLayout.showVolume(context, newPercent)) {
            videoStats.sendEvent("fullscreen_drag_volume");
         }
      }
   }

   /**
    * Adds a full-screen swipe to touchSeekPosition, only with a known duration and state 206 or
    * 207. delta is distance / seekSensitivity * maxSeekDelta, so a distance of 20 moves 20 / 10 *
    * 5000 = 10000 ms; the target is clamped to 0 and duration. When showTouchProgress returns
    * true, the target restarts from currentPosition and a drag event is logged.
    */
   @Override
   public void handleTouchProgress(float distance, boolean forward) {
      if(mediaPlayer != null && isContextAlive() && currentPosition >= 0L && mediaLayout != null) {
         Context context = contextRef.get();
         int currentState = mediaPlayer.getCurrentState();
         if(duration > 0L && (currentState == 206 || currentState == 207)) {
            int delta = (int)(distance / seekSensitivity * maxSeekDelta);
            if(forward) {
               touchSeekPosition = delta + touchSeekPosition;
            } else {
               touchSeekPosition -= (long)delta;
            }

            if(touchSeekPosition > duration) {
               touchSeekPosition = duration;
            }

            if(touchSeekPosition < 0L) {
               touchSeekPosition = 0L;
            }

            if(mediaLayout.showTouchProgress(context, forward, touchSeekPosition, duration)) {
               touchSeekPosition = currentPosition;
               videoStats.sendEvent("fullscreen_drag_process");
            }
         }
      }
   }

   /**
    * Forwards activity teardown to the current player; previousPlayer is not touched here.
    */
   @Override
   public void onActivityDestroy() {
      if(mediaPlayer != null) {
         mediaPlayer.onDestroy();
      }
   }

   private void seekPlayerTo(long position) {
      if(mediaPlayer != null) {
         mediaPlayer.seekTo(position);
      }
   }

   /**
    * Asks the layout whether the given percent lies outside the buffered part.
    */
   private boolean isOutOfBuffer(int percent) {
      return mediaLayout.outOfBuffer(percent);
   }

   /**
    * After completion a drop replays from dragPosition through playCachedSource; otherwise it
    * seeks there and logs drag_bar with a signed distance. A drag from 10000 to 40000 of 100000
    * sends drag_time 30000 and the percent of 30000; dragging back sends negative values.
    */
   @Override
   public void onStopTrackingTouch(IMediaLayout layout, SeekBar bar) {
      if(mediaPlayer.getCurrentState() == 209) {
         startPosition = dragPosition;
         if(mediaLayout != null) {
            mediaLayout.showMediaPlayer(mediaContainer);
         }

         playCachedSource();
      } else {
         stopProgressTicker();
         seekPlayerTo(dragPosition);
         startProgressTicker();
         mediaLayout.sendDismissToolBarMsg();
         videoStats.sendEvent(isFeed ? "feed_move_bar" : "detail_move_bar");
         JSONObject params = new JSONObject();
         try {
            if(playStartTime > 0L) {
               playedDuration += System.currentTimeMillis() - playStartTime;
               playStartTime = 0L;
            }

            if(dragPosition - dragStartPosition > 0L) {
               params.put("drag_pct", MediaHelper.timeToPercent(dragPosition - dragStartPosition, duration));
               params.put("drag_time", dragPosition - dragStartPosition);
            } else {
               params.put("drag_pct", MediaHelper.timeToPercent(dragStartPosition - dragPosition, duration) * -1);
               params.put("drag_time", -1L * (dragStartPosition - dragPosition));
            }

            params.put("log_extra", logExtra);
            params.put("position", isFeed ? "list" : "detail");
            if(article != null) {
               params.put("item_id", article.itemId);
            }
         } catch (JSONException e) {
         }

         EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "drag_bar", "video_bar", article != null ? article.groupId : 0L, adId, params);
         // Seeking beyond the buffered data shows loading, closes the watch interval and restarts
         // the logger's play.
         if(isOutOfBuffer(bar.getProgress())) {
            mediaLayout.showLoading();
            if(isLive) {
               EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "live", "loading", article != null ? article.groupId : 0L, 0L);
            }

            if(playStartTime > 0L) {
               playedDuration += System.currentTimeMillis() - playStartTime;
               playStartTime = 0L;
            }

            bufferingFlag = false;
            if(playLogger != null) {
               playLogger.startPlay(videoId, videoSource);
            }
         }
      }
   }

   /**
    * Stops progress updates so the ticker does not move the bar during the drag, and remembers
    * where the drag began.
    */
   @Override
   public void onStartTrackingTouch(IMediaLayout layout, SeekBar bar) {
      stopProgressTicker();
      dragStartPosition = dragPosition;
      mediaLayout.removeDismissToolBarMsg();
   }

   @Override
   public void onProgressChanged(IMediaLayout layout, SeekBar bar, int progress, boolean fromUser) {
      if(isContextAlive()) {
         Context context = contextRef.get();
         if(duration > 0L) {
            // Converts seek bar progress to milliseconds. With progress 50 on a 100-step bar and
            // a duration of 60000 ms, dragPosition is 30000. With an unknown duration it is 0.
            dragPosition = (int)((float)(progress * duration) / context.getResources().getInteger(R.integer.video_progress_max));
         } else {
            dragPosition = 0L;
         }
      }
   }

   /**
    * Plain toggle: not reverse landscape and not from the sensor.
    */
   @Override
   public void handleFullScreenClick(IMediaLayout layout, View view) {
      handleFullScreenClick(layout, view, false, false);
   }

   /**
    * Toggles full screen. The flag flips before the Activity check, but layout and orientation
    * change only for an Activity context. Entering requests landscape (0) or reverse landscape
    * (8); leaving requests portrait (1) and shows the title only for a completed feed video. Ads
    * also log a full-screen ad event.
    */
   @Override
   public void handleFullScreenClick(IMediaLayout layout, View view, boolean reverseLandscape, boolean fromGravity) {
      if(isContextAlive()) {
         fullScreen = !fullScreen;
         if(view != null && view.getId() == R.id.video_full_screen) {
            fullScreenByButton = true;
         }

         if(contextRef.get() instanceof Activity) {
            if(fullScreen) {
               mediaLayout.enterFullScreen(mediaContainer);
               mediaLayout.trySetTitleVisiable(false);
               requestOrienation(reverseLandscape ? 8 : 0);
               if(fromGravity) {
                  videoStats.sendEvent(isFeed ? "feed_fullscreen_gravity_sensing" : "detail_fullscreen_gravity_sensing");
               } else {
                  videoStats.sendEvent(isFeed ? "feed_fullscreen" : "detail_fullscreen");
               }
            } else {
               mediaLayout.exitFullScreen(mediaContainer);
               mediaLayout.trySetTitleVisiable(isFeed && playCompleted);
               requestOrienation(1);
               if(fromGravity) {
                  videoStats.sendEvent(isFeed ? "feed_fullscreen_exit_gravity_sensing" : "detail_fullscreen_exit_gravity_sensing");
               } else {
                  videoStats.sendEvent(isFeed ? "feed_fullscreen_exit_normal" : "detail_fullscreen_exit_normal");
               }
            }

            IVideoFullscreen fullscreen;
            if(fullscreenListener != null) {
               fullscreen = fullscreenListener.get();
            } else {
               fullscreen = null;
            }

            if(fullscreen != null) {
               fullscreen.onFullscreen(fullScreen);
            }

            if(fullScreen && adId > 0L) {
               String label = isFeed ? "feed_fullscreen" : "detail_fullscreen";
               AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", label, adId, 0L, adExtraJson, 0);
            }
         }
      }
   }

   /**
    * 0 and 8 are landscape and reverse landscape. Landscape sets the window's FLAG_FULLSCREEN
    * (1024); anything else clears it, records lastOrientationChangeTime and clears
    * fullScreenByButton. Orientation failures are ignored, and the volume and touch overlays are
    * closed.
    */
   @Override
   public void requestOrienation(int orientation) {
      if(isContextAlive()) {
         boolean landscape = orientation == 0 || orientation == 8;
         if(!landscape) {
            fullScreenByButton = false;
         }

         Context context = contextRef.get();
         if(context instanceof Activity) {
            Activity activity = (Activity)context;
            try {
               activity.setRequestedOrientation(orientation);
            } catch (Throwable e) {
            }

            if(mediaLayout != null) {
               mediaLayout.dismissVolume();
               mediaLayout.dismissTouchProgress();
            }

            if(landscape) {
               activity.getWindow().setFlags(1024, 1024);
            } else {
               lastOrientationChangeTime = System.currentTimeMillis();
               activity.getWindow().clearFlags(1024);
            }
         }
      }
   }

   @Override
   public void setSplashAdListener(IVideoController.ISplashAdListener listener) {
      splashAdListener = new WeakReference<>(listener);
   }

   /**
    * Close button: logs on detail pages, detaches the player view, releases, and tells the close
    * listener with onClose(false).
    */
   @Override
   public void handleCloseClick(IMediaLayout layout, View view) {
      if(!isFeed) {
         videoStats.sendEvent("detail_video_close_button");
      }

      mediaLayout.releaseMediaPlayer();
      releaseMedia();
      notifyCloseListener();
   }

   /**
    * Opens the ad landing page, using the application context when no activity remains. Ads log
    * patch click events or ad_click and pass the URL to AdUrlHandler.sendTrackUrl. landingClicked
    * makes the next releaseWhenOnPause pause the video instead of releasing it.
    */
   @Override
   public void handleAdGoLandingClick(boolean fromLandingButton) {
      Context context;
      if(contextRef != null) {
         context = contextRef.get();
      } else {
         context = null;
      }

      if(context == null) {
         context = NewMediaApplication.getInstance();
      }

      if(!AppHelpers.isEmpty(adGoLandingUrl)) {
         if(adId > 0L) {
            if(isPatchVideo()) {
               if(fromLandingButton) {
                  AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad",
                        isFeed ? "feed_click_landingpage" : "detail_click_landingpage", adId, 0L, adExtraJson, 0);
               } else {
                  AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_click" : "detail_click", adId,
                        0L, adExtraJson, 0);
               }

               AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "click", adId, 0L, adExtraJson, 0);
            } else {
               AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "ad_click", adId, 0L, adExtraJson, 0);
            }

            AdUrlHandler.sendTrackUrl(adGoLandingUrl, NewMediaApplication.getInstance());
         }

         landingClicked = true;
         AdsAppActivity.openUrl(context, adGoLandingUrl, null);
      }
   }

   /**
    * Closes the watch interval so the splash listener gets current watch time and percent.
    */
   @Override
   public void handleSplashSkipClick() {
      if(splashAdListener != null) {
         IVideoController.ISplashAdListener listener = splashAdListener.get();
         if(listener != null) {
            if(playStartTime > 0L) {
               playedDuration += System.currentTimeMillis() - playStartTime;
               playStartTime = 0L;
            }

            listener.onSkip(playedDuration, MediaHelper.timeToPercent(currentPosition, duration));
         }
      }
   }

   /**
    * Acts only once the skip countdown reached 0: a patch before the video gives way to the main
    * video, one after it just stops.
    */
   @Override
   public void handleAdJumpClick() {
      if(patchRemainingTime <= 0) {
         if(playType == 1) {
            stopPatchVideo(true);
            playCachedSource();
         } else if(playType == 2) {
            stopPatchVideo(true);
         }
      }
   }

   /**
    * Switches clarity by starting a new player on the selected clarity's proxied URL. The start
    * position is VideoPref's saved position for this video, which updateTimeDisplay keeps current,
    * so playback goes on near where it was. The start waits for a new surface.
    */
   @Override
   public void handleClarityChange() {
      if(this.dataContainer != null && this.dataContainer.videoModel != null) {
         clarityChangePosition = currentPosition;
         VideoInfo selectClarity = mediaLayout.getSelectClarity();
         if(selectClarity != null) {
            clarityActual = selectClarity.definition;
            String source = getProxyUrl(MediaHelper.getVideoSource(selectClarity.mainUrl));
            if(!AppHelpers.isEmpty(source)) {
               videoSource = source;
               if(mediaPlayer != null) {
                  mediaPlayer.release();
                  if(previousPlayer != null) {
                     previousPlayer.onDestroy();
                  }

                  previousPlayer = mediaPlayer;
                  mediaPlayer.onRelease();
               }

               handler = new WeakHandler(this);
               mediaPlayer = new SSMediaPlayerWrapper(handler, false);
               mediaPlayer.setDataSource(source);
               if(TextUtils.equals(videoId, VideoPref.getLastVideoId())) {
                  startPosition = VideoPref.getLastVideoPos();
               } else {
                  startPosition = -1L;
               }

               surfaceAttached = false;
               surfaceReady = false;
               mediaLayout.setSurfaceViewVisible(8);
               mediaLayout.setSurfaceViewVisible(0);
               mediaLayout.setPlayIcon(false, isLive);
               mediaLayout.dismissCover();
               mediaLayout.showLoading();
               runWhenSurfaceReady(new Runnable() {
                  @Override
                  public final void run() {
                     startPlayer(true);
                     startProgressTicker();
                  }
               });
            }
         }
      }
   }

   @Override
   public long getGroupId() {
      return article != null ? article.groupId : 0L;
   }

   @Override
   public boolean isPrepared() {
      return prepared;
   }

   @Override
   public void handlePatchRootViewClick() {
   }

   /**
    * Taps on the video, ignored for feed direct play. Splash reports a click; a patch ad opens the
    * landing page (releasing a feed full-screen player) or toggles its play button; a normal video
    * shows the partner, patch-mode or plain toolbar and reschedules auto-hide only while playing.
    */
   @Override
   public void handleRootViewClick(IMediaLayout layout, View view, boolean showToolBar, boolean animate) {
      if(mediaPlayer != null && (!isFeed || !isDirectPlay())) {
         if(isSplash) {
            if(splashAdListener != null) {
               IVideoController.ISplashAdListener listener = splashAdListener.get();
               if(listener != null) {
                  if(playStartTime > 0L) {
                     playedDuration += System.currentTimeMillis() - playStartTime;
                     playStartTime = 0L;
                  }

                  listener.onVideoClick(playedDuration, MediaHelper.timeToPercent(currentPosition, duration));
               }
            }
         } else if(isPatchVideo()) {
            if(AppData.getInstance().isPatchAdClickToLanding()) {
               handleAdGoLandingClick(false);
               if(fullScreen && isFeed) {
                  releaseMedia();
               }
            } else {
               if(showToolBar) {
                  mediaLayout.showPlayBtn(true);
                  mediaLayout.setPlayIcon(!isVideoPlaying(), false);
               } else {
                  mediaLayout.showPlayBtn(false);
               }

               mediaLayout.removeDismissToolBarMsg();
               mediaLayout.sendDismissToolBarMsg();
            }
         } else {
            if(showToolBar) {
               if(playCompleted && thirdPartnerData != null && !AppHelpers.isEmpty(thirdPartnerData.androidOpenUrl)
                     && !AppHelpers.isEmpty(thirdPartnerData.androidDownloadUrl) && !AppHelpers.isEmpty(thirdPartnerData.packageName)) {
                  mediaLayout.showToolBar(animate, true, false);
               } else if(patchMode) {
                  mediaLayout.showToolBar(animate, false, !isPatchVideo());
               } else {
                  mediaLayout.showToolBar(animate);
               }
            }

            if(mediaPlayer.isPlaying()) {
               mediaLayout.removeDismissToolBarMsg();
               mediaLayout.sendDismissToolBarMsg();
            } else {
               mediaLayout.removeDismissToolBarMsg();
            }

            if(showToolBar && videoStats != null) {
               videoStats.sendEvent(isFeed ? "feed_click_screen" : "detail_click_screen");
            }
         }
      }
   }

   /**
    * In full screen it leaves full screen; otherwise it sets pendingClose and activityDestroyed,
    * so the release answers the close listener with onClose(true).
    */
   @Override
   public void handleBackClick(IMediaLayout layout, View view) {
      if(fullScreen) {
         fullScreen = !fullScreen;
         mediaLayout.exitFullScreen(mediaContainer);
         requestOrienation(1);
      } else {
         pendingClose = true;
         activityDestroyed = true;
         releaseMedia();
      }
   }

   /**
    * Restarts after an error with a reset player and fresh statistics; a patch before the video
    * plays first when one applies.
    */
   @Override
   public void handleRetryClick(IMediaLayout layout, View view) {
      mediaPlayer.reset();
      playLogger = new VideoStatistics(NewMediaApplication.getInstance(), videoId);
      playLogger.setPlayId(playId);
      loadStartTime = SystemClock.elapsedRealtime();
      if(!playNextPatch(true) && dataContainer != null && dataContainer.videoModel != null) {
         playCachedSource();
      }
   }

   /**
    * Handles only the first creation after a reset. The display goes to the current player; then
    * pendingResume pauses and leaves queued starts waiting, otherwise the queued runnables run.
    */
   @Override
   public void surfaceCreated(IMediaLayout layout, SurfaceHolder holder) {
      if(!surfaceAttached) {
         surfaceReady = true;
         if(mediaPlayer != null && isContextAlive()) {
            mediaPlayer.setDisplay(holder);
            surfaceAttached = true;
            contextRef.get();
            if(pendingResume) {
               pauseVideo();
            } else {
               flushPendingRunnables();
            }
         }
      }
   }

   /**
    * -1 unless the player plays or is paused, so releasePlayback saves no position then.
    */
   @Override
   public long getCurrentPlayPosition() {
      return !isVideoPlaying() && !isVideoPaused() ? -1L : currentPosition;
   }

   @Override
   public void surfaceChanged(IMediaLayout layout, SurfaceHolder holder, int format, int width, int height) {
      new StringBuilder("surfaceChanged, format = ").append(format).append(", width = ").append(width).append(", height = ")
            .append(height);
   }

   /**
    * Later starts queue until a new surface appears.
    */
   @Override
   public void surfaceDestroyed(IMediaLayout layout, SurfaceHolder holder) {
      surfaceReady = false;
      surfaceAttached = false;
   }

   /**
    * Unlike surfaceCreated there is no once-per-reset guard; each call hands the surface to the
    * player.
    */
   @Override
   public void textureViewCreated(IMediaLayout layout, Surface surface) {
      mediaPlayer.setSurface(surface);
      surfaceReady = true;
      surfaceAttached = true;
      if(pendingResume) {
         pauseVideo();
      } else {
         flushPendingRunnables();
      }
   }

   /**
    * Opens the detail page for the article, logging an ad click first for ads.
    */
   @Override
   public void handleVideoCoverGodetail(IMediaLayout layout, View view) {
      if(isContextAlive()) {
         if(adId > 0L) {
            AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "click", adId, 0L, adExtraJson, 0);
         }

         if(article != null) {
            ServiceProvider.getService(DetailIntentFactory.class)
                  .openDetail(NewMediaApplication.getInstance(), article, adId, category);
         }
      }
   }

   /**
    * Logs a replay and video_play, then behaves like a play click.
    */
   @Override
   public void handleVideoCoverReplay(IMediaLayout layout, View view) {
      EventLogger.onEventWithValue(view.getContext(), "video", isFeed ? "feed_replay" : "detail_replay", 0L, 0L);
      try {
         JSONObject params = new JSONObject();
         if(isFeed) {
            params.put("position", "list");
         } else {
            params.put("position", "detail");
         }

         logEvent("video_play", params);
      } catch (JSONException e) {
      }

      handlePlayClick(layout, view);
   }

   @Override
   public void handleThirdPartnerClick() {
      if(thirdPartnerListener != null) {
         IVideoController.IThirdPartnerListner listener = thirdPartnerListener.get();
         if(listener != null) {
            listener.onClick();
         }
      }
   }

   /**
    * Opens a related video by its URL; relatedClicked then keeps dismiss and feed releases from
    * stopping the current play.
    */
   @Override
   public void handleRelatedVideoClick(IMediaLayout layout, View view) {
      Object tag = view.getTag();
      if(tag instanceof RelatedVideoItem) {
         RelatedVideoItem item = (RelatedVideoItem)tag;
         if(!AppHelpers.isEmpty(item.mOpenUrl)) {
            EventLogger.onEventWithValue(view.getContext(), "video", "feed_click_related_video", 0L, 0L);
            SchemeRouteActivity.openUrl(view.getContext(), item.mOpenUrl, null);
            relatedClicked = true;
            TimeFormatter.relatedVideoClicked = true;
         }
      }
   }

   @Override
   public boolean isPauseFromList() {
      return pausedFromList;
   }

   /**
    * Activity pause: nothing if paused from the list; after a landing click, pause once and keep
    * the state; otherwise a full release.
    */
   @Override
   public void releaseWhenOnPause() {
      if(AppData.getInstance().getAbSettings().isEnableFeedBackWithVideoLog()) {
         SSMediaPlayerWrapper.onIjkLog("releaseWhenOnPause");
      }

      if(!pausedFromList) {
         if(landingClicked) {
            landingClicked = false;
            pauseAtList();
         } else {
            releaseMedia();
         }
      }
   }

   /**
    * Forced release only when asked.
    */
   @Override
   public void releaseWithMiniVideo(boolean release) {
      if(release) {
         releasePlayback(true);
      }
   }

   /**
    * Ends the current segment without dropping the video id or data, so another segment can
    * follow. It releases the player, leaves full screen unless another segment follows, shows the
    * end toolbar and cover, logs break events for unfinished plays (with skip events when
    * skipped), then resets timing, ad and patch fields, with playType -1 and adId 0.
    */
   final void stopPatchVideo(boolean skipped) {
      if(mediaLayout != null) {
         mediaLayout.disableAutoRotate();
      }

      if(playUrlThread != null) {
         playUrlThread.cancelRequest();
      }

      if(mediaPlayer != null) {
         mediaPlayer.release();
      }

      // Full screen is kept when another segment follows (see isSpecialPatchActive).
      if(fullScreen && !isSpecialPatchActive()) {
         fullScreen = !fullScreen;
         mediaLayout.exitFullScreen(mediaContainer);
         requestOrienation(1);
         IVideoFullscreen fullscreen;
         if(fullscreenListener != null) {
            fullscreen = fullscreenListener.get();
         } else {
            fullscreen = null;
         }

         if(fullscreen != null) {
            fullscreen.onFullscreen(fullScreen);
         }
      }

      mediaLayout.updateAdPatchVideoPanel(false);
      mediaLayout.setPlayIcon(true, isLive);
      stopProgressTicker();
      handler.removeCallbacks(retryRunnable);
      if(playType != 1) {
         mediaLayout.setIsPatchVideo(false, false);
      }

      mediaLayout.setSeekProgress(100);
      mediaLayout.setTimeDesc(totalDuration, totalDuration);
      mediaLayout.removeDismissToolBarMsg();
      if(patchMode) {
         mediaLayout.showToolBar(true, false, !isPatchVideo());
      } else {
         mediaLayout.showToolBar(true);
      }

      mediaLayout.dismissLoading();
      mediaLayout.trySetTitleVisiable(isFeed);
      if(!hasError && article != null && article.groupId > 0L) {
         if(isFeed) {
            View view = parentView == null ? null : parentView.get();
            mediaLayout.showRelatedVideo(getBindedTag(), view);
            if(AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && adId <= 0L && !isLive && thirdPartnerData == null) {
               mediaLayout.showNewCover(article);
            }
         } else if(playType == 2 || playType == 3 && !hasSecondaryPatch()) {
            mediaLayout.showCover(article.largeImageList, isFeed);
            if(AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && adId <= 0L && !isLive && thirdPartnerData == null) {
               mediaLayout.showNewCover(article);
            }
         }
      }

      if(!playCompleted && !AppHelpers.isEmpty(videoId) && (!isFeed || isFeed && !isDirectPlay())) {
         videoStats.sendEvent(isFeed ? "feed_break" : "detail_break");
      }

      JSONObject params = new JSONObject();
      try {
         if(playStartTime > 0L) {
            playedDuration += System.currentTimeMillis() - playStartTime;
            playStartTime = 0L;
         }

         // playedDuration 20000 with smallPlayTime 0 reports 20000.
         params.put("duration", playedDuration - smallPlayTime);
         params.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
         params.put("small_play_time", smallPlayTime);
         params.put("log_extra", logExtra);
         if(article != null && article.videoSubjectId > 0L) {
            params.put("video_subject_id", article.videoSubjectId);
         }
      } catch (Exception e) {
      }

      // isPatchVideo is read before playType is reset below, so patch breaks carry patch labels.
      if(!playCompleted && adId > 0L && !AppHelpers.isEmpty(videoId)) {
         if(skipped) {
            AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_skip" : "detail_skip", adId, 0L, params,
                  0);
         }

         if(isPatchVideo()) {
            AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "patch_feed_break" : "patch_detail_break",
                  adId, 0L, params, 0);
         } else {
            AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_break" : "detail_break", adId, 0L,
                  params, 0);
         }
      }

      if(!playCompleted && article != null) {
         try {
            params.put("position", isFeed ? "list" : "detail");
            params.put("item_id", article.itemId);
            params.put("aggr_type", article.aggrType);
            if(article != null && article.videoSubjectId > 0L) {
               params.put("video_subject_id", article.videoSubjectId);
            }

            appendClarityInfo(params);
         } catch (JSONException e) {
         }

         if(directPlay && isFeed) {
            JSONObject autoParams = new JSONObject();
            try {
               autoParams.put("duration", playedDuration);
               autoParams.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
               autoParams.put("log_extra", logExtra);
               autoParams.put("position", isFeed ? "list" : "detail");
               if(article != null) {
                  autoParams.put("item_id", article.itemId);
                  if(article.videoSubjectId > 0L) {
                     autoParams.put("video_subject_id", article.videoSubjectId);
                  }
               }

               appendClarityInfo(autoParams);
            } catch (JSONException e) {
            }

            if(adId > 0L) {
               AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "feed_auto_over", adId, 0L, autoParams, 0);
            } else {
               EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "video_over", "feed_auto_over", article.groupId, 0L, autoParams);
            }

            if(detailEntered) {
               logEvent("video_over", params);
            }
         } else if(!isAutoPlayHelperActive()) {
            logEvent("video_over", params);
         } else if(!isFeed && autoPlayHelper != null) {
            autoPlayHelper.reportVideoOverAuto(contextRef == null ? null : contextRef.get(), getCategoryLabel("click"), article.groupId, adId, params);
         }
      }

      playedDuration = 0L;
      playStartTime = 0L;
      currentPosition = 0L;
      duration = 0L;
      playCompleted = false;
      prepared = false;
      hasError = false;
      dragPosition = 0L;
      bufferingFlag = false;
      startPosition = -1L;
      videoHeight = 0;
      videoWidth = 0;
      playType = -1;
      patchMode = false;
      lastPatchTime = 0L;
      patchRemainSeconds = 0;
      patchRemainingTime = 0;
      adId = 0L;
      patchMode = false;
      unregisterConnectivityReceiver();
      clearPendingRunnables();
   }

   /**
    * Plain release that also clears the list-pause and resume flags.
    */
   @Override
   public void releaseMedia() {
      pausedFromList = false;
      pendingResume = false;
      releasePlayback(false);
   }

   /**
    * Optional splash play_break report; its percent is watch time over duration, so 3000 of 6000
    * gives the percent of 3000 in 6000.
    */
   @Override
   public void releaseMediaFromSplash(boolean report, int breakReason) {
      if(report) {
         JSONObject params = null;
         try {
            params = new JSONObject();
            if(playStartTime > 0L) {
               playedDuration += System.currentTimeMillis() - playStartTime;
               playStartTime = 0L;
            }

            params.put("break_reason", breakReason);
            params.put("duration", playedDuration);
            params.put("percent", MediaHelper.timeToPercent(playedDuration, duration));
            params.put("log_extra", logExtra);
         } catch (JSONException e) {
            e.printStackTrace();
         }

         AdEventLogger.onEvent(ArticleBaseApplication.getInstance(), "splash_ad", "play_break", adId, 0L,
               params, 0);
      }

      new StringBuilder("mDuration :").append(duration);
      new StringBuilder("mCurrent :").append(currentPosition);
      new StringBuilder("mTotalPlayTime :").append(playedDuration);
      releaseMedia();
   }

   /**
    * Full teardown. Keep-screen-on and auto-rotate are turned off in every case; the rest runs
    * only with a live context and when forced, on a detail page, or without a related-video click.
    * It saves the resume position, releases the player, leaves or keeps full screen, detaches
    * views, sends break and over statistics unless splash, answers a pending close, and resets the
    * per-play fields.
    */
   private void releasePlayback(boolean force) {
      VideoCacheManager.inst().cancelPreDownload();
      if(mediaLayout != null) {
         mediaLayout.setKeepScreenOn(false);
         mediaLayout.disableAutoRotate();
      }

      if(isContextAlive() && (force || !isFeed || !relatedClicked)) {
         if(playUrlThread != null) {
            playUrlThread.cancelRequest();
         }

         if(mediaPlayer != null) {
            // The position is saved only for an unfinished play of the last-played video, and only
            // when getCurrentPlayPosition is above 0.
            if(!playCompleted && TextUtils.equals(videoId, VideoPref.getLastVideoId())) {
               long currentPlayPosition = getCurrentPlayPosition();
               if(currentPlayPosition > 0L) {
                  VideoPref.setLastVideoPos(currentPlayPosition);
               }
            }

            mediaPlayer.release();
         }

         // On a detail page in full screen with auto play next enabled, the layout stays in full
         // screen for the next video; otherwise full screen is left and the player view detached.
         if(!isFeed && !isLive && !isSpecialPatchActive() && autoPlayHelper != null && autoPlayHelper.updateAutoNextEnabled(fullScreen, isAd(), thirdPartnerData) && fullScreen) {
            AutoPlayManager.resetLayoutState(mediaLayout);
         } else if(mediaLayout != null) {
            mediaLayout.dismissNoWifiNoticeDialog();
            if(fullScreen) {
               fullScreen = !fullScreen;
               mediaLayout.exitFullScreen(mediaContainer);
               requestOrienation(1);
               IVideoFullscreen fullscreen;
               if(fullscreenListener != null) {
                  fullscreen = fullscreenListener.get();
               } else {
                  fullscreen = null;
               }

               if(fullscreen != null) {
                  fullscreen.onFullscreen(fullScreen);
               }
            }

            mediaLayout.releaseMediaPlayer();
         }

         stopProgressTicker();
         handler.removeCallbacks(retryRunnable);
         if(containerView != null) {
            containerView.clear();
         }

         if(parentView != null) {
            View view = parentView.get();
            if(view != null && view instanceof RelativeLayout) {
               ((RelativeLayout)view).removeAllViews();
               view.setVisibility(View.GONE);
            }

            parentView.clear();
         }

         bindedTag = null;
         if(playLogger != null && !AppHelpers.isEmpty(videoId)) {
            playLogger.endPlay(playCompleted);
         }

         if(!isSplash) {
            if(!playCompleted && !AppHelpers.isEmpty(videoId) && (!isFeed || isFeed && !isDirectPlay())) {
               videoStats.sendEvent(isFeed ? "feed_break" : "detail_break");
            }

            JSONObject params = new JSONObject();
            try {
               if(playStartTime > 0L) {
                  playedDuration += System.currentTimeMillis() - playStartTime;
                  playStartTime = 0L;
               }

               params.put("duration", playedDuration - smallPlayTime);
               params.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
               params.put("small_play_time", smallPlayTime);
               params.put("log_extra", logExtra);
               if(article != null && article.videoSubjectId > 0L) {
                  params.put("video_subject_id", article.videoSubjectId);
               }
            } catch (Exception e) {
            }

            if(!playCompleted && adId > 0L && !AppHelpers.isEmpty(videoId) && (!isFeed || isFeed && !isDirectPlay())) {
               if(isPatchVideo()) {
                  AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad",
                        isFeed ? "patch_feed_break" : "patch_detail_break", adId, 0L, params, 0);
               } else {
                  AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_break" : "detail_break", adId,
                        0L, params, 0);
               }
            }

            if(!playCompleted && article != null) {
               try {
                  params.put("position", isFeed ? "list" : "detail");
                  params.put("item_id", article.itemId);
                  params.put("aggr_type", article.aggrType);
                  if(article.videoSubjectId > 0L) {
                     params.put("video_subject_id", article.videoSubjectId);
                  }

                  appendClarityInfo(params);
               } catch (JSONException e) {
               }

               if(directPlay && isFeed) {
                  JSONObject autoParams = new JSONObject();
                  try {
                     autoParams.put("duration", playedDuration);
                     autoParams.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
                     autoParams.put("log_extra", logExtra);
                     autoParams.put("position", isFeed ? "list" : "detail");
                     autoParams.put("item_id", article.itemId);
                     if(article.videoSubjectId > 0L) {
                        autoParams.put("video_subject_id", article.videoSubjectId);
                     }

                     appendClarityInfo(autoParams);
                  } catch (JSONException e) {
                  }

                  if(adId > 0L) {
                     AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "feed_auto_over", adId, 0L, autoParams, 2);
                  } else if(!isAutoPlayHelperActive()) {
                     EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "video_over", "feed_auto_over", article.groupId, 0L, autoParams);
                  } else if(!isFeed && autoPlayHelper != null) {
                     autoPlayHelper.reportVideoOverAuto(contextRef == null ? null : contextRef.get(), getCategoryLabel("click"), article.groupId, adId, params);
                  }

                  if(detailEntered) {
                     logEvent("video_over", params);
                  }
               } else if(!isAutoPlayHelperActive()) {
                  logEvent("video_over", params);
               } else if(!isFeed && autoPlayHelper != null) {
                  autoPlayHelper.reportVideoOverAuto(contextRef == null ? null : contextRef.get(), getCategoryLabel("click"), article.groupId, adId, params);
               }
            }
         }

         IVideoController.ICloseListener listener;
         if(closeListener != null) {
            listener = closeListener.get();
         } else {
            listener = null;
         }

         // onClose(true) follows only a back click that set pendingClose.
         if(!isFeed && listener != null && pendingClose) {
            pendingClose = false;
            listener.onClose(true);
         }

         directPlay = false;
         detailEntered = false;
         adGoLandingUrl = null;
         category = null;
         playedDuration = 0L;
         playStartTime = 0L;
         currentPosition = 0L;
         duration = 0L;
         playCompleted = false;
         prepared = false;
         hasError = false;
         dragPosition = 0L;
         videoSource = null;
         retryCount = 0;
         bufferingFlag = false;
         startPosition = -1L;
         videoHeight = 0;
         videoWidth = 0;
         videoId = null;
         pendingClose = false;
         smallPlayTime = 0L;
         playType = -1;
         article = null;
         thirdPartnerListener = null;
         thirdPartnerData = null;
         surfaceAttached = false;
         patchMode = false;
         lastPatchTime = 0L;
         patchRemainSeconds = 0;
         patchRemainingTime = 0;
         manualPlay = false;
         isSplash = false;
         isLive = false;
         dataContainer = null;
         totalDuration = 0L;
         retryTimes = 0;
         unregisterConnectivityReceiver();
         clearPendingRunnables();
         abandonAudioFocus();
         if(mediaLayout != null) {
            mediaLayout.clearView();
         }

         useCache = false;
         clarityActual = "";
      }
   }

   /**
    * The button is shown under the same rule as in continuePlay; it is not hidden here.
    */
   @Override
   public void showAdGoLanding(String adGoLandingUrl) {
      this.adGoLandingUrl = adGoLandingUrl;
      if(adId > 0L && !isFeed && !AppHelpers.isEmpty(this.adGoLandingUrl) && !isPatchVideo()) {
         mediaLayout.setAdGoLanding(true);
      }
   }

   /**
    * Stored for the end screen; the listener is held weakly.
    */
   @Override
   public void showThirdPartnerGuide(ThirdVideoPartnerData thirdPartnerData, IVideoController.IThirdPartnerListner listener) {
      this.thirdPartnerData = thirdPartnerData;
      thirdPartnerListener = new WeakReference<>(listener);
   }

   /**
    * Adds clarity statistics when video data exists. The choice is AUTO or the default index
    * mapped as 0 to 720p, 1 to 480p and else 360p; the change time is the percent of
    * clarityChangePosition in duration, which is then reset to 0.
    */
   private void appendClarityInfo(JSONObject params) {
      if(this.dataContainer != null && this.dataContainer.videoModel != null) {
         try {
            params.put("clarity_num", mediaLayout.getClarityCount());
            if(VideoClarityHelper.isAutoMode()) {
               params.put("clarity_choose", "AUTO");
            } else {
               String clarity;
               switch(VideoClarityHelper.getDefaultVideoClarity()) {
               case 0:
                  clarity = "720p";
                  break;
               case 1:
                  clarity = "480p";
                  break;
               default:
                  clarity = "360p";
                  break;
               }

               params.put("clarity_choose", clarity);
            }

            params.put("clarity_actual", clarityActual);
            params.put("clarity_change_time", "" + MediaHelper.timeToPercent(clarityChangePosition, duration));
         } catch (Throwable e) {
            e.printStackTrace();
         }

         clarityChangePosition = 0L;
      }
   }

   /**
    * Null-checked pass-through to the layout.
    */
   private void resizeContainer(int width, int height) {
      if(mediaLayout != null) {
         mediaLayout.setContainerSize(width, height);
      }
   }

   /**
    * Sets videoId and the toolbar mode, shows loading, then picks a source: a given URL is
    * URL-decoded as UTF-8 (a%2Fb becomes a/b) and played; else the cached container is played;
    * else GetPlayUrlThread fetches it, and handleMsg treats message 10 as fetched data and 11 as a
    * failed fetch. A recorded cache failure for this video turns caching off.
    */
   private void startPlayback(String url, String videoId, int labelType) {
      this.videoId = videoId;
      if(isDirectPlay()) {
         mediaLayout.setDirectPlay(true);
         mediaLayout.dismissToolBar(false, false);
         mediaLayout.trySetTitleVisiable(false);
      } else if(patchMode) {
         mediaLayout.dismissToolBar(false, !isPatchVideo());
         mediaLayout.trySetTitleVisiable(false);
      } else if(isLive) {
         mediaLayout.dismissToolBar(false, false);
      }

      if(isLive) {
         EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "live", "loading", article != null ? article.groupId : 0L, 0L);
      }

      if(article != null && article.detailVideoLargeImage != null) {
         mediaLayout.showLoadingCover(article.detailVideoLargeImage);
      }

      mediaLayout.showLoading();
      VideoCacheController.getInstance().parseUrlFromArticleIfNeed(article);
      VideoDataContainer cachedContainer = VideoCacheController.getInstance().getDataContainer(videoId);
      if(cachedContainer != null) {
         this.dataContainer = cachedContainer;
         if(useCache && VideoCacheController.getInstance().hasFailed(videoId)) {
            useCache = false;
         }
      }

      if(!TextUtils.isEmpty(url)) {
         try {
            setDataSourceAndPlay(URLDecoder.decode(url, "UTF-8"));
         } catch (UnsupportedEncodingException e) {
         }
      } else if(cachedContainer != null) {
         playCachedSource();
      } else {
         playUrlThread = new GetPlayUrlThread(handler, labelType, videoId, article != null ? article.itemId : 0L, category, !isLive ? 1 : 2, adId, true);
         playUrlThread.start();
         if(AppHelpers.isDebuggable(ArticleBaseApplication.getInstance())) {
            Log.e("url_cache", "get url from network!");
         }
      }
   }

   // Routes the URL through the local cache proxy when caching applies.
   private String getProxyUrl(String url) {
      String backupUrl3 = null;
      // Only valid, cache-enabled, non-live sources with the proxy setting on are rewritten;
      // others are returned unchanged.
      if(ErrorCodeResolver.isValid(url) && useCache && AppData.getInstance().isVideoCacheProxyEnabled()
            && !isLive) {
         // The cache key is the video id followed by the clarity's definition string, so each
         // clarity is cached apart; the backup URLs are passed to the proxy as well.
         String cacheKey = this.videoId;
         String backupUrl1;
         String backupUrl2;
         if(this.dataContainer != null && this.dataContainer.videoModel != null) {
            VideoInfo videoInfoWithClarity;
            if(mediaLayout == null) {
               videoInfoWithClarity = VideoClarityHelper.getVideoInfoWithClarity(VideoClarityHelper.getSupportVideoInfos(this.dataContainer.videoModel));
            } else {
               videoInfoWithClarity = mediaLayout.getSelectClarity();
            }

            if(videoInfoWithClarity != null) {
               backupUrl1 = MediaHelper.getVideoSource(videoInfoWithClarity.backupUrl1);
               backupUrl2 = MediaHelper.getVideoSource(videoInfoWithClarity.backupUrl2);
               backupUrl3 = MediaHelper.getVideoSource(videoInfoWithClarity.backupUrl3);
               if(!TextUtils.isEmpty(VideoClarityHelper.getDefinitionStr(videoInfoWithClarity.definition))) {
                  cacheKey = cacheKey + VideoClarityHelper.getDefinitionStr(videoInfoWithClarity.definition);
               }
            } else {
               backupUrl2 = null;
               backupUrl1 = null;
            }
         } else {
            backupUrl2 = null;
            backupUrl1 = null;
         }

         String proxyUrl = VideoCacheManager.inst().proxyUrl(cacheKey, url, backupUrl1, backupUrl2, backupUrl3);
         if(proxyUrl.startsWith("http://127.0.0.1")) {
            VideoCacheManager.inst().preDownload(cacheKey, url, backupUrl1, backupUrl2, backupUrl3);
            if(playLogger != null) {
               playLogger.putString("sv", SSMediaPlayerWrapper.mediaPlayerType == 0 ? "1.1" : "2.1");
            }
         }

         url = proxyUrl;
      }

      return url;
   }

   /**
    * Hands a source to the current player and sets the toolbar, landing button and surface size
    * for the kind of play. With a non-empty source the surface flags are reset and
    * startPlayer(true) is queued until a surface callback; an empty source sets up the UI but
    * starts nothing.
    */
   private void setDataSourceAndPlay(String url) {
      if(isContextAlive()) {
         String source = getProxyUrl(url);
         pendingResume = false;
         videoSource = source;
         if(mediaPlayer != null) {
            mediaPlayer.setDataSource(source);
         }

         if(isFeed && isDirectPlay()) {
            mediaLayout.setDirectPlay(true);
            mediaLayout.dismissToolBar(false, false);
            mediaLayout.trySetTitleVisiable(false);
         } else if(patchMode) {
            mediaLayout.dismissToolBar(false, !isPatchVideo());
            mediaLayout.trySetTitleVisiable(false);
         } else if(isLive) {
            mediaLayout.dismissToolBar(false, false);
         } else {
            mediaLayout.setDirectPlay(false);
            mediaLayout.showToolBar(false);
            mediaLayout.trySetTitleVisiable(isFeed && !isFullScreen());
         }

         if(adId > 0L && !isFeed && !AppHelpers.isEmpty(adGoLandingUrl) && !isPatchVideo()) {
            mediaLayout.setAdGoLanding(true);
         } else {
            mediaLayout.setAdGoLanding(false);
         }

         mediaLayout.dismissCover();
         mediaLayout.setPlayerSurfaceViewSize(!patchMode);
         if(!AppHelpers.isEmpty(source)) {
            new StringBuilder("Get Video Source: ").append(videoSource);
            surfaceAttached = false;
            surfaceReady = false;
            mediaLayout.setSurfaceViewVisible(8);
            mediaLayout.setSurfaceViewVisible(0);
            mediaLayout.setPlayIcon(false, isLive);
            runWhenSurfaceReady(new Runnable() {
               @Override
               public final void run() {
                  startPlayer(true);
               }
            });
            if(playLogger != null) {
               playLogger.setVideoUrl(source);
            }
         }
      }
   }

   /**
    * Removes any queued poll first, so at most one runs; the first poll comes after 800 ms and the
    * poller then repeats every 600 ms.
    */
   final void startProgressTicker() {
      stopProgressTicker();
      handler.postDelayed(progressPoller, 800L);
   }

   final void stopProgressTicker() {
      handler.removeCallbacks(progressPoller);
   }

   /**
    * Skipped for feed direct play. Shows time and seek percent, saves the position for resume and
    * keeps totalDuration for the main video. During a patch it counts whole seconds: with
    * lastPatchTime 0 and position 2300, 2 seconds pass, lastPatchTime becomes 2300 and a skip time
    * of 5 becomes 3; at 0 or less updateAdLeftTime receives -1.
    */
   private void updateTimeDisplay(long position, long total) {
      if(!isFeed || !isDirectPlay()) {
         if(patchRemainSeconds <= 0) {
            // First seeding: a total of 15000 gives 15 seconds.
            patchRemainSeconds = (int)total / 1000;
         }

         mediaLayout.setTimeDesc(position, total);
         int timeToPercent = MediaHelper.timeToPercent(position, total);
         mediaLayout.setSeekProgress(timeToPercent);
         if(TextUtils.equals(videoId, VideoPref.getLastVideoId())) {
            VideoPref.setLastVideoPos(position);
         }

         if(!isPatchVideo()) {
            totalDuration = duration;
         }

         if(isPatchVideo()) {
            // The difference is cast to int before dividing by 1000.
            int elapsedSeconds = (int)(position - lastPatchTime) / 1000;
            if(elapsedSeconds > 0) {
               lastPatchTime = position;
               patchRemainSeconds -= elapsedSeconds;
               patchRemainingTime -= elapsedSeconds;
               if(patchRemainingTime > 0) {
                  mediaLayout.updateAdLeftTime((int)((total - position) / 1000L), patchRemainingTime);
               } else {
                  mediaLayout.updateAdLeftTime((int)((total - position) / 1000L), -1);
               }
            }
         }
      }
   }

   @Override
   public void setOnCloseListener(IVideoController.ICloseListener listener) {
      closeListener = new WeakReference<>(listener);
   }

   /**
    * Plays the main video from the loaded data: picks and restores the clarity, sets its size,
    * marks playType 3, swaps players, restores the saved position when resume applies, tags the
    * logger and passes the main URL on. Nothing happens without data or a resolvable clarity.
    */
   final void playCachedSource() {
      long noAd = 0L;
      if(dataContainer != null && dataContainer.videoModel != null) {
         mediaLayout.handleBtnAdShowOrHide(true);
         VideoModel videoModel = dataContainer.videoModel;
         VideoInfo videoInfo = resolveVideoInfo(videoModel);
         if(videoInfo != null) {
            mediaLayout.restoreClaritySelectByCache(VideoClarityHelper.getDefinitionStr(videoInfo.definition),
                  VideoClarityHelper.getSupportVideoInfos(videoModel));
            mediaLayout.setSelectClarityItem(videoInfo, null);
            mediaLayout.setVideoSize(videoInfo.width, videoInfo.height);
            videoWidth = videoInfo.width;
            videoHeight = videoInfo.height;
            playType = 3;
            mediaLayout.setIsPatchVideo(false, false);
            if(mediaPlayer != null) {
               if(previousPlayer != null) {
                  previousPlayer.onDestroy();
               }

               previousPlayer = mediaPlayer;
               mediaPlayer.onRelease();
            }

            handler = new WeakHandler(this);
            mediaPlayer = new SSMediaPlayerWrapper(handler, false);
            playedDuration = 0L;
            hasError = false;
            if(AppData.getInstance().isResumeLastPositionEnabled() && TextUtils.equals(videoModel.videoId, VideoPref.getLastVideoId())) {
               startPosition = VideoPref.getLastVideoPos();
            }

            if(playLogger != null) {
               // ad_exist is 1 when patch ads are eligible for this play.
               playLogger.putTime("ad_exist", hasPatchVideos() ? 1L : noAd);
               playLogger.setType(isAd() ? 65537 : 65536);
            }

            setDataSourceAndPlay(MediaHelper.getVideoSource(videoInfo.mainUrl));
         }
      }
   }

   /**
    * Plays the first listed patch ad at position 1 (before) or 2 (after) that has video info, once
    * hasPatchVideos allows. It takes over the ad identity so later ad events name the patch ad,
    * logs show and play, sends tracking, and returns true; false means none applied and callers
    * play the main video.
    */
   private boolean playNextPatch(boolean beforeVideo) {
      boolean played = false;
      if(hasPatchVideos()) {
         int position;
         if(beforeVideo) {
            position = 1;
         } else {
            position = 2;
         }

         mediaLayout.handleBtnAdShowOrHide(false);
         for(int index = 0; index < dataContainer.patchAds.size(); index++) {
            PatchAdInfo patchAd = dataContainer.patchAds.get(index);
            if(patchAd != null && patchAd.position == position && patchAd.videoInfo != null) {
               mediaLayout.setVideoSize(patchAd.videoInfo.width, patchAd.videoInfo.height);
               videoWidth = patchAd.videoInfo.width;
               videoHeight = patchAd.videoInfo.height;
               playType = position;
               patchMode = true;
               adId = patchAd.adId;
               logExtra = patchAd.logExtra;
               adGoLandingUrl = patchAd.webUrl;
               patchRemainingTime = patchAd.skipSeconds;
               mediaLayout.setIsPatchVideo(true, patchRemainingTime == -1);
               mediaLayout.updateAdLeftTime(patchAd.duration, patchRemainingTime);
               if(mediaPlayer != null) {
                  if(previousPlayer != null) {
                     previousPlayer.onDestroy();
                  }

                  previousPlayer = mediaPlayer;
                  mediaPlayer.onRelease();
               }

               handler = new WeakHandler(this);
               mediaPlayer = new SSMediaPlayerWrapper(handler, false);
               playedDuration = 0L;
               hasError = false;
               adExtraJson = new JSONObject();
               try {
                  if(!AppHelpers.isEmpty(logExtra)) {
                     adExtraJson.put("log_extra", logExtra);
                  }
               } catch (JSONException e) {
               }

               AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "show", adId, 0L, adExtraJson, 0);
               AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_play" : "detail_play", adId, 0L, adExtraJson,
                     0);
               AdUrlHandler.sendTrackUrls(patchAd.trackUrls, NewMediaApplication.getInstance());
               useCache = false;
               if(playLogger != null) {
                  playLogger.setType(beforeVideo ? 196608 : 196609);
               }

               setDataSourceAndPlay(MediaHelper.getVideoSource(patchAd.videoInfo.mainUrl));
               return true;
            }
         }

         return played;
      }

      return played;
   }

   /**
    * Eligible only with patches present, on WiFi, without a manual play and outside direct play.
    */
   private boolean hasPatchVideos() {
      return dataContainer != null && dataContainer.patchAds != null && dataContainer.patchAds.size() > 0 && !manualPlay
            && NetworkUtils.isWifi(ArticleBaseApplication.getInstance()) && !isDirectPlay();
   }

   /**
    * Looks for an after-video patch with video info, without the WiFi and manual-play conditions
    * of hasPatchVideos.
    */
   private boolean hasSecondaryPatch() {
      boolean found = false;
      if(dataContainer != null && dataContainer.patchAds != null && dataContainer.patchAds.size() > 0) {
         for(int index = 0; index < dataContainer.patchAds.size(); index++) {
            PatchAdInfo patchAd = dataContainer.patchAds.get(index);
            if(patchAd != null && patchAd.position == 2 && patchAd.videoInfo != null) {
               return true;
            }
         }

         return found;
      }

      return found;
   }

   /**
    * True while a patch ad plays, by the playType values noted on that field.
    */
   @Override
   public boolean isPatchVideo() {
      return playType == 1 || playType == 2;
   }

   @Override
   public void clearOnCloseListener() {
      closeListener = null;
   }

   /**
    * True while another segment follows this one: a before-video patch, or the video with an
    * after-video patch listed. Full screen is then kept and auto play next is held back.
    */
   private boolean isSpecialPatchActive() {
      return playType == 1 || playType == 3 && hasSecondaryPatch();
   }

   /**
    * Prepares detail state for a video and shows its cover without starting playback. Start
    * position and freshStart follow the rule of the detail play. A fresh start stores the ad
    * fields; otherwise the old size is restored and pendingResume set for completed plays. The
    * cover is the first non-null of the large image list, the detail large image and the middle
    * image. Returns false without context or id.
    */
   @Override
   public boolean showBackwardVideo(Article article, long startPosition, String category, int width, int height,
         String entryLabel, String adGoLandingUrl, long adId, String logExtra) {
      boolean shown;
      if(!isContextAlive()) {
         shown = false;
      } else {
         String newVideoId = article.videoId;
         if(AppHelpers.isEmpty(newVideoId)) {
            Logger.debug("VideoController", "No video info");
            shown = false;
         } else {
            if(!AppHelpers.isEmpty(videoId) && !videoId.equals(newVideoId) && isVideoVisible()) {
               releasePlayback(true);
            }

            if(mediaLayout != null && this.dataContainer != null && this.dataContainer.videoModel != null) {
               VideoModel videoModel = this.dataContainer.videoModel;
               VideoInfo videoInfo = resolveVideoInfo(videoModel);
               if(videoInfo != null) {
                  mediaLayout.restoreClaritySelectByCache(VideoClarityHelper.getDefinitionStr(videoInfo.definition),
                        VideoClarityHelper.getSupportVideoInfos(videoModel));
               }
            }

            boolean resumed = false;
            if(AppData.getInstance().isResumeLastPositionEnabled() && TextUtils.equals(newVideoId, VideoPref.getLastVideoId())) {
               long lastVideoPos = VideoPref.getLastVideoPos();
               if(lastVideoPos > 0L && startPosition <= 0L) {
                  this.startPosition = lastVideoPos;
                  resumed = true;
               } else {
                  this.startPosition = startPosition;
               }
            } else {
               this.startPosition = startPosition;
            }

            boolean freshStart = !resumed && startPosition <= 0L ? true : resumed;
            generatePlayId();
            videoId = newVideoId;
            pausedFromList = false;
            pendingResume = false;
            activityDestroyed = false;
            directPlay = false;
            this.article = article;
            isLive = article.isLiveVideo();
            hasError = false;
            this.category = category;
            mediaLayout.setVideoSize(width, height);
            mediaLayout.showMediaPlayer(mediaContainer);
            isFeed = false;
            duration = -1L;
            useCache = isCacheEnabled(article);
            mediaLayout.setTitle(article.title);
            this.entryLabel = entryLabel;
            retryTimes = 0;
            resizeContainer(-1, height);
            if(freshStart && !playCompleted) {
               this.adGoLandingUrl = adGoLandingUrl;
               this.logExtra = logExtra;
               this.adId = adId;
               patchMode = false;
               playedDuration = 0L;
               pendingClose = false;
            } else {
               mediaLayout.setVideoSize(videoWidth, videoHeight);
               pendingResume = playCompleted && !directPlay;
            }

            if(this.article != null) {
               if(this.article.largeImageList != null) {
                  mediaLayout.showCover(this.article.largeImageList, isFeed);
               } else if(this.article.detailVideoLargeImage != null) {
                  mediaLayout.showCover(this.article.detailVideoLargeImage, isFeed);
               } else if(this.article.middleImage != null) {
                  mediaLayout.showCover(this.article.middleImage, isFeed);
               }
            }

            shown = true;
         }
      }

      return shown;
   }

   /**
    * Completion of a segment, from message 302 or, with what -1, a stuck after-video patch. It
    * forgets the resume position and notifies the holder; the rest needs a LifeCycleAware context
    * not destroyed. It updates full screen and end UI, may retry a failed play, logs over events,
    * then by playType plays the main video after a before-patch, an after-patch after the video,
    * or resets after an after-patch; auto play next may follow.
    */
   final void onPlaybackEnded(int what) {
      if(TextUtils.equals(videoId, VideoPref.getLastVideoId())) {
         VideoPref.setLastVideoId(null);
         VideoPref.setLastVideoPos(-1L);
      }

      DetailModelHolder holder;
      if(detailPageListener == null) {
         holder = null;
      } else {
         holder = detailPageListener.get();
      }

      if(!isFeed && holder != null) {
         holder.setVideoCompleted(true);
      }

      if(isContextAlive()) {
         Context context = contextRef.get();
         if(context instanceof LifeCycleAware && mediaLayout != null
               && !((LifeCycleAware)context).isDestroyed()) {
            // Same full-screen rule as releasePlayback, except that partner data also makes it
            // leave full screen.
            if(!isFeed && !isLive && !isSpecialPatchActive() && autoPlayHelper != null && autoPlayHelper.updateAutoNextEnabled(fullScreen, isAd(), thirdPartnerData) && fullScreen) {
               AutoPlayManager.resetLayoutState(mediaLayout);
            } else if(fullScreen && (!isSpecialPatchActive() || thirdPartnerData != null)) {
               fullScreen = false;
               if(!isFeed && holder != null) {
                  holder.onFullscreenChanged(fullScreen);
               }

               if(mediaLayout != null) {
                  mediaLayout.exitFullScreen(mediaContainer);
               }

               requestOrienation(1);
               IVideoFullscreen fullscreen;
               if(fullscreenListener != null) {
                  fullscreen = fullscreenListener.get();
               } else {
                  fullscreen = null;
               }

               if(fullscreen != null) {
                  fullscreen.onFullscreen(fullScreen);
               }

               if(videoStats != null) {
                  videoStats.sendEvent(isFeed ? "feed_fullscreen_exit_normal" : "detail_fullscreen_exit_normal");
               }
            }

            mediaLayout.setKeepScreenOn(false);
            mediaLayout.disableAutoRotate();
            stopProgressTicker();
            if(playType != 1) {
               mediaLayout.setIsPatchVideo(false, false);
            }

            mediaLayout.setPlayIcon(true, isLive);
            // Feed direct play detaches the player; other plays show a full bar and the end
            // toolbar.
            if(isFeed && isDirectPlay()) {
               mediaLayout.releaseMediaPlayer();
            } else {
               mediaLayout.setSeekProgress(100);
               mediaLayout.setTimeDesc(totalDuration, totalDuration);
               mediaLayout.removeDismissToolBarMsg();
               if(thirdPartnerData != null && !TextUtils.isEmpty(thirdPartnerData.packageName) && !TextUtils.isEmpty(thirdPartnerData.androidOpenUrl)
                     && !TextUtils.isEmpty(thirdPartnerData.androidDownloadUrl)) {
                  boolean installed;
                  if(AppUtils.isInstalledApp(ArticleBaseApplication.getInstance(), thirdPartnerData.packageName)) {
                     mediaLayout.setThirdImageUrl(thirdPartnerData.inBannerOpenImgUrl);
                     installed = true;
                  } else {
                     mediaLayout.setThirdImageUrl(thirdPartnerData.inBannerDownloadImgUrl);
                     installed = false;
                  }

                  if(thirdPartnerListener != null) {
                     IVideoController.IThirdPartnerListner listener = thirdPartnerListener.get();
                     if(listener != null) {
                        listener.onShowEvent(installed ? "player_show_jump" : "player_show_download");
                     }
                  }

                  mediaLayout.showToolBar(true, true, false);
               } else if(patchMode) {
                  mediaLayout.showToolBar(true, false, !isPatchVideo());
               } else {
                  mediaLayout.showToolBar(true);
               }

               mediaLayout.dismissLoading();
               mediaLayout.trySetTitleVisiable(isFeed);
            }

            if(isLive) {
               mediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_end), !isFeed);
            }

            if(!hasError && article != null && article.groupId > 0L) {
               if(isFeed) {
                  View view = parentView == null ? null : parentView.get();
                  mediaLayout.showRelatedVideo(getBindedTag(), view);
                  if(AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && adId <= 0L && !isLive
                        && thirdPartnerData == null) {
                     mediaLayout.showNewCover(article);
                  }
               } else if(playType == 2 || playType == 3 && !hasSecondaryPatch()) {
                  mediaLayout.showCover(article.largeImageList, isFeed);
                  if(AppData.getInstance().getAbSettings().isUseVideoFinishNewUI() && adId <= 0L && !isLive
                        && thirdPartnerData == null) {
                     mediaLayout.showNewCover(article);
                  }
               }
            }

            playCompleted = true;
            JSONObject statJson = null;
            long videoTime;
            if(playLogger != null) {
               // Ending more than 2000 ms before duration is marked as buffering: duration 60000
               // and position 57000 differ by 3000.
               if(duration - currentPosition > 2000L) {
                  playLogger.markBuffering();
               }

               statJson = playLogger.finish();
               if(statJson != null && statJson.has("vt")) {
                  try {
                     videoTime = statJson.getLong("vt");
                  } catch (Exception e) {
                     videoTime = 0L;
                  }
               } else {
                  videoTime = 0L;
               }
            } else {
               videoTime = 0L;
            }

            if(hasError) {
               // Try a backup URL once before reporting the error.
               String retryUrl;
               // None after one retry, none after preparing unless allowed, none off WiFi;
               // otherwise the main URL, else backupUrl1.
               if(retryTimes > 0) {
                  retryUrl = null;
               } else if(!AppHelpers.videoRetryAfterPrepared() && prepared) {
                  retryUrl = null;
               } else if(!NetworkUtils.isWifi(ArticleBaseApplication.getInstance())) {
                  retryUrl = null;
               } else if(retryTimes <= 0 && this.dataContainer != null && this.dataContainer.videoModel != null && this.dataContainer.videoModel.videoUrls != null) {
                  if(AppHelpers.isEmpty(this.dataContainer.videoModel.videoUrls.mainUrl) && AppHelpers.isEmpty(this.dataContainer.videoModel.videoUrls.backupUrl1)) {
                     retryUrl = null;
                  } else if(!AppHelpers.isEmpty(this.dataContainer.videoModel.videoUrls.mainUrl)) {
                     retryUrl = this.dataContainer.videoModel.videoUrls.mainUrl;
                  } else {
                     retryUrl = this.dataContainer.videoModel.videoUrls.backupUrl1;
                  }
               } else {
                  retryUrl = null;
               }

               if(!AppHelpers.isEmpty(retryUrl)) {
                  // An error after preparing resumes from the current position.
                  if(prepared && AppHelpers.videoRetryAfterPrepared()) {
                     startPosition = getCurrentPlayPosition();
                  }

                  retryTimes++;
                  mediaPlayer.reset();
                  hasError = false;
                  useCache = false;
                  setDataSourceAndPlay(MediaHelper.getVideoSource(retryUrl));
                  // A retry skips the rest of the completion handling.
                  return;
               }

               String errorText;
               // The toast suffix is -977 without network, -976 when what is -10000, else -975.
               if(!NetworkUtils.isNetworkAvailable(context)) {
                  errorText = context.getString(R.string.video_mobile_codec_error) + "-977";
               } else if(what == -10000) {
                  errorText = context.getString(R.string.video_mobile_codec_error) + "-976";
               } else {
                  errorText = context.getString(R.string.video_mobile_codec_error) + "-975";
               }

               // A failed cached play marks the video, so the next startPlayback for it turns
               // caching off.
               if(this.dataContainer != null && !AppHelpers.isEmpty(videoId) && useCache) {
                  useCache = false;
                  VideoCacheController.getInstance().setPlayFailFlag(videoId);
               }

               DimensUtils.showToastWithIcon(context, R.drawable.close_popup_textpage, errorText);
               if(AppData.getInstance().getAbSettings().isVideoDiagnosisEnabled()) {
                  new VideoDiagnosis(videoId, videoSource, errorText, errorMessage, statJson).start();
               }

               releasePlayback(false);
            }

            if(videoStats != null) {
               if(!isFeed || isFeed && !isDirectPlay()) {
                  videoStats.sendEvent(isFeed ? "feed_over" : "detail_over");
               }

               if(isFeed && isDirectPlay() && detailEntered) {
                  videoStats.sendEvent("feed_over");
               }
            }

            JSONObject params = new JSONObject();
            try {
               if(playStartTime > 0L) {
                  playedDuration += System.currentTimeMillis() - playStartTime;
                  playStartTime = 0L;
               }

               if(0L > 0L) {
                  smallPlayStart = System.currentTimeMillis();
                  smallPlayTime += smallPlayStart;
               }

               params.put("duration", playedDuration - smallPlayTime);
               // playCompleted was set above, so 100 is sent.
               if(playCompleted) {
                  params.put("percent", 100);
               } else {
                  params.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
               }

               params.put("small_play_time", smallPlayTime);
               params.put("log_extra", logExtra);
               if(article != null && article.videoSubjectId > 0L) {
                  params.put("video_subject_id", article.videoSubjectId);
               }
            } catch (Exception e) {
            }

            // The splash listener hears about completion with watch time and percent.
            if(splashAdListener != null) {
               IVideoController.ISplashAdListener listener = splashAdListener.get();
               if(listener != null) {
                  listener.onComplete(playedDuration, MediaHelper.timeToPercent(currentPosition, duration));
               }
            }

            if(adId > 0L) {
               if(!isSplash) {
                  if(!isFeed || isFeed && !isDirectPlay()) {
                     if(isPatchVideo()) {
                        AdEventLogger.onEvent(context, "embeded_ad",
                              isFeed ? "patch_feed_over" : "patch_detail_over", adId, 0L, params, 0);
                     } else {
                        AdEventLogger.onEvent(context, "embeded_ad", isFeed ? "feed_over" : "detail_over",
                              adId, 0L, params, 0);
                     }
                  }

                  if(isFeed && isDirectPlay() && detailEntered) {
                     AdEventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad",
                           isPatchVideo() ? "patch_feed_over" : "feed_over", adId, 0L, params, 0);
                  }
               } else {
                  JSONObject splashParams = null;
                  try {
                     splashParams = new JSONObject();
                     splashParams.put("log_extra", logExtra);
                     splashParams.put("duration", playedDuration);
                     splashParams.put("percent", MediaHelper.timeToPercent(playedDuration, duration));
                  } catch (JSONException e) {
                     e.printStackTrace();
                  }

                  AdEventLogger.onEvent(NewMediaApplication.getInstance(), "splash_ad", "play_over", adId, 0L, splashParams, 3);
               }
            }

            try {
               params.put("position", isFeed ? "list" : "detail");
               appendClarityInfo(params);
            } catch (JSONException e) {
            }

            if(article != null) {
               try {
                  params.put("item_id", article.itemId);
                  params.put("aggr_type", article.aggrType);
               } catch (JSONException e) {
               }

               if(!isFeed || isFeed && !isDirectPlay()) {
                  if(!isAutoPlayHelperActive()) {
                     logEvent("video_over", params);
                  } else if(!isFeed && autoPlayHelper != null) {
                     autoPlayHelper.reportVideoOverAuto(contextRef == null ? null : contextRef.get(), getCategoryLabel("click"), article.groupId, adId, params);
                  }
               }

               // Auto-play labels: feed_back_play_over after entering detail, feed_play_over in
               // the feed, auto_detail_play_over on detail pages.
               if(directPlay) {
                  JSONObject autoParams = new JSONObject();
                  try {
                     autoParams.put("duration", playedDuration);
                     autoParams.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
                     autoParams.put("log_extra", logExtra);
                     autoParams.put("position", isFeed ? "list" : "detail");
                     autoParams.put("item_id", article.itemId);
                     if(article.videoSubjectId > 0L) {
                        autoParams.put("video_subject_id", article.videoSubjectId);
                     }

                     appendClarityInfo(autoParams);
                  } catch (Exception e) {
                  }

                  String label;
                  if(isFeed) {
                     label = detailEntered ? "feed_back_play_over" : "feed_play_over";
                  } else {
                     label = "auto_detail_play_over";
                  }

                  if(adId > 0L) {
                     AdEventLogger.onEvent(context, "embeded_ad", label, adId, 0L, autoParams, 0);
                  } else {
                     EventLogger.onEventWithExtra(context, "video_over", label, article.groupId, 0L, autoParams);
                  }

                  if(isFeed && detailEntered) {
                     logAppLogEvent(context, "video_over", params);
                  }
               }
            }

            // Feed auto-plays end in a release.
            if(isDirectPlay() && isFeed) {
               releaseMedia();
               playedDuration = 0L;
               smallPlayTime = 0L;
            }

            if(detailPageListener != null) {
               detailPageListener.get();
            }

            // A finished before-video patch stops its segment and starts the main video, passing
            // the ad's vt to the logger as its leave time.
            if(playType == 1) {
               stopPatchVideo(false);
               playedDuration = 0L;
               smallPlayTime = 0L;
               if(playLogger != null) {
                  playLogger.init(videoId);
                  playLogger.setAdLeaveTime(videoTime);
               }

               if(article != null) {
                  useCache = isCacheEnabled(article);
               }

               playCachedSource();
            } else if(playType == 3) {
               if(hasSecondaryPatch()) {
                  stopPatchVideo(false);
                  playedDuration = 0L;
                  smallPlayTime = 0L;
                  if(playLogger != null) {
                     playLogger.init(videoId);
                  }

                  playNextPatch(false);
               } else {
                  stopProgressTicker();
                  pausedFromList = false;
               }
            } else if(playType == 2) {
               if(mediaPlayer != null) {
                  mediaPlayer.release();
               }

               stopProgressTicker();
               playedDuration = 0L;
               playStartTime = 0L;
               currentPosition = 0L;
               duration = 0L;
               playCompleted = false;
               prepared = false;
               hasError = false;
               dragPosition = 0L;
               bufferingFlag = false;
               startPosition = -1L;
               videoHeight = 0;
               videoWidth = 0;
               playType = -1;
               patchMode = false;
               lastPatchTime = 0L;
               patchRemainSeconds = 0;
               patchRemainingTime = 0;
               adId = 0L;
               pausedFromList = false;
               unregisterConnectivityReceiver();
               clearPendingRunnables();
            } else {
               playedDuration = 0L;
               smallPlayTime = 0L;
            }

            // Auto play next runs on detail pages for non-live, non-partner content that is not an
            // ad or is a patch ad, with no further segment pending.
            if(autoPlayHelper != null && !isSpecialPatchActive() && !isFeed && !isLive && AppHelpers.isVideoDetail(article) && thirdPartnerData == null
                  && (!isAd() || isPatchVideo())) {
               autoPlayHelper.handleVideoCompletion(this, context, fullScreen);
            }
         }
      }
   }

   /**
    * Receives player and URL-fetch messages; nothing runs once the context is gone or finishing,
    * or without a layout or message.
    */
   @Override
   public void handleMsg(Message message) {
      if(isContextAlive()) {
         Context context = contextRef.get();
         if(mediaLayout != null && message != null && !AppHelpers.isFinishing(context)) {
            switch(message.what) {
            case 10: {
               View view = containerView != null ? containerView.get() : null;
               // With the drop setting on, a result for a feed play whose cell was collected and
               // that was not paused from the list is ignored.
               if(!(AppHelpers.videoDropDetachedResult() && view == null && isFeed && !isPauseFromList())) {
                  Bundle data = message.getData();
                  if(!AppHelpers.isEmpty(data.getString("video_id"))) {
                     if(playLogger != null) {
                        playLogger.putCurrentTime("at");
                     }

                     if(message.obj instanceof VideoDataContainer) {
                        dataContainer = (VideoDataContainer)message.obj;
                        // Live data: status 2, 0 and 1 each show an error text and log an event;
                        // any other status plays the main stream, or the backup when main is
                        // missing, in a new player.
                        if(isLive) {
                           Context liveContext = contextRef.get();
                           if(liveContext instanceof LifeCycleAware && isLive
                                 && !((LifeCycleAware)liveContext).isDestroyed()) {
                              if(dataContainer != null && dataContainer.liveInfo != null
                                    && (dataContainer.liveInfo.mainStream != null || dataContainer.liveInfo.backupStream != null)) {
                                 if(dataContainer.liveInfo.status == 2) {
                                    mediaLayout.showLiveError(liveContext.getResources()
                                          .getString(R.string.live_video_error_wait), !isFeed);
                                    EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "live", "waiting",
                                          article != null ? article.groupId : 0L, 0L);
                                 } else if(dataContainer.liveInfo.status == 0) {
                                    mediaLayout.showLiveError(liveContext.getResources()
                                          .getString(R.string.live_video_error_unknow), !isFeed);
                                    EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "live", "loadingfail",
                                          article != null ? article.groupId : 0L, 0L);
                                 } else if(dataContainer.liveInfo.status == 1) {
                                    mediaLayout.showLiveError(liveContext.getResources()
                                          .getString(R.string.live_video_error_end), !isFeed);
                                    EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "live", "over",
                                          article != null ? article.groupId : 0L, 0L);
                                 } else {
                                    LiveStream stream = dataContainer.liveInfo.mainStream != null
                                          ? dataContainer.liveInfo.mainStream : dataContainer.liveInfo.backupStream;
                                    mediaLayout.setVideoSize(videoWidth, videoHeight);
                                    mediaLayout.setIsLiveVideo(true);
                                    playType = 3;
                                    if(mediaPlayer != null) {
                                       if(previousPlayer != null) {
                                          previousPlayer.onDestroy();
                                       }

                                       previousPlayer = mediaPlayer;
                                       mediaPlayer.onRelease();
                                    }

                                    handler = new WeakHandler(this);
                                    mediaPlayer = new SSMediaPlayerWrapper(handler);
                                    playedDuration = 0L;
                                    hasError = false;
                                    if(playLogger != null) {
                                       playLogger.setType(131072);
                                    }

                                    useCache = false;
                                    setDataSourceAndPlay(stream.url);
                                 }
                              } else {
                                 mediaLayout.showLiveError(liveContext.getResources()
                                       .getString(R.string.live_video_error_unknow), !isFeed);
                              }
                           }
                        }

                        // Runs for live data too: a before-video patch is tried, then the main
                        // video when the data has a model.
                        if(!playNextPatch(true) && dataContainer.videoModel != null) {
                           playCachedSource();
                        }
                     }
                  }

                  String error1 = data.getString("error1");
                  String dataError1 = data.getString("data_error1");
                  String url = data.getString("url");
                  if(playLogger != null && (!TextUtils.isEmpty(error1) || !TextUtils.isEmpty(dataError1))) {
                     playLogger.reportApiError(url, error1, "", dataError1, "");
                  }
               }
               break;
            }
            // URL fetch failed. The toast suffix comes from the first check that matches either
            // error: time out -981, api fail -980, empty response -979, else -978. The retry
            // button appears and statistics are flushed.
            case 11: {
               Bundle data = message.getData();
               String error1 = data.getString("error1");
               String error2 = data.getString("error2");
               String dataError1 = data.getString("data_error1");
               String dataError2 = data.getString("data_error2");
               if(!"time out".equals(error1) && !"time out".equals(error2)) {
                  if(!"api fail".equals(error1) && !"api fail".equals(error2)) {
                     if(!"empty response".equals(error1) && !"empty response".equals(error2)) {
                        DimensUtils.showToastWithIcon(context, R.drawable.close_popup_textpage,
                              context.getString(R.string.video_fetch_url_fail) + "-978");
                     } else {
                        DimensUtils.showToastWithIcon(context, R.drawable.close_popup_textpage,
                              context.getString(R.string.video_fetch_url_fail) + "-979");
                     }
                  } else {
                     DimensUtils.showToastWithIcon(context, R.drawable.close_popup_textpage,
                           context.getString(R.string.video_fetch_url_fail) + "-980");
                  }
               } else {
                  DimensUtils.showToastWithIcon(context, R.drawable.close_popup_textpage,
                        context.getString(R.string.video_fetch_url_fail) + "-981");
               }

               String url = data.getString("url");
               mediaLayout.dismissLoading();
               mediaLayout.showRetry();
               if(playLogger != null) {
                  playLogger.markLoadFinish();
                  playLogger.reportApiError(url, error1, error2, dataError1, dataError2);
                  playLogger.flush();
               }

               VideoDiagnosis.onFetchUrlFail(videoId);
               break;
            }
            // Duration arrives as a Long and the display refreshes at once.
            case 108:
               if(message.obj instanceof Long) {
                  long total = duration = (Long)message.obj;
                  updateTimeDisplay(currentPosition, total);
               }
               break;
            // Position arrives as a Long and updates the display.
            case 109:
               if(message.obj instanceof Long) {
                  updateTimeDisplay(currentPosition = ((Long)message.obj).longValue(), duration);
               }
               break;
            // Buffer progress. Before API 17 the first update marks video start and may log
            // go_start_play; at 90 percent or more bft is stamped.
            case 301:
               if(!bufferingFlag && playLogger != null) {
                  VideoStatistics logger = playLogger;
                  boolean finished;
                  if(!logger.sdkAtLeast17) {
                     logger.markVideoStart();
                     finished = true;
                  } else {
                     finished = false;
                  }

                  bufferingFlag = finished;
                  if(loadStartTime > 0L && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                     JSONObject params = new JSONObject();
                     try {
                        params.put("load_time", SystemClock.elapsedRealtime() - loadStartTime);
                        params.put("item_id", article != null ? Long.valueOf(article.itemId) : "");
                        params.put("position", isFeed ? "list" : "detail");
                     } catch (JSONException e) {
                     }

                     loadStartTime = 0L;
                     EventLogger.onEventWithExtra(ArticleBaseApplication.getInstance(), "go_start_play",
                           getCategoryLabel("click"), getGroupId(), 0L, params);
                  }
               }

               if(message.obj instanceof Integer) {
                  int bufferPercent = (Integer)message.obj;
                  if(playLogger != null && bufferPercent >= 90) {
                     playLogger.putCurrentTime("bft");
                  }

                  mediaLayout.setSeekSecondaryProgress(bufferPercent);
               }
               break;
            case 302:
               onPlaybackEnded(message.what);
               break;
            // Player error: the code pair is stored, mapped to a report type, and break and over
            // events are sent; watch and small play time are then reset.
            case 303: {
               int errorWhat = message.arg1;
               int errorExtra = message.arg2;
               errorMessage = "Error: (" + errorWhat + "," + errorExtra + ")";
               VideoDiagnosis.onError(errorMessage);
               Logger.debug("VideoController", errorMessage);
               hasError = true;
               if(playLogger != null) {
                  playLogger.putError("video_error_what", Integer.valueOf(errorWhat));
                  playLogger.putError("video_error_extra", Integer.valueOf(errorExtra));
                  VideoStatistics logger = playLogger;
                  int errorType;
                  // Listed codes map to 2001 through 2012, others to 1000, plus 5000 when vt was
                  // already recorded, so -38 gives 2001, or 7001 after vt.
                  switch(errorWhat) {
                  case -3648:
                     errorType = 2007;
                     break;
                  case -1106:
                     errorType = 2008;
                     break;
                  case -1011:
                     errorType = 2004;
                     break;
                  case -1008:
                     errorType = 2009;
                     break;
                  case -1007:
                     errorType = 2012;
                     break;
                  case -1004:
                     errorType = 2003;
                     break;
                  case -110:
                     errorType = 2006;
                     break;
                  case -101:
                     errorType = 2005;
                     break;
                  case -38:
                     errorType = 2001;
                     break;
                  case -19:
                     errorType = 2002;
                     break;
                  case -1:
                     errorType = 2010;
                     break;
                  case 48:
                     errorType = 2011;
                     break;
                  default:
                     errorType = 1000;
                     break;
                  }

                  if(logger.stats != null) {
                     try {
                        if(logger.hasKey("vt")) {
                           errorType += 5000;
                           logger.stats.put("br", 1);
                        }

                        logger.stats.put("errt", errorType);
                     } catch (Exception e) {
                     }
                  }
               }

               mediaLayout.dismissLoading();
               if(videoStats != null && (!isFeed || isFeed && !isDirectPlay())) {
                  videoStats.sendEvent(isFeed ? "feed_break" : "detail_break");
               }

               if(isLive) {
                  mediaLayout.showLiveError(context.getResources().getString(R.string.live_video_error_unknow),
                        !isFeed);
               }

               JSONObject params = new JSONObject();
               try {
                  if(playStartTime > 0L) {
                     playedDuration += System.currentTimeMillis() - playStartTime;
                     playStartTime = 0L;
                  }

                  if(0L > 0L) {
                     smallPlayStart = System.currentTimeMillis();
                     smallPlayTime += smallPlayStart;
                  }

                  params.put("duration", playedDuration - smallPlayTime);
                  params.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
                  params.put("small_play_time", smallPlayTime);
                  params.put("log_extra", logExtra);
                  if(article != null && article.videoSubjectId > 0L) {
                     params.put("video_subject_id", article.videoSubjectId);
                  }
               } catch (JSONException e) {
               }

               if(splashAdListener != null) {
                  IVideoController.ISplashAdListener listener = splashAdListener.get();
                  if(listener != null) {
                     listener.onError(playedDuration, MediaHelper.timeToPercent(currentPosition, duration));
                  }
               }

               if(adId > 0L && (!isFeed || isFeed && !isDirectPlay())) {
                  if(isPatchVideo()) {
                     AdEventLogger.onEvent(context, "embeded_ad",
                           isFeed ? "patch_feed_break" : "patch_detail_break", adId, 0L, params, 0);
                  } else {
                     AdEventLogger.onEvent(context, "embeded_ad",
                           isFeed ? "feed_break" : "detail_break", adId, 0L, params, 0);
                  }
               }

               try {
                  params.put("position", isFeed ? "list" : "detail");
                  appendClarityInfo(params);
               } catch (JSONException e) {
               }

               if(article != null) {
                  try {
                     params.put("item_id", article.itemId);
                     params.put("aggr_type", article.aggrType);
                  } catch (JSONException e) {
                  }

                  if(!isFeed || isFeed && !isDirectPlay()) {
                     if(!isAutoPlayHelperActive()) {
                        logAppLogEvent(context, "video_over", params);
                     } else {
                        autoPlayHelper.reportVideoOverAuto(contextRef == null ? null : contextRef.get(), getCategoryLabel("click"), article.groupId, adId,
                              params);
                     }
                  }

                  if(directPlay) {
                     JSONObject autoParams = new JSONObject();
                     try {
                        autoParams.put("duration", playedDuration);
                        autoParams.put("percent", MediaHelper.timeToPercent(currentPosition, duration));
                        autoParams.put("log_extra", logExtra);
                        autoParams.put("position", isFeed ? "list" : "detail");
                        if(article != null) {
                           autoParams.put("item_id", article.itemId);
                        }

                        appendClarityInfo(autoParams);
                     } catch (JSONException e) {
                     }

                     String label;
                     if(isFeed) {
                        label = detailEntered ? "feed_back_play_over" : "feed_play_over";
                     } else {
                        label = "auto_detail_play_over";
                     }

                     if(adId > 0L) {
                        AdEventLogger.onEvent(context, "embeded_ad", label, adId, 0L, autoParams, 0);
                     } else {
                        EventLogger.onEventWithExtra(context, "video_over", label, article != null ? article.groupId : 0L, 0L,
                              autoParams);
                     }

                     if(detailEntered && isFeed) {
                        logEvent("video_over", autoParams);
                     }
                  }
               }

               playedDuration = 0L;
               smallPlayTime = 0L;
               break;
            }
            // Player info. 701 closes the watch interval and shows loading; 702 opens it, hides
            // loading and restarts the ticker; on API 17 and up, 3 does the same and, before watch
            // time starts, logs the splash play. The logger counts 701 and marks start on 702 or 3
            // from API 17.
            case 304: {
               int infoWhat = message.arg1;
               int infoExtra = message.arg2;
               if(infoWhat == 701) {
                  if(playStartTime > 0L) {
                     playedDuration += System.currentTimeMillis() - playStartTime;
                     playStartTime = 0L;
                  }

                  if(isLive) {
                     EventLogger.onEventWithValue(NewMediaApplication.getInstance(), "live", "loading", article != null ? article.groupId : 0L, 0L);
                  }

                  mediaLayout.showLoading();
               } else if(infoWhat == 702) {
                  if(playStartTime <= 0L) {
                     playStartTime = System.currentTimeMillis();
                  }

                  mediaLayout.dismissLoading();
                  startProgressTicker();
                  mediaLayout.sendDismissToolBarMsg();
               } else if(isApi17Plus && infoWhat == 3) {
                  if(playStartTime <= 0L) {
                     if(isSplash) {
                        AdEventLogger.onEvent(NewMediaApplication.getInstance(), "splash_ad", "play", adId, 0L, adExtraJson, 3);
                        AdUrlHandler.sendTrackUrls(splashUrls, NewMediaApplication.getInstance());
                     }

                     playStartTime = System.currentTimeMillis();
                  }

                  mediaLayout.dismissLoading();
                  mediaLayout.dismissLoadingCover();
                  startProgressTicker();
                  mediaLayout.sendDismissToolBarMsg();
               }

               if(playLogger != null) {
                  VideoStatistics logger = playLogger;
                  boolean finished;
                  if(infoWhat == 701) {
                     logger.bufferCount++;
                     finished = false;
                  } else if(infoWhat == 702) {
                     if(logger.sdkAtLeast17) {
                        logger.markVideoStart();
                        finished = true;
                     } else {
                        finished = false;
                     }
                  } else if(logger.sdkAtLeast17 && infoWhat == 3) {
                     logger.markVideoStart();
                     finished = true;
                  } else {
                     finished = false;
                  }

                  bufferingFlag = finished;
                  // Debug builds show the measured load times once per play.
                  if(AppHelpers.isDebuggable(context)
                        && AppData.getInstance().videoDebugInfoLevel > 0 && !diagnosisSent
                        && playLogger != null) {
                     // With pt 100, at 400 and vt 900 the toast reads api:300 vv:800 after the
                     // player version.
                     VideoStatistics debugLogger = playLogger;
                     boolean shown;
                     if(debugLogger.stats != null && context != null) {
                        if(!debugLogger.stats.has("vt")) {
                           shown = false;
                        } else {
                           String playerVersion = debugLogger.stats.optString("sv");
                           long prepareTime = debugLogger.stats.optLong("pt");
                           DimensUtils.showToast(context,
                                 playerVersion + " api:" + (debugLogger.stats.optLong("at") - prepareTime) + " vv:"
                                 + (debugLogger.stats.optLong("vt") - prepareTime));
                           shown = true;
                        }
                     } else {
                        shown = false;
                     }

                     diagnosisSent = shown;
                  }
               }

               // go_start_play is sent once per load, at buffering end or the first-frame code.
               if(loadStartTime > 0L && (infoWhat == 702 || infoWhat == 3)) {
                  JSONObject params = new JSONObject();
                  try {
                     params.put("load_time", SystemClock.elapsedRealtime() - loadStartTime);
                     params.put("item_id", article != null ? Long.valueOf(article.itemId) : "");
                     params.put("position", isFeed ? "list" : "detail");
                  } catch (JSONException e) {
                  }

                  loadStartTime = 0L;
                  EventLogger.onEventWithExtra(ArticleBaseApplication.getInstance(), "go_start_play",
                        getCategoryLabel("click"), getGroupId(), 0L, params);
               }
               break;
            }
            // Prepared: cancels the retry timer and resets its counter. Before API 17 this
            // replaces the first-frame info: watch time starts, the ticker starts, and loading
            // hides after 1000 ms.
            case 305:
               prepared = true;
               if(handler != null) {
                  handler.removeCallbacks(retryRunnable);
                  this.retryCount = 0;
                  if(!isApi17Plus) {
                     if(playStartTime <= 0L) {
                        if(isSplash) {
                           AdEventLogger.onEvent(NewMediaApplication.getInstance(), "splash_ad", "play", adId, 0L, adExtraJson, 3);
                           AdUrlHandler.sendTrackUrls(splashUrls, NewMediaApplication.getInstance());
                        }

                        playStartTime = System.currentTimeMillis();
                     }

                     startProgressTicker();
                     mediaLayout.sendDismissToolBarMsg();
                     handler.postDelayed(new Runnable() {
                        @Override
                        public final void run() {
                           if(mediaLayout != null) {
                              mediaLayout.dismissLoadingCover();
                              mediaLayout.dismissLoading();
                           }
                        }
                     }, 1000L);
                  }
               }
               break;
            case 306:
               if(mediaLayout != null) {
                  mediaLayout.dismissLoading();
               }
               break;
            // State errors are recorded as text.
            case 308:
               if(message.obj instanceof Integer && playLogger != null) {
                  int state = (Integer)message.obj;
                  playLogger.putError("video_error_what", (Object)("video state error: " + state));
               }
               break;
            // Runs actions the wrapper deferred.
            case 309:
               if(mediaPlayer != null) {
                  mediaPlayer.execPendingActions();
               }
               break;
            // Exception codes are stored as errt, plus 5000 after vt: 12 becomes 5012.
            case 310:
               if(message.obj instanceof Integer && playLogger != null) {
                  int exceptionCode = (Integer)message.obj;
                  VideoStatistics logger = playLogger;
                  if(logger.stats != null) {
                     try {
                        int errorType = logger.hasKey("vt") ? exceptionCode + 5000 : exceptionCode;
                        logger.stats.put("errt", errorType);
                     } catch (Exception e) {
                     }
                  }

                  VideoDiagnosis.onError("exception " + exceptionCode);
               }
               break;
            default:
               break;
            }
         }
      }
   }

   /**
    * Runs a copy, so a runnable may add to the list during the loop; runningPending stops a nested
    * flush, and the list is cleared afterwards.
    */
   private void flushPendingRunnables() {
      if(!runningPending && pendingRunnables != null && !pendingRunnables.isEmpty()) {
         runningPending = true;
         for(Iterator<Runnable> iterator = new ArrayList<>(pendingRunnables).iterator(); iterator.hasNext();) {
            Runnable runnable = iterator.next();
            runnable.run();
         }

         pendingRunnables.clear();
         runningPending = false;
      }
   }

   private void clearPendingRunnables() {
      if(pendingRunnables != null && !pendingRunnables.isEmpty()) {
         pendingRunnables.clear();
      }
   }

   // Runs now if the surface is ready, otherwise once it has been created.
   private void runWhenSurfaceReady(Runnable runnable) {
      // Both the layout's surface view and a created surface are needed; otherwise the runnable
      // waits in order with the others until a surface callback flushes them or a pause or release
      // drops them.
      if(mediaLayout.isSurfaceViewValid() && surfaceReady) {
         runnable.run();
      } else {
         if(pendingRunnables == null) {
            pendingRunnables = new ArrayList<>();
         }

         pendingRunnables.add(runnable);
      }
   }

   /**
    * Percent of currentPosition in duration.
    */
   @Override
   public int getPct() {
      return MediaHelper.timeToPercent(currentPosition, duration);
   }

   @Override
   public void handleTrySkipAdClick() {
      EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "embeded_ad", isFeed ? "feed_try_skip" : "detail_try_skip", adId, 0L, adExtraJson);
   }

   /**
    * Any positive adId, a patch ad's included.
    */
   @Override
   public boolean isAd() {
      return adId > 0L;
   }

   @Override
   public void handleFullScreenBackClick(IMediaLayout layout, View view) {
      handleFullScreenBackClick(layout, view, false);
   }

   /**
    * Leaves full screen from its back button: flips the flag, tells the detail holder, restores
    * portrait and layout, logs with item id and aggr_type, and reports the toggle to the auto-play
    * helper.
    */
   @Override
   public void handleFullScreenBackClick(IMediaLayout layout, View view, boolean fromGravity) {
      Context fallbackContext = null;
      if(isContextAlive()) {
         fullScreen = !fullScreen;
         DetailModelHolder holder;
         if(detailPageListener != null) {
            holder = detailPageListener.get();
         } else {
            holder = null;
         }

         if(!isFeed && holder != null) {
            holder.onFullscreenChanged(fullScreen);
         }

         if(contextRef.get() instanceof Activity) {
            if(mediaLayout != null) {
               mediaLayout.exitFullScreen(mediaContainer);
               mediaLayout.trySetTitleVisiable(isFeed && playCompleted);
            }

            requestOrienation(1);
            IVideoFullscreen fullscreen;
            if(fullscreenListener != null) {
               fullscreen = fullscreenListener.get();
            } else {
               fullscreen = null;
            }

            if(fullscreen != null) {
               fullscreen.onFullscreen(fullScreen);
            }

            if(article != null) {
               JSONObject params = new JSONObject();
               try {
                  params.put("item_id", article.itemId);
                  params.put("aggr_type", article.aggrType);
               } catch (JSONException e) {
               }

               if(fromGravity) {
                  EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "video",
                        isFeed ? "feed_fullscreen_exit_gravity_sensing" : "detail_fullscreen_exit_gravity_sensing",
                        article.groupId, adId, params);
               } else {
                  EventLogger.onEventWithExtra(NewMediaApplication.getInstance(), "video",
                        isFeed ? "feed_fullscreen_exit_back_button" : "detail_fullscreen_exit_back_button", article.groupId,
                        adId, params);
               }
            }

            if(autoPlayHelper != null) {
               autoPlayHelper.reportFullScreenToggle(contextRef != null ? contextRef.get() : fallbackContext, fullScreen);
            }
         }
      }
   }

   @Override
   public IMediaLayout getMediaViewLayout() {
      return mediaLayout;
   }

   /**
    * Always true here.
    */
   @Override
   public boolean isCurrentVideoAutoRotatable() {
      return true;
   }

   @Override
   public AutoPlayManager getVideoAutoPlayHelperDetail() {
      return autoPlayHelper;
   }

   /**
    * Registers a new callback on each call; unregistering removes only the last one created.
    */
   @Override
   public void registerStopEndCoverCallback() {
      stopEndCoverCallback = new StopEndCoverCallback(this);
      if(stopEndCoverCallback != null) {
         EventBus.register(IVideoController.STOP_END_COVER, stopEndCoverCallback);
      }
   }

   @Override
   public void unregisterStopEndCoverCallback() {
      if(stopEndCoverCallback != null) {
         EventBus.unregister(IVideoController.STOP_END_COVER, stopEndCoverCallback);
      }
   }

   @Override
   public void registerReshowEndCoverCallback() {
      reshowEndCoverCallback = new ReshowEndCoverCallback(this);
      if(reshowEndCoverCallback != null) {
         EventBus.register(IVideoController.RESHOW_END_COVER, reshowEndCoverCallback);
      }
   }

   @Override
   public void unregisterReshowEndCoverCallback() {
      if(reshowEndCoverCallback != null) {
         EventBus.unregister(IVideoController.RESHOW_END_COVER, reshowEndCoverCallback);
      }
   }

   /**
    * Clearing the listener lets the next startPlaybackInternal request focus again.
    */
   private void abandonAudioFocus() {
      try {
         if(audioFocusListener != null) {
            ((AudioManager)BaseApplication.getInstance().getSystemService(Context.AUDIO_SERVICE)).abandonAudioFocus(audioFocusListener);
            audioFocusListener = null;
         }
      } catch (Throwable e) {
      }
   }

   /**
    * Follows the pop-up UI state sent as a Boolean: true turns auto rotation off, false turns it
    * on unless the video completed or is a feed direct play. Holds the controller weakly.
    */
   static final class AutoRotateCallback implements ActionCallback {
      private WeakReference<VideoController> controller;

      AutoRotateCallback(VideoController videoController) {
         controller = new WeakReference<>(videoController);
      }

      @Override
      public final Object onCallback(Object... args) {
         if(args != null && args.length > 0 && args[0] instanceof Boolean) {
            boolean popUiShowing = (Boolean)args[0];
            VideoController videoController = controller.get();
            if(videoController != null && videoController.mediaLayout != null && videoController.isVideoVisible()) {
               if(popUiShowing) {
                  videoController.mediaLayout.disableAutoRotate();
               } else if(!videoController.playCompleted && (!videoController.isDirectPlay() || !videoController.isFeed)) {
                  videoController.mediaLayout.enableAutoRotate();
               }
            }
         }

         return null;
      }
   }

   /**
    * Ignores focus changes; it is the listener object passed when requesting and abandoning focus.
    */
   static final class AudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
      @Override
      public final void onAudioFocusChange(int focusChange) {
      }
   }

   /**
    * Stops the auto-play end cover animation when the event arrives.
    */
   static final class StopEndCoverCallback implements ActionCallback {
      private WeakReference<VideoController> controller;

      StopEndCoverCallback(VideoController videoController) {
         controller = new WeakReference<>(videoController);
      }

      @Override
      public final Object onCallback(Object... args) {
         VideoController videoController;
         if(controller != null) {
            videoController = controller.get();
         } else {
            videoController = null;
         }

         if(videoController != null) {
            videoController.stopAutoPlayAnimation();
         }

         return null;
      }
   }

   /**
    * Shows the end cover again when the layout exists.
    */
   static final class ReshowEndCoverCallback implements ActionCallback {
      private WeakReference<VideoController> controller;

      ReshowEndCoverCallback(VideoController videoController) {
         controller = new WeakReference<>(videoController);
      }

      @Override
      public final Object onCallback(Object... args) {
         VideoController videoController;
         if(controller != null) {
            videoController = controller.get();
         } else {
            videoController = null;
         }

         if(videoController != null && videoController.getMediaViewLayout() != null) {
            videoController.getMediaViewLayout().reshowEndCover();
         }

         return null;
      }
   }

   /**
    * Asks for duration until it is known and for position on every tick; handleMsg takes duration
    * from message 108 and position from 109. It reposts itself on the controller's current handler
    * every 600 ms until stopProgressTicker removes it, and its weak reference lets the controller
    * be collected.
    */
   static final class ProgressPoller implements Runnable {
      private WeakReference<VideoController> controller;

      ProgressPoller(VideoController videoController) {
         controller = new WeakReference<>(videoController);
      }

      @Override
      public final void run() {
         VideoController videoController = controller.get();
         if(videoController != null) {
            if(videoController.mediaPlayer != null) {
               if(videoController.duration <= 0L) {
                  videoController.mediaPlayer.requestDuration();
               }

               videoController.mediaPlayer.requestCurPosition();
            }

            videoController.handler.postDelayed(this, 600L);
         }
      }
   }
}
