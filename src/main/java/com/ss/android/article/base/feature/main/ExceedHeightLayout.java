/*
 * RelativeLayout whose onLayout drops the usual rule-based positioning: children are still
 * measured by RelativeLayout, but each is then placed at this view's own origin at its measured
 * size. The l, t, r and b bounds passed to onLayout are never read, so a child taller than the
 * container reaches past its bottom edge.
 */
package com.ss.android.article.base.feature.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Places every child from the top edge at its measured size.
 */
public class ExceedHeightLayout extends RelativeLayout {

    public ExceedHeightLayout(Context context) {
        super(context);
    }

    public ExceedHeightLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExceedHeightLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View view = getChildAt(i);
            // Coordinates are relative to this view, so every child overlaps the others at the
            // top-left corner whatever the container's size.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
    }

    public void setExtraHeight(int height) {

    }
}
