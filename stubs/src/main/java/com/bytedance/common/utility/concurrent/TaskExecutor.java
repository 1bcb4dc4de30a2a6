// Replaces the maker's com.bytedance.common.utility.concurrent.TaskExecutor (not served by any
// registry): runs AsyncTasks on the shared thread pool, so they run side by side.
package com.bytedance.common.utility.concurrent;

import android.os.AsyncTask;

public class TaskExecutor {

    @SafeVarargs
    public static <P> void execute(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @SafeVarargs
    public static <P> void executeTask(AsyncTask<P, ?, ?> task, P... params) {
        execute(task, params);
    }
}
