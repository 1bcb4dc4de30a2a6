/*
 * Draws one arc whose sweep follows the stored progress, clockwise from the top, and redraws on
 * each progress or colour change. The spinning is a plain view animation that rotates the whole
 * view, so the arc keeps its current length while it turns.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

/**
 * The pull-to-refresh header's loading mark: a ring drawn as far as the pull has gone (0 to 1), in
 * the day or night colour. Its header starts it with startAnimation(null) while the list refreshes: the ring
 * then turns on itself until clearAnimation().
 */
public class PullLoadingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private float progress;

    public PullLoadingView(Context context) {
        this(context, null);
    }

    public PullLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
        setTheme(false);
    }

    public void setPullProgress(float progress) {
        // Clamped to 0..1: 1.4 draws a full ring, -0.2 draws nothing.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    public void setTheme(boolean night) {
        // The constructor sets the day colour.
        paint.setColor(night ? 0xFF707070 : 0xFF999999);
        invalidate();
    }

    /**
     * The header starts the loading with no animation of its own (null): the mark then spins
     * round its centre until the header clears it.
     */
    @Override
    public void startAnimation(Animation animation) {
        if (animation == null) {
            // Pivots at the view's centre (half its width and height) and makes one turn per
            // 800ms, repeated without end at a steady speed; a non-null animation is started as
            // given.
            animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f,
                    Animation.RELATIVE_TO_SELF, 0.5f);
            animation.setDuration(800);
            animation.setRepeatCount(Animation.INFINITE);
            animation.setInterpolator(new LinearInterpolator());
        }
        super.startAnimation(animation);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by the stroke width so the stroke, centred on the arc, stays inside the view.
        float inset = paint.getStrokeWidth();
        bounds.set(inset, inset, getWidth() - inset, getHeight() - inset);
        // -90° is the top, so a progress of 0.25 sweeps 90°, from the top round to the right side.
        canvas.drawArc(bounds, -90f, 360f * progress, false, paint);
    }
}
