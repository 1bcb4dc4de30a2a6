/*
 * Success handler for a media-template request. It takes the cover spec from the response and asks
 * the presenter to load the cover on the computation scheduler. The drawable then goes to
 * onPreviewLoaded on the main thread, and LoadErrorAction handles any failure.
 */
package com.ss.android.bling.bling;


import com.ss.android.bling.api.response.NMediaTemplateResponse;

import lorriren.model.data.Card;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

final class CoverSpecAction2 implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    BlingActivity activity1 = activity;
    Card.CoverSpec data = ((NMediaTemplateResponse) o).data;
    activity1.subscribe(activity1.presenter.loadCover(data)
        .subscribeOn(rx.schedulers.Schedulers.computation())
        .observeOn(AndroidSchedulers.mainThread()), drawable -> activity1.onPreviewLoaded(drawable),
        new LoadErrorAction(activity1));
  }

  CoverSpecAction2(BlingActivity activity) {
    this.activity = activity;
  }
}
