// Part of the replacement of the pull-to-refresh library (not served by any registry): the plain
// header of the ROTATE and FLIP styles, whose image turns as the list is pulled.
package com.handmark.pulltorefresh.library.a;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class RotateLoadingLayout extends c {
    private final boolean flip;

    public RotateLoadingLayout(Context context, PullToRefreshBase.Mode mode, PullToRefreshBase.Orientation orientation,
                               TypedArray attrs, boolean flip) {
        super(context, mode, orientation, attrs);
        this.flip = flip;
    }

    @Override
    protected int a(PullToRefreshBase.Orientation orientation) {
        return 0;
    }

    @Override
    protected int getDefaultDrawableResId() {
        return android.R.drawable.arrow_down_float;
    }

    @Override
    protected void a(Drawable imageDrawable) {
    }

    @Override
    protected void a(float scaleOfLayout) {
        if (c_3 != null) {
            c_3.setRotation(flip ? (scaleOfLayout >= 1f ? 180f : 0f) : scaleOfLayout * 360f);
        }
    }

    @Override
    protected void a() {
        if (c_3 != null && flip) {
            c_3.setRotation(0f);
        }
    }

    @Override
    protected void b() {
    }

    @Override
    protected void c() {
        if (c_3 != null && flip) {
            c_3.setRotation(180f);
        }
    }

    @Override
    protected void d() {
        if (c_3 != null) {
            c_3.setRotation(0f);
        }
    }
}
