package com.bytedance.common.plugin.framework.model;

/**
 * The kind of process a plug-in runs in: the app's main process, a work process (a ":name"
 * process of the app), or another one.
 */
public enum ProcessType {
    MAIN,
    WORK,
    OTHER
}
