/*
 * The compression choices for report bodies: none, or gzip.
 */
package com.bytedance.framwork.core.monitor;

/**
 * How the monitor's reports are packed for sending.
 */
public final class MonitorNetUtil {
    public enum CompressType {
        NONE,
        GZIP
    }
}
