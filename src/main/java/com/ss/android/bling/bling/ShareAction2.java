/*
 * Success handler for the saved image file. It opens ShareActivity with the file's path, the
 * string effect and previewImage paired with the name image, and then clears BitmapCache.
 */
package com.ss.android.bling.bling;

import android.support.v4.util.Pair;

import com.ss.android.bling.image.transform.BitmapCache;
import com.ss.android.bling.share.ShareActivity;

import java.io.File;

import rx.functions.Action1;

final class ShareAction2 implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    BlingActivity activity1 = activity;
    ShareActivity.start(activity1, ((File) o).getPath(), "effect",
        Pair.create(activity1.previewImage, "image"));
    BitmapCache.clearCache();
  }

  ShareAction2(BlingActivity activity) {
    this.activity = activity;
  }
}
