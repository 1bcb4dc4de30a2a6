/*
 * Matches the platform's permission answers to the actions that PermissionsManager queued.
 * PermissionsManager calls addPending before it asks the platform. When the answer reaches
 * handleResult, every queued entry whose permissions all appear in that answer is removed and its
 * action runs once. Entries are taken out under the lock, and their actions run outside it, so an
 * action may queue a new request without deadlocking. An entry whose permissions are not all
 * covered by one answer stays queued.
 */
package com.ss.android.common.app.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

import com.ss.android.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Holds the actions waiting for a permission answer and runs each one when the answer for all of
 * its permissions arrives: granted when all were granted, denied otherwise. When asked to, it
 * explains a permanent denial with a dialog that leads to the app's settings page.
 */
public final class PermissionDispatcher {

    /** Fits in the low 8 bits, which BaseActivity routes here. */
    static final int REQUEST_CODE = 0x31;

    /**
     * Created eagerly, giving one queue for the whole process.
     */
    private static final PermissionDispatcher sInstance = new PermissionDispatcher();

    private static final class Pending {
        final List<String> permissions;
        final PermissionsResultAction action;

        Pending(String[] permissions, PermissionsResultAction action) {
            // The array is copied into a list, so later changes to the caller's array do not
            // affect the queued entry.
            this.permissions = new ArrayList<>(Arrays.asList(permissions));
            this.action = action;
        }
    }

    /**
     * Guarded by this; only addPending and the synchronized block in handleResult touch it.
     */
    private final List<Pending> pending = new ArrayList<>();

    private PermissionDispatcher() {
    }

    public static PermissionDispatcher getInstance() {
        return sInstance;
    }

    synchronized void addPending(String[] permissions, PermissionsResultAction action) {
        pending.add(new Pending(permissions, action));
    }

    public void handleResult(final Activity activity, String[] permissions, int[] grantResults,
                             boolean showSelfDialog) {
        if (permissions == null || grantResults == null) {
            return;
        }
        List<String> answered = Arrays.asList(permissions);
        List<Pending> done = new ArrayList<>();
        boolean permanentlyDenied = false;
        synchronized (this) {
            Iterator<Pending> it = pending.iterator();
            while (it.hasNext()) {
                Pending p = it.next();
                // Example: with [CAMERA] and [CAMERA, AUDIO] queued, an answer for CAMERA alone
                // runs the first entry and leaves the second queued.
                if (answered.containsAll(p.permissions)) {
                    it.remove();
                    done.add(p);
                }
            }
        }
        for (Pending p : done) {
            boolean granted = true;
            for (String permission : p.permissions) {
                // The index is never -1 here because containsAll has already matched. If a
                // permission appears twice in the answer, indexOf picks its first result.
                int index = answered.indexOf(permission);
                // A result missing because grantResults is shorter than permissions counts as a
                // denial.
                if (index >= grantResults.length || grantResults[index] != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    // After a denial, a false rationale answer means the platform will no longer
                    // ask the user, so only the settings page can grant the permission.
                    if (activity != null && !ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                        permanentlyDenied = true;
                    }
                }
            }
            // A null action still leaves the queue; there is just nothing to run.
            if (p.action != null) {
                if (granted) {
                    p.action.onGranted();
                } else {
                    p.action.onDenied();
                }
            }
        }
        // At most one dialog is shown per answer, however many actions were denied, and none is
        // shown on a finishing screen.
        if (showSelfDialog && permanentlyDenied && activity != null && !activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setMessage(R.string.permission_denied_hint)
                    .setNegativeButton(R.string.label_cancel, null)
                    .setPositiveButton(R.string.permission_open_settings, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Opens this app's details page in system settings, where the user can
                            // grant the permission by hand.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                    Uri.fromParts("package", activity.getPackageName(), null));
                            activity.startActivity(intent);
                        }
                    })
                    .show();
        }
    }
}
