/*
 * Sizes and draws the span from its drawable's bounds. getSize reports the right bound plus
 * leftPadding as the width and copies the paint's font metrics into the line metrics. draw moves
 * the canvas to the padded spot and draws the drawable there. With no drawable, the span has no
 * width and draws nothing.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * An icon inside a line of text (a commenter's verified or author badge): drawn centred between
 * the line's top and bottom, moved right by leftPadding and down by topPadding; it takes the
 * icon's width plus leftPadding.
 */
public class IconSpan extends AppImageSpan {
    public int leftPadding;
    public int topPadding;

    public IconSpan(Drawable drawable) {
        super(drawable);
    }

    public IconSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return 0;
        }
        Rect bounds = drawable.getBounds();
        if (fm != null) {
            // The line keeps the text's height, so the icon does not push the lines apart.
            Paint.FontMetricsInt textMetrics = paint.getFontMetricsInt();
            fm.ascent = textMetrics.ascent;
            fm.descent = textMetrics.descent;
            fm.top = textMetrics.top;
            fm.bottom = textMetrics.bottom;
        }
        // The right bound equals the width when the bounds start at 0.
        return bounds.right + leftPadding;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
            Paint paint) {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        canvas.save();
        // Example: for a line from top 0 to bottom 60 and an icon whose bottom bound is 36, (60 -
        // 36) / 2 = 12, plus topPadding.
        int transY = top + (bottom - top - drawable.getBounds().bottom) / 2 + topPadding;
        canvas.translate(x + leftPadding, transY);
        drawable.draw(canvas);
        canvas.restore();
    }
}
