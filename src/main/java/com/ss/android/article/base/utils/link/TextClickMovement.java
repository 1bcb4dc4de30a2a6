/*
 * Drives the pressed state of CallbackSpan from touch events. DOWN on a span sets its pressed flag
 * and selects its range, so the span draws in its pressed color, and moving off clears both. Any
 * other action, such as release or cancel, clears them; if the finger is still on the span, it
 * also hands the event to LinkMovementMethod, which calls the span's onClick. Only CallbackSpan
 * instances are looked up, so other clickable spans are never pressed here.
 */
package com.ss.android.article.base.utils.link;

import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * Movement method that tracks the pressed {@link CallbackSpan} and updates its pressed state.
 * <br>
 */
public final class TextClickMovement extends LinkMovementMethod {

    private CallbackSpan pressedSpan;//the cliced span

    @Override
    public final boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {

        if(event.getAction() == MotionEvent.ACTION_DOWN) {
            pressedSpan = findClickableSpan(widget, buffer, event);
            if(pressedSpan != null) {
                pressedSpan.pressed = true;

                Selection.setSelection(buffer, buffer.getSpanStart(pressedSpan), buffer.getSpanEnd(pressedSpan));
            }
        }
        else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            CallbackSpan currentSpan = findClickableSpan(widget, buffer, event);
            // Sliding back onto the span afterwards does not press it again.
            if(pressedSpan != null && currentSpan != pressedSpan) {
                // moved off the pressed span
                pressedSpan.pressed = false;
                pressedSpan = null;

                Selection.removeSelection(buffer);
            }
        }
        else {
            if(pressedSpan != null) {
                // clicked the text span
                pressedSpan.pressed = false;

                super.onTouchEvent(widget, buffer, event);
            }

            pressedSpan = null;
            Selection.removeSelection(buffer);
        }

        // Always returns true, so every touch counts as handled, including touches that never hit
        // a span.
        return true;
    }

    private static CallbackSpan findClickableSpan(TextView widget, Spannable buffer, MotionEvent event) {

        int x = (int) event.getX();
        int y = (int) event.getY();

        x -= widget.getTotalPaddingLeft();
        y -= widget.getTotalPaddingTop();

        x += widget.getScrollX();
        y += widget.getScrollY();

        Layout layout = widget.getLayout();
        int line = layout.getLineForVertical(y);
        int off = layout.getOffsetForHorizontal(line, x);

        CallbackSpan[] link = buffer.getSpans(off, off, CallbackSpan.class);

        return link.length > 0 ? link[0] : null;
    }
}
