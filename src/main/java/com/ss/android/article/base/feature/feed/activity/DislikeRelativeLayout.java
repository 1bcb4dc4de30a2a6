package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The root of the feed's popup dialogs (dislike, item actions): it holds the view the dialog
 * animates, and a tap on it outside its children asks the dialog, through the callback, to close.
 */
public class DislikeRelativeLayout extends RelativeLayout {

    public interface Callback {
        void call();
    }

    private Callback callback;
    private View animationView;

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

    public void setAnimationView(View animationView) {
        this.animationView = animationView;
    }

    /** Touches its children (the list, the arrows) do not take end here: a tap outside closes. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && callback != null) {
            callback.call();
            return true;
        }
        return super.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_DOWN;
    }
}
