/*
 * A DispatcherThread with a name and a priority; it adds nothing, so run still only renames the
 * thread.
 */
package com.bytedance.frameworks.baselib.network.dispatcher;

/**
 * A network request run by the dispatcher (see DispatcherThread).
 */
public class NetworkTask extends DispatcherThread {
    public NetworkTask(String name, Priority priority) {
        super(name, priority);
    }
}
