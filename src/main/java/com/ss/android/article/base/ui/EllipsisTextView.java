/*
 * After each layout, checks whether the text runs past the maximum lines or its last line is
 * ellipsized, and calls the listener only when that answer differs from the one last reported.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that tells its listener whether its text is cut at its maximum lines (ellipsized)
 * after each layout, when that changes.
 */
public class EllipsisTextView extends TextView {
    private OnEllipsisStatusChangeListener listener;
    /**
     * Null means nothing has been reported yet, so the first layout after a listener is set always
     * reports.
     */
    private Boolean ellipsized;

    public EllipsisTextView(Context context) {
        super(context);
    }

    public EllipsisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EllipsisTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnEllipsisStatusChangeListener(OnEllipsisStatusChangeListener listener) {
        this.listener = listener;
        this.ellipsized = null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Layout layout = getLayout();
        if (layout == null) {
            return;
        }
        int lines = layout.getLineCount();
        // Counts as cut when there are more lines than the TextView limit from getMaxLines, or
        // when an ellipsis is counted on the last line.
        boolean cut = lines > getMaxLines()
                || (lines > 0 && layout.getEllipsisCount(lines - 1) > 0);
        // With no listener nothing is stored, so a listener set later still gets the first result.
        if (listener != null && (ellipsized == null || ellipsized != cut)) {
            ellipsized = cut;
            listener.onEllipsisStatusChanged(cut);
        }
    }

    public interface OnEllipsisStatusChangeListener {
        void onEllipsisStatusChanged(boolean ellipsized);
    }

    public interface OnEllipsizeListener {
        void onEllipsizeChanged(boolean maxLine);
    }
}
