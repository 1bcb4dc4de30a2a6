package com.ss.android.common.loader;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads values by key on a few background threads and hands each result to the main thread. A key
 * asked for again while it waits or loads is loaded once, for all the targets (views) that asked;
 * the newest request is served first and, past maxQueue waiting keys, the oldest one is dropped.
 *
 * @param <K> key, <P> parameter, <E> extra, <T> target, <R> result
 */
public class AsyncLoader<K, P, E, T, R> {

    /** Result delivered with the targets that asked for it. */
    public interface LoaderCallback<K, P, E, T, R> {
        R doInBackground(K key, P param, E extra);

        void onLoaded(K key, P param, Collection<T> targets, R result);
    }

    /** Result delivered with the extra value the request carried. */
    public interface Callback<K, P, E, T, R> {
        R doInBackground(K key, P param, E extra);

        void onLoaded(K key, P param, E extra, R result);
    }

    public interface LoaderProxy<K, P, E, T, R> extends Callback<K, P, E, T, R> {
    }

    public interface Worker<K, P, E, T, R> extends Callback<K, P, E, T, R> {
    }

    private final class Task {
        final K key;
        final P param;
        final E extra;
        final List<T> targets = new ArrayList<>();

        Task(K key, P param, E extra) {
            this.key = key;
            this.param = param;
            this.extra = extra;
        }
    }

    private static final int DEFAULT_MAX_QUEUE = 16;
    private static final int DEFAULT_THREADS = 2;

    private final int maxQueue;
    private final int threadCount;
    private final LoaderCallback<K, P, E, T, R> loaderCallback;
    private final Callback<K, P, E, T, R> callback;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LinkedHashMap<K, Task> waiting = new LinkedHashMap<>();
    private final Map<K, Task> loading = new HashMap<>();
    private int startedThreads;
    private boolean paused;
    private boolean stopped;

    public AsyncLoader(int maxQueue, int threadCount, LoaderCallback<K, P, E, T, R> callback) {
        this.maxQueue = maxQueue;
        this.threadCount = threadCount;
        this.loaderCallback = callback;
        this.callback = null;
    }

    public AsyncLoader(int maxQueue, int threadCount, Callback<K, P, E, T, R> callback) {
        this.maxQueue = maxQueue;
        this.threadCount = threadCount;
        this.loaderCallback = null;
        this.callback = callback;
    }

    public AsyncLoader(Callback<K, P, E, T, R> callback) {
        this(DEFAULT_MAX_QUEUE, DEFAULT_THREADS, callback);
    }

    public void loadData(K key, P param, E extra, T target) {
        if (key == null) {
            return;
        }
        synchronized (this) {
            if (stopped) {
                return;
            }
            Task task = loading.get(key);
            if (task == null) {
                task = waiting.remove(key);
                if (task == null) {
                    task = new Task(key, param, extra);
                }
                // (re)inserted last: the newest request is taken first
                waiting.put(key, task);
                if (waiting.size() > maxQueue) {
                    Iterator<K> oldest = waiting.keySet().iterator();
                    oldest.next();
                    oldest.remove();
                }
            }
            if (target != null && !task.targets.contains(target)) {
                task.targets.add(target);
            }
            if (startedThreads < threadCount) {
                startedThreads++;
                Thread thread = new Thread(this::work, "AsyncLoader-" + startedThreads);
                thread.setDaemon(true);
                thread.start();
            }
            notifyAll();
        }
    }

    /**
     * The target no longer wants the key; a waiting key nobody wants any more is dropped.
     */
    public void cancel(K key, T target) {
        if (key == null) {
            return;
        }
        synchronized (this) {
            Task task = loading.get(key);
            if (task != null) {
                task.targets.remove(target);
                return;
            }
            task = waiting.get(key);
            if (task != null) {
                task.targets.remove(target);
                if (task.targets.isEmpty()) {
                    waiting.remove(key);
                }
            }
        }
    }

    /** The key waits or loads. */
    public synchronized boolean isLoading(K key) {
        return waiting.containsKey(key) || loading.containsKey(key);
    }

    public synchronized void pause() {
        paused = true;
    }

    public synchronized void resume() {
        paused = false;
        notifyAll();
    }

    /** Drops every waiting key; the loader goes on with the keys asked for later. */
    public synchronized void clear() {
        waiting.clear();
    }

    /**
     * Drops every waiting key and ends the threads; results still loading are not delivered.
     */
    public synchronized void stop() {
        stopped = true;
        waiting.clear();
        loading.clear();
        notifyAll();
    }

    private Task next() throws InterruptedException {
        synchronized (this) {
            while (!stopped && (paused || waiting.isEmpty())) {
                wait();
            }
            if (stopped) {
                return null;
            }
            K newest = null;
            for (K key : waiting.keySet()) {
                newest = key;
            }
            Task task = waiting.remove(newest);
            loading.put(task.key, task);
            return task;
        }
    }

    private void work() {
        while (true) {
            final Task task;
            try {
                task = next();
            } catch (InterruptedException e) {
                return;
            }
            if (task == null) {
                return;
            }
            R result = null;
            try {
                result = loaderCallback != null
                        ? loaderCallback.doInBackground(task.key, task.param, task.extra)
                        : callback.doInBackground(task.key, task.param, task.extra);
            } catch (Throwable t) {
                t.printStackTrace();
            }
            final R loaded = result;
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    List<T> targets;
                    synchronized (AsyncLoader.this) {
                        if (stopped || loading.remove(task.key) != task) {
                            return;
                        }
                        targets = new ArrayList<>(task.targets);
                    }
                    if (loaderCallback != null) {
                        loaderCallback.onLoaded(task.key, task.param, targets, loaded);
                    } else {
                        callback.onLoaded(task.key, task.param, task.extra, loaded);
                    }
                }
            });
        }
    }
}
