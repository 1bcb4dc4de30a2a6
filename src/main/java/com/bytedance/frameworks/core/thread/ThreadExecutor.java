/*
 * A singleton facade over TaskPool's default pool; a null task is ignored rather than rejected.
 */
package com.bytedance.frameworks.core.thread;

/**
 * Runs ThreadTasks on the default pool of TaskPool.
 */
public final class ThreadExecutor {
    private static final ThreadExecutor instance = new ThreadExecutor();

    public static ThreadExecutor getInstance() {
        return instance;
    }

    public final void submit(ThreadTask task) {
        if (task != null) {
            TaskPool.executeDefault(task);
        }
    }
}
