/*
 * Forwards each SurfaceHolder callback event to a target callback that is held only through a weak
 * reference, so this wrapper does not keep the target reachable. Once the target has been
 * collected, every event is quietly dropped.
 */
package com.ss.android.video;

import android.view.SurfaceHolder;

import java.lang.ref.WeakReference;

public final class SurfaceCallbackWrapper implements SurfaceHolder.Callback {

    public WeakReference<SurfaceHolder.Callback> callbackRef;

    public SurfaceCallbackWrapper(SurfaceHolder.Callback callback) {
        callbackRef = new WeakReference<>(callback);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) {
        // The reference is read once into a local, so the target cannot be cleared between the
        // null check and the forwarded call.
        SurfaceHolder.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.surfaceCreated(holder);
        }
    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        SurfaceHolder.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.surfaceChanged(holder, format, width, height);
        }
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {
        SurfaceHolder.Callback callback = callbackRef.get();
        if (callback != null) {
            callback.surfaceDestroyed(holder);
        }
    }
}
