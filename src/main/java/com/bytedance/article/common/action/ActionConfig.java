/*
 * A process-wide switch read through isEnabled. It starts true, and this class offers no way to
 * change it; volatile makes every thread read the latest value.
 */
package com.bytedance.article.common.action;

/**
 * Whether the feed acts on the actions its special cells carry.
 */
public final class ActionConfig {
    private static volatile boolean enabled = true;

    private ActionConfig() {
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
