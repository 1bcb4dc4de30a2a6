package com.bytedance.frameworks.core.thread;

/**
 * A task for the API queue of AsyncTask's executor.
 */
public abstract class ApiRunnable extends PriorityRunnable {
}
