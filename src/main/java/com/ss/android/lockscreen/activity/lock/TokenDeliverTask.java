/*
 * Delivers a fetched access token to the fetcher's callback on the main thread; the token is
 * dropped if the callback has been collected.
 */
package com.ss.android.lockscreen.activity.lock;

import com.ss.android.lockscreen.http.data.AccessToken2;

final class TokenDeliverTask implements Runnable {

    private TokenFetchTask outerTask;
    private AccessToken2 token;

    TokenDeliverTask(TokenFetchTask outerTask, AccessToken2 token) {
        this.outerTask = outerTask;
        this.token = token;
    }

    @Override public final void run() {
        ScreenDataFetcher.FetchCallback callback = outerTask.fetcher.callbackRef.get();
        if (callback != null) callback.onTokenLoaded(token);
    }
}
