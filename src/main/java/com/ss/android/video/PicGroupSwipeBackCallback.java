/*
 * Touch listener that dims a view to 60% opacity while it is pressed and restores full opacity on
 * release or cancel. It returns false, so the view's own touch and click handling still runs.
 */
package com.ss.android.video;

import android.view.MotionEvent;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

final class PicGroupSwipeBackCallback implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                AppHelpers.setAlpha(v, 0.6f);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                AppHelpers.setAlpha(v, 1f);
                break;
        }
        return false;
    }
}
