/*
 * Player that resolves a video id to a playable address on a background thread, then plays it with
 * a timed fallback to backup addresses. fetchPlayUrl starts the fetch thread, whose messages
 * return through handlePlayUrlMessage to onPlayInfo, which takes the VideoModel's main url and
 * calls playVideo. playVideo waits for the view holder's surface, sets the url, prepares and
 * starts the engine, and arms retryRunnable. onPrepared disarms it; otherwise it walks the backup
 * urls through getNextVideoSource and finally releases. release, reset, onError and onCompletion
 * each cancel the fetch and the pending retry.
 */
package com.ss.android.article.base.feature.player;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.GetPlayUrlThread;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.videostats.EmbeddedAdPlayer;
import com.ss.android.article.base.feature.video.progress.PlaybackProgress;
import com.ss.android.article.base.feature.video.overlay.VideoOverlayView;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.videobase.engine.MediaEngine;
import com.ss.android.videobase.engine.core.PlayerCore;
import com.ss.android.videobase.player.BasePlayer;
import com.ss.ttvideoengine.model.VideoInfo;
import com.ss.ttvideoengine.model.VideoDataContainer;
import com.ss.ttvideoengine.model.VideoModel;

import org.json.JSONObject;

/**
 * 根据视频ID获取播放地址的播放器.
 */
public abstract class UrlVideoPlayer<A extends VideoOverlayView>
        extends PlayerViewBase<A, PlaybackProgress> {
    /** 当前正在播放的视频的 Url. */
    protected String videoUrl;
    /** videoUrl请求超时错误码. */
    private int timeOutErrorCode = -981;
    /** videoUrl请求接口失败错误码. */
    private int apiFailErrorCode = -980;
    /** videoUrl请求空数据错误码. */
    private int emptyResponseErrorCode = -979;
    /** 非预期的错误码. */
    private int defaultErrorCode = -978;
    private GetPlayUrlThread playUrlThread;

    /**
     * Index of the backup address getNextVideoSource tries next: 0 picks backupUrl1, 1 picks
     * backupUrl2 and 2 picks backupUrl3; onPlayInfo sets it back to 0 for each new VideoModel.
     */
    int retryCount = 0;
    VideoModel videoModel;
    public long adId;
    public JSONObject extraInfo = new JSONObject();
    Handler retryHandler = new Handler();
    Runnable retryRunnable = new Runnable() {
        @Override
        public final void run() {
            String nextVideoSource = null;
            // Gives up and releases once three backups were tried or the next attempt would exceed
            // the configured policy; e.g. with a policy of 2 the runs use backupUrl1, then
            // backupUrl2, and the third run (retryCount 2, 3 > 2) calls retry().
            if ((retryCount >= 3) || (retryCount + 1 > AppData.getInstance().videoPlayRetryPolicy)) {
                retry();
            } else {
                // getNextVideoSource itself restarts playback when it finds a non-empty backup;
                // the counter advances even when it does not, so an empty backup simply moves on
                // to the next one.
                nextVideoSource = getNextVideoSource();
                retryCount++;
                // Delay 0 when AppHelpers.isEmpty(nextVideoSource) is true, otherwise the
                // configured interval. Either way this runnable is scheduled again.
                retryHandler.postDelayed(this,
                        AppHelpers.isEmpty(nextVideoSource) ? 0 : getRetryDelay());
            }
        }
    };

    public UrlVideoPlayer(Context context) {
        super(context);
    }

    protected void onPlayInfo(Bundle msgData, Object obj) {
        String vid = msgData.getString("video_id");
        // Playback starts only when AppHelpers.isEmpty(vid) is false and the result holds a
        // VideoModel. A null main url gives a null source, which playVideo ignores.
        if (!AppHelpers.isEmpty(vid) && (obj instanceof VideoDataContainer)
                && ((VideoDataContainer) obj).videoModel != null) {
            videoModel = ((VideoDataContainer) obj).videoModel;
            retryCount = 0;
            VideoInfo videoInfo = videoModel.videoInfo;
            String videoSource = videoInfo != null && videoInfo.videoUrls != null
                    ? MediaHelper.getVideoSource(videoInfo.videoUrls.mainUrl) : null;
            playVideo(videoSource, true);
        }
    }

    protected void reportFetchError(Bundle msgData) {
    }

    /**
     * Error texts are checked in a fixed order, each in error1 and error2: time out wins over api
     * fail, which wins over empty response, and anything else gets the default code. The code is
     * appended to the fetch-failure string, e.g. a time out shows the message followed by -981.
     */
    protected void showFetchError(Bundle msgData) {
        String s = msgData.getString("error1");
        String s1 = msgData.getString("error2");
        Context context = getContext();
        if (("time out".equals(s)) || ("time out".equals(s1))) {
            DimensUtils.showToast(context, R.drawable.close_popup_textpage, context.getString(R.string.video_fetch_url_fail) + timeOutErrorCode);
        } else if (("api fail".equals(s)) || ("api fail".equals(s1))) {
            DimensUtils.showToast(context, R.drawable.close_popup_textpage, context.getString(R.string.video_fetch_url_fail) + apiFailErrorCode);
        } else if (("empty response".equals(s)) || ("empty response".equals(s1))) {
            DimensUtils.showToast(context, R.drawable.close_popup_textpage, context.getString(R.string.video_fetch_url_fail) + emptyResponseErrorCode);
        } else {
            DimensUtils.showToast(context, R.drawable.close_popup_textpage, context.getString(R.string.video_fetch_url_fail) + defaultErrorCode);
        }
    }

    final void handlePlayUrlMessage(Message msg) {
        // Messages that arrive after the player is destroyed are dropped. What 10 carries the
        // fetched result and is reported before playback starts; what 11 is a failed fetch, shown
        // to the user and then routed to onError with what 11.
        if ((!isDestroyed()) && (msg != null)) {
            switch (msg.what) {
                case 10:
                    Bundle msgData = msg.getData();
                    reportFetchError(msgData);
                    onPlayInfo(msgData, msg.obj);
                    break;
                case 11:
                    showFetchError(msg.getData());
                    onError(11, -1);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void release() {
        super.release();
        // The fetch thread and retry task are cancelled so neither can start playback again on the
        // released player; engine.released is set last.
        onPlayClick();
        engine.released = true;
    }

    @Override
    public void reset() {
        super.reset();
        onPlayClick();
    }

    @Override
    protected void onError(int what, int extra) {
        super.onError(what, extra);
        onPlayClick();
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        onPlayClick();
    }

    /**
     * 取消获取播放地址的请求, 并移除待执行的重试任务.
     */
    private void onPlayClick() {
        if (playUrlThread != null) {
            playUrlThread.cancelRequest();
        }
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    /**
     * @param position the ad's id (the detail ad video passes it; the player logs its events under it)
     */
    public void fetchPlayUrl(int version, String apiKey, long videoId, String std_list,
                             int definitionIndex, long position) {
        adId = position;
        videoUrl = apiKey;
        // The WeakHandler wrapper delivers the thread's result messages to handlePlayUrlMessage;
        // each call creates and starts a new thread and stores it in playUrlThread, the one
        // onPlayClick cancels.
        playUrlThread = new GetPlayUrlThread(new WeakHandler(new WeakHandler.MessageCallback() {
            @Override
            public final void handleMsg(Message msg) {
                handlePlayUrlMessage(msg);
            }
        }), version, apiKey, videoId, std_list, definitionIndex, position, true);
        playUrlThread.start();
    }

    public void playVideo(final String url, boolean embeddedError) {
        if (TextUtils.isEmpty(url))
            return;
        final Runnable runnable = new Runnable() {
            public final void run() {
                // Without a surface holder the task does nothing, including when it runs later as
                // the parked task.
                if (viewHolder.surfaceHolder != null) {
                    // The engine flags are cleared for the new source; onStarted sets ready again.
                    engine.released = false;
                    engine.ready = false;
                    UrlVideoPlayer.requestAudioFocus();
                    BasePlayer self = UrlVideoPlayer.this;
                    SurfaceHolder surfaceHolder = viewHolder.surfaceHolder;
                    // If the player is marked running, its thread is set up again before message
                    // 109 hands it the surface holder; the url is then set, and prepare also
                    // starts playback.
                    if (self.running) {
                        self.initThread();
                    }
                    self.handler.obtainMessage(109, surfaceHolder).sendToTarget();
                    setUrl(url);
                    prepare();
                    // Arms the fallback: if onPrepared has not removed this within getRetryDelay,
                    // retryRunnable moves on to a backup url.
                    retryHandler.postDelayed(retryRunnable, getRetryDelay());
                }
            }
        };

        // Before the surface is ready, the task is parked on the view holder and replaces any task
        // parked earlier.
        if (viewHolder.surfaceReady) {
            runnable.run();
        } else {
            viewHolder.pendingSurfaceTask = runnable;
        }
    }

    @Override
    public final void prepare() {
        super.prepare();
        // Preparing here goes straight on to start(true), so callers never start playback
        // separately.
        start(true);
    }

    @Override
    protected void onStarted() {
        super.onStarted();
        engine.ready = true;
    }

    @Override
    protected final void onPrepared() {
        super.onPrepared();
        // Reaching the prepared state in time cancels the backup fallback armed in playVideo.
        if (retryHandler != null) {
            retryHandler.removeCallbacks(retryRunnable);
        }
    }

    protected static long getRetryDelay() {
        // The configured interval is multiplied by 1000 to give the millisecond delay for
        // postDelayed, e.g. 5 gives 5000 ms.
        return AppData.getInstance().videoPlayRetryInterval * 1000;
    }

    protected void retry() {
        // Giving up ends in release, which cancels the fetch and retries; VideoStatsPlayer adds
        // its reporting on top.
        release();
    }

    protected String getNextVideoSource() {
        String videoSource = null;
        if (videoModel != null
                && videoModel.videoInfo != null
                && videoModel.videoInfo.videoUrls != null) {
            // backupUrl1 is the default, used when retryCount is 0 or above 2.
            String playUrlString = videoModel.videoInfo.videoUrls.backupUrl1;
            if (retryCount == 1) {
                playUrlString = videoModel.videoInfo.videoUrls.backupUrl2;
            } else if (retryCount == 2) {
                playUrlString = videoModel.videoInfo.videoUrls.backupUrl3;
            }
            videoSource = MediaHelper.getVideoSource(playUrlString);
            // Only a non-empty backup counts an error, resets the player (which removes the
            // pending retry task) and plays it. The source is returned either way, so the caller
            // can choose the delay.
            if (!TextUtils.isEmpty(videoSource)) {
                EmbeddedAdPlayer.incrementErrorCount();
                reset();
                playVideo(videoSource, true);
            }
        }
        return videoSource;
    }

    static void requestAudioFocus() {
        // Requests lasting focus on the music stream with no listener, so focus changes are not
        // observed here; without an application instance nothing is requested.
        if (NewMediaApplication.getInstance() != null) {
            ((AudioManager)NewMediaApplication.getInstance()
                    .getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(null,
                    AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    @Override
    protected final PlaybackProgress createEngine(PlayerCore pc, Handler h) {
        return new PlaybackProgress(pc, h);
    }
}
