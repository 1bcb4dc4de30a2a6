// Part of the replacement of the pull-to-refresh library (not served by any registry): the plain
// header of the ROTATE and FLIP styles, whose image turns as the list is pulled.
package com.handmark.pulltorefresh.library.internal;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Turns the header image with the pull, and only when flip is set does it jump between 0 and 180
 * degrees; while refreshing, the image stands still in this stub, unlike the pull-to-refresh
 * library's RotateLoadingLayout, which spins it without end.
 */
public class RotateLoadingLayout extends LoadingLayout {
    private final boolean flip;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation,
                               TypedArray attrs, boolean flip) {
        super(context, mode, orientation, attrs);
        this.flip = flip;
    }

    @Override
    protected int getLayoutResId(PullToRefreshBase.Orientation orientation) {
        return 0;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return android.R.drawable.arrow_down_float;
    }

    @Override
    protected void onLoadingDrawableSet(Drawable imageDrawable) {
    }

    @Override
    protected void onPullImpl(float scaleOfLayout) {
        if (mHeaderImage != null) {
            mHeaderImage.setRotation(flip ? (scaleOfLayout >= 1f ? 180f : 0f) : scaleOfLayout * 360f);
        }
    }

    @Override
    protected void pullToRefreshImpl() {
        if (mHeaderImage != null && flip) {
            mHeaderImage.setRotation(0f);
        }
    }

    @Override
    protected void refreshingImpl() {
    }

    @Override
    protected void releaseToRefreshImpl() {
        if (mHeaderImage != null && flip) {
            mHeaderImage.setRotation(180f);
        }
    }

    @Override
    protected void resetImpl() {
        if (mHeaderImage != null) {
            mHeaderImage.setRotation(0f);
        }
    }
}
