/*
 * A lazily built singleton records three facts: that the main process set it up, that it was
 * started, and that the push plug-in arrived. Each call only sets its own flag, so the calls may
 * come in any order and may repeat. appLogLatch is static and separate from the instance.
 */
package com.ss.android.newmedia.message;

import java.util.concurrent.CountDownLatch;

/**
 * The push messages of the app's main process: set up on the main process, started with the app,
 * told when the push plug-in is installed. appLogLatch opens once the app log is set up, which the
 * push's requests wait for. The push service itself comes with the push plug-in, which does not ship
 * with this build, so starting it starts no service.
 */
public final class MessageManager {
    /**
     * A count of one: a single countDown opens it, and threads that await it block until then.
     */
    public static final CountDownLatch appLogLatch = new CountDownLatch(1);
    private static volatile MessageManager sInstance;
    /**
     * volatile so that a flag set on one thread is seen by others without locking.
     */
    private volatile boolean mainProcess;
    private volatile boolean started;
    private volatile boolean pushPluginInstalled;

    private MessageManager() {
    }

    /**
     * Double-checked locking on the class; the volatile field publishes the built instance to
     * other threads.
     */
    public static MessageManager getInstance() {
        if (sInstance == null) {
            synchronized (MessageManager.class) {
                if (sInstance == null) {
                    sInstance = new MessageManager();
                }
            }
        }
        return sInstance;
    }

    public void initOnMainProcess() {
        mainProcess = true;
    }

    public void start() {
        started = true;
    }

    public void onPushPluginInstalled() {
        pushPluginInstalled = true;
    }

    /** Checks that the push service of the plug-in runs (none without the plug-in). */
    public static void checkService() {
    }
}
