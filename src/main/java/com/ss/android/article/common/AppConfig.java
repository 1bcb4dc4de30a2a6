package com.ss.android.article.common;

import android.content.Context;
import android.view.OrientationEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Follows the device's orientation with its sensor and tells the registered callbacks each time it
 * turns to another screen orientation (the ActivityInfo values: 1 portrait, 0 landscape, 9 reverse
 * portrait, 8 reverse landscape).
 */
public class AppConfig {

    public interface OrientationCallback {
        void onOrientationChanged(int orientation);
    }

    public final Context context;
    public final SensorListener sensorListener;
    public final List<OrientationCallback> callbacks = new ArrayList<>();

    public AppConfig(Context context) {
        this.context = context;
        this.sensorListener = new SensorListener(this, context);
    }

    /** Forgets the last orientation, so the next reading is told to the callbacks. */
    public void resetOrientation() {
        sensorListener.orientation = -1;
    }

    public static class SensorListener extends OrientationEventListener {
        private final AppConfig owner;
        int orientation = -1;

        SensorListener(AppConfig owner, Context context) {
            super(context);
            this.owner = owner;
        }

        /** The last screen orientation read, or -1 when none is known. */
        public static int getOrientation(SensorListener listener) {
            return listener.orientation;
        }

        @Override
        public void onOrientationChanged(int degrees) {
            int screenOrientation;
            if (degrees == ORIENTATION_UNKNOWN) {
                screenOrientation = -1;
            } else {
                switch ((degrees + 45) / 90 % 4) {
                    case 0:
                        screenOrientation = 1;
                        break;
                    case 1:
                        screenOrientation = 8;
                        break;
                    case 2:
                        screenOrientation = 9;
                        break;
                    default:
                        screenOrientation = 0;
                        break;
                }
            }
            if (screenOrientation != orientation) {
                orientation = screenOrientation;
                for (OrientationCallback callback : new ArrayList<>(owner.callbacks)) {
                    callback.onOrientationChanged(screenOrientation);
                }
            }
        }
    }
}
