/*
 * Drives a MediaEngine from the caller's thread. Public methods post command codes to the engine's
 * looper thread, and a Handler created in the constructor receives the reply codes and turns them
 * into state values and listener calls. Subclasses supply the PlayerCore and the engine. The
 * running flag is set once release is queued; while it is true, start, pause, prepare and release
 * do nothing, and the 303 reply tears the engine thread down. initThread clears the flag and
 * rebuilds any core or thread that teardown removed; the constructor, setUrl and reset call it.
 */
package com.ss.android.videobase.player;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ss.android.videobase.PlayerHandler;
import com.ss.android.videobase.engine.MediaEngine;
import com.ss.android.videobase.engine.core.EngineListener;
import com.ss.android.videobase.engine.core.PlayerCore;
import com.ss.android.videobase.listener.PlayerListener;

public abstract class BasePlayer<B extends MediaEngine> {
    /**
     * Bundle keys shared with MediaEngine: the seek position, the URL, and the failed command code
     * in 401 replies.
     */
    public static String FINISH_OP_KEY = "FINISH_op";
    public static String PLAY_URL_KEY = "play_url";
    public static String SEEK_TIME_KEY = "seek_time";
    public B engine;
    public PlayerHandler handler;
    public PlayerListener listener;
    private final Object lock = new Object();
    private Handler uiHandler;
    public boolean running = false;
    /**
     * Last state code written by setState, from reply handling or from reset; it starts at 201,
     * the same value reset restores.
     */
    public int state = 201;

    /**
     * Both factory methods are called from this constructor, before any subclass field
     * initializers have run, so implementations must not depend on subclass fields.
     */
    protected abstract PlayerCore createCore();

    protected abstract B createEngine(PlayerCore core, Handler uiHandler);

    public BasePlayer() {
        final BasePlayer owner = this;
        // A Handler built with no Looper binds to the Looper of the constructing thread, so
        // BasePlayer must be constructed on a Looper thread, and every reply below runs there.
        this.engine = this.createEngine(this.createCore(), new Handler() {
            @Override
            public final void handleMessage(Message message) {
                super.handleMessage(message);
                BasePlayer player = owner;
                if (message != null) {
                    Bundle data = message.getData();
                    // Replies posted back by the engine thread
                    switch (message.what) {
                        case 300:
                            player.onStarted();
                            return;
                        case 301:
                            player.setState(207);
                            return;
                        // Release reply: when running is set, the engine thread's looper is quit
                        // and thread, core and uiHandler are nulled, so the engine drops later
                        // messages and initThread must rebuild it before reuse. When running is
                        // not set, only the state changes.
                        case 303:
                            if (player.running && player.engine != null) {
                                MediaEngine current = player.engine;
                                if (current.thread != null && current.thread.getLooper() != null) {
                                    try {
                                        current.thread.getLooper().quit();
                                    } catch (Exception e) {
                                    }
                                }
                                if (current.thread != null) {
                                    Thread thread = current.thread;
                                    // The fields are cleared before the interrupt; initThread
                                    // checks core and thread for null to decide what to recreate.
                                    current.thread = null;
                                    current.core = null;
                                    current.uiHandler = null;
                                    try {
                                        thread.interrupt();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                            player.setState(203);
                            return;
                        case 304:
                            player.onPrepared();
                            return;
                        case 305:
                            player.setState(208);
                            return;
                        case 306:
                            data.getString(BasePlayer.PLAY_URL_KEY);
                            player.setState(202);
                            return;
                        case 307:
                            player.setState(210);
                            return;
                        case 310:
                            player.onCompletion();
                            return;
                        case 311:
                            player.onInfo(message.arg1, message.arg2);
                            return;
                        case 312:
                            // arg1 is an int, so the position that is widened here is limited to
                            // the int range.
                            player.seekTo((long) message.arg1);
                            return;
                        case 400:
                            player.onError(message.arg1, message.arg2);
                            return;
                        case 401:
                            // obj carries the exception and the bundle carries the failed command
                            // code, both posted by MediaEngine's catch block.
                            player.onException(data.getInt(BasePlayer.FINISH_OP_KEY), (Exception) message.obj);
                            return;
                        default:
                            return;
                    }
                }
            }
        });
        // Keeps the handler the subclass passed to createEngine, so initThread can restore it
        // after teardown has nulled engine.uiHandler.
        this.uiHandler = this.engine.uiHandler;
        this.initThread();
    }

    /**
     * Writes take the lock; they come from the reply handler's thread and from whichever thread
     * calls reset.
     */
    final void setState(int state) {
        synchronized (this.lock) {
            this.state = state;
        }
    }

    /**
     * A missing core is recreated and given the saved uiHandler and a new listener; a missing
     * thread is started and wrapped in a PlayerHandler that calls back into the engine.
     */
    public final void initThread() {
        this.running = false;
        B engine = this.engine;
        if (engine.core == null) {
            engine.core = this.createCore();
            engine.uiHandler = this.uiHandler;
            engine.core.setListener(new EngineListener(engine));
        }
        if (engine.thread == null) {
            engine.thread = new HandlerThread("VideoManager");
            // The thread must be started before getLooper(), which returns null for an unstarted
            // thread and otherwise blocks until the looper is ready.
            engine.thread.start();
            engine.handler = new PlayerHandler(engine.thread.getLooper(), engine);
        }
        // handler is re-read even when nothing was rebuilt, so this player always posts to the
        // engine's current handler.
        this.handler = engine.handler;
    }

    /**
     * After release, running is true, so the engine is rebuilt before the URL command is queued;
     * the 306 reply later sets state 202.
     */
    public void setUrl(String url) {
        if (this.running) {
            this.initThread();
        }
        Message message = this.handler.obtainMessage(107);
        message.getData().putString(PLAY_URL_KEY, url);
        message.sendToTarget();
    }

    public void prepare() {
        if (!this.running) {
            this.handler.obtainMessage(104).sendToTarget();
        }
    }

    /**
     * The listener hears onStart as soon as the command is queued, before the core has started;
     * state 206 follows when the 300 reply arrives.
     */
    public final void start(boolean manual) {
        if (!this.running) {
            this.handler.obtainMessage(100).sendToTarget();
            if (this.listener != null) {
                this.listener.onStart(manual);
            }
        }

    }

    /**
     * onPause fires when the command is queued; state 207 is set when the 301 reply arrives.
     */
    public final void pause(boolean manual) {
        if (!this.running) {
            this.handler.obtainMessage(101).sendToTarget();
            if (this.listener != null) {
                this.listener.onPause(manual);
            }
        }

    }

    private void stop() {
        this.handler.obtainMessage(102).sendToTarget();
    }

    /**
     * initThread runs first, so a released player gets its thread and core back and running is
     * cleared; the stop command is then queued, and state returns to 201 at once without waiting
     * for a reply.
     */
    public void reset() {
        this.initThread();
        this.stop();
        this.setState(201);
    }

    /**
     * Pause and stop are queued while running is still false, so the engine handles pause, stop
     * and release in that order on one looper; setting running afterwards blocks repeat calls and
     * arms the teardown in the 303 reply.
     */
    public void release() {
        if (!this.running) {
            this.pause(true);
            this.stop();
            this.running = true;
            this.handler.obtainMessage(103).sendToTarget();
            if (this.listener != null) {
                this.listener.onRelease(true);
            }
        }

    }

    /**
     * Called for reply 312 with arg1 as the position; it does nothing unless overridden.
     */
    protected void seekTo(long position) {
    }

    /**
     * The listener is notified first, then the state becomes 209.
     */
    protected void onCompletion() {
        if (this.listener != null) {
            this.listener.onCompletion();
        }
        this.setState(209);
    }

    protected void onInfo(int what, int extra) {
        if (this.listener != null) {
            StringBuilder builder = new StringBuilder("onInfo what = ");
            builder.append(what);
            builder.append(" extra = ");
            builder.append(extra);
        }
    }

    /**
     * Reply 400 always ends in state 200, whether or not a listener is set.
     */
    protected void onError(int what, int extra) {
        if (this.listener != null) {
            StringBuilder builder = new StringBuilder("onError what = ");
            builder.append(what);
            builder.append(" extra = ");
            builder.append(extra);
        }
        this.setState(200);
    }

    protected void onException(int operationType, Exception e) {
        if (this.listener != null) {
            StringBuilder builder = new StringBuilder("onPlayerException what = ");
            builder.append(operationType);
            builder.append(" e.getMessage =  ");
            builder.append(e.getMessage());
        }
    }

    /**
     * Reached through reply 304.
     */
    protected void onPrepared() {
        this.setState(205);
    }

    /**
     * Reached through reply 300.
     */
    protected void onStarted() {
        this.setState(206);
    }
}
