/*
 * ContentObserver registered on external MediaStore images that republishes every change Uri
 * through a PublishSubject. getChanges looks up the instance registered with BeanManager under
 * "image_monitor" and returns that subject. Subscribers see only the changes that happen after
 * they subscribe.
 */
package com.ss.android.bling.utils;

import android.app.Application;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.provider.MediaStore;

import lorriren.presentation.BeanManager;

import rx.Observable;
import rx.subjects.PublishSubject;

import solid.bean.Bean;

public final class ImageMonitor extends ContentObserver implements Bean {
  private PublishSubject<Uri> changes = PublishSubject.create();

  private ImageMonitor(Handler handler) {
    super(handler);
  }

  public ImageMonitor(Application application) {
    // new Handler() binds to the constructing thread's looper, so onChange runs on that thread.
    // Passing true for notifyForDescendants also reports changes to individual image rows.
    this(new Handler());
    application.getContentResolver().registerContentObserver(
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true,
        this);
  }

  @Override
  public final void onCreate() {

  }

  @Override
  public final void onChange(boolean selfChange, Uri uri) {
    super.onChange(selfChange, uri);
    this.changes.onNext(uri);
  }

  public static Observable<Uri> getChanges() {
    ImageMonitor imageMonitor = (ImageMonitor) BeanManager.getInstance().getBean("image_monitor");
    return imageMonitor.changes;
  }
}
