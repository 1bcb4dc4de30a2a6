package com.bytedance.common.plugin.baseface;

/** The entry class of a plug-in apk, created by the host when the plug-in is initialised. */
public interface BasePlugin {
}
