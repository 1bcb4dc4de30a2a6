/*
 * OnSubscribe behind PickerItemCache.loadPickerItems. It serves the owner's cached bucket list,
 * or, when that list is null or empty, loads buckets through AppHelpers.pictureBuckets and stores
 * them. It then emits exactly one list and completes.
 */
package com.ss.android.bling.utils;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.bling.picker.model.Bucket;

import java.util.ArrayList;
import java.util.List;

final class PickerLoader implements rx.Observable.OnSubscribe {
  private final PickerItemCache owner;
  private final boolean forceReload;
  private final Context context;

  @Override
  public final void call(Object o0) {

    PickerItemCache owner = this.owner;
    boolean forceReload = this.forceReload;
    Context context = this.context;
    rx.Subscriber subscriber = (rx.Subscriber) o0;

    if ((!forceReload)) {
      owner.clearPickerItems();
    }
    List<Bucket> pickerItems = owner.pickerItems;
    if (MiscHelpers.isEmpty(pickerItems)) {
      pickerItems = AppHelpers.pictureBuckets(context);
      // The cache keeps its own copy, so the list handed to the subscriber can be changed without
      // touching owner.pickerItems.
      owner.pickerItems = new ArrayList(pickerItems);
    } else {
      // A cache hit also emits a fresh copy, so subscribers never hold the cached list itself.
      pickerItems = new ArrayList(pickerItems);
    }

    subscriber.onNext(pickerItems);
    subscriber.onCompleted();
  }

  PickerLoader(PickerItemCache owner, boolean forceReload, Context context) {
    this.owner = owner;
    this.forceReload = forceReload;
    this.context = context;
  }
}
