/*
 * Implemented by the video module and reached through VideoManager, which loads it by class name.
 * The create methods build a controller inside a given root view: full screen or not, optionally
 * with a set of control flags, or inline with an immersive switch. getController returns a
 * controller held by the module, and release is its teardown call.
 */
package com.ss.android.article.common.video;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;

import java.util.EnumSet;

/**
 * The video module's controllers, as the other modules make and find them.
 */
public interface VideoControllerProvider {
    void release();

    IVideoController getController();

    IVideoController createController(Context context, ViewGroup rootView, boolean isFullScreen);

    IVideoController createControllerWithFlags(Context context, ViewGroup rootView, boolean isFullScreen,
                                               EnumSet<IMediaViewLayout.CtrlFlag> flags);

    IVideoController createInlineControllerWithFlags(Context context, ViewGroup rootView, boolean immersive,
                                                     EnumSet<IMediaViewLayout.CtrlFlag> flags);
}
