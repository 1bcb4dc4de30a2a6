/*
 * Permission callback for a camera request. When permission is granted it starts the camera for
 * the stored activity with the given output Uri. When it is denied it shows a short toast asking
 * the user to allow camera and storage access.
 */
package com.ss.android.bling.utils;

import android.app.Activity;
import android.net.Uri;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.app.permission.PermissionsResultAction;

public final class CameraPermissionRequest extends PermissionsResultAction {
  private Activity activity;
  private Uri uri;

  public CameraPermissionRequest(Activity activity, Uri uri) {
    this.activity = activity;
    this.uri = uri;
  }

  @Override
  public final void onGranted() {
    AppHelpers.startCamera(this.activity, this.uri);
  }

  @Override
  public final void onDenied() {
    Toast.makeText(this.activity, "请允许应用访问您的相机及手机存储空间", Toast.LENGTH_SHORT).show();
  }
}
