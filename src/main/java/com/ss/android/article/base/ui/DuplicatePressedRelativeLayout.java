/*
 * Mirrors this layout's pressed state onto extra views kept in a list: when the framework passes
 * the pressed state down to the children, dispatchSetPressed also sets it on every listed view.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A relative layout whose pressed state is also shown by the views it is given (a comment box
 * inside a feed item, for example), though they are not its direct children.
 */
public class DuplicatePressedRelativeLayout extends RelativeLayout {
    /**
     * Holds no nulls and no duplicates; the views stay listed until setDuplicatePressedView
     * replaces them.
     */
    private final List<View> duplicateViews = new ArrayList<>();

    public DuplicatePressedRelativeLayout(Context context) {
        super(context);
    }

    public DuplicatePressedRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DuplicatePressedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The one view that shows this layout's pressed state (replacing those given before).
     */
    public void setDuplicatePressedView(View view) {
        // Passing null leaves the list empty, so no view mirrors the state.
        duplicateViews.clear();
        addDuplicateView(view);
    }

    public void addDuplicateView(View view) {
        if (view != null && !duplicateViews.contains(view)) {
            duplicateViews.add(view);
        }
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
        // The layout's own children still get the state first.
        super.dispatchSetPressed(pressed);
        for (View view : duplicateViews) {
            view.setPressed(pressed);
        }
    }
}
