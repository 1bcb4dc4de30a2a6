/*
 * Relays SurfaceHolder lifecycle callbacks to a SurfaceListener, passing only the holder. The
 * format and size from surfaceChanged are dropped, and a null listener turns every callback into a
 * no-op.
 */
package com.ss.ttm.player;

import android.view.SurfaceHolder;

public class SurfaceCallback implements SurfaceHolder.Callback {
    private static final String TAG = SurfaceCallback.class.getSimpleName();
    private SurfaceListener surfaceListener = null;

    /**
     * Package-private, so only classes in this package can attach a listener.
     */
    SurfaceCallback(SurfaceListener listener) {
        this.surfaceListener = listener;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (this.surfaceListener != null) {
            this.surfaceListener.onSurfaceChanged(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (this.surfaceListener != null) {
            this.surfaceListener.onSurfaceDestroyed(holder);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (this.surfaceListener != null) {
            this.surfaceListener.onSurfaceCreated(holder);
        }
    }
}
