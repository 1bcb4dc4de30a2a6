/*
 * Maps PermissionsResultAction onto differently named callbacks: the final onGranted and onDenied
 * forward to onPermissionGranted and onPermissionDenied, so subclasses implement only the new
 * names.
 */
package com.ss.android.common.app.permission;

/**
 * A result action whose two outcomes are named onPermissionGranted and onPermissionDenied.
 */
public abstract class PermissionCallback extends PermissionsResultAction {
    public abstract void onPermissionGranted();

    public abstract void onPermissionDenied();

    @Override
    public final void onGranted() {
        onPermissionGranted();
    }

    @Override
    public final void onDenied() {
        onPermissionDenied();
    }
}
