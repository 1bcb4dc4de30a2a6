/*
 * Writes the overlay's surfaceHolder, surfaceReady and pendingSurfaceTask fields from the surface
 * lifecycle. Code that needs the surface can use it at once when it is ready, or leave a task that
 * runs on creation.
 */
package com.ss.android.article.base.feature.videostats.overlay;

import android.view.SurfaceHolder;

import com.ss.android.article.base.feature.video.overlay.VideoOverlayView;

/**
 * Keeps an overlay's surface state: ready once the surface is created (the task waiting for it
 * runs then, once), not ready once it is destroyed.
 */
public class SurfaceCallback implements SurfaceHolder.Callback {
    private final VideoOverlayView overlay;

    public SurfaceCallback(VideoOverlayView overlay) {
        this.overlay = overlay;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        overlay.surfaceHolder = holder;
        overlay.surfaceReady = true;
        Runnable task = overlay.pendingSurfaceTask;
        // Cleared before running, so the task runs once, even if it sets a new pending task.
        overlay.pendingSurfaceTask = null;
        if (task != null) {
            task.run();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The holder is kept after destruction, and only the ready flag marks it as unusable.
        overlay.surfaceReady = false;
    }
}
