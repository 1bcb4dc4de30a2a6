package com.bytedance.frameworks.core.thread;

/**
 * A background task handed to ThreadExecutor.
 */
public abstract class ThreadTask extends PriorityRunnable {
}
