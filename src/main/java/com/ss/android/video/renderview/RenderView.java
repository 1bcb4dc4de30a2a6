/*
 * A SurfaceView that forwards its holder's surface events to a RenderViewCallback, lets the player
 * layout resize it through its layout params, and passes window-visibility changes to an optional
 * handler that asks for a new layout pass.
 */
package com.ss.android.video.renderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

/**
 * The view the video player draws its frames on, sized to the video by the player layout.
 */
public class RenderView extends SurfaceView {

    /**
     * Lays the render view out again when its window is shown again, for as long as the player
     * layout that set it is alive.
     */
    public static final class WindowVisibilityHandler {
        /**
         * Weak, so the handler does not keep the layout alive; once the layout is collected,
         * becoming visible no longer triggers a relayout.
         */
        private final WeakReference<RenderViewCallback> layoutRef;

        public WindowVisibilityHandler(RenderViewCallback layout) {
            layoutRef = new WeakReference<>(layout);
        }

        final void onWindowVisibilityChanged(RenderView view, int visibility) {
            if (visibility == View.VISIBLE && layoutRef.get() != null) {
                view.requestLayout();
            }
        }
    }

    private WindowVisibilityHandler windowVisibilityHandler;

    public RenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public View getView() {
        return this;
    }

    /**
     * Each call adds another holder callback and none is removed, so calling twice delivers every
     * event to both callbacks. The callback must be non-null, as the events call it directly.
     */
    public void setRenderCallback(final RenderViewCallback callback) {
        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                callback.onSurfaceCreated(holder);
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                callback.onSurfaceChanged(holder, format, width, height);
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                callback.onSurfaceDestroyed(holder);
            }
        });
    }

    /** Sizes the view to the video's display size in pixels. */
    public void setVideoSize(int width, int height) {
        // No-op while the view has no layout params yet.
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            return;
        }
        // Only a real change is written back, so repeated calls with the same size do not request
        // a layout each time.
        if (params.width != width || params.height != height) {
            params.width = width;
            params.height = height;
            setLayoutParams(params);
        }
    }

    public void setWindowVisibilityChangedListener(WindowVisibilityHandler handler) {
        this.windowVisibilityHandler = handler;
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // The handler is optional; without one only the SurfaceView's own handling runs.
        if (windowVisibilityHandler != null) {
            windowVisibilityHandler.onWindowVisibilityChanged(this, visibility);
        }
    }
}
