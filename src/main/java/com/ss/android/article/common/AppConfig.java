/*
 * Serves two unrelated jobs, chosen by the constructor. The one-argument form builds a
 * SensorListener over the application context; once enabled, the listener snaps its angle readings
 * to five orientations and pushes each change to every entry of callbacks. The two-argument form
 * keeps a scene name, and its start posts a Choreographer frame callback that counts frames until
 * a second has passed, then reports frames per second for that scene. The two forms share no
 * state, and sensorListener stays null in the second.
 */
package com.ss.android.article.common;

import android.content.Context;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.view.Choreographer;
import android.view.OrientationEventListener;

import com.bytedance.article.common.action.EventReporter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Two helpers of the pages under one name (the callers name both so):
 * <ul>
 * <li>{@code new AppConfig(context)}: the screen orientation of the device as its sensor reads it
 * (1 portrait, 0 landscape, 9 reverse portrait, 8 reverse landscape, -1 unknown), told to the
 * registered callbacks when it changes, while the sensor listener is enabled (the video player's
 * auto-rotation);</li>
 * <li>{@code new AppConfig(context, scene)}: the frame rate of a scene (a list's scrolling): each
 * start() counts the frames drawn over the next second and reports the rate of the scene.</li>
 * </ul>
 */
public final class AppConfig {

    /** Told of the screen orientation the device turned to. */
    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }

    /** Reads the device's angle and turns it into a screen orientation. */
    public static final class SensorListener extends OrientationEventListener {
        private final AppConfig owner;
        /**
         * Starts at -1, before any reading, so the first snapped reading always reaches the
         * callbacks.
         */
        private int orientation = -1;

        SensorListener(AppConfig owner, Context context) {
            super(context, SensorManager.SENSOR_DELAY_NORMAL);
            this.owner = owner;
        }

        /** The orientation the listener read last (-1 before any). */
        public static int getOrientation(SensorListener listener) {
            return listener.orientation;
        }

        @Override
        public void onOrientationChanged(int angle) {
            int value;
            // Each mark is a 20-degree window: 355 or 5 gives portrait (1), 90 gives 8, 180 gives
            // 9 and 270 gives 0; 45 falls between windows and changes nothing.
            if (angle == ORIENTATION_UNKNOWN) {
                value = -1;
            } else if (angle > 350 || angle < 10) {
                value = 1;
            } else if (angle > 80 && angle < 100) {
                value = 8;
            } else if (angle > 170 && angle < 190) {
                value = 9;
            } else if (angle > 260 && angle < 280) {
                value = 0;
            } else {
                // between the marks the last orientation holds
                return;
            }
            if (value != orientation) {
                orientation = value;
                // Iterating over a copy lets a callback add or remove itself during the loop
                // without a ConcurrentModificationException.
                for (OrientationCallback callback : new ArrayList<>(owner.callbacks)) {
                    callback.onOrientationChanged(value);
                }
            }
        }
    }

    private static final long FPS_WINDOW_MS = 1000L;

    public final Context context;
    public SensorListener sensorListener;
    public final List<OrientationCallback> callbacks = new ArrayList<>();

    private final String scene;
    private boolean measuring;
    private long measureStart;
    private int frameCount;
    /**
     * Reposts itself every frame until a second has passed since start; the first frame after that
     * ends the count, so 60 frames over 1000 ms reports 60.0. The division only runs once elapsed
     * is at least 1000, so it never divides by zero.
     */
    private final Choreographer.FrameCallback frameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            frameCount++;
            long elapsed = SystemClock.uptimeMillis() - measureStart;
            if (elapsed < FPS_WINDOW_MS) {
                Choreographer.getInstance().postFrameCallback(this);
            } else {
                measuring = false;
                report(frameCount * 1000.0 / elapsed);
            }
        }
    };

    public AppConfig(Context context) {
        // The application context outlives any screen, so the listener never holds an activity.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.scene = null;
        this.sensorListener = new SensorListener(this, this.context);
    }

    public AppConfig(Context context, String scene) {
        this.context = context;
        this.scene = scene;
    }

    /** Forgets the orientation read last, so the next reading is told again. */
    public void resetOrientation() {
        if (sensorListener != null) {
            // Writes the nested class's private field directly, which Java allows inside the outer
            // class.
            sensorListener.orientation = -1;
        }
    }

    /** Counts the frames of the next second (a count already running goes on). */
    public void start() {
        if (measuring) {
            return;
        }
        measuring = true;
        frameCount = 0;
        measureStart = SystemClock.uptimeMillis();
        Choreographer.getInstance().postFrameCallback(frameCallback);
    }

    private void report(double fps) {
        try {
            JSONObject event = new JSONObject();
            event.put("fps", fps);
            // Any failure to build or send the event is swallowed, so the frame callback never
            // throws.
            EventReporter.reportServiceEvent("fps", scene, event);
        } catch (Exception ignored) {
        }
    }
}
