/*
 * Two resource modes with fixed stored ints, APP 0 and PLUGIN 1; getTypeValue returns the number,
 * so stored values do not depend on declaration order.
 */
package com.bytedance.common.plugin.framework.model;

/**
 * Whose resources a plug-in uses: the host app's, merged with its own (APP), or only those of
 * its own apk (PLUGIN). The type value is what the plug-in preferences and update records store.
 */
public enum ResourceType {
    APP(0),
    PLUGIN(1);

    private final int typeValue;

    ResourceType(int typeValue) {
        this.typeValue = typeValue;
    }

    public int getTypeValue() {
        return typeValue;
    }
}
