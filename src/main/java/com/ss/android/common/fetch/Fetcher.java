/*
 * Adapts an untyped FetchCallback to AsyncLoader's typed Callback: doInBackground calls fetch, and
 * onLoaded calls onFetched with the same key, parameter and extra; the queue size and thread count
 * go straight to AsyncLoader.
 */
package com.ss.android.common.fetch;

import com.ss.android.common.loader.AsyncLoader;

/**
 * Fetches values by key in the background through an AsyncLoader: the callback fetches on a
 * loader thread and is handed the value on the main thread.
 *
 * @param <K> key, <P> parameter, <E> extra, <T> target, <R> value
 */
public class Fetcher<K, P, E, T, R> extends AsyncLoader<K, P, E, T, R> {

    public interface FetchCallback<K, P, E, T, R> {
        Object fetch(Object key, Object param, Object extra);

        void onFetched(Object key, Object param, Object extra, Object value);
    }

    public Fetcher(int maxQueue, int threadCount, final FetchCallback<K, P, E, T, R> callback) {
        super(maxQueue, threadCount, new AsyncLoader.Callback<K, P, E, T, R>() {
            @Override
            @SuppressWarnings("unchecked")
            public R doInBackground(K key, P param, E extra) {
                // The cast is unchecked: a value of another type passes through here and fails
                // only where it is used as R.
                return (R) callback.fetch(key, param, extra);
            }

            @Override
            public void onLoaded(K key, P param, E extra, R result) {
                callback.onFetched(key, param, extra, result);
            }
        });
    }
}
