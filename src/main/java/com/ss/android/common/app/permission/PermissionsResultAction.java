/*
 * Base for permission callbacks; one of its two methods runs once the request has been answered.
 */
package com.ss.android.common.app.permission;

/**
 * What to do once the requested permissions are all granted, or once one of them is denied.
 */
public abstract class PermissionsResultAction {
    public abstract void onGranted();

    public abstract void onDenied();
}
