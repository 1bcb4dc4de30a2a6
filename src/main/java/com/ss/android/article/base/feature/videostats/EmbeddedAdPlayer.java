/*
 * Wraps either IjkMediaPlayer or the system player behind PlayerCore and turns player callbacks
 * into numbered messages on the engine handler. The constructor picks ijk only when the video
 * player flag is not off, fewer than three consecutive ijk errors have occurred and the native
 * libraries load; otherwise it uses the system player. playerType and consecutiveErrors are
 * static, so they are shared by every instance, and each new instance resets playerType. The
 * player is created lazily by initPlayer and set to null by release, after which setDisplay or
 * setDataSource builds a new one.
 */
package com.ss.android.article.base.feature.videostats;

import android.net.Uri;
import android.os.Message;
import android.view.SurfaceHolder;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.videobase.engine.core.EngineListener;
import com.ss.android.videobase.engine.core.PlayerCore;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * {@link PlayerCore} implementation backed by IjkMediaPlayer or the system player.
 *
 */
public final class EmbeddedAdPlayer implements PlayerCore,
        IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnSeekCompleteListener {
    // Values.
    private IMediaPlayer mediaPlayer = null;

    // 1: IjkMediaPlayer, 0: system player.
    private  static int playerType = 0;
    /**
     * Last percentage from onBufferingUpdate.
     */
    private int bufferedPercent = 0;
	/**
	 * Counts errors while the ijk type is selected; onPrepared and onCompletion set it back to 0
	 * only while playerType is 1.
	 */
	private static int consecutiveErrors = 0;

    /**
     * Messages go to listener.engine.handler; each callback checks both for null before sending.
     */
    private EngineListener listener;

    public EmbeddedAdPlayer() {
        // Reset first because the static field would otherwise keep the previous instance's
        // choice.
        playerType = 0;
        if (!AppData.getInstance().isVideoPlayerFlagOff()) {
	        // Once the count reaches 3, instances use the system player, and since resets happen
	        // only while playerType is 1, it then stays at 3.
	        if (consecutiveErrors < 3) {// three strikes and the ijk player is out
		        IjkMediaPlayer.loadLibrariesOnce(NewMediaApplication.getInstance());
		        if (IjkMediaPlayer.isLibLoaded()) {
			        playerType = 1;
			        try {
				        // A failure to set the IPv6 preference is ignored and ijk is still used.
				        IjkMediaPlayer.setIPV6First(AppData.getInstance().isVideoPlayIpv6Enabled());
			        } catch (Throwable e) {
				        // do nothing
			        }
		        }
	        }
        }

        initPlayer();
    }

    private void initPlayer() {
        // Builds a player only when none exists, with the current static type, registers this for
        // all six callbacks and turns looping off.
        if (mediaPlayer == null){
            if (playerType == 1) {
                mediaPlayer = new IjkMediaPlayer(NewMediaApplication.getInstance());
            } else {
                mediaPlayer = new AndroidMediaPlayer();
            }
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnBufferingUpdateListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setLooping(false);
        }
    }

    @Override
    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        // Pausing is skipped when nothing is playing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    @Override
    public void reset() {
        if (mediaPlayer != null) {
            mediaPlayer.reset();
        }
    }

    @Override
    public void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            // After release the other calls become no-ops and the getters return their defaults.
            mediaPlayer = null;
        }
    }

    @Override
    public void prepareAsync() throws Exception {
        if (mediaPlayer != null) {
            // The system player is prepared synchronously through its inner MediaPlayer, blocking
            // the caller; ijk prepares asynchronously.
            if (mediaPlayer instanceof AndroidMediaPlayer) {
                ((AndroidMediaPlayer) mediaPlayer).getInternalMediaPlayer().prepare();
            } else {
                mediaPlayer.prepareAsync();
            }
        }
    }

    @Override
    public void stop() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
        }
    }

    @Override
    public void seekTo(long msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    @Override
    public void setDisplay(SurfaceHolder sh) {
        // initPlayer runs first so a display can be set again after release.
        initPlayer();
        mediaPlayer.setDisplay(sh);
        mediaPlayer.setScreenOnWhilePlaying(true);
    }

    @Override
    public void setDataSource(String path) throws Exception{
        initPlayer();
        // isHttpUrl decides between passing the path as a string and parsing it into a Uri read
        // through the application context.
        if(ErrorCodeResolver.isHttpUrl(path)) {
            mediaPlayer.setDataSource(path);
        } else {
            Uri uri = Uri.parse(path);
            mediaPlayer.setDataSource(ArticleBaseApplication.getInstance(), uri);
        }
    }

    @Override
    public long getDuration() {
        return mediaPlayer == null ? 0 : mediaPlayer.getDuration();
    }

    @Override
    public long getCurrentPosition() {
        return mediaPlayer == null ? 0 : mediaPlayer.getCurrentPosition();
    }

    /** The part of the video buffered so far, in percent, as the player last reported it. */
    @Override
    public int getBufferedPercent() {
        return mediaPlayer == null ? 0 : bufferedPercent;
    }

    @Override
    public int getPlayerType() {
        // -1 with no player, otherwise 1 for ijk or 0 for the system player.
        return mediaPlayer == null ? -1 : playerType;
    }

    @Override
    public boolean isPlaying() {
        return mediaPlayer == null ? false : mediaPlayer.isPlaying();
    }

    @Override
    public void setListener(EngineListener mListener) {
        listener = mListener;
    }


    // -----------------------------------------------------------------
    // IMediaPlayer listeners.
    // -----------------------------------------------------------------

    @Override
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        // Updates from a player other than the current one are ignored; the percent is sent as a
        // Long in message 312.
        if (mediaPlayer != mp) {
            return;
        }
        bufferedPercent = percent;
        if (listener != null && listener.engine.handler != null) {
            listener.engine.handler.obtainMessage(312, Long.valueOf(percent)).sendToTarget();
        }
    }

	/**
	 * Counts only while the ijk type is selected.
	 */
	public static void incrementErrorCount() {
		if (playerType == 1) {
			consecutiveErrors++;
		}
	}

    @Override
    public void onCompletion(IMediaPlayer mp) {
        // A completed playback resets the consecutive error count.
        if (playerType == 1) {
            consecutiveErrors = 0;
        }
        if (listener != null && listener.engine.handler != null) {
            listener.engine.handler.obtainMessage(310).sendToTarget();
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
	    // Unlike onBufferingUpdate and onInfo, errors are counted without checking which player
	    // sent them; message 400 carries what and extra in arg1 and arg2.
	    incrementErrorCount();

        if (listener != null && listener.engine.handler != null) {
            Message message = listener.engine.handler.obtainMessage(400);
            message.arg1 = what;
            message.arg2 = extra;
            message.sendToTarget();
        }
        return false;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        // Info from a player other than the current one is dropped; otherwise message 311 carries
        // what and extra.
        if (mediaPlayer != mp) {
            return false;
        }
        if (listener != null && listener.engine.handler != null) {
            Message message = listener.engine.handler.obtainMessage(311);
            message.arg1 = what;
            message.arg2 = extra;
            message.sendToTarget();
        }
        return false;
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        // A successful prepare also resets the error count before message 304 is sent.
        if (playerType == 1) {
            consecutiveErrors = 0;
        }
        if (listener != null && listener.engine.handler != null) {
            listener.engine.handler.obtainMessage(304).sendToTarget();
        }
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        // Seek completion is sent as message 308.
        if (listener != null && listener.engine.handler != null) {
            listener.engine.handler.obtainMessage(308).sendToTarget();
        }
    }
}
