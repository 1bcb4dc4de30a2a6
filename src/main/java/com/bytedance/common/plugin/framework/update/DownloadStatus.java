/*
 * Five download states whose values are single bits (1, 2, 4, 8, 16), so several can be joined
 * into one mask; getTypeValue returns the bit.
 */
package com.bytedance.common.plugin.framework.update;

/**
 * The state of a plug-in apk's download. The type values are the platform download manager's
 * status values.
 */
public enum DownloadStatus {
    STATUS_PENDING(1),
    STATUS_RUNNING(2),
    STATUS_PAUSED(4),
    STATUS_SUCCESSFUL(8),
    STATUS_FAILED(16);

    private final int typeValue;

    DownloadStatus(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
}
