/*
 * LinearLayout that keeps a checked flag and reports it as the state_checked drawable state, so
 * state-list drawables on this layout can react to checking.
 */
package com.ss.android.article.base.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.LinearLayout;

public class CheckableLinearLayout extends LinearLayout implements Checkable {

	private boolean checked;
	private static final int[] CHECKED_STATE = { android.R.attr.state_checked };

	public CheckableLinearLayout(Context context) {
		super(context);
	}

	public CheckableLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CheckableLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void setChecked(boolean checked) {
		this.checked = checked;
        // Rebuilds the drawable state so that onCreateDrawableState adds or drops state_checked.
        refreshDrawableState();
        invalidate();
	}

	@Override
    public boolean isChecked() {
		return checked;
	}

	@Override
    public void toggle() {
		setChecked(!checked);
	}

	@Override
	protected int[] onCreateDrawableState(int extraSpace) {
	    // One extra slot is reserved so the checked state fits when it is merged in.
	    final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
	    if (isChecked()) {
	        mergeDrawableStates(drawableState, CHECKED_STATE);
	    }
	    return drawableState;
	}
}
