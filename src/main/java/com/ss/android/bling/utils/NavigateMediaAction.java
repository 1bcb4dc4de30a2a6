/*
 * Rx OnSubscribe that, on subscription, calls AppHelpers.copyToGallery with the stored media, path
 * and context. It ignores the subscriber it receives and emits nothing itself.
 */
package com.ss.android.bling.utils;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

public final class NavigateMediaAction implements rx.Observable.OnSubscribe {
  private final MediaInfo media;
  private final String path;
  private final Context context;

  public NavigateMediaAction(MediaInfo media, String path, Context context) {
    this.media = media;
    this.path = path;
    this.context = context;
  }

  @Override
  public final void call(Object o0) {
    AppHelpers.copyToGallery(this.media, this.path, this.context);
  }
}
