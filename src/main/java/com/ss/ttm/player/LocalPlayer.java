/*
 * Runs a TTPlayer inside the calling process behind the BasePlayer interface. The static create
 * method builds the wrapper and sets up a temp directory once per process. It then constructs the
 * TTPlayer, keyed by the wrapper's creation time, and registers the wrapper as its notifier.
 * Player events therefore come back through notifyClient and notifyPlayLog to the TTPlayerClient.
 * Every playback and option call goes straight to the held TTPlayer, until release clears it.
 */
package com.ss.ttm.player;

import android.content.Context;
import android.os.RemoteException;
import android.view.Surface;

public class LocalPlayer extends BasePlayer implements PlayerNotifier {
    private static final String TAG = LocalPlayer.class.getSimpleName();
    private Context context;
    /**
     * Creation time in milliseconds; create passes it to the TTPlayer constructor as this
     * instance's handle.
     */
    private long createdAt = System.currentTimeMillis();
    private TTPlayer player;
    private TTPlayerClient client;
    /**
     * Shared by all instances and filled on the first create call, so the temp directory lookup
     * runs once per process.
     */
    private static String cachedTempDir = null;

    private LocalPlayer(Context context) {
        this.context = context;
    }

    @Override
    public final Context getContext() {
        return this.context;
    }

    @Override
    public final int getPlayerType() {
        // Type code 1 marks the in-process player; RemotePlayer reports 2.
        return 1;
    }

    @Override
    protected final boolean isReady() {
        // True from a successful create until release sets the player to null.
        return this.player != null;
    }

    @Override
    protected final void setScreenshotListener(ScreenshotListener listener) {
        this.player.setOnScreenshotListener(listener);
    }

    @Override
    public final void takeScreenshot() {
        this.player.takeScreenshot();
    }

    @Override
    protected final int getBufferState() {
        // Reads option key 35, passing -1 as the default value.
        return this.player.getIntOption(35, -1);
    }

    /**
     * Synchronized on the class so two concurrent first calls cannot both set the shared temp
     * directory. Returns null when the TTPlayer constructor throws, so callers must check the
     * result.
     */
    public static final synchronized LocalPlayer create(TTPlayerClient client, Context context) {
        if (cachedTempDir == null) {
            cachedTempDir = PlayerUtils.getTempDir(context);
            // The temp directory is handed to TTPlayer only when TTPlayer has no app path yet.
            if (TTPlayer.getAppPath() == null) {
                TTPlayer.setTempFileDir(cachedTempDir);
            }
        }
        LocalPlayer player = new LocalPlayer(context);
        player.client = client;
        try {
            player.player = new TTPlayer(context, player.createdAt);
            // Registering this wrapper as notifier sends the player's events into notifyClient and
            // notifyPlayLog below.
            player.player.setNotifyer(player);
        } catch (Exception e) {
            e.printStackTrace();
            player = null;
        }
        return player;
    }

    @Override
    public final void setCacheFile(String cacheFile, int fileCount) {
        this.player.setCacheFile(cacheFile, fileCount);
    }

    @Override
    public final void prevClose() {
        this.player.prevClose();
    }

    @Override
    public final void close() {
        this.player.close();
    }

    @Override
    public final void release() {
        TTPlayer ttPlayer = this.player;
        // The field is cleared before the native release, so isReady reports false from this point
        // on, even while release runs.
        this.player = null;
        ttPlayer.release();
    }

    @Override
    public final void start() {
        this.player.start();
    }

    @Override
    public final void pause() {
        this.player.pause();
    }

    @Override
    public final void reset() {
        this.player.reset();
    }

    @Override
    public final void stop() {
        this.player.stop();
    }

    @Override
    public final void prepare() {
        this.player.prepare();
    }

    @Override
    public final void setDataSource(String path) {
        this.player.setDataSource(path);
    }

    @Override
    public final void setLooping(int looping) {
        this.player.setLooping(looping);
    }

    @Override
    public final void setVolume(float leftVolume, float rightVolume) {
        this.player.setVolume(leftVolume, rightVolume);
    }

    @Override
    public final void mouseEvent(int action, int xPos, int yPos) {
        this.player.mouseEvent(action, xPos, yPos);
    }

    @Override
    public final void rotateCamera(float angleX, float angleY) {
        this.player.rotateCamera(angleX, angleY);
    }

    @Override
    public final void seekTo(int timeMs) {
        this.player.seekTo(timeMs);
    }

    @Override
    public final int getIntOption(int key, int defaultValue) {
        return this.player.getIntOption(key, defaultValue);
    }

    @Override
    public final void setVideoSurface(Surface surface) {
        this.player.setVideoSurface(surface);
    }

    @Override
    public final void setNotifyerState(long state) {
        this.player.setNotifyerState(state);
    }

    @Override
    public final int setIntOption(int key, int value) {
        int ret = -1;
        try {
            // TTPlayer.setIntOption declares RemoteException; when it is thrown, this method
            // returns -1.
            ret = this.player.setIntOption(key, value);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @Override
    public final int setStringOption(int key, String value) {
        return this.player.setStringOption(key, value);
    }

    @Override
    public final String getStringOption(int key) {
        return this.player.getStringOption(key);
    }

    @Override
    public final int setLongOption(int key, long value) {
        return this.player.setLongOption(key, value);
    }

    @Override
    public final long getLongOption(int key, long value) {
        return this.player.getLongOption(key, value);
    }

    @Override
    public final void notifyClient(long handle, int what, int arg1, int arg2, String notifyStr) {
        // The handle is ignored because each wrapper owns exactly one player, so every
        // notification belongs to this client.
        this.client.onPlayerNotify(what, arg1, arg2, notifyStr);
    }

    @Override
    public final void notifyPlayLog(long handle, int logLevel, int errcode, String log) {
        this.client.onPlayLogInfo(logLevel, errcode, log);
    }
}
