/*
 * Thread factory producing PriorityThread instances named prefix-N, with N counting up from 0 per
 * factory, e.g. sticker-download-0 then sticker-download-1.
 */
package com.ss.android.bling.download;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public final class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger count;
    private final String namePrefix;

    public NamedThreadFactory(String namePrefix) {
        this.count = new AtomicInteger();
        this.namePrefix = namePrefix;
    }

    @Override public Thread newThread(Runnable runnable) {
        return new PriorityThread(runnable, this.namePrefix + "-" + this.count.getAndIncrement());
    }
}
