// Replaces the maker's com.bytedance.common.utility.concurrent.AsyncTaskUtils (not served by any
// registry): runs an AsyncTask on the shared thread pool.
package com.bytedance.common.utility.concurrent;

import android.os.AsyncTask;

public class AsyncTaskUtils {

    @SafeVarargs
    public static <P> void executeAsyncTask(AsyncTask<P, ?, ?> task, P... params) {
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }
}
