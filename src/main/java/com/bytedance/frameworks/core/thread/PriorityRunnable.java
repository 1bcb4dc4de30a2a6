/*
 * Comparable tasks for the PriorityBlockingQueues of TaskPool. The FIFO rank comes from a shared
 * counter at construction, not at submission.
 */
package com.bytedance.frameworks.core.thread;

import java.util.concurrent.atomic.AtomicLong;

/**
 * A task for the priority queues: higher priority first, tasks of one priority in the order they
 * were made. A null priority counts as NORMAL.
 */
public abstract class PriorityRunnable implements Runnable, Comparable<PriorityRunnable> {
    private static final AtomicLong sequence = new AtomicLong();
    private final TTPriority.Priority priority;
    private final long order;

    public PriorityRunnable() {
        this(TTPriority.Priority.NORMAL);
    }

    public PriorityRunnable(TTPriority.Priority priority) {
        this.priority = priority != null ? priority : TTPriority.Priority.NORMAL;
        this.order = sequence.getAndIncrement();
    }

    @Override
    public final int compareTo(PriorityRunnable other) {
        if (this.priority != other.priority) {
            // The higher value sorts first: HIGH (2) against NORMAL (1) gives 1 - 2 = -1.
            return other.priority.getValue() - this.priority.getValue();
        }
        // Long.compare keeps the FIFO rank correct even after the counter grows past the int
        // range.
        return Long.compare(this.order, other.order);
    }
}
