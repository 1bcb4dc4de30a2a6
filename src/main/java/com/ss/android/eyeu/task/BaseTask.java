/*
 * start simply calls ThreadPoolTask's execute, and post forwards to its runOnUiThread, so
 * subclasses get both from that base class.
 */
package com.ss.android.eyeu.task;

import com.ss.android.eyeu.thread.ThreadPoolTask;

/**
 * A task that runs on the shared background pool once started and posts its results to the main
 * thread.
 */
public abstract class BaseTask extends ThreadPoolTask implements Task {

    @Override
    public void start() {
        execute();
    }

    protected void post(Runnable runnable) {
        runOnUiThread(runnable);
    }
}
