/*
 * Frees the renderer's GL resources on the GL thread, where onPause queues it, and does nothing
 * unless GL was initialized. It releases the effect renderer, textures, SurfaceTexture,
 * framebuffers and both programs, then clears glInitialized.
 */
package com.ss.android.eyeu.camera;

import android.opengl.GLES20;

final class CleanupTask implements Runnable {
    private CameraGLRenderer renderer;

    CleanupTask(CameraGLRenderer cameraGLRenderer) {
        this.renderer = cameraGLRenderer;
    }

    @Override
    public final void run() {
        new StringBuilder("GLThread cleanup>> mGLInited=").append(this.renderer.glInitialized);
        if (this.renderer.glInitialized) {
            this.renderer.renderManager.release();
            this.renderer.releaseTextures();
            if (this.renderer.surfaceTexture != null) {
                this.renderer.surfaceTexture.release();
                CameraGLRenderer.access$2000(this.renderer);
            }
            FilterPipeline filterPipeline = this.renderer.filterPipeline;
            filterPipeline.initialized = false;
            filterPipeline.destroyFrameBuffers();
            // A zero size makes the next onSurfaceChanged rebuild programs and framebuffers.
            filterPipeline.height = 0;
            filterPipeline.width = 0;
            GLES20.glDeleteProgram(filterPipeline.programs.get(0).get("program").intValue());
            filterPipeline.programs.get(0).put("program", Integer.valueOf(0));
            GLES20.glDeleteProgram(filterPipeline.programs.get(1).get("program").intValue());
            filterPipeline.programs.get(1).put("program", Integer.valueOf(0));
            // Until the next onSurfaceCreated, applyEffects drops presets.
            CameraGLRenderer.access$2200(this.renderer);
        }
    }
}
