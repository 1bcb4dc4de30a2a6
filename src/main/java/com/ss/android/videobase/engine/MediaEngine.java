/*
 * Runs player commands on a background looper thread and reports each outcome to a UI-side
 * handler. BasePlayer posts command codes (100 to 109) through a PlayerHandler whose callback is
 * this engine. onMessage maps each code to one PlayerCore call and, for most codes, posts a reply
 * code (300 to 307) to uiHandler. Any exception from the core becomes a 401 reply that carries the
 * exception and the failed command code. BasePlayer creates, replaces and nulls the thread, core,
 * handler and uiHandler fields directly.
 */
package com.ss.android.videobase.engine;

import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.SurfaceHolder;

import com.ss.android.videobase.PlayerHandler;
import com.ss.android.videobase.engine.core.EngineListener;
import com.ss.android.videobase.engine.core.PlayerCore;
import com.ss.android.videobase.player.BasePlayer;

public class MediaEngine implements PlayerHandler.Callback {
    private final Object lock = new Object();
    public PlayerCore core;
    public PlayerHandler handler;
    public HandlerThread thread;
    public Handler uiHandler;

    /**
     * The core listener is installed only when core and uiHandler are both non-null;
     * BasePlayer.initThread installs one itself when it has to create a replacement core.
     */
    public MediaEngine(PlayerCore core, Handler uiHandler) {
        this.core = core;
        this.uiHandler = uiHandler;
        if (this.uiHandler != null && this.core != null) {
            this.core.setListener(new EngineListener(this));
        }
    }

    @Override
    public final void onMessage(Message message) {
        // BasePlayer nulls uiHandler together with core when it tears the engine down after a
        // release reply, so this check drops later messages before core is touched.
        if (message != null && this.uiHandler != null) {
            Bundle data = message.getData();
            try {
                SurfaceHolder surfaceHolder;
                // Runs the requested core call on the engine thread and reports back to the UI handler
                switch (message.what) {
                    case 100:
                        this.core.start();
                        this.uiHandler.obtainMessage(300).sendToTarget();
                        return;
                    case 101:
                        this.core.pause();
                        this.uiHandler.obtainMessage(301).sendToTarget();
                        return;
                    case 102:
                        this.core.stop();
                        this.uiHandler.obtainMessage(302).sendToTarget();
                        return;
                    case 103:
                        this.core.release();
                        this.uiHandler.obtainMessage(303).sendToTarget();
                        return;
                    // No reply is posted here for prepare (104) or seek (106).
                    case 104:
                        this.core.prepareAsync();
                        return;
                    case 105:
                        this.core.reset();
                        this.uiHandler.obtainMessage(305).sendToTarget();
                        return;
                    case 106:
                        // The position is read from the data bundle under SEEK_TIME_KEY; if the
                        // key is absent, Bundle.getLong returns 0.
                        long seekTime = data.getLong(BasePlayer.SEEK_TIME_KEY);
                        this.core.seekTo(seekTime);
                        return;
                    case 107:
                        String playUrl = data.getString(BasePlayer.PLAY_URL_KEY);
                        this.core.setDataSource(playUrl);

                        // The reply repeats the URL under PLAY_URL_KEY so the UI side sees which
                        // source was set.
                        Message playMessage = this.uiHandler.obtainMessage(306);
                        playMessage.getData().putString(BasePlayer.PLAY_URL_KEY, playUrl);
                        this.uiHandler.sendMessage(playMessage);
                        return;
                    case 109:
                        synchronized (this.lock) {
                            // obj must be a SurfaceHolder; any other type throws
                            // ClassCastException, which the catch below turns into a 401 reply.
                            surfaceHolder = (SurfaceHolder) message.obj;
                            this.core.setDisplay(surfaceHolder);
                        }

                        this.uiHandler.obtainMessage(307).sendToTarget();
                        return;
                    // Codes with no case, such as 108, are ignored and get no reply.
                    default:
                        return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Example: if setDataSource throws while handling 107, the UI handler receives 401
                // with obj set to the exception and FINISH_OP_KEY set to 107.
                Message errorMessage = this.uiHandler.obtainMessage(401, e);
                errorMessage.getData().putInt(BasePlayer.FINISH_OP_KEY, message.what);
                this.uiHandler.sendMessage(errorMessage);
            }
        }
    }
}
