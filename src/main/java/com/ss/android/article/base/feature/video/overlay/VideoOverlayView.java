/*
 * Base for views built from a layout: a subclass supplies the layout id and binds its child views,
 * and this class inflates the layout hidden, routes its touches to handleTouch and holds the
 * PlayerHost listener. The context is held only through a WeakReference, so inflation is skipped
 * while it is gone and getView retries it later. surfaceReady and pendingSurfaceTask are the state
 * that VideoOverlayView$1 updates.
 */
package com.ss.android.article.base.feature.video.overlay;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.video.progress.PlayerHost;

import java.lang.ref.WeakReference;

public abstract class VideoOverlayView {

    public boolean surfaceReady = false;
    public Runnable pendingSurfaceTask = null;

    public View view;
    public WeakReference<Context> contextRef;
    public SurfaceHolder surfaceHolder;
    public PlayerHost listener;

    /**
     * By default no touch is consumed; returning false lets the event pass on, and subclasses
     * override this to claim it.
     */
    protected boolean handleTouch(MotionEvent event) {
        return false;
    }

    protected abstract void bindViews(View view);

    public VideoOverlayView(Context context, PlayerHost host) {
        this.listener = host;
        this.contextRef = new WeakReference<>(context);
        inflateView();
    }

    /**
     * Called from the constructor, so subclass overrides of getLayoutId and bindViews run before
     * the subclass's own field initializers.
     */
    private void inflateView() {
        Context context = getContext();
        if (context != null) {
            this.view = LayoutInflater.from(context).inflate(getLayoutId(), null);
            // The overlay starts hidden; subclasses decide when to show it.
            DimensUtils.setViewVisibility(this.view, View.GONE);
            bindViews(this.view);
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return VideoOverlayView.this.handleTouch(event);
                }
            });
        }
    }

    @LayoutRes
    protected abstract int getLayoutId();

    public final View getView() {
        if (this.view == null) {
            inflateView();
        }
        return this.view;
    }

    /**
     * Returns null once the referenced context has been collected, and callers must handle that.
     */
    public final Context getContext() {
        return (this.contextRef != null && this.contextRef.get() != null) ? contextRef.get() : null;
    }
}
