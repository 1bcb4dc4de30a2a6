/*
 * show adds the view with the parameters from createLayoutParams, which subclasses may override,
 * and remembers it; dismiss removes that view, after which show works again.
 */
package com.ss.android.common.dialog;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;

/**
 * A panel shown in a window of its own, added to the window manager with the layout parameters
 * that createLayoutParams gives (a dialog-like panel over the activity by default).
 */
public class WindowDialog {
    private final WindowManager windowManager;
    private View contentView;

    public WindowDialog(Context context) {
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public WindowManager.LayoutParams createLayoutParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // An application panel sits above its parent application window; here it spans the full
        // width and is as tall as its content.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_PANEL;
        return params;
    }

    public void show(View view) {
        // A null view is ignored, and so is a second show while a view is shown, so one dialog
        // never adds two views.
        if (view == null || contentView != null) {
            return;
        }
        windowManager.addView(view, createLayoutParams());
        // Set only after addView returns, so if adding throws, the dialog stays unshown.
        contentView = view;
    }

    public void dismiss() {
        if (contentView != null) {
            windowManager.removeView(contentView);
            contentView = null;
        }
    }
}
