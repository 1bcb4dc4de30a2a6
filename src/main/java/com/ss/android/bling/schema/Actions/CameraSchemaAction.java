/*
 * Handles its schema by storing the url's section query parameter as MediaNavigator.defaultSource
 * and then starting OpenCameraActivity.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.ss.android.bling.schema.route.SchemaHandler;
import com.ss.android.bling.utils.MediaNavigator;

public final class CameraSchemaAction extends SchemaHandler {
  @Override public final boolean handle(Context context, String url) {
    Intent intent = new Intent(context, OpenCameraActivity.class);
    // getQueryParameter returns null when section is absent, and that null is stored as is.
    String section = Uri.parse(url).getQueryParameter("section");
    MediaNavigator.defaultSource = section;
    context.startActivity(intent);
    return true;
  }
}
