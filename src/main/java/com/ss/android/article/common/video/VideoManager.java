/*
 * Loads the provider by reflection the first time it is needed, caches it, and remembers the last
 * controller it created. Both public methods synchronize on the single instance, so a provider is
 * created at most once, even when several threads call in. getVideoController prefers the
 * remembered controller and falls back to the provider's own only when none was created here.
 */
package com.ss.android.article.common.video;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.article.base.feature.video.IVideoController;

import java.util.EnumSet;

/**
 * Makes video controllers through the video module, found by its class name (the module missing
 * from the build gives no controller).
 */
public final class VideoManager {
    /**
     * Must be the fully qualified name of the factory class; if that class is renamed, every
     * lookup fails and both methods return null.
     */
    private static final String VIDEO_CONTROLLER_PROVIDER = "com.ss.android.video.VideoControllerFactory";

    private static final VideoManager instance = new VideoManager();

    private VideoControllerProvider provider;

    private IVideoController videoController;

    private VideoManager() {
    }

    public static VideoManager getInstance() {
        return instance;
    }

    /** A controller in the root view with the given controls, or null without the video module. */
    public synchronized IVideoController createController(Context context, ViewGroup rootView, boolean isFullScreen,
                                                          EnumSet<IMediaViewLayout.CtrlFlag> flags) {
        if (provider == null) {
            try {
                // Any failure, such as a missing class, a missing no-arg constructor or a failed
                // cast, leaves provider null, so the next call tries again.
                provider = (VideoControllerProvider) Class.forName(VIDEO_CONTROLLER_PROVIDER).newInstance();
            } catch (Throwable ignored) {
                return null;
            }
        }
        // Each call replaces the remembered controller, so getVideoController afterwards returns
        // the most recently created one.
        videoController = provider.createControllerWithFlags(context, rootView, isFullScreen, flags);
        return videoController;
    }

    /**
     * The controller made last (the one the lists and pages share), before any the video module's
     * shared controller; null without the module.
     */
    public synchronized IVideoController getVideoController() {
        if (videoController != null) {
            return videoController;
        }
        if (provider == null) {
            try {
                provider = (VideoControllerProvider) Class.forName(VIDEO_CONTROLLER_PROVIDER).newInstance();
            } catch (Throwable ignored) {
                return null;
            }
        }
        return provider.getController();
    }
}
