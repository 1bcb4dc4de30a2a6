/*
 * Every request goes to one lazily built pool of four daemon threads. start() stamps a global
 * sequence number before submitting, and compareTo orders by priority and then by that number. The
 * pool's priority queue therefore releases the highest priority first, and equal priorities in the
 * order they were started. run, as shown, only renames the worker thread when a name was given.
 */
package com.bytedance.frameworks.baselib.network.dispatcher;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A named request that start() hands to the dispatcher's pool; waiting requests run by priority,
 * those of one priority in the order they were started. A request canceled before it runs is
 * still run, and its run checks isCanceled.
 */
public class DispatcherThread implements IRequest, Runnable, Comparable<DispatcherThread> {
    /**
     * Shared by all requests, so the start order of any two of them can be compared.
     */
    private static final AtomicInteger sequence = new AtomicInteger();
    private static ExecutorService dispatcher;
    private final String name;
    private final Priority priority;
    private volatile boolean canceled;
    /**
     * Set in start(), not in the constructor, so the FIFO rank reflects submission time; it is
     * zero until then.
     */
    private int order;

    public DispatcherThread(String name, Priority priority) {
        this.name = name;
        // A null priority is stored as NORMAL, so compareTo never reads the ordinal of null.
        this.priority = priority != null ? priority : Priority.NORMAL;
    }

    public DispatcherThread(Priority priority) {
        this(null, priority);
    }

    public final void start() {
        // The order is stamped before execute, because the queue may compare this request as soon
        // as it is offered.
        this.order = sequence.getAndIncrement();
        getDispatcher().execute(this);
    }

    @Override
    public void run() {
        if (this.name != null) {
            // Pool threads are reused, so a renamed thread keeps this name while it runs later
            // requests that give none.
            Thread.currentThread().setName(this.name);
        }
    }

    public final void cancel() {
        this.canceled = true;
    }

    @Override
    public final boolean isCanceled() {
        return this.canceled;
    }

    @Override
    public final Priority getPriority() {
        return this.priority;
    }

    public final String getName() {
        return this.name;
    }

    @Override
    public final int compareTo(DispatcherThread other) {
        // The higher ordinal sorts first: this HIGH (2) against other NORMAL (1) gives 1 - 2 = -1,
        // so this request is taken earlier.
        if (this.priority != other.priority) {
            return other.priority.ordinal() - this.priority.ordinal();
        }
        // For the same priority, the request started earlier has the smaller order and sorts
        // first.
        return this.order - other.order;
    }

    /**
     * Synchronized so that concurrent first starts build only one pool. execute hands requests to
     * the queue unwrapped, so only Comparable DispatcherThreads may enter it, and start() is the
     * sole caller. The queue fills only while all four threads are busy; before that, each request
     * runs at once whatever its priority.
     */
    private static synchronized ExecutorService getDispatcher() {
        if (dispatcher == null) {
            final AtomicInteger count = new AtomicInteger();
            ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                    new PriorityBlockingQueue<Runnable>(), new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread thread = new Thread(r, "NetworkDispatcher-" + count.incrementAndGet());
                            thread.setDaemon(true);
                            return thread;
                        }
                    });
            // Idle threads, core ones included, exit after 30 seconds, so a quiet app keeps no
            // dispatcher threads; new threads are made on demand.
            pool.allowCoreThreadTimeOut(true);
            dispatcher = pool;
        }
        return dispatcher;
    }
}
