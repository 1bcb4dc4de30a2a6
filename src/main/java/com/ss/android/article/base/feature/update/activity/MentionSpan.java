/*
 * Makes a user mention in comment text clickable and gives it touch feedback. MentionSpan draws
 * its range in a themed link color with no underline, and on a click passes its UpdateUser and
 * action type to a weakly held SpanClickListener. ClickableSpanMovement tracks the span of a given
 * type under the finger and shades it while pressed. It lets LinkMovementMethod deliver the click
 * only if the gesture ends on a span that is still pressed.
 */
package com.ss.android.article.base.feature.update.activity;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.R;
import com.ss.android.article.base.feature.update.user.UpdateUser;

import java.lang.ref.WeakReference;

public class MentionSpan extends ClickableSpan {
    private UpdateUser mention;
    private int actionType;
    private int linkColor;
    /**
     * Held weakly so the span does not keep its listener alive; once the listener is cleared,
     * clicks are dropped.
     */
    private final WeakReference<MentionSpan.SpanClickListener> dialogRef;

    public MentionSpan(Context context, MentionSpan.SpanClickListener listener, UpdateUser user) {
        this.mention = user;
        this.linkColor = context.getResources().getColor(AppHelpers.themedRes(R.color.update_comment_user_text));
        context.getResources().getColor(AppHelpers.themedRes(R.color.bg_update_user_name_pressed));
        this.dialogRef = new WeakReference<>(listener);
        this.actionType = 2;
    }

    public void updateDrawState(TextPaint paint) {
        paint.setColor(this.linkColor);
        paint.setUnderlineText(false);
    }

    public void onClick(View view) {
        MentionSpan.SpanClickListener listener = this.dialogRef.get();
        if (listener != null) {
            listener.onSpanClicked(this.mention, this.actionType);
        }

    }

    public interface SpanClickListener {
        void onSpanClicked(UpdateUser user, int actionType);
    }

    /**
     * Keeps per-gesture state: pressedSpan and highlightSpan are set on a down event and cleared
     * when the finger leaves the span or the gesture ends.
     */
    public static final class ClickableSpanMovement<T extends ClickableSpan> extends LinkMovementMethod {
        private T pressedSpan;
        private Object highlightSpan;
        private int highlightColor;
        /**
         * Set only on a down event, so each later event of the same gesture reports what the down
         * found: true only if it landed on a span.
         */
        public boolean handled;
        private Class<T> spanType;

        public ClickableSpanMovement(int highlightColor, Class<T> spanType) {
            this.highlightColor = highlightColor;
            this.spanType = spanType;
        }

        public final boolean onTouchEvent(TextView view, Spannable spannable, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.pressedSpan = this.findSpanAt(view, spannable, event);
                if (this.pressedSpan != null) {
                    // Removes a highlight left from an earlier press so that background spans do
                    // not stack.
                    if (this.highlightSpan != null) {
                        spannable.removeSpan(this.highlightSpan);
                    }

                    this.highlightSpan = new BackgroundColorSpan(this.highlightColor);
                    spannable.setSpan(this.highlightSpan, spannable.getSpanStart(this.pressedSpan), spannable.getSpanEnd(this.pressedSpan), 33);
                    Selection.setSelection(spannable, spannable.getSpanStart(this.pressedSpan), spannable.getSpanEnd(this.pressedSpan));
                    this.handled = true;
                } else {
                    this.handled = false;
                }
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                ClickableSpan span = this.findSpanAt(view, spannable, event);
                // Moving off the pressed span, or onto another one, cancels the press, so lifting
                // the finger later clicks nothing.
                if (this.pressedSpan != null && span != this.pressedSpan) {
                    if (this.highlightSpan != null) {
                        spannable.removeSpan(this.highlightSpan);
                        this.highlightSpan = null;
                    }

                    this.pressedSpan = null;
                    Selection.removeSelection(spannable);
                }
            } else {
                if (this.pressedSpan != null) {
                    if (this.highlightSpan != null) {
                        spannable.removeSpan(this.highlightSpan);
                        this.highlightSpan = null;
                    }

                    // Only a still-pressed span reaches LinkMovementMethod, which runs the click
                    // of the span under the finger on an up event.
                    super.onTouchEvent(view, spannable, event);
                }

                this.pressedSpan = null;
                Selection.removeSelection(spannable);
            }

            return this.handled;
        }

        /**
         * Maps the touch to a character offset. Subtracting the total padding and adding the
         * scroll moves the point into layout space. The line is chosen from y and the offset
         * within it from x; for example, a touch at x=50 with 10px left padding and no scroll
         * gives a layout x of 40.
         */
        private T findSpanAt(TextView view, Spannable spannable, MotionEvent event) {
            int x = (int) event.getX();
            int y = (int) event.getY();
            x -= view.getTotalPaddingLeft();
            y -= view.getTotalPaddingTop();
            x += view.getScrollX();
            y += view.getScrollY();
            Layout layout = view.getLayout();
            int offset = layout.getOffsetForHorizontal(layout.getLineForVertical(y), x);
            ClickableSpan[] spans = spannable.getSpans(offset, offset, this.spanType);
            // Only spans of spanType that cover the offset count; when several overlap, the first
            // one returned is used.
            return spans.length > 0 ? (T) spans[0] : null;
        }
    }
}
