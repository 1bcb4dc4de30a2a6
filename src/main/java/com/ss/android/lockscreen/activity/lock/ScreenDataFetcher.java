/*
 * Starts background threads that fetch either an access token or a page of screen-lock stream
 * data. The results come back on the main thread through a weakly held callback. Each fetch task
 * posts a deliver task to mainHandler, and that task reads callbackRef when it runs.
 */
package com.ss.android.lockscreen.activity.lock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.lockscreen.http.data.AccessToken2;
import com.ss.android.lockscreen.http.data.StreamData;

import java.lang.ref.WeakReference;

public final class ScreenDataFetcher {

    /**
     * The reference is weak, so a pending fetch does not keep the callback alive; once the
     * callback is collected, results are dropped.
     */
    WeakReference<FetchCallback> callbackRef;
    Handler mainHandler;

    public interface FetchCallback {
        void onTokenLoaded(AccessToken2 token);
        void onDataLoaded(StreamData data, boolean loadMore);
    }

    ScreenDataFetcher(FetchCallback callback) {
        callbackRef = new WeakReference<>(callback);
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * This leaves callbackRef and mainHandler unset, while both fetch tasks use them to deliver
     * results.
     */
    public ScreenDataFetcher() {
    }

    public final void fetchAccessToken(Context context) {
        new Thread(new TokenFetchTask(this, context)).start();
    }

    /**
     * Times of zero or less are left out of the request. A positive max time marks the delivered
     * result as load-more.
     */
    public final void fetchScreenData(Context context, String accessToken, long minBehotTime, long maxBehotTime) {
        new Thread(new StreamFetchTask(this, accessToken, context, minBehotTime, maxBehotTime)).start();
    }
}
