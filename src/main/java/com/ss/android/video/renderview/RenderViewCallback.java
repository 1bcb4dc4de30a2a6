/*
 * Callback for both kinds of render view; RenderView here forwards only the three SurfaceHolder
 * events, so the texture methods matter only for a texture-based view.
 */
package com.ss.android.video.renderview;

import android.graphics.SurfaceTexture;
import android.view.SurfaceHolder;

/**
 * Told of the life of a render view's drawing surface: a SurfaceHolder's for a surface view, a
 * SurfaceTexture's for a texture view.
 */
public interface RenderViewCallback {

    void onSurfaceCreated(SurfaceHolder holder);

    void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

    void onSurfaceDestroyed(SurfaceHolder holder);

    void onSurfaceTextureAvailable(SurfaceTexture texture);

    /**
     * True when the texture may be released by the view itself.
     */
    boolean onSurfaceTextureDestroyed();
}
