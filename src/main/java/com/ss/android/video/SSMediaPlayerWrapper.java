/*
 * Wraps one IMediaPlayer, either an IjkMediaPlayer or an AndroidMediaPlayer picked at
 * construction, and routes its operations through a private HandlerThread so each public call
 * becomes an OP_* message handled in handleMsg. handleMsg runs mCurrentState as a state machine
 * shaped like the platform MediaPlayer lifecycle. An operation the current state does not allow
 * moves the wrapper to STAT_ERROR and is reported once. Player listener events and query results
 * go to the caller's callback handler as CALLBACK_* or OP_REQUEST_* messages. Calls made while a
 * release is in flight are queued for execPendingActions, and static fields shared by all
 * instances count player and IP-URL failures and buffer Ijk log lines. A working order is
 * setDataSource, setSurface or setDisplay, start with needPrepare true, then pause or seekTo, and
 * finally release and onDestroy.
 */
package com.ss.android.video;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.video.VideoPref;
import com.ss.android.newmedia.NewMediaApplication;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;

import tv.danmaku.ijk.media.player.AndroidMediaPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Implements WeakHandler.MessageCallback so that messages on the op thread land in handleMsg, and
 * the player listener interfaces so that player events update mCurrentState before they are
 * forwarded.
 */
public class SSMediaPlayerWrapper implements WeakHandler.MessageCallback, IMediaPlayer.OnBufferingUpdateListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnErrorListener, IMediaPlayer.OnInfoListener, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnSeekCompleteListener {
    /**
     * What values of messages sent to mCallbackHandler. OP_REQUEST_DURATION and
     * OP_REQUEST_CUR_POSITION are also reused as callback what values, each carrying a Long in
     * obj.
     */
    public static final int CALLBACK_ON_BUFFERING_UPDATE = 301;
    public static final int CALLBACK_ON_COMPLETE = 302;
    public static final int CALLBACK_ON_ERROR = 303;
    public static final int CALLBACK_ON_INFO = 304;
    public static final int CALLBACK_ON_MP_EXCEPTION = 310;
    public static final int CALLBACK_ON_PREPARE = 305;
    public static final int CALLBACK_ON_RELEASED = 309;
    public static final int CALLBACK_ON_SEEK_COMPLETE = 306;
    public static final int CALLBACK_ON_START = 307;
    public static final int CALLBACK_ON_STATE_ERROR = 308;
    /**
     * Property keys for IjkMediaPlayer.setPropertyLong; setQuietPlay passes literals equal to
     * these two values.
     */
    public static final int IJK_CLOSE_AUDIO_STREAM = 20201;
    public static final int IJK_OPEN_AUDIO_STREAM = 20202;
    /**
     * What values of messages on mOpHandler. OP_GET_READ_BYTES has the same value as STAT_IDLE,
     * but message codes and states are never compared with each other.
     */
    private static final int OP_GET_READ_BYTES = 201;
    private static final int OP_PAUSE = 101;
    private static final int OP_PREPARE_ASYNC = 104;
    private static final int OP_RELEASE = 103;
    public static final int OP_REQUEST_CUR_POSITION = 109;
    public static final int OP_REQUEST_DURATION = 108;
    private static final int OP_RESET = 102;
    private static final int OP_SEEKTO = 106;
    private static final int OP_SET_DATASOURCE = 107;
    private static final int OP_SET_DISPLAY = 110;
    private static final int OP_SET_SURFACE = 111;
    private static final int OP_START = 100;
    private static final int OP_STOP = 105;
    /**
     * Values of mCurrentState. STAT_END is set both by release() on the caller thread and by the
     * OP_RELEASE handler.
     */
    private static final int STAT_END = 203;
    private static final int STAT_ERROR = 200;
    private static final int STAT_IDLE = 201;
    public static final int STAT_INITIALIZED = 202;
    public static final int STAT_PAUSED = 207;
    public static final int STAT_PLAYBACK_COMPLETE = 209;
    public static final int STAT_PREPARED = 205;
    public static final int STAT_STARTED = 206;
    public static final int STAT_STOPPED = 208;
    private static final String TAG = "SSMediaPlayeWrapper";
    public static final int TYPE_PLAYER_ANDROID = 0;
    public static final int TYPE_PLAYER_IJK = 1;
    /**
     * Static, so the type chosen by the most recent constructor applies to every instance.
     * onPrepared, onCompletion and increaseNewPlayerFailTime all test it.
     */
    public static int mediaPlayerType;
    private static boolean mIsVolumeChanged;
    /**
     * Counts Ijk errors since the last Ijk prepare or completion. At 3 or more, new wrappers fall
     * back to AndroidMediaPlayer.
     */
    public static int newPlayerFailTime;
    /**
     * Counts errors from any player type since the last completion. At 3 or more, setDataSource
     * and preResolveInetAddressesFormHttpDns skip IP rewriting.
     */
    private static int mHttpDNSIpError;
    private static Object mLogLock;
    public static final List<String> mLogList;
    private Handler mCallbackHandler;
    /**
     * Written on the op thread and in the listener callbacks, and read on the caller thread by
     * seekTo and the is* queries.
     */
    int mCurrentState;
    /**
     * -1 means no pending seek. start(true, ...) stores a position, and OP_START applies it once.
     */
    private long mFirstSeekToPosition;
    /**
     * Stops execPendingActions from re-entering itself when a queued action calls it.
     */
    private boolean mExecutingActions;
    /**
     * True from release() until OP_RELEASE has been handled. While it is set, execAction queues
     * calls instead of running them.
     */
    private boolean mIsReleasing;
    private int mLastVolume;
    /**
     * Makes CALLBACK_ON_STATE_ERROR fire at most once per player instance; initMediaPlayer clears
     * it when it creates a new player.
     */
    private boolean mLogStateError;
    private boolean mLooping;
    IMediaPlayer mMediaPlayer;
    Handler mOpHandler;
    private ArrayList<Runnable> mPendingActions;
    /**
     * Total TCP bytes at the previous sample, used to turn the cumulative counter into
     * per-interval deltas.
     */
    private long mLastReadBytes;
    private Object readBytesLock;
    /**
     * Null when no sampling run is active. Guarded by readBytesLock because it is touched from the
     * op thread, the caller thread and the completion callback.
     */
    private StringBuilder readBytesBuilder;
    /**
     * Set by pause() before OP_PAUSE runs, so the is* queries and onPrepared see the pause at
     * once. Cleared by start and by a pause that succeeds.
     */
    boolean hasPendingPauseCommand;

    public SSMediaPlayerWrapper(Handler callbackHandler, boolean mustUseSystemPlayer) {
        this.mMediaPlayer = null;
        this.mLooping = false;
        this.mLogStateError = false;
        this.mCurrentState = STAT_IDLE;
        this.mFirstSeekToPosition = -1L;
        this.mLastReadBytes = 0;
        this.readBytesLock = new Object();
        this.readBytesBuilder = null;

        // Ijk is used only if the video-player flag is on, fewer than 3 Ijk failures are counted,
        // the caller does not force the system player, and the native libraries loaded. For
        // example, after three onError calls on Ijk players, newPlayerFailTime is 3 and the next
        // wrapper gets AndroidMediaPlayer.
        mediaPlayerType = TYPE_PLAYER_ANDROID;
        if (!AppData.inst().isVideoPlayerFlagOff() && newPlayerFailTime < 3) {
            if (!mustUseSystemPlayer) {
                IjkMediaPlayer.loadLibrariesOnce(NewMediaApplication.getAppContext());
                if (IjkMediaPlayer.isLibLoaded()) {
                    mediaPlayerType = TYPE_PLAYER_IJK;
                    // Failures while configuring Ijk are swallowed and the type stays Ijk.
                    try {
                        IjkMediaPlayer.setIPV6First(AppData.inst().isVideoPlayIpv6Enabled());
                        if (AppData.inst().getAbSettings().isEnableFeedBackWithVideoLog()) {
                            IjkMediaPlayer.setLogLevel(6);
                            // The AB timeout is passed only when it exceeds 1000000; otherwise 0
                            // is set.
                            if (AppData.inst().getAbSettings().getTcpReadTimeOut() > 1000000) {
                                IjkMediaPlayer.setTcpReadTimeOut(AppData.inst().getAbSettings().getTcpReadTimeOut());
                            } else {
                                IjkMediaPlayer.setTcpReadTimeOut(0);
                            }
                            IjkMediaPlayer.setIsUploadLog(1);
                        } else {
                            IjkMediaPlayer.setLogLevel(8);
                            IjkMediaPlayer.setTcpReadTimeOut(0);
                            IjkMediaPlayer.setIsUploadLog(0);
                        }
                    } catch (Throwable ignored) {
                    }
                }
            }
        }

        this.mCallbackHandler = callbackHandler;
        // Each wrapper owns its own operation thread. onDestroy is the only place that quits its
        // looper.
        HandlerThread opThread = new HandlerThread("VideoManager");
        opThread.start();
        this.mOpHandler = new WeakHandler(opThread.getLooper(), this);
        // The player is created eagerly, so a new wrapper starts in STAT_IDLE with a ready player.
        this.initMediaPlayer();
    }

    public SSMediaPlayerWrapper(Handler callbackHandler) {
        this(callbackHandler, false);
    }

    /**
     * Runs on the caller's thread and only when no player exists, for example after OP_RELEASE has
     * nulled mMediaPlayer. setDataSource, setSurface and setDisplay call it, so they can bring a
     * released wrapper back to life. It registers this object for all six listeners and reapplies
     * mLooping.
     */
    void initMediaPlayer() {
        if (this.mMediaPlayer == null) {
            if (mediaPlayerType == TYPE_PLAYER_IJK) {
                this.mMediaPlayer = new IjkMediaPlayer(NewMediaApplication.getAppContext());
            } else {
                this.mMediaPlayer = new AndroidMediaPlayer();
            }
            this.mMediaPlayer.setOnPreparedListener(this);
            this.mMediaPlayer.setOnCompletionListener(this);
            this.mMediaPlayer.setOnErrorListener(this);
            this.mMediaPlayer.setOnBufferingUpdateListener(this);
            this.mMediaPlayer.setOnSeekCompleteListener(this);
            this.mMediaPlayer.setOnInfoListener(this);
            this.mMediaPlayer.setLooping(this.mLooping);
            this.mLogStateError = false;
        }
    }

    /**
     * The mute state is applied at once on the caller thread. With needPrepare, prepare() posts
     * OP_PREPARE_ASYNC and the stored seek position is applied by OP_START after playback starts.
     * Without it, OP_START is posted 50 ms later, and a pause() inside that window removes it.
     */
    public void start(boolean needPrepare, long firstSeekToPosition, boolean withSound) {
        this.hasPendingPauseCommand = false;
        if (!withSound) {
            if (this.mMediaPlayer != null) {
                this.setQuietPlay(true);
            }
        } else if (this.mMediaPlayer != null) {
            this.setQuietPlay(false);
        }

        if (needPrepare) {
            if (withSound) {
                this.pauseOtherMusicPlayer();
            }

            this.prepare();
            this.mFirstSeekToPosition = firstSeekToPosition;
        } else {
            this.execAction(new Runnable() {
                public final void run() {
                    SSMediaPlayerWrapper.this.mOpHandler.sendEmptyMessageDelayed(OP_START, 50L);
                }
            });
        }

    }

    private void pauseOtherMusicPlayer() {
        if (NewMediaApplication.getAppContext() != null) {
            // Requests lasting audio focus on the music stream with no focus listener, so other
            // music apps are asked to stop before sound plays.
            final AudioManager am = (AudioManager) NewMediaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            am.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }
    }

    /**
     * Removes a queued OP_START first so a start that has not run yet cannot undo this pause. The
     * flag also makes onPrepared pause instead of starting.
     */
    public void pause() {
        this.mOpHandler.removeMessages(100);
        this.hasPendingPauseCommand = true;
        this.mOpHandler.sendEmptyMessage(101);
    }

    /**
     * Goes to STAT_IDLE on the op thread from any state.
     */
    public void reset() {
        this.execAction(new Runnable() {
            public final void run() {
                if (SSMediaPlayerWrapper.this.mOpHandler != null) {
                    SSMediaPlayerWrapper.this.mOpHandler.sendEmptyMessage(OP_RESET);
                }

            }
        });
    }

    /**
     * Sets STAT_END on the caller thread first, so seekTo and the is* queries see the end at once.
     * It then drops queued actions, unmutes, flushes the read-byte log and discards every pending
     * op message, so only OP_RELEASE remains. If the player is already null, nothing is sent and
     * no CALLBACK_ON_RELEASED follows.
     */
    public void release() {
        this.mCurrentState = STAT_END;
        if (this.mMediaPlayer != null) {
            this.clearPendingActions();
            this.setQuietPlay(false);
            if (this.mOpHandler != null) {
                try {
                    this.removeTcpReadBytesMsg("release");
                    this.mOpHandler.removeCallbacksAndMessages(null);
                    this.mIsReleasing = true;
                    this.mOpHandler.sendEmptyMessage(OP_RELEASE);
                } catch (Throwable ignored) {
                }
            }
        }

    }

    public void onRelease() {
        // Releases only when the app setting asks for release on detach and no release is running
        // or done.
        if (AppHelpers.videoReleaseOnDetach() && !this.mIsReleasing && this.mCurrentState != STAT_END) {
            this.release();
        }

    }

    /**
     * Valid only after setDataSource (STAT_INITIALIZED) or stop (STAT_STOPPED); otherwise
     * handleMsg moves to STAT_ERROR.
     */
    public void prepare() {
        this.execAction(new Runnable() {
            public final void run() {
                if (SSMediaPlayerWrapper.this.mOpHandler != null) {
                    SSMediaPlayerWrapper.this.mOpHandler.sendEmptyMessage(104);
                }

            }
        });
    }

    public void stop() {
        this.execAction(new Runnable() {
            public final void run() {
                if (SSMediaPlayerWrapper.this.mOpHandler != null) {
                    SSMediaPlayerWrapper.this.mOpHandler.sendEmptyMessage(105);
                }

            }
        });
    }

    /**
     * The state is checked here on the caller thread and again in handleMsg. The position travels
     * boxed as a Long in msg.obj, which handleMsg casts back.
     */
    public void seekTo(final long position) {
        if (this.mCurrentState == STAT_PAUSED || this.mCurrentState == STAT_STARTED || this.mCurrentState == STAT_PLAYBACK_COMPLETE) {
            this.execAction(new Runnable() {
                public final void run() {
                    if (SSMediaPlayerWrapper.this.mOpHandler != null) {
                        SSMediaPlayerWrapper.this.mOpHandler.obtainMessage(106, position).sendToTarget();
                    }

                }
            });
        }

    }

    /**
     * Recreates the player if it was released, so a surface can be attached to a fresh instance.
     */
    public void setSurface(final Surface surface) {
        this.execAction(new Runnable() {
            public final void run() {
                SSMediaPlayerWrapper.this.initMediaPlayer();
                if (SSMediaPlayerWrapper.this.mOpHandler != null) {
                    SSMediaPlayerWrapper.this.mOpHandler.obtainMessage(111, surface).sendToTarget();
                }

            }
        });
    }

    public void setDisplay(final SurfaceHolder sh) {
        this.execAction(new Runnable() {
            public final void run() {
                SSMediaPlayerWrapper.this.initMediaPlayer();
                if (SSMediaPlayerWrapper.this.mOpHandler != null) {
                    SSMediaPlayerWrapper.this.mOpHandler.obtainMessage(110, sh).sendToTarget();
                }

            }
        });
    }

    /**
     * Bypasses execAction, so it is posted even during a release. The reply arrives as an
     * OP_REQUEST_DURATION callback holding 0 unless the player is started or paused.
     */
    public void requestDuration() {
        if (this.mOpHandler != null) {
            this.mOpHandler.obtainMessage(108).sendToTarget();
        }

    }

    public void requestCurPosition() {
        if (this.mOpHandler != null) {
            this.mOpHandler.obtainMessage(109).sendToTarget();
        }

    }

    public int getCurrentState() {
        return this.mCurrentState;
    }

    public void setDataSource(final String path) {
        this.execAction(new Runnable() {
            public final void run() {
                SSMediaPlayerWrapper.this.initMediaPlayer();
                if (SSMediaPlayerWrapper.this.mOpHandler != null) {
                    SSMediaPlayerWrapper.this.mOpHandler.obtainMessage(107, path).sendToTarget();
                }

            }
        });
    }

    /**
     * Counts a queued OP_START as playing. For example, just after start(false, ...) the state may
     * still be PAUSED but the message is queued, so this returns true; a following pause() sets
     * the flag and it returns false.
     */
    public boolean isPlaying() {
        return (this.mCurrentState == STAT_STARTED || this.mOpHandler.hasMessages(100)) && !this.hasPendingPauseCommand;
    }

    public boolean isStarted() {
        return this.isPrepared() || this.isPlaying() || this.isPaused();
    }

    /**
     * A pending pause counts as paused unless an OP_START is still queued.
     */
    public boolean isPaused() {
        return (this.mCurrentState == STAT_PAUSED || this.hasPendingPauseCommand) && !this.mOpHandler.hasMessages(100);
    }

    public boolean isPrepared() {
        return this.mCurrentState == STAT_PREPARED;
    }

    @Override
    public void handleMsg(Message msg) {
        int what = msg.what;

    // When the player is already gone, OP_RELEASE still answers with CALLBACK_ON_RELEASED so the
    // caller sees the release finish.
    if (this.mMediaPlayer == null && what == OP_RELEASE) {
            this.callBackOp(CALLBACK_ON_RELEASED, null);
        }

        boolean goToErrorState = false;
        Integer exceptionType = null;
        if (this.mMediaPlayer != null) {
            String path;
            switch (msg.what) {
                case OP_START:
                    // Start is allowed from PREPARED, STARTED, PAUSED or PLAYBACK_COMPLETE.
                    if (this.mCurrentState != STAT_PREPARED && this.mCurrentState != STAT_STARTED && this.mCurrentState != STAT_PAUSED && this.mCurrentState != STAT_PLAYBACK_COMPLETE) {
                        goToErrorState = true;
                    } else {
                        try {
                            this.mMediaPlayer.start();
                            this.mCurrentState = STAT_STARTED;
                            // Only a positive position is applied. Resetting it to -1 keeps a
                            // later resume from seeking back.
                            if (this.mFirstSeekToPosition > 0L) {
                                this.mMediaPlayer.seekTo(this.mFirstSeekToPosition);
                                this.mFirstSeekToPosition = -1L;
                            }

                            // Begins a new TCP read-byte sampling run for this playback.
                            this.doGetTcpReadBytes(true);
                        } catch (Exception e) {
                            exceptionType = 1004;
                            // On a failed start, the stored last video id and position are
                            // removed.
                            VideoPref.removeLastVideoIdAndPos();
                        }
                    }
                    break;
                case OP_PAUSE:
                    // Pause is allowed from STARTED, PAUSED or PLAYBACK_COMPLETE. A pause sent
                    // before prepare finishes is instead handled in onPrepared.
                    if (this.mCurrentState != STAT_STARTED && this.mCurrentState != STAT_PAUSED && this.mCurrentState != STAT_PLAYBACK_COMPLETE) {
                        goToErrorState = true;
                    } else {
                        try {
                            this.mMediaPlayer.pause();
                            this.mCurrentState = STAT_PAUSED;
                            this.hasPendingPauseCommand = false;
                        } catch (Exception e) {
                            exceptionType = 1005;
                        }
                    }
                    break;
                case OP_RESET:
                    try {
                        this.mMediaPlayer.reset();
                        this.mCurrentState = STAT_IDLE;
                    } catch (Exception e) {
                        exceptionType = 1006;
                    }
                    break;
                // A periodic sample; doGetTcpReadBytes reschedules the next one.
                case OP_GET_READ_BYTES:
                    this.doGetTcpReadBytes(false);
                    break;
                case OP_RELEASE:
                    // The state becomes END and the player reference is dropped even if release
                    // threw. Actions queued during the release run only when execPendingActions is
                    // called.
                    try {
                        this.mMediaPlayer.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                        exceptionType = 1009;
                    }

                    this.mIsReleasing = false;
                    this.callBackOp(CALLBACK_ON_RELEASED, null);
                    this.mCurrentState = STAT_END;
                    this.mMediaPlayer = null;
                    break;
                case OP_PREPARE_ASYNC:
                    // Allowed from INITIALIZED or STOPPED.
                    if (this.mCurrentState != STAT_INITIALIZED && this.mCurrentState != STAT_STOPPED) {
                        goToErrorState = true;
                    } else {
                        try {
                            // The platform player is prepared synchronously on this thread and set
                            // to PREPARED here. The Ijk player prepares asynchronously and reaches
                            // PREPARED in onPrepared.
                            if (this.mMediaPlayer instanceof AndroidMediaPlayer) {
                                ((AndroidMediaPlayer)this.mMediaPlayer).getInternalMediaPlayer().prepare();
                                this.mCurrentState = STAT_PREPARED;
                            } else {
                                this.mMediaPlayer.prepareAsync();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            exceptionType = 1003;
                        }
                    }
                    break;
                case OP_STOP:
                    // Stop is allowed from every prepared or playing state, including STOPPED
                    // itself.
                    if (this.mCurrentState == STAT_PREPARED || this.mCurrentState == STAT_STARTED || this.mCurrentState == STAT_STOPPED || this.mCurrentState == STAT_PAUSED || this.mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            this.mMediaPlayer.stop();
                            this.mCurrentState = STAT_STOPPED;
                        } catch (Exception e) {
                            exceptionType = 1008;
                        }
                    } else {
                        goToErrorState = true;
                    }
                break;
                case OP_SEEKTO:
                    if (this.mCurrentState == STAT_STARTED || this.mCurrentState == STAT_PAUSED || this.mCurrentState == STAT_PLAYBACK_COMPLETE) {
                        try {
                            this.mMediaPlayer.seekTo((Long)msg.obj);
                        } catch (Exception e) {
                            exceptionType = 1007;
                        }
                    } else {
                        goToErrorState = true;
                    }
                break;
                case OP_SET_DATASOURCE:
                    // Allowed in IDLE, or in END once initMediaPlayer has created a fresh player
                    // after a release.
                    if (this.mCurrentState == STAT_IDLE || this.mCurrentState == STAT_END) {
                        try {
                            path = (String)msg.obj;
                            boolean success = false;
                            // Paths that are not HTTP URLs, such as local files, are passed as a
                            // Uri with the app context.
                            if (!ErrorCodeResolver.isHttpUrl(path)) {
                                Uri uri = Uri.parse(path);
                                this.mMediaPlayer.setDataSource(ArticleBaseApplication.getAppContext(), uri);
                            } else {
                                // IP rewriting runs only when enabled and while fewer than 3 IP
                                // errors are counted. Loopback hosts are never rewritten.
                                if (AppData.inst().getAbSettings().isVideoUseIpUrl() && mHttpDNSIpError < 3) {
                                    Uri urtTmp = Uri.parse(path);
                                    if (urtTmp != null && !"127.0.0.1".equals(urtTmp.getHost())) {
                                        List<InetAddress> addresses = this.resolveInetAddresses(urtTmp.getHost());
                                        if (addresses != null && addresses.size() != 0) {
                                            // Picks one resolved address at random, swaps the host
                                            // text in the URL for its IP, and sends the original
                                            // host in a Host header (with a leading space).
                                            // String.replace swaps every occurrence of the host
                                            // text in the path.
                                            int len = addresses.size();
                                            Random random = new Random();
                                            int index = random.nextInt(len);
                                            InetAddress inetAddress = addresses.get(index);
                                            String ip = null;
                                            if (inetAddress != null) {
                                                ip = inetAddress.getHostAddress();
                                            }

                                            if (!TextUtils.isEmpty(ip)) {
                                                Uri urtFinal = Uri.parse(path.replace(urtTmp.getHost(), ip));
                                                if (urtFinal != null) {
                                                    Map<String, String> headerMap = new HashMap();
                                                    headerMap.put("Host", " " + urtTmp.getHost());
                                                    this.mMediaPlayer.setDataSource(ArticleBaseApplication.getAppContext(), urtFinal, headerMap);
                                                    success = true;
                                                }
                                            }
                                        }
                                    }
                                }

                                // With no usable address, the URL is handed to the player
                                // unchanged.
                                if (!success) {
                                    this.mMediaPlayer.setDataSource(path);
                                }
                            }

                            // Reached by every successful path, so any data source moves to
                            // INITIALIZED.
                            this.mCurrentState = STAT_INITIALIZED;
                        } catch (Exception e) {
                            e.printStackTrace();
                            exceptionType = 1001;
                        }
                    } else {
                        goToErrorState = true;
                    }
                break;
                case OP_REQUEST_DURATION:
                    // Always answers the caller: with 0 outside STARTED or PAUSED, or when the
                    // player throws.
                    long duration = 0L;
                    if (this.mCurrentState == STAT_STARTED || this.mCurrentState == STAT_PAUSED) {
                        try {
                            duration = this.mMediaPlayer.getDuration();
                        } catch (Exception e) {
                            exceptionType = 1010;
                        }
                    }

                    this.callBackOp(OP_REQUEST_DURATION, duration);
                    break;
                case OP_REQUEST_CUR_POSITION:
                    long pos = 0L;
                    if (this.mCurrentState == STAT_STARTED || this.mCurrentState == STAT_PAUSED) {
                        try {
                            pos = this.mMediaPlayer.getCurrentPosition();
                        } catch (Exception e) {
                            exceptionType = 1011;
                        }
                    }

                    this.callBackOp(OP_REQUEST_CUR_POSITION, pos);
                    break;
                // Does not check the state, so a display can be attached at any point; the screen
                // is kept on while playing.
                case OP_SET_DISPLAY:
                    try {
                        SurfaceHolder sh = (SurfaceHolder)msg.obj;
                        this.mMediaPlayer.setDisplay(sh);
                        this.mMediaPlayer.setScreenOnWhilePlaying(true);
                    } catch (Exception e) {
                        exceptionType = 1002;
                        Logger.log("SSMediaPlayeWrapper", e.getMessage());
                    }
                    break;
                // Does not check the state. The wake-mode flags are passed as a literal.
                case OP_SET_SURFACE:
                    try {
                        Surface surface = (Surface)msg.obj;
                        this.mMediaPlayer.setSurface(surface);
                        this.mMediaPlayer.setWakeMode(NewMediaApplication.getAppContext(), 10);
                    } catch (Exception e) {
                        exceptionType = 1002;
                        Logger.log("SSMediaPlayeWrapper", e.getMessage());
                    }
            }
        }

        // An operation that threw leaves mCurrentState unchanged and is only reported.
        if (exceptionType != null) {
            Logger.log("SSMediaPlayeWrapper", "MediaPlayer exception: " + exceptionType.intValue() + " at state: " + what);
            this.callBackOp(CALLBACK_ON_MP_EXCEPTION, exceptionType);
        }

        // A rejected operation moves to STAT_ERROR, after which only reset, release,
        // set-data-source-after-end and the display calls can proceed.
        if (goToErrorState) {
            Logger.log("SSMediaPlayeWrapper", "Cause error at state " + what + " currentState: " + this.mCurrentState);
            this.mCurrentState = STAT_ERROR;
            if (!this.mLogStateError) {
                this.callBackOp(CALLBACK_ON_STATE_ERROR, what);
                this.mLogStateError = true;
            }
        }

    }

    /**
     * Looper.quit discards messages still queued, so call this only after OP_RELEASE has been
     * handled, or the player is never released.
     */
    public void onDestroy() {
        if (this.mOpHandler != null && this.mOpHandler.getLooper() != null) {
            try {
                Looper looper = this.mOpHandler.getLooper();
                looper.quit();
            } catch (Exception ignored) {
                ;
            }

        }
    }

    /**
     * A release callback first restores any volume changed with persist, then forwards to the
     * caller if it set a handler.
     */
    private void callBackOp(int op, Object obj) {
        if (op == CALLBACK_ON_RELEASED) {
            this.resetVolume();
        }

        if (this.mCallbackHandler != null) {
            this.mCallbackHandler.obtainMessage(op, obj).sendToTarget();
        }

    }

    /**
     * Ignores events from a player other than the current one.
     */
    public void onBufferingUpdate(IMediaPlayer mp, int percent) {
        if (this.mMediaPlayer == mp && this.mCallbackHandler != null) {
            this.mCallbackHandler.obtainMessage(301, percent).sendToTarget();
        }

    }

    /**
     * A failure counts against Ijk only while Ijk is the active type, but always counts as an
     * IP-URL error.
     */
    public static void increaseNewPlayerFailTime() {
        if (mediaPlayerType == TYPE_PLAYER_IJK) {
            ++newPlayerFailTime;
        }

        ++mHttpDNSIpError;
    }

    /**
     * A looping player stays STARTED. A clean completion clears both failure counters and flushes
     * this playback's read-byte samples to the log.
     */
    public void onCompletion(IMediaPlayer mp) {
        this.mCurrentState = this.mLooping ? STAT_STARTED : STAT_PLAYBACK_COMPLETE;
        if (mediaPlayerType == TYPE_PLAYER_IJK) {
            newPlayerFailTime = 0;
        }

        mHttpDNSIpError = 0;
        if (this.mCallbackHandler != null) {
            this.mCallbackHandler.obtainMessage(302).sendToTarget();
        }

        this.removeTcpReadBytesMsg("completion");
    }

    /**
     * Does not compare mp with the current player. Returning false tells the player the error is
     * unhandled.
     */
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        this.mCurrentState = STAT_ERROR;
        increaseNewPlayerFailTime();
        if (this.mCallbackHandler != null) {
            this.mCallbackHandler.obtainMessage(303, what, extra).sendToTarget();
        }

        return false;
    }

    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        if (this.mMediaPlayer == mp && this.mCallbackHandler != null) {
            this.mCallbackHandler.obtainMessage(304, what, extra).sendToTarget();
        }

        return false;
    }

    /**
     * If pause() came in while preparing, the player is paused directly on the op thread.
     * Otherwise OP_START is queued; its -1 arguments are unused. CALLBACK_ON_PREPARE is sent
     * either way.
     */
    public void onPrepared(IMediaPlayer mp) {
        this.mCurrentState = STAT_PREPARED;
        if (mediaPlayerType == TYPE_PLAYER_IJK) {
            newPlayerFailTime = 0;
        }

        if (this.hasPendingPauseCommand) {
            this.mOpHandler.post(new Runnable() {
                public final void run() {
                    try {
                        SSMediaPlayerWrapper.this.mMediaPlayer.pause();
                        SSMediaPlayerWrapper.this.mCurrentState = STAT_PAUSED;
                        SSMediaPlayerWrapper.this.hasPendingPauseCommand = false;
                    } catch (Exception ignored) {
                        ;
                    }

                }
            });
        } else {
            this.mOpHandler.sendMessage(this.mOpHandler.obtainMessage(100, -1, -1));
        }

        if (this.mCallbackHandler != null) {
            this.mCallbackHandler.sendEmptyMessage(305);
        }

    }

    public void onSeekComplete(IMediaPlayer mp) {
        if (this.mCallbackHandler != null) {
            this.mCallbackHandler.sendEmptyMessage(306);
        }

    }

    private void enqueueAction(Runnable r) {
        if (this.mPendingActions == null) {
            this.mPendingActions = new ArrayList();
        }

        this.mPendingActions.add(r);
    }

    /**
     * Runs a copy of the list, so actions that enqueue more work do not change the list being
     * iterated, and then empties the queue.
     */
    public void execPendingActions() {
        if (!this.mExecutingActions && this.mPendingActions != null && !this.mPendingActions.isEmpty()) {
            this.mExecutingActions = true;
            List<Runnable> pendingActions = new ArrayList(this.mPendingActions);
            Iterator iterator = pendingActions.iterator();

            while (iterator.hasNext()) {
                ((Runnable) iterator.next()).run();
            }

            this.mPendingActions.clear();
            this.mExecutingActions = false;
        }

    }

    private void clearPendingActions() {
        if (this.mPendingActions != null && !this.mPendingActions.isEmpty()) {
            this.mPendingActions.clear();
        }

    }

    /**
     * Null is ignored. Outside a release the action runs at once on the caller thread; it only
     * posts an op message.
     */
    public void execAction(Runnable r) {
        if (r != null) {
            if (!this.mIsReleasing) {
                r.run();
            } else {
                this.enqueueAction(r);
            }
        }

    }

    /**
     * With persist, the volume before the first differing change is kept so resetVolume can
     * restore it. Example: volume 7, setVolume(3, true) stores 7; a later setVolume(1, true)
     * stores 3. mIsVolumeChanged is static, while mLastVolume belongs to each instance.
     */
    public void setVolume(int volume, boolean persist) {
        if (persist) {
            int currentVolume = this.getCurrentVolume();
            if (currentVolume != volume) {
                mIsVolumeChanged = true;
                this.mLastVolume = currentVolume;
            }
        }

        AudioManager audioManager = (AudioManager) NewMediaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
    }

    public int getCurrentVolume() {
        AudioManager audioManager = (AudioManager) NewMediaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxVolume() {
        AudioManager audioManager = (AudioManager) NewMediaApplication.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Restores only after a persisted change, and then clears the flag so a second call does
     * nothing.
     */
    public void resetVolume() {
        if (mIsVolumeChanged) {
            this.setVolume(this.mLastVolume, false);
            mIsVolumeChanged = false;
        }

    }

    /**
     * Only the Ijk player can be muted this way; with the platform player this does nothing.
     */
    public void setQuietPlay(boolean quiet) {
        if (this.mMediaPlayer instanceof IjkMediaPlayer) {
            if (quiet) {
                ((IjkMediaPlayer)this.mMediaPlayer).setPropertyLong(20201, 0L);
            } else {
                ((IjkMediaPlayer)this.mMediaPlayer).setPropertyLong(20202, 0L);
            }
        }

    }

    /**
     * Static sink for Ijk log lines and read-byte summaries. Once more than 100 lines are
     * buffered, Ijk log upload is turned off, but the line is still appended.
     */
    public static void onIjkLog(String info) {
        Logger.log("SSMediaPlayerWrapper", "onIjkLog : " + info);
        if (!TextUtils.isEmpty(info)) {
            Object lock = mLogLock;
            synchronized(lock) {
                if (mLogList.size() > 100) {
                    try {
                        IjkMediaPlayer.setIsUploadLog(0);
                    } catch (Throwable ignored) {
                        ;
                    }
                }

                if (mLogList != null) {
                    mLogList.add(info);
                }

            }
        }
    }

    /**
     * Drains the shared buffer under the lock and returns null when it is empty.
     */
    public static JSONArray getLogList() {
        JSONArray jsonArray = null;
        if (mLogList.size() > 0) {
            Object lock = mLogLock;
            synchronized(lock) {
                jsonArray = new JSONArray(mLogList);
                mLogList.clear();
            }
        }

        return jsonArray;
    }

    /**
     * Works only when feedback logging is enabled and the player is Ijk. Each call after a reset
     * appends the bytes read since the last sample plus an underscore, then reschedules itself 10
     * s later. Example: totals of 5000 and 12000 on two samples give "5000_7000_".
     */
    private void doGetTcpReadBytes(boolean reset) {
        if (AppData.inst().getAbSettings().isEnableFeedBackWithVideoLog() && this.mMediaPlayer instanceof IjkMediaPlayer) {
            synchronized(this.readBytesLock) {
                if (reset) {
                    this.readBytesBuilder = new StringBuilder();
                    this.mLastReadBytes = 0L;
                } else if (this.readBytesBuilder != null) {
                    long currentRead = ((IjkMediaPlayer)this.mMediaPlayer).getTcpReadBytes();
                    long addRead = currentRead - this.mLastReadBytes;
                    this.readBytesBuilder.append(addRead + "_");
                    this.mLastReadBytes = currentRead;
                }
            }

            // Removing first keeps a single sampling timer even when start is called repeatedly.
            this.mOpHandler.removeMessages(OP_GET_READ_BYTES);
            this.mOpHandler.sendEmptyMessageDelayed(OP_GET_READ_BYTES, 10000L);
        }
    }

    /**
     * Stops the timer and logs the tag followed by the collected deltas, such as "release
     * 5000_7000_". The builder is then cleared, so sampling stays off until the next successful
     * start.
     */
    private void removeTcpReadBytesMsg(String from) {
        if (this.mOpHandler != null) {
            this.mOpHandler.removeMessages(OP_GET_READ_BYTES);
        }

        synchronized(this.readBytesLock) {
            if (this.readBytesBuilder != null) {
                onIjkLog(from + " " + this.readBytesBuilder);
                this.readBytesBuilder = null;
            }

        }
    }

    private List<InetAddress> resolveInetAddresses(String hostName) {
        if (TextUtils.isEmpty(hostName)) {
            return null;
        }
        // No resolver is wired in, so callers always fall back to the original host.
        return null;
    }

    /**
     * Asks for addresses of a fixed list of video hosts under the same switch and error limit as
     * setDataSource. Results are discarded and any exception is swallowed.
     */
    public void preResolveInetAddressesFormHttpDns(int delay) {
        try {
            if (AppData.inst().getAbSettings().isVideoUseIpUrl() && mHttpDNSIpError < 3) {
                ArrayList<String> list = new ArrayList();
                list.add("v4.media-cdn.example");
                list.add("v6.media-cdn.example");
                list.add("v7.media-cdn.example");
                Iterator iterator = list.iterator();

                while (iterator.hasNext()) {
                    String host = (String) iterator.next();
                    this.resolveInetAddresses(host);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    static {
        // Initial values of the process-wide state shared by all wrappers.
        mediaPlayerType = TYPE_PLAYER_ANDROID;
        mIsVolumeChanged = false;
        newPlayerFailTime = 0;
        mHttpDNSIpError = 0;
        mLogLock = new Object();
        mLogList = new ArrayList();
    }
}
