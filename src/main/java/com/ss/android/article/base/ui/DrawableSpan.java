package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An image span with left and right padding. If the text line is tall enough,
 * the drawable is vertically centered in the line.
 */
public final class DrawableSpan extends AppImageSpan {

    public int leftPadding = 0;
    public int rightPadding = 0;

    public DrawableSpan(final Drawable d) {
        super(d);
    }

    public DrawableSpan(final Context context, final int resId) {
        super(context, resId, (byte) 0);
    }

    @Override
    public int getSize(final Paint paint, final CharSequence text, final int start, final int end, final
    Paint.FontMetricsInt fm) {
        //Get Drawable Bounds
        Rect rect = getDrawable().getBounds();

        //Adapt the line height
        if (fm != null) {
            // The line reserves the drawable's full height above the baseline and nothing below
            // it.
            fm.ascent = -rect.bottom;
            fm.descent = 0;

            fm.top = fm.ascent;
            fm.bottom = 0;

        }

        //return the image width
        return rect.right + leftPadding + rightPadding;
    }

    @Override
    public void draw(final Canvas canvas, final CharSequence text, final int start, final int end, final float x, final
    int top, final int y, final int bottom, final Paint paint) {
        float _x = x;
        _x += leftPadding;
        Drawable b = getDrawable();
        Paint.FontMetricsInt actualFM = paint.getFontMetricsInt();
        int ascent = actualFM.ascent;
        int descent = actualFM.descent;
        int actualLineHeight = descent - ascent;

        //If the line height is smaller than the height, then draw it as usual.
        if (actualFM.bottom - actualFM.top < b.getBounds().bottom) {
            super.draw(canvas, text, start, end, _x, top, y, bottom, paint);
        } else {
            canvas.save();
            // Centers the drawable in the ascent–descent range, shifted down by the gap between
            // top and ascent.
            int transY = top + ((actualLineHeight - b.getBounds().height()) / 2) + actualFM.ascent
                    - actualFM.top;
            canvas.translate(_x, transY);
            b.draw(canvas);
            canvas.restore();
        }
    }
}
