/*
 * Adds only a lazily made static instance to VideoController's unchanged behaviour. The public
 * constructors build per-screen controllers that never become that instance.
 */
package com.ss.android.video.playback;

import android.content.Context;
import android.view.ViewGroup;

import com.ss.android.article.base.feature.video.IMediaViewLayout;
import com.ss.android.video.VideoController;

import java.util.EnumSet;

/**
 * The inline player's controller when the develop screen's TT engine switch is on. The engine
 * (com.ss.ttvideoengine) is a plain stand-in here, so it plays through the same player as
 * VideoController; it keeps its own shared instance, released apart from VideoController's.
 */
public class VideoPlaybackController extends VideoController {
    private static VideoPlaybackController instance;

    private VideoPlaybackController() {
        super();
    }

    public VideoPlaybackController(Context context, ViewGroup rootView, boolean isFullScreen) {
        super(context, rootView, isFullScreen);
    }

    public VideoPlaybackController(Context context, ViewGroup rootView, boolean isFullScreen,
                                   EnumSet<IMediaViewLayout.CtrlFlag> flags) {
        super(context, rootView, isFullScreen, flags);
    }

    /**
     * Synchronized so concurrent first calls still create just one instance.
     */
    public static synchronized VideoPlaybackController getInstance() {
        if (instance == null) {
            instance = new VideoPlaybackController();
        }
        return instance;
    }

    /**
     * Only drops the reference so the next getInstance builds a new controller; it neither stops
     * nor releases the old one.
     */
    public static synchronized void clearInstance() {
        instance = null;
    }
}
