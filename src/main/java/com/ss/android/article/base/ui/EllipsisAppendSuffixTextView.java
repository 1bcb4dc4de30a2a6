/*
 * Lets TextView lay out every line, then in onMeasure counts the lines against the stored line
 * limit. On overflow, or when forced, it trims the last kept line until the ending fits, sets the
 * shortened text and measures again. The cut flag stops later measures from cutting again until
 * outside code sets new text. The listener is called after each dispatchDraw, so it can read
 * ellipsized.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that, when its text runs past its maximum lines (or when told to), cuts the text on
 * the last line and ends it with "…" and a suffix (such as "展开"); after each draw it tells its
 * listener, which reads whether the text was cut.
 */
public class EllipsisAppendSuffixTextView extends TextView {

    public interface OnDispatchDrawListener {
        void onDispatchDraw();
    }

    /** The text ran past the maximum lines and was cut. */
    public boolean ellipsized;
    /** The suffix is appended even when the text fits. */
    public boolean forceEllipsized;
    private String appendSuffix = "";
    private boolean maxLinesSet;
    /**
     * maxLinesSet is still false here, so the limit starts at Integer.MAX_VALUE and nothing is cut
     * before setMaxLines is called.
     */
    private int maxLineCount = maxLinesSet ? this.maxLineCount : Integer.MAX_VALUE;
    private OnDispatchDrawListener dispatchDrawListener;
    /**
     * True while this class sets its own shortened text, so setText keeps the cut state.
     */
    private boolean cutting;
    /**
     * Set once the text has been shortened; a later setForceEllipsis or setAppendSuffix takes
     * effect only on the next text set from outside.
     */
    private boolean cut;

    public EllipsisAppendSuffixTextView(Context context) {
        super(context);
    }

    public EllipsisAppendSuffixTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisAppendSuffixTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setForceEllipsis(boolean force) {
        forceEllipsized = force;
        requestLayout();
    }

    public void setAppendSuffix(String suffix) {
        appendSuffix = suffix != null ? suffix : "";
        requestLayout();
    }

    public void setDispatchDrawListener(OnDispatchDrawListener listener) {
        dispatchDrawListener = listener;
    }

    @Override
    public void setMaxLines(int maxLines) {
        maxLineCount = maxLines;
        maxLinesSet = true;
        // TextView itself is given no limit, so the layout holds all the lines and the line count
        // shows the overflow.
        super.setMaxLines(Integer.MAX_VALUE);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        if (!cutting) {
            cut = false;
            ellipsized = false;
        }
        super.setText(text, type);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        Layout layout = getLayout();
        if (cut || layout == null || maxLineCount <= 0) {
            return;
        }
        int lineCount = layout.getLineCount();
        boolean over = lineCount > maxLineCount;
        if (!over && !forceEllipsized) {
            return;
        }
        CharSequence full = getText();
        // Example: with a limit of 2 and text in 4 lines, last is 1; with the force flag and text
        // in 1 line, last is 0.
        int last = Math.min(lineCount, maxLineCount) - 1;
        int start = layout.getLineStart(last);
        int end = layout.getLineEnd(last);
        String ending = "\u2026" + appendSuffix;
        float available = layout.getWidth() - getPaint().measureText(ending);
        // Drops characters from the line's end, a trailing newline first, until the line plus the
        // ending fits the layout width.
        while (end > start && (full.charAt(end - 1) == '\n' || getPaint().measureText(full, start, end) > available)) {
            end--;
        }
        cutting = true;
        setText(new SpannableStringBuilder(full.subSequence(0, end)).append(ending));
        cutting = false;
        cut = true;
        // A forced ending on text that fits leaves ellipsized false.
        ellipsized = over;
        // Measures again for the shortened text.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dispatchDrawListener != null) {
            dispatchDrawListener.onDispatchDraw();
        }
    }
}
