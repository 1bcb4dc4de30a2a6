/*
 * Nested start and stop calls form one sampling window. The first start records the received-byte
 * total and the clock, and the last stop turns the difference into kilobits per second.
 */
package com.bytedance.frameworks.baselib.network.connectionclass;

import android.net.TrafficStats;
import android.os.SystemClock;

/**
 * Samples the download bandwidth while requests read their bodies: between startSampling and the
 * matching stopSampling the bytes the process received are counted. Samplings may overlap; the
 * sample is taken when the last one stops.
 */
public final class BandwidthSampler {
    private static final BandwidthSampler instance = new BandwidthSampler();
    private int samplingCount;
    private long startBytes;
    private long startTime;
    private volatile double lastKbps = -1;

    public static BandwidthSampler getInstance() {
        return instance;
    }

    public final synchronized void startSampling() {
        // Only the outermost start records the baseline; inner starts just raise the count, so
        // overlapping requests share one window.
        if (this.samplingCount++ == 0) {
            this.startBytes = TrafficStats.getTotalRxBytes();
            this.startTime = SystemClock.elapsedRealtime();
        }
    }

    public final synchronized void stopSampling() {
        // A stop with no start pending is ignored, so an extra stop cannot push the count below
        // zero; inner stops only lower it.
        if (this.samplingCount == 0 || --this.samplingCount > 0) {
            return;
        }
        long bytes = TrafficStats.getTotalRxBytes() - this.startBytes;
        long millis = SystemClock.elapsedRealtime() - this.startTime;
        // A window with no bytes or no elapsed time keeps the previous value. Bits per millisecond
        // equal kilobits per second, so 1,000,000 bytes in 2000 ms give 4000.
        if (bytes > 0 && millis > 0) {
            this.lastKbps = bytes * 8.0 / millis;
        }
    }
}
