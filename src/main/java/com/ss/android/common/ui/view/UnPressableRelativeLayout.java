package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A relative layout that does not pass its pressed state on to its children: a press of the row
 * around it leaves them as they are.
 */
public class UnPressableRelativeLayout extends RelativeLayout {

    public UnPressableRelativeLayout(Context context) {
        super(context);
    }

    public UnPressableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UnPressableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchSetPressed(boolean pressed) {
    }
}
