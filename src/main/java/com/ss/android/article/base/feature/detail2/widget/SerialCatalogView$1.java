/*
 * Touch listener that consumes every touch event it receives, so this view's touches end here.
 */
package com.ss.android.article.base.feature.detail2.widget;

import android.view.MotionEvent;
import android.view.View;

final class SerialCatalogView$1 implements View.OnTouchListener {
    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
