// Replaces the maker's com.bytedance.common.utility.concurrent.NamedThread (not served by any
// registry): a Thread with a name (callers subclass it or hand it a Runnable), and a shared pool
// for short background jobs.
package com.bytedance.common.utility.concurrent;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThread extends Thread {
    private static final AtomicInteger COUNT = new AtomicInteger();
    private static final ExecutorService POOL = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "NamedThread-pool-" + COUNT.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    });

    public NamedThread() {
        super("NamedThread-" + COUNT.incrementAndGet());
    }

    public NamedThread(String name) {
        super(name);
    }

    // daemon: the thread does not keep the process alive.
    public NamedThread(Runnable runnable, String name, boolean daemon) {
        super(runnable, name);
        setDaemon(daemon);
    }

    public static void submitRunnable(Runnable runnable) {
        POOL.execute(runnable);
    }
}
