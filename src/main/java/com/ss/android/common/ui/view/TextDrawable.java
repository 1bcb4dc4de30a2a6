package com.ss.android.common.ui.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

/**
 * A drawable that draws a line of text: its size is that of the text laid out (updateLayout
 * lays out the text set, after its size or typeface changed).
 */
public class TextDrawable extends Drawable {
    public final Resources resources;
    public CharSequence text = "";
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private StaticLayout layout;

    public TextDrawable(Context context) {
        this.resources = context.getResources();
        paint.density = resources.getDisplayMetrics().density;
    }

    public void setTextSize(float size) {
        paint.setTextSize(size);
    }

    public void setTypeface(Typeface typeface) {
        paint.setTypeface(typeface);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateSelf();
    }

    public void updateLayout() {
        CharSequence value = text != null ? text : "";
        int width = (int) Math.ceil(Layout.getDesiredWidth(value, paint));
        layout = new StaticLayout(value, paint, width, Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, false);
        invalidateSelf();
    }

    @Override
    public int getIntrinsicWidth() {
        return layout != null ? layout.getWidth() : -1;
    }

    @Override
    public int getIntrinsicHeight() {
        return layout != null ? layout.getHeight() : -1;
    }

    @Override
    public void draw(Canvas canvas) {
        if (layout == null) {
            return;
        }
        int save = canvas.save();
        canvas.translate(getBounds().left, getBounds().top);
        layout.draw(canvas);
        canvas.restoreToCount(save);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
