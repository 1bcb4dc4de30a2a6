/*
 * Each constructor call replaces the static instance that getInstance returns, so only the latest
 * probe is reachable that way. The running flag makes start a no-op while a measurement is on.
 * access$1900 clears the flag, so the next start can measure again.
 */
package com.bytedance.article.common.action;

import android.content.Context;
import android.view.Choreographer;
import android.view.View;

/**
 * Measures a screen's frame rate while the user scrolls it: start counts the frames drawn over
 * one second (AppConfig$2) and reports them as "fps" under the monitor key. While measuring,
 * AppConfig$1 redraws the view every 10 ms.
 */
public final class AppConfig {
    /** How long one measurement lasts, in nanoseconds. */
    static long frameThreshold = 1000L * 1000L * 1000L;
    /** Turns frames per millisecond into frames per second. */
    static Long fpsScale = 1000L;
    private static AppConfig instance;
    boolean running;
    View view;
    String monitorKey;

    public AppConfig(Context context, String monitorKey) {
        this.monitorKey = monitorKey;
        // A fresh View made from context and never added to a layout here; start only uses it to
        // post the delayed redraw task.
        this.view = new View(context);
        instance = this;
    }

    static AppConfig getInstance() {
        return instance;
    }

    public final void start() {
        // A measurement is already on, so returning keeps a second redraw task and frame callback
        // from being registered.
        if (this.running) {
            return;
        }
        this.running = true;
        this.view.postDelayed(new AppConfig$1(this), 10);
        // Choreographer.getInstance() needs a thread with a Looper, so start must be called from
        // such a thread, such as the main thread.
        Choreographer.getInstance().postFrameCallback(new AppConfig$2(this));
    }

    /** Ends the measurement once it is reported. */
    static void access$1900(AppConfig appConfig) {
        appConfig.running = false;
    }
}
