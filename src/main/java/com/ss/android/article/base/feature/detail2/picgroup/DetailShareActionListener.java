/*
 * Touch listener that consumes every touch event by returning true, so the view's own touch
 * handling never runs.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.view.MotionEvent;
import android.view.View;

final class DetailShareActionListener implements View.OnTouchListener {
    
    DetailShareActionListener() {
    }
    
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return true;
    }
}
