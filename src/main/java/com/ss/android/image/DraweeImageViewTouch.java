package com.ss.android.image;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import bolts.AppLinkNavigation;

import com.facebook.drawee.c.a;
import com.facebook.drawee.c.c;
import com.facebook.drawee.view.b;
import com.ss.android.common.imagezoom.ImageViewTouch;

/**
 * Zoomable view that holds its own Drawee holder instead of extending a Drawee view, so the holder
 * must be told about every attach and detach of this view.
 */
public class DraweeImageViewTouch extends ImageViewTouch {
    private b<c> mDraweeHolder;

    public DraweeImageViewTouch(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        mDraweeHolder = b.b();
    }

    public void setHierarchy(c hierarchy) {
        mDraweeHolder.a(hierarchy);
        // The view's drawable is re-read from the holder after each hierarchy change.
        super.setImageDrawable(mDraweeHolder.f());
    }

    public void setController(@Nullable a controller) {
        mDraweeHolder.a(controller);
        // Same re-read after each controller change.
        super.setImageDrawable(mDraweeHolder.f());
    }

    @Nullable
    public a getController() {
        return mDraweeHolder.e();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDraweeHolder.c();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDraweeHolder.d();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // Temporary detach and finish are paired with the same holder calls as full detach and
        // attach, keeping them balanced.
        mDraweeHolder.d();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.c();
    }

    @Override
    public String toString() {
        // The placeholder text shows only if toString runs before the constructor assigns the
        // holder.
        return AppLinkNavigation.b((Object) this).
                a("holder", mDraweeHolder != null ? mDraweeHolder.toString() : "<no holder set>").toString();
    }
}
