/*
 * Three process kinds, each stored as an int: MAIN 2, WORK 1, OTHER 0. getTypeValue gives that
 * number, which runs opposite to declaration order (MAIN's ordinal is 0).
 */
package com.bytedance.common.plugin.framework.model;

/**
 * The kind of process a plug-in runs in: the app's main process, a work process (a ":name"
 * process of the app), or another one. The type value is what the plug-in preferences and update
 * records store; a plug-in is available in a process whose value is not below its own.
 */
public enum ProcessType {
    MAIN(2),
    WORK(1),
    OTHER(0);

    private final int typeValue;

    ProcessType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
}
