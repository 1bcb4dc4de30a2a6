/*
 * Draws a rounded image and can overlay a filled mask, a stroked border, or both in the same
 * rounded rectangle. initialize builds the three paints and turns the default corner radius into
 * pixels. onDraw lets the parent draw the image first, then paints the overlays the flags ask for.
 * The overlay rectangle is cached in coverRect, cleared in onSizeChanged and rebuilt on the next
 * draw, so it always matches the current size.
 */
package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.ss.android.common.util.AppHelpers;

import com.makeramen.roundedimageview.RoundedImageView;
import com.ss.android.bling.R;

public final class FilterCoverView extends RoundedImageView {

    /**
     * Border width in pixels, also used to inset the overlay rectangle.
     */
    private int strokeWidth = 9;
    /**
     * Starts as dp and becomes pixels in initialize.
     */
    private float cornerRadius = 4.0f;

    /**
     * Filled paint prepared in initialize; onDraw does not use it.
     */
    private Paint avatarMaskPaint;
    private Paint maskPaint;
    private Paint strokePaint;

    private RectF coverRect;

    private boolean drawCover;
    private boolean drawMask;
    private int maskColor;

    public FilterCoverView(Context context) {
        super(context);
        initialize(context);
    }

    public FilterCoverView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context);
    }

    public FilterCoverView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context);

    }

    public void setDrawCover(boolean drawCover) {
        this.drawCover = drawCover;
    }

    public void setDrawMask(boolean drawMask) {
        this.drawMask = drawMask;
    }

    /**
     * maskPaint is null until initialize has run, so the guard keeps an early call from failing;
     * afterwards the color reaches the paint at once.
     */
    public void setMaskColor(int maskColor) {
        this.maskColor = maskColor;
        if (maskPaint != null) {
            maskPaint.setColor(maskColor);
        }
    }

    /**
     * Changes only the radius onDraw uses for the overlays, taken in pixels; the image corners set
     * in initialize stay as they were.
     */
    public void setRadius(float cornerRadius) {
        this.cornerRadius = cornerRadius;
    }

    private void initialize(Context context) {
        // Converts the 4.0 default via AppHelpers.dipToPx and applies it to the image corners, so
        // the image and overlays share one radius.
        cornerRadius = AppHelpers.dipToPx(context, cornerRadius);
        setCornerRadius(cornerRadius);

        maskColor = context.getResources().getColor(R.color.cover_mask);

        avatarMaskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        avatarMaskPaint.setStyle(Paint.Style.FILL);
        avatarMaskPaint.setColor(context.getResources().getColor(R.color.avatar_mask));

        strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(strokeWidth);
        strokePaint.setColor(context.getResources().getColor(R.color.avatar_stroke));

        maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(maskColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the cache makes onDraw rebuild the rectangle for the new width and height.
        coverRect = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The image is drawn first so both overlays land on top of it.
        super.onDraw(canvas);

        if (coverRect == null) {
            coverRect = new RectF();
            Rect tempRect = new Rect();
            getDrawingRect(tempRect);
            coverRect.set(tempRect);
            // With strokeWidth 9, integer division gives 9 / 2 - 1 = 3, so each edge moves in 3
            // pixels to keep most of the centered stroke inside the view.
            coverRect.inset((strokeWidth / 2 - 1), (strokeWidth / 2 - 1));
        }

        // The mask is painted before the border, so the border stays visible above it.
        if (drawMask)
            canvas.drawRoundRect(coverRect, cornerRadius, cornerRadius, maskPaint);
        if (drawCover)
            canvas.drawRoundRect(coverRect, cornerRadius, cornerRadius, strokePaint);
    }
}
