/*
 * Root layout for feed popups that closes the dialog on a tap outside its body. It claims every
 * ACTION_DOWN so the matching ACTION_UP reaches it. On that UP it checks the raw touch point
 * against the body's visible rectangle, and it calls the callback only when the point lies
 * outside. Touches its children consume never get here.
 */
package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The root of the feed's popup dialogs (dislike, item actions): a tap outside the dialog's body
 * asks the dialog, through the callback, to close.
 */
public class DislikeRelativeLayout extends RelativeLayout {

    public interface Callback {
        void call();
    }

    private Callback callback;
    /** The dialog's own body: a tap on it does not close the dialog. */
    private View contentView;
    /**
     * Reused on every touch to avoid allocating a Rect per event.
     */
    private final Rect contentRect = new Rect();

    public DislikeRelativeLayout(Context context) {
        super(context);
    }

    public DislikeRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DislikeRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Both setters write the same field, so whichever was called last decides the body.
     */
    public void setAnimationView(View animationView) {
        this.contentView = animationView;
    }

    public void setContentLayout(View contentLayout) {
        this.contentView = contentLayout;
    }

    /** Touches its children (the list, the grid) do not take end here: a tap outside the body closes. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only the release of a touch decides closing, and only once a callback is set; without a
        // callback every event falls through.
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            // If the body has no visible area, getGlobalVisibleRect returns false and the tap
            // counts as outside, so the dialog closes.
            if (contentView != null && contentView.getGlobalVisibleRect(contentRect)
                    && contentRect.contains((int) event.getRawX(), (int) event.getRawY())) {
                return true;
            }
            callback.call();
            return true;
        }
        // Returning true for ACTION_DOWN keeps this view as the touch target, without which the
        // later ACTION_UP would not be delivered here.
        return super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
