package com.ss.android.article.base.utils.link;

import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Span that passes its text to a listener when clicked and changes color while pressed,
 * used with {@link TextClickMovement}.
 * <br>
 */
public class CallbackSpan extends ClickableSpan {

    private OnSpanClickListener listener;

    private int normalColor;

    private int pressedColor;

    private String text;

    /** For inner use,see {@link TextClickMovement} */
    boolean pressed;

    /**
     * normalColor is the text color, pressedColor the text color while pressed.
     */
    public CallbackSpan(String text, OnSpanClickListener listener, int normalColor, int pressedColor) {
        this.text = text;
        this.listener = listener;
        this.normalColor = normalColor;
        this.pressedColor = pressedColor;
    }

    @Override
    public void onClick(View widget) {
        if(listener != null) {
            //call back
            listener.onSpanClick(text);
        }
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // The superclass sets link color and underline; both are overridden right after.
        super.updateDrawState(ds);

        //change text color
        ds.setColor(pressed ? pressedColor : normalColor);

        //no underline
        ds.setUnderlineText(false);
    }

    public interface OnSpanClickListener {
        void onSpanClick(String text);
    }
}
