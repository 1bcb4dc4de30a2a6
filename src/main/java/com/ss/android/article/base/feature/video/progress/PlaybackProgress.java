/*
 * Wraps a PlayerCore as a MediaEngine and PlayerHost, reporting duration, position and buffer
 * progress from the core only while it exists, is not released and is ready; otherwise these
 * return 0, or -1 for buffer progress. isPlaying checks only that a core exists.
 */
package com.ss.android.article.base.feature.video.progress;

import android.os.Handler;

import com.ss.android.videobase.engine.MediaEngine;
import com.ss.android.videobase.engine.core.PlayerCore;

public final class PlaybackProgress extends MediaEngine implements PlayerHost {

    public boolean released = false;
    public boolean ready = false;

    public PlaybackProgress(PlayerCore core, Handler handler) {
        super(core, handler);
    }

    @Override
    public final long getDuration() {
        return (this.core != null && !this.released && this.ready) ? this.core.getDuration() : 0;
    }

    @Override
    public final long getCurrentPosition() {
        return (this.core != null && !this.released && this.ready) ? this.core.getCurrentPosition() : 0;
    }

    public final int getBufferProgress() {
        return (this.core != null && !this.released && this.ready) ? this.core.getBufferedPercent() : -1;
    }

    @Override
    public final boolean isPlaying() {
        return this.core != null && this.core.isPlaying();
    }
}
