/*
 * Static settings that the HTTP layer reads, plus hooks that report each request's outcome. Both
 * timeouts start at 15000 ms, and the user agent and the sample filter start as null.
 */
package com.bytedance.frameworks.baselib.network.http;

import com.bytedance.common.utility.Logger;

/**
 * The HTTP client's settings (timeouts, the user agent, which requests the bandwidth sampler
 * measures) and what it records of each API request: in debug builds, each request's timing in
 * the log.
 */
public final class AppConfig {
    private static volatile int connectTimeout = 15000;
    private static volatile int ioTimeout = 15000;
    private static volatile String userAgent;
    /**
     * Null means no filter has been set, so callers check for null before calling shouldSample.
     */
    private static volatile SampleFilter sampleFilter;

    /**
     * Picks the requests whose download the bandwidth sampler measures.
     */
    public interface SampleFilter {
        /**
         * Returns true when this URL's download should feed the bandwidth sampler.
         */
        boolean shouldSample(String url);
    }

    private AppConfig() {
    }

    public static int getConnectTimeout() {
        return connectTimeout;
    }

    public static int getIoTimeout() {
        return ioTimeout;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static SampleFilter getSampleFilter() {
        return sampleFilter;
    }

    /** The outcome of a request; nothing reads a count of them, so none is kept. */
    public static void onRequestSucceeded(String url) {
    }

    public static void onRequestFailed(String url, Throwable error) {
    }

    /**
     * Logs only when Logger.debug() is on, with the duration, URL and log id; otherwise nothing
     * happens.
     */
    public static void monitorApiSample(long duration, long startTime, String url, String logId, RequestInfo info) {
        if (Logger.debug()) {
            Logger.d("ApiMonitor", "ok " + duration + " ms " + url + " logid=" + logId);
        }
    }

    /**
     * Logs the same fields as monitorApiSample plus the error's toString, and likewise only when
     * Logger.debug() is on.
     */
    public static void monitorApiError(long duration, long startTime, String url, String logId, RequestInfo info, Throwable error) {
        if (Logger.debug()) {
            Logger.d("ApiMonitor", "error " + duration + " ms " + url + " logid=" + logId + ": " + error);
        }
    }
}
