/*
 * Holds the server's WebView settings in volatile statics, so a value written on one thread is
 * seen by every other thread. The bug flag only ever goes from false to true, because no method
 * here clears it, and it stays set for the life of the process.
 */
package com.ss.android.common.app;

/**
 * The WebView work-arounds the server's settings switch (tweak_webview_bug,
 * tweak_webview_devicemotion, tweak_webview_drawing_cache): -1 leaves the WebView as it is.
 */
public final class WebViewTweaks {

    private static volatile boolean bugTweakApplied;
    /**
     * Both values stay -1 until a setter stores the server's value.
     */
    private static volatile int deviceMotionTweak = -1;
    private static volatile int drawingCacheTweak = -1;

    private WebViewTweaks() {
    }

    /** Marks the WebView bug work-around as applied, once, for the WebViews made from now on. */
    public static void applyBugTweak() {
        bugTweakApplied = true;
    }

    public static void setDeviceMotionTweak(int value) {
        deviceMotionTweak = value;
    }

    public static void setDrawingCacheTweak(int value) {
        drawingCacheTweak = value;
    }
}
