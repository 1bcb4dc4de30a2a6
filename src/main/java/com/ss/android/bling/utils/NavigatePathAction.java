/*
 * Rx OnSubscribe that, on subscription, runs AppHelpers.copyToGallery from sourcePath to
 * targetPath with the stored context. The subscriber argument is unused, so this code signals
 * neither items nor completion.
 */
package com.ss.android.bling.utils;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

public final class NavigatePathAction implements rx.Observable.OnSubscribe {
  private final String sourcePath;
  private final String targetPath;
  private final Context context;

  public NavigatePathAction(String sourcePath, String targetPath, Context context) {
    this.sourcePath = sourcePath;
    this.targetPath = targetPath;
    this.context = context;
  }

  @Override
  public final void call(Object o0) {
    AppHelpers.copyToGallery(this.sourcePath, this.targetPath,
        this.context);
  }
}
