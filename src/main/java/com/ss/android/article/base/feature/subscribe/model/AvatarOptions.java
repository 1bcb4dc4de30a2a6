/*
 * Turns a loaded bitmap into a size-by-size square with rounded corners and an optional faint
 * border. process paints the rounded rectangle as a mask, draws the source over it with SRC_IN so
 * only pixels inside the mask remain, then strokes the outline when strokeWidth is positive.
 */
package com.ss.android.article.base.feature.subscribe.model;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.ss.android.image.ImageLoader;

/**
 * How a subscription list row shows an account's avatar: scaled to size, with round corners of
 * cornerRadius and a thin stroke of strokeWidth around it.
 */
public final class AvatarOptions extends ImageLoader.BitmapProcessor {
    public final int size;
    public final int cornerRadius;
    public final int strokeWidth;

    public AvatarOptions(int size, int cornerRadius, int strokeWidth) {
        super(size, false);
        this.size = size;
        this.cornerRadius = cornerRadius;
        this.strokeWidth = strokeWidth;
    }

    @Override
    public Bitmap process(Bitmap source) {
        // A null bitmap or a non-positive size is passed through untouched.
        if (source == null || size <= 0) {
            return source;
        }
        Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF rect = new RectF(0, 0, size, size);
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        paint.setXfermode(new android.graphics.PorterDuffXfermode(android.graphics.PorterDuff.Mode.SRC_IN));
        // A null source rect takes the whole bitmap and stretches it to size by size, so a
        // non-square source is distorted rather than cropped.
        canvas.drawBitmap(source, null, rect, paint);
        if (strokeWidth > 0) {
            Paint stroke = new Paint(Paint.ANTI_ALIAS_FLAG);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setStrokeWidth(strokeWidth);
            stroke.setColor(Color.argb(0x1A, 0, 0, 0));
            // A stroke is centred on its path, so the rectangle is inset by half the width to keep
            // it inside the bitmap: width 2 and size 48 give a rectangle from 1 to 47.
            float half = strokeWidth / 2f;
            canvas.drawRoundRect(new RectF(half, half, size - half, size - half), cornerRadius, cornerRadius, stroke);
        }
        return output;
    }
}
