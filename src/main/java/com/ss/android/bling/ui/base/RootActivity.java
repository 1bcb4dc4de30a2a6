/*
 * Base activity on AppCompatActivity whose only addition is passing every permission answer to the
 * shared PermissionDispatcher, after the framework's own handling.
 */
package com.ss.android.bling.ui.base;

import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;

import com.ss.android.common.app.permission.PermissionDispatcher;

/**
 * The root of the photo editor's screens (BaseActivity builds on it): an AppCompat activity, so
 * the screens have the support fragment manager and AppCompat widgets; a permission answer goes on
 * to the action PermissionsManager keeps for it (the screens show their own refusal).
 */
public class RootActivity extends AppCompatActivity {

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The dispatcher gets the permission names and results, but not the request code.
        PermissionDispatcher.getInstance().handleResult(this, permissions, grantResults, false);
    }
}
