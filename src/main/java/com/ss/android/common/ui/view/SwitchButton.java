/*
 * Adds a veto listener to the switch: taps and drag releases both go through
 * setCheckedWithListener, which asks the listener before a real change and keeps the old state if
 * it refuses.
 */
package com.ss.android.common.ui.view;

import android.content.Context;
import android.util.AttributeSet;

public class SwitchButton extends SwitchBase {

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private OnCheckStateChangeListener checkChangeListener;

    public void setOnCheckStateChangeListener(OnCheckStateChangeListener listener) {
        checkChangeListener = listener;
    }

    @Override
    public void toggle() {
        setCheckedWithListener(!isChecked());
    }

    @Override
    protected final void applyChecked(boolean checked) {
        setCheckedWithListener(checked);
    }

    public void setCheckedWithListener(boolean checked) {
        boolean orig = isChecked();
        // Only a real change reaches the listener; asking for the current state does nothing.
        if (checked != orig) {
            if (checkChangeListener != null) {
                boolean allow = checkChangeListener.onCheckStateChange(checked);
                if (!allow) {
                    // Flipping back means setChecked receives the original state, so a refused
                    // change leaves the switch as it was and redraws it.
                    checked = !checked;
                }
            }
            setChecked(checked);
        }
    }

    public static interface OnCheckStateChangeListener {
        /**
         * 
         * @param state
         * @return whether allow this state change.
         */
        boolean onCheckStateChange(boolean state);
    }

}
