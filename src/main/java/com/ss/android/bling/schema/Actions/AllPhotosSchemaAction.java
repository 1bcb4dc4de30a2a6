/*
 * Handles its schema by setting MediaNavigator.navigationMode to 16777218 and opening
 * PickImgActivity on the all_piv_id bucket with section push; the url itself is not read.
 */
package com.ss.android.bling.schema.Actions;

import android.content.Context;

import com.ss.android.bling.picker.PickImgActivity;
import com.ss.android.bling.schema.route.SchemaHandler;
import com.ss.android.bling.utils.MediaNavigator;

public final class AllPhotosSchemaAction extends SchemaHandler {
  @Override public final boolean handle(Context context, String url) {
    MediaNavigator.navigationMode = 16777218;
    PickImgActivity.start(context, "all_piv_id", "所有照片","push");
    return true;
  }
}
