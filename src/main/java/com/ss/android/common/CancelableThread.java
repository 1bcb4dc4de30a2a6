/*
 * A Thread with three additions: a volatile cancel flag for run bodies to check, an optional
 * run4Local step that start runs on a separate helper thread before the real start, and static
 * readers for server JSON answers. Cancelling only sets the flag; it does not interrupt the
 * thread.
 */
package com.ss.android.common;

import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;

import org.json.JSONObject;

/**
 * Worker thread that can be asked to stop: run() implementations poll isCanceled(). Also holds the
 * small helpers the API threads use to read a server answer.
 */
public class CancelableThread extends Thread {

    /**
     * Volatile, so a cancel from another thread is seen by the running thread.
     */
    private volatile boolean canceled;

    public CancelableThread() {
        super();
    }

    public CancelableThread(String name) {
        super(name);
    }

    public CancelableThread(IRequest.Priority priority) {
        this(null, priority);
    }

    public CancelableThread(String name, IRequest.Priority priority) {
        super();
        if (name != null) {
            setName(name);
        }
        // Only IMMEDIATE changes the priority; other values keep the priority Thread takes from
        // its creating thread.
        if (priority == IRequest.Priority.IMMEDIATE) {
            setPriority(Thread.MAX_PRIORITY);
        }
    }

    /**
     * Starts the thread; a thread that needs to try the local data first runs run4Local on a
     * helper thread before its own run starts.
     */
    @Override
    public synchronized void start() {
        if (!needTryLocal()) {
            super.start();
            return;
        }
        // start returns at once. The finally starts this thread even if run4Local throws, and
        // run4Local's result is not checked, so run always follows it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    run4Local();
                } finally {
                    CancelableThread.super.start();
                }
            }
        }).start();
    }

    /**
     * Whether run4Local is to run before run; none by default.
     */
    public boolean needTryLocal() {
        return false;
    }

    /**
     * Serves the request from the local data, true when it could.
     */
    public boolean run4Local() {
        return false;
    }

    public void cancel() {
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    /**
     * An API answer succeeded when its "message" field is "success".
     */
    public static boolean isApiSuccess(JSONObject json) {
        // A missing message reads as an empty string from optString, so it fails like any other
        // value.
        return json != null && "success".equals(json.optString("message"));
    }

    /**
     * Reads a flag sent either as a JSON boolean or as a number (non-zero is true).
     */
    public static boolean optBoolean(JSONObject json, String key, boolean fallback) {
        if (json == null || !json.has(key)) {
            return fallback;
        }
        // A key holding JSON null passes the has check but matches none of the types below, so it
        // gives fallback.
        Object value = json.opt(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Fractions are cut toward zero first: 1.9 gives true and 0.5 gives false.
            return ((Number) value).intValue() != 0;
        }
        if (value instanceof String) {
            String s = (String) value;
            if ("true".equalsIgnoreCase(s)) {
                return true;
            }
            if ("false".equalsIgnoreCase(s)) {
                return false;
            }
            try {
                // "1" gives true, "0" gives false, and a string such as "yes" falls to fallback.
                return Integer.parseInt(s) != 0;
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
        return fallback;
    }

    public static boolean getHasMore(JSONObject json, boolean fallback) {
        return optBoolean(json, "has_more", fallback);
    }
}
