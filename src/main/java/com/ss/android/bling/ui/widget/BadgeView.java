/*
 * Draws an oval dot of a fixed colour as a plain View's background and attaches it over a target
 * view. setBadgeSize must run before setToView: the sizes default to 0, and setToView reads them
 * when it builds the layout params.
 */
package com.ss.android.bling.ui.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ss.android.bling.R;

/**
 * A small red dot at the top right corner of a view, telling something new is there; the view
 * keeps it as its tag (R.id.badge_tag).
 */
public class BadgeView extends View {
    private int badgeWidth;
    private int badgeHeight;

    public BadgeView(Context context) {
        super(context);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(0xFFFF4040);
        setBackground(dot);
    }

    /**
     * The dot's width and height in dp.
     */
    public void setBadgeSize(int width, int height) {
        // Converted from dp to pixels with the display density: 8 dp at density 3 gives 24 px.
        badgeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, width, getResources().getDisplayMetrics());
        badgeHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
    }

    /**
     * Puts the dot over the view: the view and the dot share a frame that takes the view's place.
     */
    public void setToView(View target) {
        // The tag is set even when the target has no parent and no frame is built.
        target.setTag(R.id.badge_tag, this);
        ViewGroup parent = (ViewGroup) target.getParent();
        if (parent == null) {
            return;
        }
        // Index and layout params are read before the target is removed, so the frame can take its
        // exact slot and size. Each call wraps the target in a new frame.
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams params = target.getLayoutParams();
        parent.removeView(target);
        FrameLayout frame = new FrameLayout(getContext());
        frame.addView(target, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        frame.addView(this, new FrameLayout.LayoutParams(badgeWidth, badgeHeight, Gravity.TOP | Gravity.RIGHT));
        parent.addView(frame, index, params);
    }
}
