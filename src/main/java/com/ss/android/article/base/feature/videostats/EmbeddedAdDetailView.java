/*
 * Draws the overlay of an embedded ad video: a translucent surface for the picture, a loading
 * layer and a control layer with one play/pause button. bindViews looks the views up, attaches the
 * surface callback and sends button clicks to the ControlListener. handleTouch uses controlsShown
 * to decide whether a press shows or hides the controls, and a release while playing schedules
 * them to hide two seconds later. The owning view drives the icon, background and visibility
 * through the public methods.
 */
package com.ss.android.article.base.feature.videostats;

import android.content.Context;
import android.graphics.PixelFormat;
import android.support.annotation.DrawableRes;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.videostats.overlay.SurfaceCallback;
import com.ss.android.article.base.feature.video.overlay.VideoOverlayView;
import com.ss.android.article.base.feature.video.progress.PlayerHost;

/**
 * UI for embedded ad detail page.
 *
 * Layers:
 *
 * Player (base)
 * Loading (may show alone)
 * Control (show on touch)
 *
 */
public final class EmbeddedAdDetailView extends VideoOverlayView {

    /**
     * Package-private so the owning video view can switch the surface and loading layer on and
     * off.
     */
    SurfaceView surfaceView;
    View loadingLayer;

    /** Holder of control layers. */
    private View controlLayer;

    /** Play button in control layer. */
    private ImageView playButton;

    /**
     * Decides in handleTouch whether a press shows the controls or hides them.
     */
    private boolean controlsShown = false;

    // Listeners and tasks.
    ControlListener controlListener;

    /**
     * Posted on the control layer for the delayed hide; one instance is kept so cancelHideControls
     * can remove the same Runnable.
     */
    private Runnable hideControlsTask;

    public EmbeddedAdDetailView(Context context, ControlListener listener, PlayerHost host) {
        super(context, host);
        this.controlListener = listener;

        hideControlsTask = new Runnable() {
            @Override
            public void run() {
                hideControls();
            }
        };
    }

    @Override
    protected final int getLayoutId() {
        return R.layout.media_layout_detail_ad;
    }

    @Override
    protected final void bindViews(View v) {
        surfaceView = (SurfaceView) v.findViewById(R.id.video_surface);
        SurfaceHolder surfaceHolder = surfaceView.getHolder();
        // The inherited holder field is set only when the view has a holder; TRANSLUCENT lets the
        // layers behind show through the surface until frames arrive.
        if (surfaceHolder != null) {
            this.surfaceHolder = surfaceHolder;

            surfaceHolder.setFormat(PixelFormat.TRANSLUCENT);

            surfaceHolder.addCallback(new SurfaceCallback(this));
        }
        loadingLayer = v.findViewById(R.id.video_layer_loading);

        // Control layer.
        controlLayer = v.findViewById(R.id.video_layer_controll);
        // The button lives inside the control layer, so it is hidden along with it.
        playButton = (ImageView) controlLayer.findViewById(R.id.video_laye_btn);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlListener.onPlayClick();
            }
        });
    }

    @Override
    protected final boolean handleTouch(MotionEvent ev) {
        // Trace: a press with controls hidden and no loading layer shows them; with the loading
        // layer visible it does nothing; with controls shown it falls through to the cancel case
        // and hides them.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Show control layer only when it's not loading
                if (!controlsShown) {
                    if (!DimensUtils.isViewVisible(loadingLayer)) {
                        cancelHideControls();
                        DimensUtils.setViewVisibility(controlLayer, View.VISIBLE);
                        // While playing, the stop icon is shown; otherwise the play icon.
                        setPlayButtonIcon(listener.isPlaying() ? R.drawable.stop_movebar_textpage : R.drawable
                                .play_movebar_textpage);
                        controlsShown = true;
                    }
                    break;
                }
                // Touching while the controls are shown hides them.

            case MotionEvent.ACTION_CANCEL:
                hideControls();
                break;

            case MotionEvent.ACTION_UP:
                // Auto hide control layer.
                if (controlsShown) {
                    if (listener.isPlaying()) {
                        // Only while playing; when paused the controls stay up until the next
                        // touch.
                        controlLayer.postDelayed(hideControlsTask, 2000);
                    }
                }
                break;
        }
        // Every touch event is consumed, whatever its action.
        return true;
    }

    public void setPlayerBackground(final boolean fitFullScreen) {
        Context context = getContext();
        if (context == null) return;

        // Hide control layer.
        DimensUtils.setViewVisibility(controlLayer, View.GONE);

        // true paints the loading layer with the player background color, false clears it; the
        // layer is shown either way.
        if (fitFullScreen) {
            loadingLayer.setBackgroundColor(context.getResources().getColor(R.color.video_playerbg_color));
        } else {
            loadingLayer.setBackgroundDrawable(null);
        }

        // Show loading layer.
        DimensUtils.setViewVisibility(loadingLayer, View.VISIBLE);
    }

    public void hideControls() {
        // The pending hide is cancelled first, and the flag reset lets the next press show the
        // controls again.
        cancelHideControls();
        DimensUtils.setViewVisibility(controlLayer, View.GONE);
        controlsShown = false;
    }

    public void setPlayButtonIcon(@DrawableRes int resId) {
        playButton.setImageResource(resId);
    }

    /**
     * Implemented by the owning video view to receive play button clicks.
     */
    public interface ControlListener {
        void onPlayClick();
    }

    public void cancelHideControls() {
        // The null checks let this run before bindViews has found the control layer.
        if (controlLayer != null && hideControlsTask != null) {
            controlLayer.removeCallbacks(hideControlsTask);
        }
    }
}
