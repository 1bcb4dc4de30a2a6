/*
 * Opens a media item once AppHelpers.loadMediaAsync has resolved it, choosing the destination from
 * the static navigationMode. Results are observed on the Android main thread, so the activity
 * start or editor launch happens there; a load error shows a toast instead.
 */
package com.ss.android.bling.utils;

import android.app.Activity;
import android.support.v4.util.Pair;
import android.view.View;
import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.bling.BlingActivity;

import rx.Observable;

public final class MediaNavigator {
  public static int navigationMode = -1;
  public static Object lastValue = null;
  public static String defaultSource = "undefined";

  public static void openMedia(final Activity activity, MediaInfo mediaInfo, final String source,
                               final Pair<View, String> sharedElement) {
    Observable<MediaInfo> observable =
        AppHelpers.loadMediaAsync(activity,
            mediaInfo).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
    observable.subscribe(new rx.Subscriber() {
      @Override
      public final void onNext(Object o) {
        MediaInfo loaded = (MediaInfo) o;
        // Mode -1 (the initial value) and 16777217 open BlingActivity, and 16777218 opens the
        // editor; any other value ignores the loaded item.
        switch (navigationMode) {
          case -1:
          case 16777217:
            BlingActivity.start(activity, loaded, source, sharedElement);
            break;
          case 16777218:
            AppHelpers.openEditor(activity, loaded, source, sharedElement);
        }

      }

      @Override
      public final void onCompleted() {
      }

      @Override
      public final void onError(Throwable e) {
        // On error no navigation happens, and this toast is the only feedback.
        Toast.makeText(activity, "获取文件信息失败", Toast.LENGTH_SHORT).show();
      }
    });
  }

}
