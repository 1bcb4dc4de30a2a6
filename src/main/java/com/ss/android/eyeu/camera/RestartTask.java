/*
 * Recreates camera textures and the preview on the GL thread, rerunning setupCamera only for an
 * open camera, then clears paused so frames render again.
 */
package com.ss.android.eyeu.camera;

final class RestartTask implements Runnable {
    private CameraGLRenderer renderer;

    RestartTask(CameraGLRenderer cameraGLRenderer) {
        this.renderer = cameraGLRenderer;
    }

    @Override
    public final void run() {
        this.renderer.releaseTextures();
        if (this.renderer.cameraManager.camera != null) {
            this.renderer.setupCamera();
        }
        CameraGLRenderer.access$2400(this.renderer);
    }
}
