/*
 * Screenless step between a camera schema and the media screen. On first creation it makes a file
 * through StorageManager, keeps its path and asks the camera to write there. The path is saved in
 * onSaveInstanceState so a recreated activity can still find the photo. Any non-OK result finishes
 * the activity. For request code 513, the path becomes a MediaInfo through
 * AppHelpers.capturedMedia, which is opened with section home_camera.
 */
package com.ss.android.bling.schema.Actions;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.ss.android.common.app.permission.PermissionsManager;
import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.ui.base.BaseActivity;
import com.ss.android.bling.utils.DebugLog;
import com.ss.android.bling.utils.MediaNavigator;
import com.ss.android.bling.utils.StorageManager;

import java.io.File;

public class OpenCameraActivity extends BaseActivity {

  String photoPath;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Set on every creation, including recreation, so the mode is in place when the result
    // arrives.
    MediaNavigator.navigationMode = 16777217;

    if (savedInstanceState != null
        && PermissionsManager.getInstance().hasPermission(this, Manifest.permission.CAMERA)) {
      // Recreated while the camera is in front (it starts at once when allowed): its result is
      // for the file already given to it.
      photoPath = savedInstanceState.getString("photo_path");
      return;
    }
    File file = StorageManager.createCameraFile();
    photoPath = file.getAbsolutePath();
    AppHelpers.takePhoto(this, Uri.fromFile(file));
  }

  @Override protected void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putString("photo_path", photoPath);
  }

  @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
    DebugLog.logError("requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data);
    super.onActivityResult(requestCode, resultCode, data);

    // 拍照未成功，直接结束
    if (resultCode != Activity.RESULT_OK) {
      finish();
      return;
    }

    // An OK result with any other request code leaves the activity open.
    if (requestCode == 513) {
      // subscribeWithError comes from BaseActivity. Both callbacks call finish, so the activity
      // ends whether the lookup succeeds or fails.
      subscribeWithError(AppHelpers.capturedMedia(this, photoPath), mediaInfo -> {
        DebugLog.logError("mediaInfo为:" + mediaInfo);
        MediaNavigator.openMedia(this, mediaInfo, "home_camera", null);
        finish();
      }, error -> {
        DebugLog.logError("mediaInfo为空:" + photoPath);
        Toast.makeText(this, "获取拍照失败", Toast.LENGTH_LONG).show();
        error.printStackTrace();
        finish();
      });
    }
  }
}
