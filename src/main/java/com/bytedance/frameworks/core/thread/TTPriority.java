/*
 * Each constant carries an explicit int value. PriorityRunnable ranks tasks by getValue rather
 * than by ordinal, so the values, not the declaration order, decide which task runs first.
 */
package com.bytedance.frameworks.core.thread;

/**
 * The priorities and thread types that AsyncTask's queues order their tasks by.
 */
public final class TTPriority {
    public enum Priority {
        LOW(0),
        NORMAL(1),
        HIGH(2),
        IMMEDIATE(3);

        private final int value;

        Priority(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }

    public enum ThreadType {
        DEFAULT(0),
        API(1);

        private final int value;

        ThreadType(int value) {
            this.value = value;
        }

        public final int getValue() {
            return this.value;
        }
    }
}
