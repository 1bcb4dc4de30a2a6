/*
 * Turns accelerometer readings into the static direction, which any code can read without holding
 * an instance. start resets direction to Deg90 and registers the listener, and stop unregisters
 * it. Each reading picks the quarter turn from whichever of the x and y components is larger in
 * size, and the sign of that component.
 */
package com.ss.android.eyeu.camera.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Tracks which way the device is held from the accelerometer, so the renderer can turn the effects
 * upright. Listening runs between start and stop.
 */
public class Accelerometer {

    /**
     * value counts clockwise quarter turns, 0 to 3, for the angle it names.
     */
    public enum ClockwiseAngle {
        Deg0(0),
        Deg90(1),
        Deg180(2),
        Deg270(3);

        private final int value;

        ClockwiseAngle(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Static, so the latest reading of any started instance wins; it holds Deg90 until a reading
     * arrives.
     */
    public static ClockwiseAngle direction = ClockwiseAngle.Deg90;

    private final SensorManager sensorManager;
    private boolean started;

    private final SensorEventListener listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            // Example: x = 9.5, y = 1.0 gives Deg0, and x = -9.5 gives Deg180; when |x| equals |y|
            // the y branch decides.
            if (Math.abs(x) > Math.abs(y)) {
                direction = x > 0 ? ClockwiseAngle.Deg0 : ClockwiseAngle.Deg180;
            } else {
                direction = y > 0 ? ClockwiseAngle.Deg90 : ClockwiseAngle.Deg270;
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    public Accelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void start() {
        // A second start registers nothing more; with no sensor service or no accelerometer,
        // started stays false, so stop does nothing and direction stays Deg90.
        if (started || sensorManager == null) {
            return;
        }
        direction = ClockwiseAngle.Deg90;
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null) {
            // started follows registerListener's result, so a refused registration leaves the
            // instance stopped.
            started = sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (!started) {
            return;
        }
        sensorManager.unregisterListener(listener);
        started = false;
    }
}
