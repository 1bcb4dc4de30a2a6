/*
 * Renders one beauty pass as an RxJava source. On subscribe it makes sure the processor has a
 * GPUImage, runs processBitmap on the source bitmap at the given intensity, and emits the result
 * followed by completion. Any throwable, including one from creating the renderer, goes to onError
 * instead.
 */
package com.ss.android.bling.editor.plugins;

import android.graphics.Bitmap;

import rx.Observable.OnSubscribe;

import jp.co.cyberagent.android.gpuimage.GPUImage;

import rx.Subscriber;

/*package*/ final class BeautyProcessTask implements OnSubscribe {
  private float intensity;
  private BeautyProcessor processor;
  private Bitmap source;

  BeautyProcessTask(final BeautyProcessor processor, final Bitmap source, final float intensity) {
    super();
    this.processor = processor;
    this.source = source;
    this.intensity = intensity;
  }

  @Override public final void call(final Object value) {
    final Subscriber subscriber = (Subscriber)value;
    try {
      // the GPU renderer is created lazily, once per processor
      if (this.processor.gpuImage == null) {
        // Locks on the processor, the same monitor that the synchronized processBitmap holds, so
        // two tasks cannot both create a renderer.
        synchronized (this.processor) {
          if (this.processor.gpuImage == null) {
            this.processor.gpuImage = new GPUImage(this.processor.context);
          }
        }
      }
      this.processor.beautifiedBitmap = this.processor.processBitmap(this.source, this.intensity);
      subscriber.onNext(this.processor.beautifiedBitmap);
      subscriber.onCompleted();
    }
    catch (Throwable t) {
      subscriber.onError(t);
    }
  }
}
