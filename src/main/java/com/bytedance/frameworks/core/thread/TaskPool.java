/*
 * Keeps two lazily created pools of four daemon threads each, and their queues order waiting
 * PriorityRunnables by compareTo. Every execute call passes through the synchronized init first.
 * The pools therefore exist before use, whatever order callers arrive in.
 */
package com.bytedance.frameworks.core.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The shared pools the framework's tasks run on: one for API requests, one for the rest. Waiting
 * tasks are taken by priority.
 */
public final class TaskPool {
    private static volatile ExecutorService apiPool;
    private static volatile ExecutorService defaultPool;

    /**
     * Calling it again is harmless: pools that already exist are kept and nothing new is created.
     */
    public static synchronized void init() {
        if (apiPool == null) {
            apiPool = newPool("tt-api-thread-", 4);
        }
        if (defaultPool == null) {
            defaultPool = newPool("tt-default-thread-", 4);
        }
    }

    public static void executeApi(PriorityRunnable runnable) {
        init();
        // execute does not wrap the task, so the queue compares PriorityRunnables directly. Only
        // tasks that wait while all four threads are busy get ordered.
        apiPool.execute(runnable);
    }

    public static void executeDefault(PriorityRunnable runnable) {
        init();
        defaultPool.execute(runnable);
    }

    private static ExecutorService newPool(final String name, int size) {
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(size, size, 30, TimeUnit.SECONDS,
                new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        // Thread numbers count from 1 within each pool, for example
                        // tt-api-thread-1.
                        Thread thread = new Thread(r, name + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Idle threads, core ones included, exit after 30 seconds and are recreated when the next
        // task arrives.
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }
}
