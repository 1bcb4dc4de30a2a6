package com.ss.android.framework.bridge;

/**
 * Made at the application's start to link the app's frameworks together.
 */
public final class FrameworkBridge {
}
