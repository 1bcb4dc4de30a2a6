/*
 * Plays an embedded ad video, built on VideoStatsPlayer with an EmbeddedAdPlayer core and an
 * EmbeddedAdDetailView overlay whose play button calls back onPlayClick. The surface is shown
 * behind the loading layer once a size is set, the loading layer is hidden when playback starts,
 * and on completion the overlay's view is removed from its parent. PlaybackListener logs
 * "embeded_ad" events for play, resume, pause, break and finish only when adId is positive, adding
 * the position and percent to extraInfo before break and finish.
 */
package com.ss.android.article.base.feature.videostats;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.video.MediaHelper;
import com.ss.android.article.base.feature.video.overlay.VideoOverlayView;
import com.ss.android.article.base.feature.player.VideoStatsPlayer;
import com.ss.android.article.base.feature.video.progress.PlayerHost;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.NewMediaApplication;
import com.ss.android.videobase.engine.core.PlayerCore;
import com.ss.android.videobase.listener.PlayerListener;

import org.json.JSONException;

/**
 * A special video view used for showing embedded ad video.
 *
 */
public final class EmbeddedAdVideoView extends VideoStatsPlayer
        implements EmbeddedAdDetailView.ControlListener {
    public EmbeddedAdVideoView(Context context) {
        super(context);

        // Replaces the inherited listener with the one that logs ad events.
        listener = new PlaybackListener();
    }

    @Override
    protected final PlayerCore createCore() {
        // Each view gets its own core, whose player type is chosen when it is built.
        return new EmbeddedAdPlayer();
    }

    @Override
    public final void setSize(int width, int height) {
        super.setSize(width, height);

        // The surface is shown once a size is known, and the loading
        // layer covers it.
        DimensUtils.setViewVisibility(((EmbeddedAdDetailView) viewHolder).surfaceView, View.VISIBLE);
        ((EmbeddedAdDetailView) viewHolder).setPlayerBackground(true);
    }

    @Override
    protected final void onStarted() {
        super.onStarted();

        // The loading layer is dropped once playback starts.
        DimensUtils.setViewVisibility(((EmbeddedAdDetailView) viewHolder).loadingLayer, View.GONE);
    }

    @Override
    protected final VideoOverlayView createViewHolder(Context context, PlayerHost host) {
        // The casts to EmbeddedAdDetailView elsewhere in this class rely on this method being the
        // one that builds the overlay.
        return new EmbeddedAdDetailView(context, this, host);
    }

    public final class PlaybackListener extends PlayerListener {

        private EmbeddedAdVideoView owner;

        private boolean hasAdId() {
            // Events are logged only for positive ad ids; 0 or a negative id logs nothing.
            return owner.adId > 0;
        }

        public PlaybackListener() {
            owner = EmbeddedAdVideoView.this;
        }

        @Override
        public void onStart(boolean fromStart) {
            super.onStart(fromStart);
            if (hasAdId()) {
                // fromStart separates a first play, logged as "detail_play", from a resume, logged
                // as "detail_continue".
                if (fromStart) {
                    EventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_play", owner.adId, 0, owner.extraInfo);
                } else {
                    EventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_continue", owner.adId, 0, owner.extraInfo);
                }
            }
        }

        @Override
        public void onPause(boolean manual) {
            super.onPause(manual);
            if (hasAdId()) {
                // Only pauses reported as not manual are logged, as "detail_pause".
                if (manual) {
                    // Do nothing.
                } else {
                    EventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_pause", owner.adId, 0, owner.extraInfo);
                }
            }
        }

        @Override
        public void onRelease(boolean fromUser) {
            super.onRelease(fromUser);
            if (hasAdId()) {
                // A release while paused logs nothing; a user release while not paused logs
                // "detail_break", and any other release logs nothing.
                if (owner.paused) {
                    // Do nothing.
                } else {
                    if (fromUser) {
                        try {
                            long pos = owner.playerConfig.getCurrentPosition();
                            long duration = owner.playerConfig.getDuration();
                            // The "duration" key is given the current position, and "percent"
                            // comes from position and duration.
                            owner.extraInfo.putOpt("duration", owner.playerConfig.getCurrentPosition());
                            owner.extraInfo.putOpt("percent", MediaHelper.timeToPercent(pos, duration));
                        }catch (JSONException e) {
                            // ignored
                        }
                        EventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_break", owner.adId, 0, owner.extraInfo);
                    } else {
                        // Do nothing.
                    }
                }
            }
        }

        @Override
        public void onCompletion() {
            super.onCompletion();

            if (hasAdId()) {
                try {
                    long pos = owner.playerConfig.getCurrentPosition();
                    long duration = owner.playerConfig.getDuration();
                    // Same fields as in onRelease, written just before "detail_over" is logged.
                    owner.extraInfo.putOpt("duration", owner.playerConfig.getCurrentPosition());
                    owner.extraInfo.putOpt("percent", MediaHelper.timeToPercent(pos, duration));
                }catch (JSONException e) {
                    // ignored
                }
                EventLogger.onEvent(NewMediaApplication.getInstance(), "embeded_ad", "detail_over", owner.adId, 0, owner.extraInfo);
            }
        }
    }

    @Override
    public final void onPlayClick() {
        // Clicks before the overlay exists or after the view is destroyed are ignored.
        if (viewHolder == null || isDestroyed()) return;

        EmbeddedAdDetailView view = (EmbeddedAdDetailView)viewHolder;
        boolean isPlaying = playerConfig.isPlaying();
        // The icon shows the state after this click: pausing shows the play icon, resuming shows
        // the stop icon.
        view.setPlayButtonIcon(isPlaying ? R.drawable.play_movebar_textpage : R.drawable.stop_movebar_textpage);

        if (isPlaying) {
            // Cancelling the pending hide keeps the controls visible while paused.
            view.cancelHideControls();
            pause(false);
        } else {
            // Clears the loading layer background and shows that layer, then hides the controls;
            // onStarted hides the loading layer once playback resumes.
            view.setPlayerBackground(false);
            view.hideControls();
            // Continue playing.
            start(false);
        }
    }

    @Override
    protected final void onCompletion() {
        super.onCompletion();
        // Remove this view.
        View v = viewHolder.getView();
        // The overlay's root view is removed from its parent so the ad player disappears when the
        // video ends.
        if (v.getParent() != null && (v.getParent() instanceof ViewGroup)) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
    }
}
