/*
 * Keeps one extra drawable, registered with this view as its callback, and draws it over the
 * image, stretched to the whole view, after the image is drawn.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that draws a drawable over its image (a ring around an avatar, for example).
 */
public class ForeGroundImageView extends ImageView {
    private Drawable foreGround;

    public ForeGroundImageView(Context context) {
        super(context);
    }

    public ForeGroundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ForeGroundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The old drawable's callback is cleared so it no longer redraws this view; setting the same
     * drawable again does nothing.
     */
    public void setForeGroundDrawable(Drawable drawable) {
        if (foreGround == drawable) {
            return;
        }
        if (foreGround != null) {
            foreGround.setCallback(null);
        }
        foreGround = drawable;
        if (drawable != null) {
            drawable.setCallback(this);
        }
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        // The view acts on invalidateDrawable only for drawables it verifies, so this lets the
        // foreground's own redraw requests reach it.
        return who == foreGround || super.verifyDrawable(who);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (foreGround != null) {
            // The bounds cover the full view, padding included, and are set again at each draw so
            // a resize is followed.
            foreGround.setBounds(0, 0, getWidth(), getHeight());
            foreGround.draw(canvas);
        }
    }
}
