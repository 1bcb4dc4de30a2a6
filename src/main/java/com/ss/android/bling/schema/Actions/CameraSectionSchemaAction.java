/*
 * Reads section the same way as CameraSchemaAction, but opens PickImgActivity on the all_piv_id
 * bucket instead of the camera, with navigationMode set to 16777217, the same value
 * OpenCameraActivity sets.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;
import android.net.Uri;

import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.schema.route.SchemaHandler;
import com.ss.android.bling.utils.MediaNavigator;

public final class CameraSectionSchemaAction extends SchemaHandler {
  @Override public final boolean handle(Context context, String url) {
    String section = Uri.parse(url).getQueryParameter("section");
    MediaNavigator.defaultSource = section;

    MediaNavigator.navigationMode = 16777217;
    PickImgActivity.start(context, "all_piv_id", "所有照片","push");

    return true;
  }
}
