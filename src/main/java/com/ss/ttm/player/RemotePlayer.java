/*
 * A client-side player that drives a TTPlayer in the service process through a PlayerBridge,
 * identified by a numeric handle. The constructor asks the bridge to create the remote player.
 * Every playback and option call then passes that handle to the bridge. A zero handle marks a
 * player that was never created or has been cleared or released. Events come back through
 * notifyClient, notifyCrash and notifyPlayLog, which pass them to the TTPlayerClient set by
 * create.
 */
package com.ss.ttm.player;

import android.content.Context;
import android.view.Surface;

public class RemotePlayer extends BasePlayer {
    private PlayerBridge bridge;
    private TTPlayerClient client;
    /**
     * Volatile so that a zero written by clearHandle or release is seen by calls made on other
     * threads.
     */
    volatile long handle = 0;

    public RemotePlayer(PlayerBridge bridge) {
        // The current time in milliseconds is the proposed handle. The value the bridge returns
        // replaces it, so a creation that yields 0 leaves isReady false.
        this.handle = System.currentTimeMillis();
        this.bridge = bridge;
        this.handle = bridge.createPlayer(this.handle);
    }

    @Override
    public final Context getContext() {
        return PlayerManager.getContext();
    }

    @Override
    public final int getPlayerType() {
        return 2;
    }

    @Override
    protected final boolean isReady() {
        return this.handle != 0;
    }

    @Override
    protected final void clearHandle() {
        this.handle = 0;
    }

    @Override
    protected final void setScreenshotListener(ScreenshotListener listener) {
    }

    @Override
    public final void takeScreenshot() {
    }

    @Override
    protected final int getBufferState() {
        // The same buffer-state query as LocalPlayer, sent over the bridge: option key 35 with -1
        // as the default.
        return this.bridge.getIntOption(this.handle, 35, -1);
    }

    @Override
    public final void setNotifyerState(long state) {
        this.bridge.setNotifyerState(this.handle, state);
    }

    public static RemotePlayer create(TTPlayerClient client, Context context) {
        // The instance comes from PlayerManager rather than the constructor and may be null; the
        // client is attached only when one is obtained.
        RemotePlayer player = PlayerManager.obtainRemotePlayer(context);
        if (player != null) {
            player.client = client;
        }
        return player;
    }

    @Override
    public final void setCacheFile(String cacheFile, int fileCount) {
        this.bridge.setCacheFile(this.handle, cacheFile, fileCount);
    }

    @Override
    public final void prevClose() {
        PlayerBridge bridge = this.bridge;
        long playerHandle = this.handle;
        // prevClose calls the service directly rather than through a bridge method, and does
        // nothing when the bridge has no service.
        if (bridge.service != null) {
            try {
                bridge.service.prevClose(playerHandle);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final void close() {
        try {
            PlayerBridge bridge = this.bridge;
            long playerHandle = this.handle;
            Throwable error = null;
            // On success the method returns at once; a missing service and a thrown error both
            // fall through to the exception below.
            if (bridge.service != null) {
                try {
                    bridge.service.close(playerHandle);
                    return;
                } catch (Throwable e) {
                    error = e;
                    error.printStackTrace();
                }
            }
            // The enclosing catch takes this exception at once, so its only effect is to reach
            // PlayerUtils.logError. With no service, the message reads "player is null".
            throw new Exception(PlayerBridge.formatError(playerHandle, "close", error == null ? "player is null" : error.getMessage()));
        } catch (Exception e) {
            PlayerUtils.logError(7, true);
        }
    }

    @Override
    public final void rotateCamera(float angleX, float angleY) {
        this.bridge.rotateCamera(this.handle, angleX, angleY);
    }

    @Override
    public final void release() {
        long playerHandle = this.handle;
        // The handle is zeroed first, so isReady turns false and any further call carries 0, even
        // if the remote release fails.
        this.handle = 0;
        released:
        {
            try {
                PlayerBridge bridge = this.bridge;
                Throwable error = null;
                if (bridge.service != null) {
                    try {
                        bridge.service.releasePlayer(playerHandle);
                        // Leaves the labelled block and skips the error path, but still falls
                        // through to releaseHandle.
                        break released;
                    } catch (Throwable e) {
                        error = e;
                        error.printStackTrace();
                    }
                }
                throw new Exception(PlayerBridge.formatError(playerHandle, "release", error == null ? "player is null" : error.getMessage()));
            } catch (Exception e) {
                PlayerUtils.logError(7, true);
            }
        }
        // Runs on every path, so PlayerManager drops the handle whether or not the service
        // released it.
        PlayerManager.releaseHandle(playerHandle);
    }

    @Override
    public final void start() {
        this.bridge.start(this.handle);
    }

    @Override
    public final void pause() {
        this.bridge.pause(this.handle);
    }

    @Override
    public final void reset() {
        this.bridge.reset(this.handle);
    }

    @Override
    public final void stop() {
        this.bridge.stop(this.handle);
    }

    @Override
    public final void prepare() {
        this.bridge.prepare(this.handle);
    }

    @Override
    public final void setDataSource(String path) {
        this.bridge.setDataSource(this.handle, path);
    }

    @Override
    public final void setLooping(int looping) {
        this.bridge.setLooping(this.handle, looping);
    }

    @Override
    public final void setVolume(float leftVolume, float rightVolume) {
        this.bridge.setVolume(this.handle, leftVolume, rightVolume);
    }

    @Override
    public final void mouseEvent(int action, int xPos, int yPos) {
        this.bridge.mouseEvent(this.handle, action, xPos, yPos);
    }

    @Override
    public final void seekTo(int timeMs) {
        this.bridge.seekTo(this.handle, timeMs);
    }

    @Override
    public final int getIntOption(int key, int defaultValue) {
        return this.bridge.getIntOption(this.handle, key, defaultValue);
    }

    @Override
    public final void setVideoSurface(Surface surface) {
        this.bridge.setVideoSurface(this.handle, surface);
    }

    public final void notifyClient(int what, int arg1, int arg2, String notifyStr) {
        // Requires create to have set the client; the constructor alone leaves it null.
        this.client.onPlayerNotify(what, arg1, arg2, notifyStr);
    }

    @Override
    public final int setIntOption(int key, int value) {
        return this.bridge.setIntOption(this.handle, key, value);
    }

    @Override
    public final int setStringOption(int key, String value) {
        return this.bridge.setStringOption(this.handle, key, value);
    }

    @Override
    public final String getStringOption(int key) {
        return this.bridge.getStringOption(this.handle, key);
    }

    @Override
    public final int setLongOption(int key, long value) {
        return this.bridge.setLongOption(this.handle, key, value);
    }

    @Override
    public final long getLongOption(int key, long value) {
        return this.bridge.getLongOption(this.handle, key, value);
    }

    public final void notifyCrash(String info) {
        this.client.onCrashedInfo(info);
    }

    public final void notifyPlayLog(int logLevel, int errcode, String log) {
        this.client.onPlayLogInfo(logLevel, errcode, log);
    }
}
