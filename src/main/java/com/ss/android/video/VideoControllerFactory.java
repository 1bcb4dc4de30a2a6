/*
 * Chooses between two video controller implementations for releasing, fetching and creating
 * controllers. When AppData.inst().dismissGeoDialog() returns true it uses
 * VideoPlaybackController, and otherwise VideoController. The flag is read afresh on every call,
 * so release and getController act on the implementation the flag selects at that moment, not
 * necessarily the one an earlier create call used. Inline controllers ignore the flag.
 */
package com.ss.android.video;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.common.video.VideoControllerProvider;
import com.ss.android.video.playback.VideoPlaybackController;

import java.util.EnumSet;

public class VideoControllerFactory implements VideoControllerProvider {


    @Override
    public final void release() {
        // Clears the singleton of whichever implementation the flag currently selects and leaves
        // the other untouched.
        if (AppData.inst().dismissGeoDialog()) {
            VideoPlaybackController.clearInstance();
        } else {
            VideoController.resetInstance();
        }
    }

    @Override
    public final IVideoController getController() {
        return AppData.inst().dismissGeoDialog() ? VideoPlaybackController.getInstance() : VideoController.getInstance();
    }

    @Override
    public final IVideoController createController(Context context, ViewGroup rootView, boolean isFullScreen) {
        return AppData.inst().dismissGeoDialog() ? new VideoPlaybackController(context, rootView, isFullScreen)
                : new VideoController(context, rootView, isFullScreen);
    }

    @Override
    public final IVideoController createControllerWithFlags(Context context, ViewGroup rootView, boolean isFullScreen,
                                                      EnumSet<IMediaViewLayout.CtrlFlag> flags) {
        return AppData.inst().dismissGeoDialog() ? new VideoPlaybackController(context, rootView, isFullScreen, flags)
                : new VideoController(context, rootView, isFullScreen, flags);
    }

    @Override
    public final IVideoController createInlineControllerWithFlags(Context context, ViewGroup rootView, boolean immersive,
                                                                  EnumSet<IMediaViewLayout.CtrlFlag> flags) {
        // Ignores the flag, so inline playback is always built on VideoController.
        return new VideoController(context, rootView, immersive, flags);
    }
}
