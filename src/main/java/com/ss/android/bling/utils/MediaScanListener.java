/*
 * Listener passed to MediaScannerConnection. When a scan finishes, it hands the scanned path,
 * together with the stored context and subscriber, to AppHelpers.onGalleryScanned; the Uri the
 * scanner reports is not used.
 */
package com.ss.android.bling.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.ss.android.common.util.AppHelpers;

public final class MediaScanListener implements MediaScannerConnection.OnScanCompletedListener {
  private final Context context;
  private final rx.Subscriber callback;

  private MediaScanListener(Context context, rx.Subscriber callback) {
    this.context = context;
    this.callback = callback;
  }

  /**
   * The static factory keeps the constructor private and returns the listener typed as the
   * interface.
   */
  public static MediaScannerConnection.OnScanCompletedListener create(Context context,
                                                                     rx.Subscriber callback) {
    return new MediaScanListener(context, callback);
  }

  @Override
  public final void onScanCompleted(String path, Uri uri) {
    AppHelpers.onGalleryScanned(this.context, this.callback, path);
  }
}
