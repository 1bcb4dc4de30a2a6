/*
 * Entry point for runtime permissions. requestPermissions narrows the requested permissions to
 * those not yet held and runs the action at once if none are missing. Otherwise it queues the
 * action in PermissionDispatcher and asks the platform using the dispatcher's request code. The
 * entry must be queued before the request goes out, because the answer is matched to it by
 * permission names.
 */
package com.ss.android.common.app.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks runtime permissions and asks the platform for the missing ones; the answer comes back
 * through the screen's onRequestPermissionsResult to PermissionDispatcher, which runs the action.
 */
public final class PermissionsManager {

    private static final PermissionsManager sInstance = new PermissionsManager();

    private PermissionsManager() {
    }

    public static PermissionsManager getInstance() {
        return sInstance;
    }

    public boolean hasPermission(Context context, String permission) {
        // A null context or permission counts as not held rather than throwing.
        return context != null && permission != null
                && ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean hasAllPermissions(Context context, String[] permissions) {
        // A null array gives false, but an empty array gives true, since no permission is missing.
        if (context == null || permissions == null) {
            return false;
        }
        for (String permission : permissions) {
            if (!hasPermission(context, permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Runs the action at once when every permission is held; otherwise asks for the missing ones.
     */
    public void requestPermissions(Activity activity, String[] permissions, PermissionsResultAction action) {
        // A null activity or array returns without running the action, so the caller gets no
        // callback at all.
        if (activity == null || permissions == null) {
            return;
        }
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!hasPermission(activity, permission)) {
                missing.add(permission);
            }
        }
        // When everything is already held, the action runs synchronously on the caller's thread
        // and nothing is queued.
        if (missing.isEmpty()) {
            if (action != null) {
                action.onGranted();
            }
            return;
        }
        // Only the missing permissions are queued and requested; for example, asking for [CAMERA,
        // AUDIO] with CAMERA already held requests [AUDIO] alone, and the action runs as granted
        // if AUDIO is granted.
        String[] request = missing.toArray(new String[missing.size()]);
        PermissionDispatcher.getInstance().addPending(request, action);
        ActivityCompat.requestPermissions(activity, request, PermissionDispatcher.REQUEST_CODE);
    }
}
