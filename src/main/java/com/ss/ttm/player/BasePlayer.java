/*
 * Declares the calls a client makes on a player, from data source and surface through start,
 * pause, seek and the option getters and setters, so either implementation is driven the same way.
 * Every call but clearHandle is left to the subclass, and clearHandle does nothing here.
 * PlayerManager checks isReady before it hands out a remote player and calls clearHandle on every
 * player when the service disconnects, so a subclass holding an engine handle must answer both.
 */
package com.ss.ttm.player;

import android.content.Context;
import android.view.Surface;

/**
 * A player as its client drives it: in this process ({@link LocalPlayer}) or through the player
 * service ({@link RemotePlayer}).
 */
public abstract class BasePlayer {

    public abstract Context getContext();

    public abstract int getPlayerType();

    protected abstract boolean isReady();

    /** Forgets the engine handle; only a player that holds one has something to clear. */
    protected void clearHandle() {
    }

    protected abstract void setScreenshotListener(ScreenshotListener listener);

    public abstract void takeScreenshot();

    protected abstract int getBufferState();

    public abstract void setCacheFile(String cacheFile, int fileCount);

    public abstract void prevClose();

    public abstract void close();

    public abstract void release();

    public abstract void start();

    public abstract void pause();

    public abstract void reset();

    public abstract void stop();

    public abstract void prepare();

    public abstract void setDataSource(String path);

    public abstract void setLooping(int looping);

    public abstract void setVolume(float leftVolume, float rightVolume);

    public abstract void mouseEvent(int action, int xPos, int yPos);

    public abstract void rotateCamera(float angleX, float angleY);

    public abstract void seekTo(int timeMs);

    public abstract int getIntOption(int key, int defaultValue);

    public abstract void setVideoSurface(Surface surface);

    public abstract void setNotifyerState(long state);

    public abstract int setIntOption(int key, int value);

    public abstract int setStringOption(int key, String value);

    public abstract String getStringOption(int key);

    public abstract int setLongOption(int key, long value);

    public abstract long getLongOption(int key, long value);
}
