/*
 * Base presenter holding the context, the attached view and a main-thread handler. isViewAttached
 * tells callers whether the view can be used, since detachView clears it.
 */
package com.ss.android.account.mvp;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public abstract class BasePresenter<V extends MvpView> implements Presenter<V> {
    public V view;
    public Context context;
    private Handler handler;

    public BasePresenter(Context context) {
        this.context = context;
    }

    @Override
    public final void attachView(V view) {
        this.view = view;
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final boolean isViewAttached() {
        return view != null;
    }

    @Override
    public final void detachView() {
        view = null;
    }

    // Lazily creates a handler bound to the main thread.
    public final Handler getHandler() {
        // The second null check under the lock keeps two racing callers from creating two
        // handlers.
        if (handler == null) {
            synchronized (this) {
                if (handler == null) {
                    handler = new Handler(Looper.getMainLooper());
                }
            }
        }
        return handler;
    }
}
