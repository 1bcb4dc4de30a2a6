/*
 * Holds one process-wide log level, starting at 4 and replaced by setLogLevel; volatile so every
 * thread sees the latest value.
 */
package com.bytedance.common.plugin.faces;

/**
 * Settings shared between the host and the lite plug-in: the log level the plug-in logs at.
 */
public final class LiteConstants {
    private static volatile int sLogLevel = 4;

    private LiteConstants() {
    }

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }
}
