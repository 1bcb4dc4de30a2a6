/*
 * A read-only view of the current playback that player views query for duration, position and
 * playing state.
 */
package com.ss.android.article.base.feature.video.progress;

/** What a player's views read of the playing video: its length, position and whether it plays. */
public interface PlayerHost {

    long getDuration();

    long getCurrentPosition();

    boolean isPlaying();
}
