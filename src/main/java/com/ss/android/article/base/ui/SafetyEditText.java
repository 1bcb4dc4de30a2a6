/*
 * A text field that passes touch and text-menu handling to the platform but catches any
 * RuntimeException from it, answering false so the event or menu item counts as unhandled instead
 * of ending the page; errors that are not RuntimeExceptions still propagate.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText (the detail page's address bar) whose touch and text-menu handling cannot bring the
 * page down: an exception the platform's text selection throws there is dropped and the event is
 * treated as not handled.
 */
public class SafetyEditText extends EditText {
    public SafetyEditText(Context context) {
        super(context);
    }

    /**
     * The two-argument form is the one layout inflation calls, so the field can be declared in
     * XML.
     */
    public SafetyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SafetyEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        try {
            return super.onTextContextMenuItem(id);
        } catch (RuntimeException e) {
            return false;
        }
    }
}
