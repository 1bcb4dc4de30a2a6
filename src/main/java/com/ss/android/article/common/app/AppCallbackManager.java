/*
 * Registers one AppCallback with the application's activity lifecycle at most once: the first init
 * with a non-null application and a non-null callback wins, and later calls return without effect.
 */
package com.ss.android.article.common.app;

import android.app.Application;

import com.ss.android.article.common.callback.AppCallback;

/**
 * Registers the app's callback for the life of its screens, once.
 */
public final class AppCallbackManager {
    private static final AppCallbackManager instance = new AppCallbackManager();

    private AppCallback callback;

    private AppCallbackManager() {
    }

    public static AppCallbackManager getInstance() {
        return instance;
    }

    /**
     * A call with a null argument registers nothing and leaves the slot free for a later call.
     */
    public synchronized void init(Application application, AppCallback callback) {
        if (this.callback != null || application == null || callback == null) {
            return;
        }
        this.callback = callback;
        application.registerActivityLifecycleCallbacks(callback);
    }
}
