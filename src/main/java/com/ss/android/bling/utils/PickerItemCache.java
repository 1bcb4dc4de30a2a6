/*
 * Singleton holding the last loaded list of picture buckets. loadPickerItems wraps a PickerLoader
 * in an Observable that runs on the computation scheduler and delivers on the main thread.
 * PickerLoader reads and replaces pickerItems.
 */
package com.ss.android.bling.utils;

import android.content.Context;

import com.ss.android.bling.picker.model.Bucket;

import java.util.List;

import rx.Observable;

public final class PickerItemCache {
  private static final PickerItemCache instance = new PickerItemCache();
  List<Bucket> pickerItems = null;

  private PickerItemCache() {
  }

  public static PickerItemCache getInstance() {
    return instance;
  }

  public final Observable<List<Bucket>> loadPickerItems(Context context,
                                                        boolean reload) {

    return
        Observable.create(new PickerLoader(this, reload,
            context)).subscribeOn(rx.schedulers.Schedulers.computation())
            .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());
  }

  /**
   * Clearing leaves an empty list, which PickerLoader's isEmpty check treats as a miss just like
   * null.
   */
  public final void clearPickerItems() {
    if (pickerItems != null) {
      pickerItems.clear();
    }
  }
}
