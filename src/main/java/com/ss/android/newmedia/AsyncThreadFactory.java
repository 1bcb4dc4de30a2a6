/*
 * Creates every start-up pool thread under one fixed name, async-thread, for NewMediaApplication's
 * executor.
 */
package com.ss.android.newmedia;

import android.support.annotation.NonNull;

import java.util.concurrent.ThreadFactory;

final class AsyncThreadFactory implements ThreadFactory {
    @Override
    public final Thread newThread(@NonNull Runnable run) {
        return new Thread(run,"async-thread");
    }
}
