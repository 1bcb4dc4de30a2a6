package com.ss.android.common.loader;

/**
 * Loads details (an article's content, say) in the background, by key, through an AsyncLoader:
 * the callback makes the detail on a loader thread and is handed it on the main thread.
 *
 * @param <K> key, <P> the item the detail is of, <E> extra, <T> target, <R> detail
 */
public class DetailLoader<K, P, E, T, R> {

    public interface LoadCallback {
        Object createDetail(Object key, Object refer, Object extra);

        void onDetailLoaded(Object key, Object refer, Object extra, Object detail);
    }

    private final AsyncLoader<K, P, E, T, R> loader;

    public DetailLoader(int maxQueue, int threadCount, final LoadCallback callback) {
        this.loader = new AsyncLoader<K, P, E, T, R>(maxQueue, threadCount, new AsyncLoader.Callback<K, P, E, T, R>() {
            @Override
            @SuppressWarnings("unchecked")
            public R doInBackground(K key, P param, E extra) {
                return (R) callback.createDetail(key, param, extra);
            }

            @Override
            public void onLoaded(K key, P param, E extra, R result) {
                callback.onDetailLoaded(key, param, extra, result);
            }
        });
    }

    public void load(K key, P refer, E extra, T target) {
        loader.loadData(key, refer, extra, target);
    }

    public boolean isLoading(K key) {
        return loader.isLoading(key);
    }

    public void pause() {
        loader.pause();
    }

    public void resume() {
        loader.resume();
    }

    public void clear() {
        loader.clear();
    }
}
