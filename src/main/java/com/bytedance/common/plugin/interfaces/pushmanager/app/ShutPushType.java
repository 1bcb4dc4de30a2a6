/*
 * An enum with one value, BACK_CONTROL, the only push-off source named.
 */
package com.bytedance.common.plugin.interfaces.pushmanager.app;

/**
 * Who may switch the push off: the server's settings (back control).
 */
public enum ShutPushType {
    BACK_CONTROL
}
