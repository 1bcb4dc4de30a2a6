/*
 * Declares the calls a media layout makes back into the object that drives playback. These cover
 * clicks on the player's buttons and on the ad, splash and end-cover panels, touch gestures for
 * volume and seeking, seek-bar tracking, and the surface or texture lifecycle. Most handlers
 * receive the calling layout and the view involved, so one callback can serve more than one
 * layout. A few queries (group id, prepared, ad, auto-rotatable, category label) let the layout
 * ask about the current video. Registrations for the end cover's stop and reshow callbacks come
 * with matching unregister calls.
 */
package com.ss.android.article.base.feature.video;

import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.SeekBar;

import com.ss.android.article.base.feature.share.AutoPlayManager;

/**
 * What a video's media layout tells its controller: the clicks and touches on the player, the
 * surface's life, and what the layout asks of the playing video.
 */
public interface IMediaCallback {

    void handleReplayClick();

    void handleShareClick();

    void handleItemShareClick(int item);

    String getCategoryLabel(String prefix);

    void handleNoWifiPositiveClick();

    void handleNoWifiCancelClick();

    void handlePlayClick(IMediaLayout layout, View view);

    void handleTopMoreClick(IMediaLayout layout, View view);

    void handleFullScreenMoreClick(IMediaLayout layout, View view);

    void handleTouchUp();

    /**
     * One volume gesture step: the distance moved, its direction, and the volume percent the
     * layout currently shows.
     */
    void handleVolume(float distance, boolean increase, int currentPercent);

    /**
     * One seek gesture step: the distance moved and whether it goes forward.
     */
    void handleTouchProgress(float distance, boolean forward);

    void onStopTrackingTouch(IMediaLayout layout, SeekBar bar);

    void onStartTrackingTouch(IMediaLayout layout, SeekBar bar);

    void onProgressChanged(IMediaLayout layout, SeekBar bar, int progress, boolean fromUser);

    void handleFullScreenClick(IMediaLayout layout, View view);

    /**
     * The longer overload adds whether landscape is reversed and whether the change came from
     * gravity, as the other full-screen entry points do.
     */
    void handleFullScreenClick(IMediaLayout layout, View view, boolean reverseLandscape, boolean fromGravity);

    void requestOrienation(int orientation);

    void handleCloseClick(IMediaLayout layout, View view);

    void handleAdGoLandingClick(boolean fromLandingButton);

    void handleSplashSkipClick();

    void handleAdJumpClick();

    void handleClarityChange();

    long getGroupId();

    boolean isPrepared();

    void handleRootViewClick(IMediaLayout layout, View view, boolean showToolBar, boolean animate);

    void handleBackClick(IMediaLayout layout, View view);

    void handleRetryClick(IMediaLayout layout, View view);

    /**
     * The SurfaceView and TextureView paths each report their surface here, naming the layout they
     * came from.
     */
    void surfaceCreated(IMediaLayout layout, SurfaceHolder holder);

    void surfaceChanged(IMediaLayout layout, SurfaceHolder holder, int format, int width, int height);

    void surfaceDestroyed(IMediaLayout layout, SurfaceHolder holder);

    void textureViewCreated(IMediaLayout layout, Surface surface);

    void handleVideoCoverGodetail(IMediaLayout layout, View view);

    void handleVideoCoverReplay(IMediaLayout layout, View view);

    void handleThirdPartnerClick();

    void handleTrySkipAdClick();

    boolean isAd();

    void handleFullScreenBackClick(IMediaLayout layout, View view);

    /**
     * As with full-screen clicks, the longer form adds whether the back came from gravity.
     */
    void handleFullScreenBackClick(IMediaLayout layout, View view, boolean fromGravity);

    boolean isCurrentVideoAutoRotatable();

    AutoPlayManager getVideoAutoPlayHelperDetail();

    /**
     * Each register call below has its unregister counterpart, one pair for stopping the end cover
     * and one for reshowing it.
     */
    void registerStopEndCoverCallback();

    void unregisterStopEndCoverCallback();

    void registerReshowEndCoverCallback();

    void unregisterReshowEndCoverCallback();
}
