/*
 * Image view that takes a configurable alpha while a touch is held and returns to full opacity
 * when the touch ends or is cancelled. The pressed alpha and an optional starting image come from
 * layout attributes. Any alpha outside 0 to 1 is replaced by 1.0, which turns the dimming off.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.ss.android.article.base.R;

public class ClickableImageView extends AppCompatImageView {
    /**
     * Alpha applied on ACTION_DOWN; at 1.0 the view is never dimmed.
     */
    private float pressedAlpha = 1.0f;
    private int normalResId;

    public ClickableImageView(Context context) {
        this(context, null);
    }

    public ClickableImageView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClickableImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        if (attrs != null) {
            final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickableImageView, defStyleAttr, 0);
            pressedAlpha = a.getFloat(R.styleable.ClickableImageView_alpha, 1.0f);
            normalResId = a.getResourceId(R.styleable.ClickableImageView_src_normal, 0);
            a.recycle();
        }

        if (pressedAlpha < 0 || pressedAlpha > 1.0f) {
            pressedAlpha = 1.0f;
        }

        // A normalResId of 0 means no attribute was given; the image from the parent is kept then.
        if (normalResId != 0) {
            setImageResource(normalResId);
        }
    }

    public void setViewAlpha(float alpha) {
        // Same range rule as in the constructor: values below 0 or above 1 fall back to 1.0.
        pressedAlpha = alpha;

        if (pressedAlpha < 0 || pressedAlpha > 1.0f) {
            pressedAlpha = 1.0f;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // At 1.0 the alpha call is skipped, so an unconfigured view does nothing on press.
                if (pressedAlpha != 1.0f) {
                    setAlpha(pressedAlpha);
                }

                break;

            case MotionEvent.ACTION_UP:
            // CANCEL is handled like UP so a gesture taken over by a parent does not leave the
            // view dimmed.
            case MotionEvent.ACTION_CANCEL:
                setAlpha(1.0f);
                break;
        }

        // The event is still handed to the superclass, so click handling is unchanged by the
        // dimming.
        return super.onTouchEvent(event);
    }

    public void setResource(int resId) {
        this.normalResId = resId;
        setImageResource(normalResId);
    }
}
