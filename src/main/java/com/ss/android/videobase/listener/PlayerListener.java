/*
 * No-op hooks that BasePlayer calls on start, pause, release and completion; override only the
 * ones needed.
 */
package com.ss.android.videobase.listener;

public class PlayerListener {
    public void onCompletion() {
    }

    public void onStart(boolean manual) {
    }

    public void onPause(boolean manual) {
    }

    public void onRelease(boolean manual) {
    }
}
