/*
 * Mirrors the platform's onRequestPermissionsResult signature, so a screen can forward the arrays
 * exactly as it receives them.
 */
package com.ss.android.common.app.permission;

/**
 * A screen that receives the platform's answer to a permission request.
 */
public interface PermissionResultListener {
    void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}
