/*
 * Runs submitted Runnables on two independent serial lanes, one for ApiRunnable instances and one
 * for everything else, so each lane has at most one task running at a time. execute wraps the
 * task, queues the wrapper in its lane's priority queue, and starts the lane only if it is idle.
 * When a wrapped task ends, its wrapper calls scheduleNext, which polls the lane's next wrapper
 * and hands it to TaskPool. The shared executor is created once, in the static initializer.
 */
package com.bytedance.frameworks.core.thread;

import java.util.concurrent.Executor;
import java.util.concurrent.PriorityBlockingQueue;

public abstract class AsyncTask<Params, Progress, Result> {
    public static enum Status {
        PENDING,
        RUNNING,
        FINISHED;
    }

    static final class SerialExecutor implements Executor {
        /**
         * The wrapper currently handed off on each lane; null means the lane is idle and the next
         * execute must start it.
         */
        private PriorityRunnable activeDefaultTask;
        private PriorityRunnable activeApiTask;
        private PriorityBlockingQueue<PriorityRunnable> defaultTasks;
        private PriorityBlockingQueue<PriorityRunnable> apiTasks;
        
        private SerialExecutor() {
            this.defaultTasks = new PriorityBlockingQueue();
            this.apiTasks = new PriorityBlockingQueue();
        }

        SerialExecutor(byte unused) {
            this();
        }
        
        @Override
        public final synchronized void execute(final Runnable runnable) {
            TTPriority.ThreadType threadType = null;
            TTPriority.Priority priorityValue = TTPriority.Priority.NORMAL;
            // Only ApiRunnable instances take the API lane; anything else, including null, goes to
            // the default lane.
            if (runnable != null && runnable instanceof ApiRunnable) {
                threadType = TTPriority.ThreadType.API;
            } else {
                threadType = TTPriority.ThreadType.DEFAULT;
            }
            if (threadType != null && threadType.getValue() == TTPriority.ThreadType.API.getValue()) {
                // Every wrapper gets NORMAL priority. The finally block advances the lane even
                // when the task throws, so one failure cannot stall the queue.
                this.apiTasks.offer(new PriorityRunnable(priorityValue) {
                    @Override
                    public final void run() {
                        try {
                            runnable.run();
                        } finally {
                            SerialExecutor.this.scheduleNext(TTPriority.ThreadType.API);
                        }
                    }
                });
                // If the lane is busy, the running wrapper's finally block will pick this task up
                // later.
                if (this.activeApiTask == null) {
                    this.scheduleNext(TTPriority.ThreadType.API);
                }
            } else {
                this.defaultTasks.offer(new PriorityRunnable(priorityValue) {
                    @Override
                    public final void run() {
                        try {
                            runnable.run();
                        } finally {
                            SerialExecutor.this.scheduleNext(TTPriority.ThreadType.DEFAULT);
                        }
                    }
                });
                if (this.activeDefaultTask == null) {
                    this.scheduleNext(TTPriority.ThreadType.DEFAULT);
                }
            }
        }

        /**
         * Synchronized together with execute, so polling the queue and setting the active task
         * cannot interleave with a new submission. An empty queue sets the active task to null,
         * which marks the lane idle.
         */
        protected final synchronized void scheduleNext(TTPriority.ThreadType threadTypeValue) {
            if (threadTypeValue != null && threadTypeValue.getValue() == TTPriority.ThreadType.API.getValue()) {
                this.activeApiTask = this.apiTasks.poll();
                if (this.activeApiTask != null) {
                    TaskPool.init();
                    TaskPool.executeApi(this.activeApiTask);
                }
            } else {
                this.activeDefaultTask = this.defaultTasks.poll();
                if (this.activeDefaultTask != null) {
                    TaskPool.init();
                    TaskPool.executeDefault(this.activeDefaultTask);
                }
            }
        }
    }

    private static volatile Executor sDefaultExecutor;

    static {
        new PriorityBlockingQueue();
        // A single executor instance serves all callers, so serial order holds process-wide per
        // lane.
        sDefaultExecutor = new SerialExecutor((byte) 0);
    }
}
