/*
 * Implemented by BaseTask, whose start hands the job to the pool.
 */
package com.ss.android.eyeu.task;

/**
 * A job handed back unstarted: start() runs it in the background.
 */
public interface Task {
    void start();
}
