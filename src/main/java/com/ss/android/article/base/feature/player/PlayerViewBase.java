/*
 * Base player that pairs a playback engine with a view holder built by the subclass. The
 * constructor casts the inherited engine to PlayerHost and passes it to createViewHolder. Later
 * methods size and show the holder's view, clear its surface state on release, and derive the
 * context and a destroyed flag from it. Most behaviour here therefore depends on viewHolder being
 * non-null.
 */
package com.ss.android.article.base.feature.player;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.video.progress.PlaybackProgress;
import com.ss.android.article.base.feature.video.progress.PlayerHost;
import com.ss.android.article.base.feature.video.overlay.OverlayStub;
import com.ss.android.article.base.feature.video.overlay.VideoOverlayView;
import com.ss.android.videobase.player.BasePlayer;

public abstract class PlayerViewBase<A extends VideoOverlayView,B extends PlaybackProgress>
        extends BasePlayer<B> {
    /** 主机类. */
    public PlayerHost playerConfig;
    /** 由子类创建, 负责播放器的显示. */
    public A viewHolder;

    public PlayerViewBase(Context context) {
        // The cast succeeds only when the inherited engine field already holds a PlayerHost; it is
        // read first so that createViewHolder can be handed it.
        this.playerConfig = (PlayerHost) engine;
        new OverlayStub();
        // Called from the constructor, so an implementation runs before any subclass field
        // initializers and must not depend on them.
        viewHolder = createViewHolder(context, playerConfig);
    }

    @Override
    public void release() {
        super.release();
        // With the surface flag and pending task cleared, a later playVideo parks its work until
        // the surface is reported ready again instead of running it at once.
        A viewHolder1 = viewHolder;
        viewHolder1.contextRef = null;
        viewHolder1.surfaceReady = false;
        viewHolder1.pendingSurfaceTask = null;
        viewHolder1.surfaceHolder = null;
    }

    /**
     * 设置播放视图的尺寸.
     */
    public void setSize(int width, int height) {
        // Reset runs first, so in UrlVideoPlayer any URL fetch and pending retry are cancelled
        // before the view is resized.
        reset();
        A viewHolder1 = viewHolder;
        // A zero width or height skips resizing and keeps the current layout, but the view is
        // still made visible below; existing layout params are reused and only their size is
        // changed.
        if (width != 0 && height != 0) {
            ViewGroup.LayoutParams layoutParams;
            if (viewHolder1.view.getLayoutParams() != null) {
                layoutParams = viewHolder1.view.getLayoutParams();
            } else {
                layoutParams = new ViewGroup.LayoutParams(width, height);
            }

            layoutParams.width = width;
            layoutParams.height = height;
            viewHolder1.view.setLayoutParams(layoutParams);
        }
        DimensUtils.setVisibility(viewHolder.getView(), View.VISIBLE);
    }

    public final boolean isDestroyed() {
        // Treated as destroyed when there is no view holder or no context, or when
        // AppHelpers.isFinishing(context) is true.
        boolean result = true;
        if (viewHolder != null) {
            Context context = viewHolder.getContext();
            if ((context != null) && !AppHelpers.isFinishing(context)) {
                result = false;
            }
        }
        return result;
    }

    protected final Context getContext() {
        return viewHolder == null ? null : viewHolder.getContext();
    }

    @Override
    protected void onException(int framework_err, Exception e) {
        super.onException(framework_err, e);
    }

    /**
     * 创建播放器的视图持有者.
     */
    protected abstract A createViewHolder(Context context, PlayerHost config);
}
