/*
 * Measures and draws a badge made of an optional icon followed by one line of text, with no child
 * views. The setters store the icon, text, spacing or colours and then call update, which always
 * redraws and asks for a new layout only when the caller passes relayout. onMeasure adds up the
 * padding, icon width, gap and text width, and takes the taller of the icon and the text. onDraw
 * places the icon at the left padding, centred in the content height, and draws the text after it.
 * init runs from the constructor and can be called again to return a reused badge to its plain
 * state.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

/**
 * A small badge drawn as an icon followed by a text (a video's duration with a play icon, a
 * comment count, the live tip). Each setter takes whether to lay the badge out again at once.
 */
public class DrawableButton extends View {
    /**
     * Holds the text size and, at each draw, the colour picked from textColors for the current
     * drawable state.
     */
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Drawable icon;
    private String text = "";
    private ColorStateList textColors = ColorStateList.valueOf(0xFFFFFFFF);
    /**
     * Pixels between icon and text; onMeasure counts them only when there are both an icon and a
     * text.
     */
    private int iconSpacing;

    public DrawableButton(Context context) {
        this(context, null);
    }

    public DrawableButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Back to the plain badge: no icon, no text, white 12sp text, 4dp between icon and text.
     */
    public void init() {
        float density = getResources().getDisplayMetrics().density;
        // Uses the scaled density, so the 12sp text follows the user's font size setting.
        textPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
        iconSpacing = (int) (4 * density);
        icon = null;
        text = "";
        textColors = ColorStateList.valueOf(0xFFFFFFFF);
        update(true);
    }

    public void setText(String text, boolean relayout) {
        this.text = text == null ? "" : text;
        update(relayout);
    }

    public void setButtonText(String text, boolean relayout) {
        setText(text, relayout);
    }

    /**
     * The icon is sized to its intrinsic width and height; iconWidth and onMeasure read those
     * bounds back.
     */
    public void setDrawable(Drawable drawable, boolean relayout) {
        icon = drawable;
        if (icon != null) {
            icon.setBounds(0, 0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        }
        update(relayout);
    }

    public void setIcon(Drawable drawable, boolean relayout) {
        setDrawable(drawable, relayout);
    }

    public void setIconSpacing(int spacing, boolean relayout) {
        iconSpacing = spacing;
        update(relayout);
    }

    public void setTextColor(int color, boolean relayout) {
        setTextColor(ColorStateList.valueOf(color), relayout);
    }

    /**
     * A null list keeps the current colours, but the badge is still redrawn.
     */
    public void setTextColor(ColorStateList colors, boolean relayout) {
        if (colors != null) {
            textColors = colors;
        }
        update(relayout);
    }

    /**
     * Without relayout the measured size stays as it was, so a longer text or a wider icon can be
     * clipped until something else lays the badge out.
     */
    private void update(boolean relayout) {
        if (relayout) {
            requestLayout();
        }
        invalidate();
    }

    private int iconWidth() {
        return icon == null ? 0 : icon.getBounds().width();
    }

    /**
     * Example at density 3 with no padding: a 36px icon, a 12px gap and a text measured at 80.3px,
     * rounded up to 81, give a width of 36 + 12 + 81 = 129, unless the minimum width is larger.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int textWidth = TextUtils.isEmpty(text) ? 0 : (int) Math.ceil(textPaint.measureText(text));
        int gap = icon != null && textWidth > 0 ? iconSpacing : 0;
        int width = Math.max(getSuggestedMinimumWidth(), getPaddingLeft() + iconWidth() + gap + textWidth + getPaddingRight());
        Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
        int textHeight = metrics.bottom - metrics.top;
        int height = getPaddingTop() + Math.max(textHeight, icon == null ? 0 : icon.getBounds().height())
                + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int x = getPaddingLeft();
        int contentHeight = getHeight() - getPaddingTop() - getPaddingBottom();
        if (icon != null) {
            int top = getPaddingTop() + (contentHeight - icon.getBounds().height()) / 2;
            canvas.save();
            canvas.translate(x, top);
            icon.draw(canvas);
            canvas.restore();
            x += iconWidth() + iconSpacing;
        }
        if (!TextUtils.isEmpty(text)) {
            // The colour is read at each draw, so a pressed or disabled state shows on the next
            // redraw.
            textPaint.setColor(textColors.getColorForState(getDrawableState(), textColors.getDefaultColor()));
            Paint.FontMetrics metrics = textPaint.getFontMetrics();
            // Centres the text box (bottom minus top) in the content, then subtracts top, which is
            // negative, to reach the baseline; with content 48, top -40 and bottom 10 the baseline
            // is (48 - 50) / 2 + 40 = 39 below the top padding.
            float baseline = getPaddingTop() + (contentHeight - (metrics.bottom - metrics.top)) / 2f - metrics.top;
            canvas.drawText(text, x, baseline, textPaint);
        }
    }

    public CharSequence getText() {
        return text;
    }

    public void setMinWidth(int minWidth, boolean relayout) {
        setMinimumWidth(minWidth);
        update(relayout);
    }
}
