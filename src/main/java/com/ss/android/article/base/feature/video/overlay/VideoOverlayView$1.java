/*
 * Surface callback that keeps a VideoOverlayView's surfaceReady flag in step with the surface's
 * life and, on creation, runs that view's pendingSurfaceTask.
 */
package com.ss.android.article.base.feature.video.overlay;

import android.view.SurfaceHolder;

public final class VideoOverlayView$1 implements SurfaceHolder.Callback {
    private VideoOverlayView owner;

    public VideoOverlayView$1(VideoOverlayView videoOverlayView) {
        owner = videoOverlayView;
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        owner.surfaceReady = true;
        // The task is cleared after it runs, so a surface created again later does not repeat it.
        if (owner.pendingSurfaceTask != null) {
            owner.pendingSurfaceTask.run();
            owner.pendingSurfaceTask = null;
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        owner.surfaceReady = false;
    }
}
