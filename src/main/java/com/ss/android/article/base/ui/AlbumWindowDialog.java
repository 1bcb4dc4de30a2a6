/*
 * Provides the window that holds the album panel: a WindowDialog whose layout params are built
 * once in the constructor. createLayoutParams returns that same object, so changes a caller makes
 * to the public layoutParams field before the window is shown are what the window uses.
 */
package com.ss.android.article.base.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.common.dialog.WindowDialog;

public final class AlbumWindowDialog extends WindowDialog {
    
    /** The window's layout params, made once; a caller may change them before the window shows. */
    public final WindowManager.LayoutParams layoutParams;

    /**
     * The params are built eagerly here, before createLayoutParams can be asked for them.
     */
    AlbumWindowDialog(final Context context) {
        super(context);
        layoutParams = makeLayoutParams();
    }
    
    @Override
    public final WindowManager.LayoutParams createLayoutParams() {
        // Returns the stored instance rather than a new one, so edits to layoutParams are kept.
        return layoutParams;
    }

    private static WindowManager.LayoutParams makeLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // Full-width, full-height window anchored to the bottom, using the
        // input-method slide animation.
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        params.x = 0;
        params.y = 0;
        // The window type and pixel format are set from raw values, not named constants.
        params.type = 1000;
        params.gravity = Gravity.BOTTOM;
        params.format = 1;
        params.windowAnimations = android.R.style.Animation_InputMethod;
        // Not focusable and not touch-modal, so touches outside the window's area go on to the
        // windows behind it. The watch-outside flag lets it still be told about those outside
        // touches.
        params.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH
                | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // The package name comes from the application singleton rather than from the context given
        // to the constructor.
        params.packageName = ArticleBaseApplication.getInstance().getPackageName();
        return params;
    }
}
