/*
 * Playback backend that MediaEngine drives on its looper thread; MediaEngine reports a 401 reply
 * when any call throws, including the two declared to throw Exception.
 */
package com.ss.android.videobase.engine.core;

import android.view.SurfaceHolder;

public interface PlayerCore {
    int getBufferedPercent();

    int getPlayerType();

    long getCurrentPosition();

    long getDuration();

    boolean isPlaying();

    void pause();

    void reset();

    void prepareAsync() throws Exception;

    void release();

    void seekTo(long position);

    void setDataSource(String url) throws Exception;

    void setDisplay(SurfaceHolder holder);

    void setListener(EngineListener listener);

    void start();

    void stop();
}
