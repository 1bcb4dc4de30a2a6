/*
 * Extends the url player so that each playback keeps a VideoStatistics record, filled from player
 * callbacks and then sent. A fresh record is built in fetchPlayUrl and again in every playVideo,
 * tagged with a version and mode derived from the engine's buffer progress. The callbacks then add
 * timestamps, error types and source urls to it. Records are sent on completion, on fetch failure
 * and when a backup source is taken, and flushed on release and retry with paused passed along.
 * The other overrides dereference stats, so fetchPlayUrl or playVideo must run first.
 */
package com.ss.android.article.base.feature.player;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.videostats.VideoStatistics;
import com.ss.android.article.base.feature.video.overlay.VideoOverlayView;
import com.ss.android.common.applog.AppLog;

/**
 * 支持统计的UrlVideoPlayer.
 */
public abstract class VideoStatsPlayer<A extends VideoOverlayView> extends UrlVideoPlayer<A> {
    private VideoStatistics stats;
    private String sessionId = "";
    /**
     * True after playback completes and false after reset and after each playVideo; handed to
     * flush so the record knows the paused state.
     */
    public boolean paused;

    public VideoStatsPlayer(Context context) {
        super(context);
    }

    @Override
    public final void fetchPlayUrl(int version, String apiKey, long vid, String vkey, int definitionIndex,
                                   long sp) {
        stats = new VideoStatistics(getContext(), apiKey, getPlayerVersion(), getPlayerMode());
        super.fetchPlayUrl(version, apiKey, vid, vkey, definitionIndex, sp);
    }

    @Override
    public final void playVideo(String videoUrl, boolean embeddedError) {
        // The record is rebuilt before playback begins, using the url stored by fetchPlayUrl
        // rather than the source being played; the session id built from the current time and
        // device id is then set as its play url.
        stats = new VideoStatistics(getContext(), this.videoUrl, getPlayerVersion(), getPlayerMode());
        super.playVideo(videoUrl, embeddedError);
        paused = false;
        sessionId = System.currentTimeMillis() + "_" + AppLog.getDeviceId();
        stats.putLong("ad_exist", 0L);
        stats.putLong("type", 65537L);
        stats.setPlayUrl(sessionId);
    }

    @Override
    public final void reset() {
        super.reset();
        paused = false;
    }

    @Override
    protected void onCompletion() {
        super.onCompletion();
        paused = true;
        // The branch runs when more than 2000 ms of the duration remain, e.g. duration 60000 with
        // position 55000 leaves 5000; a record with a vt key then gets br set to 1 before sending.
        if (playerConfig.getDuration() - playerConfig.getCurrentPosition() > 2000L) {
            VideoStatistics stats1 = this.stats;
            if (stats1.stats != null) {
                try {
                    if (stats1.hasKey("vt")) {
                        stats1.stats.put("br", 1);
                    }
                } catch (Exception e) {
                }
            }
            // In that branch finishAndSend runs twice, once here and once below; the full-length path
            // calls it once.
            this.stats.finishAndSend();
        }
        this.stats.finishAndSend();
    }

    @Override
    protected final void onInfo(int what, int extra) {
        super.onInfo(what, extra);

        VideoStatistics stats1 = this.stats;
        // Buffering start raises the record's retryCount; buffering end or first render clears its
        // errors, but only on a supported record.
        if (what == 701) { // MediaPlayer.MEDIA_INFO_BUFFERING_START
            stats1.retryCount++;
        } else {
            if (stats1.isSupported) {
                if (what == 702 // MediaPlayer.MEDIA_INFO_BUFFERING_END
                        || what == 3 // MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START
                        ) {
                    stats1.clearErrors();
                }
            }
        }
    }

    @Override
    protected final void seekTo(long milliseconds) {
        super.seekTo(milliseconds);
        VideoStatistics stats1 = this.stats;
        // Seeking clears errors only on records that are not supported, the reverse of the
        // condition in onInfo; targets of 90 ms or more also stamp bft.
        if (!stats1.isSupported) {
            stats1.clearErrors();
        }

        if (milliseconds >= 90L) {
            stats.putTimestamp("bft");
        }
    }

    @Override
    protected final void onError(int framework_err, int impl_err) {
        super.onError(framework_err, impl_err);
        switch (framework_err) {
            // State error 200 is stored as text; every other code is stored raw and also mapped to
            // an errt value, with unlisted codes getting 1000.
            case 200:
                this.stats.putError("video_error_what", "video state error: " + framework_err);
                break;
            default: {
                this.stats.putError("video_error_what", Integer.valueOf(framework_err));
                this.stats.putError("video_error_extra", Integer.valueOf(impl_err));
                VideoStatistics stats1 = this.stats;
                int i;
                switch (framework_err) {
                    case -3648:
                        i = 2007;
                        break;
                    case -1106:
                        i = 2008;
                        break;
                    case -1011:
                        i = 2004;
                        break;
                    case -1008:
                        i = 2009;
                        break;
                    case -1007:
                        i = 2012;
                        break;
                    case -1004:
                        i = 2003;
                        break;
                    case -110:
                        i = 2006;
                        break;
                    case -101:
                        i = 2005;
                        break;
                    case -38:
                        i = 2001;
                        break;
                    case -19:
                        i = 2002;
                        break;
                    case -1:
                        i = 2010;
                        break;
                    case 48:
                        i = 2011;
                        break;
                    default:
                        i = 1000;
                        break;
                }

                if (stats1.stats != null) {
                    try {
                        // 带 vt 的统计, 错误码整体偏移 5000
                        if (stats1.hasKey("vt")) {
                            // E.g. -1004 maps to 2003 and is stored as 7003 when vt is present;
                            // JSON failures are swallowed so this callback does not throw.
                            i += 5000;
                            stats1.stats.put("br", 1);
                        }
                        stats1.stats.put("errt", i);
                    } catch (Exception e) {
                    }
                }
                break;
            }
        }
    }

    @Override
    public final void setUrl(String url) {
        super.setUrl(url);
        // Every url handed to the engine is also recorded as the source url of the current record.
        stats.setSourceUrl(url);
    }

    @Override
    protected final void onException(int errorCode, Exception e) {
        super.onException(errorCode, e);

        VideoStatistics stats1 = this.stats;
        if (stats1.stats != null) {
            try {
                // Codes outside the listed cases keep -1, which becomes 4999 when vt is present;
                // e.g. 104 gives 1003, or 6003 with vt.
                int errorType = -1;
                switch (errorCode) {
                    case 100:
                        errorType = 1004;
                        break;
                    case 101:
                        errorType = 1005;
                        break;
                    case 102:
                        errorType = 1006;
                        break;
                    case 103:
                        errorType = 1009;
                        break;
                    case 104:
                        errorType = 1003;
                        break;
                    case 105:
                        errorType = 1008;
                        break;
                    case 106:
                        errorType = 1007;
                        break;
                    case 107:
                        errorType = 1001;
                        break;
                    case 109:
                        errorType = 1002;
                        break;
                }
                if (stats1.hasKey("vt")) {
                    errorType += 5000;
                }
                stats1.stats.put("errt", errorType);
            } catch (Exception ex) {
            }
        }
    }

    @Override
    protected final void reportFetchError(Bundle msgData) {
        super.reportFetchError(msgData);

        String s = msgData.getString("error1");
        String dataError1 = msgData.getString("data_error1");
        String url = msgData.getString("url");

        // Runs on the success path before onPlayInfo, so it only records the first error fields
        // without sending; showFetchError records both pairs and sends.
        stats.reportError(url, s, "", dataError1, "");
    }

    @Override
    protected final void showFetchError(Bundle msgData) {
        super.showFetchError(msgData);

        String url = msgData.getString("url");
        String s = msgData.getString("error1");
        String s1 = msgData.getString("error2");
        String dataError1 = msgData.getString("data_error1");
        String dataError2 = msgData.getString("data_error2");

        stats.reportError(url, s, s1, dataError1, dataError2);
        stats.sendStats();
    }

    @Override
    protected final void onPlayInfo(Bundle msgData, Object obj) {
        super.onPlayInfo(msgData, obj);
        // Runs after super.onPlayInfo, so when playback started the at timestamp lands on the
        // record that playVideo has just created.
        stats.putTimestamp("at");
    }

    @Override
    protected final String getNextVideoSource() {
        String nextVideoSource = super.getNextVideoSource();
        // Only when a backup source was found is the record given onTimeout and markPlayStart and
        // sent. The same object is then cleared and initialised again for the backup source,
        // keeping its play url, and any positive pt it held is carried over as retry_pt.
        if (!TextUtils.isEmpty(nextVideoSource)) {
            stats.onTimeout();
            VideoStatistics stats1 = this.stats;
            String url = this.videoUrl;
            String playerVersion = getPlayerVersion();
            String playerMode = getPlayerMode();
            long playTime = stats1.stats == null ? 0 : stats1.stats.optLong("pt");
            stats1.markPlayStart();
            stats1.sendStats();
            stats1.retryCount = -1;
            stats1.stats = null;
            stats1.connectivityReceived = false;
            stats1.init(url, playerVersion, playerMode);
            stats1.setSourceUrl(nextVideoSource);
            stats1.setPlayUrl(stats1.playUrl);

            if ((stats1.stats != null) && playTime > 0) {
                VideoStatistics.putValue(stats1.stats, "retry_pt", Long.valueOf(playTime));
            }
        }
        return nextVideoSource;
    }

    @Override
    public final void release() {
        super.release();
        // flush runs only when AppHelpers.isEmpty(videoUrl) is false; its meaning is defined
        // elsewhere.
        if (!AppHelpers.isEmpty(videoUrl)) {
            stats.flush(paused);
        }
    }

    @Override
    protected final void retry() {
        // super.retry releases the player, and that release already flushes through this class
        // when videoUrl is non-empty; the record then gets onTimeout and markPlayStart and is
        // flushed again.
        super.retry();
        stats.onTimeout();
        stats.markPlayStart();
        stats.flush(paused);
    }

    private String getPlayerVersion() {
        // Buffer progress 0 reports version 1.0 and any other value 2.0; getPlayerMode maps 0 to
        // "0", 1 to "-1" and anything else to an empty string.
        return engine.getBufferProgress() == 0 ? "1.0" : "2.0";
    }

    private String getPlayerMode() {
        int bufferProgress = engine.getBufferProgress();
        switch (bufferProgress) {
            case 0:
                return "0";
            case 1:
                return "-1";
        }
        return "";
    }
}
