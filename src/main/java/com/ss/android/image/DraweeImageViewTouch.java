/*
 * Lets a zoomable ImageViewTouch show Fresco images by holding a DraweeHolder rather than
 * extending a Drawee view. Setting a hierarchy or a controller pushes the holder's top-level
 * drawable into the image view. Window attach and detach, including temporary detach, are
 * forwarded to the holder so it can start and stop its image.
 */
package com.ss.android.image;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.facebook.common.internal.Objects;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.interfaces.DraweeHierarchy;
import com.facebook.drawee.view.DraweeHolder;
import com.ss.android.common.imagezoom.ImageViewTouch;

public class DraweeImageViewTouch extends ImageViewTouch {
    private DraweeHolder<DraweeHierarchy> mDraweeHolder;

    public DraweeImageViewTouch(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
        // The holder starts with no hierarchy, so setHierarchy supplies the drawable that is
        // shown.
        mDraweeHolder = new DraweeHolder<DraweeHierarchy>(null);
    }

    public void setHierarchy(DraweeHierarchy hierarchy) {
        mDraweeHolder.setHierarchy(hierarchy);
        super.setImageDrawable(mDraweeHolder.getTopLevelDrawable());
    }

    public void setController(@Nullable DraweeController controller) {
        mDraweeHolder.setController(controller);
        super.setImageDrawable(mDraweeHolder.getTopLevelDrawable());
    }

    @Nullable
    public DraweeController getController() {
        return mDraweeHolder.getController();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mDraweeHolder.onAttach();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mDraweeHolder.onDetach();
    }

    @Override
    public void onStartTemporaryDetach() {
        super.onStartTemporaryDetach();
        // A temporary detach is treated as a full detach and is undone in onFinishTemporaryDetach.
        mDraweeHolder.onDetach();
    }

    @Override
    public void onFinishTemporaryDetach() {
        super.onFinishTemporaryDetach();
        mDraweeHolder.onAttach();
    }

    @Override
    public String toString() {
        return Objects.toStringHelper(this).
                add("holder", mDraweeHolder != null ? mDraweeHolder.toString() : "<no holder set>").toString();
    }
}
