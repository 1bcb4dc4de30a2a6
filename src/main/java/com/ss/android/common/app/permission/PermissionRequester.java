/*
 * One boolean per screen, matching the showSelfDialog choice that
 * PermissionDispatcher.handleResult takes.
 */
package com.ss.android.common.app.permission;

/**
 * A screen that asks for permissions and says whether the app explains a permanent denial itself.
 */
public interface PermissionRequester {
    boolean showSelfPermissionDialog();
}
