/*
 * AutoCompleteTextView that treats empty input as enough to filter unless it is flagged as
 * loading. It can also keep its drop-down open when the window loses focus. BaseSearchFragment
 * clears the loading flag at setup and turns the always-visible flag on and off around its
 * clear-history dialog.
 */
package com.ss.android.article.base.feature.search;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

public class SSAutoCompleteTextView extends AutoCompleteTextView {
    private boolean dropDownAlwaysVisible = false;
    private boolean loading = false;

    public SSAutoCompleteTextView(Context context) {
        super(context);
    }

    public SSAutoCompleteTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SSAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // An empty input is always enough, so the drop-down can show right away
    public boolean enoughToFilter() {
        // While loading, filtering is blocked whatever the text is.
        if (this.loading) {
            return false;
        }
        if (this.loading || getText() == null || getText().length() == 0) {
            return true;
        }
        // Non-empty text falls back to the threshold given to setThreshold.
        return super.enoughToFilter();
    }

    public void setIsLoading(boolean isLoading) {
        this.loading = isLoading;
    }

    @Override // android.widget.AutoCompleteTextView, android.widget.TextView
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (focused && getText() != null) {
            getText().length();
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    public void setDropDownAlwaysVisiable(boolean alwasyVisiable) {
        this.dropDownAlwaysVisible = alwasyVisiable;
    }

    // Losing window focus normally dismisses the drop-down; skip that while it must stay visible
    @Override // android.widget.AutoCompleteTextView, android.view.View
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        boolean forceNotDismissEventWhenLose = false;
        if (this.dropDownAlwaysVisible && !hasWindowFocus) {
            forceNotDismissEventWhenLose = true;
        }
        // Gaining focus always reaches the superclass. Only a focus loss while the drop-down is
        // pinned is swallowed.
        if (!forceNotDismissEventWhenLose) {
            super.onWindowFocusChanged(hasWindowFocus);
        }
    }
}
