/*
 * Subclasses supply the content view and the WindowDialog; BaseDialog keeps both so that findView
 * and dismiss can reach them after show.
 */
package com.ss.android.common.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;

import com.bytedance.common.utility.collection.WeakHandler;

import java.lang.ref.WeakReference;

/**
 * A panel of an activity shown in a window dialog: show puts the content view that
 * createContentView makes into the window of createDialog, then binds its views; the handler
 * brings the results of its background work back to handleMsg on the main thread.
 */
public abstract class BaseDialog implements WeakHandler.MessageCallback {
    /**
     * Held weakly, so an open dialog does not keep its activity from being collected; get() may
     * return null once the activity is gone.
     */
    public WeakReference<Activity> activityRef;
    public final WeakHandler handler = new WeakHandler(this);
    protected ViewGroup contentView;
    protected WindowDialog windowDialog;

    public BaseDialog(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    public abstract ViewGroup createContentView();

    public abstract WindowDialog createDialog();

    protected void bindViews(Bundle savedInstanceState) {
    }

    public View findView(int id) {
        // Returns null before show, when there is no content view yet.
        return contentView != null ? contentView.findViewById(id) : null;
    }

    public void show() {
        // Order matters: the content view exists before the dialog shows it, and bindViews runs
        // only after the view is attached, with a null bundle because show restores no state. Each
        // call builds a new content view and dialog.
        contentView = createContentView();
        windowDialog = createDialog();
        windowDialog.show(contentView);
        bindViews(null);
    }

    public void dismiss() {
        // Does nothing before show.
        if (windowDialog != null) {
            windowDialog.dismiss();
        }
    }

    @Override
    public void handleMsg(Message msg) {
    }
}
