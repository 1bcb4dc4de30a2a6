/*
 * Declares what the dispatcher needs from a request: a priority for queue order and a cancel flag.
 */
package com.bytedance.frameworks.baselib.network.dispatcher;

/**
 * A request the network dispatcher runs; higher priorities are taken first.
 */
public interface IRequest {
    /**
     * The declaration order is the ranking, because DispatcherThread compares ordinals.
     */
    enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    Priority getPriority();

    boolean isCanceled();
}
