/*
 * Click handler for the play button that drives playback through the activity's package-visible
 * fields. After completion it clears the flag, restarts the progress refresh and starts playing;
 * otherwise it pauses or resumes by isPlaying and swaps the icon to match.
 */
package com.ss.android.video;

import android.view.View;

final class MediaPlayerActivity$1 implements View.OnClickListener {
    private MediaPlayerActivity activity;

    MediaPlayerActivity$1(MediaPlayerActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        if (this.activity.isCompleted) {
            this.activity.isCompleted = false;
            // Message 104 has to be re-sent because handleMsg stopped rescheduling it while
            // isCompleted was true.
            this.activity.handler.sendEmptyMessage(104);
            this.activity.startPlayback();
            this.activity.playButton.setBackgroundResource(R.drawable.new_pause_video);
        } else {
            if (this.activity.isPlaying()) {
                this.activity.pausePlayback();
                this.activity.playButton.setBackgroundResource(R.drawable.new_play_video);
            } else {
                this.activity.startPlayback();
                this.activity.playButton.setBackgroundResource(R.drawable.new_pause_video);
            }
        }
    }
}
