/*
 * Error handler for writing the template image. It shows a fixed long toast and does not use the
 * throwable.
 */
package com.ss.android.bling.bling;

import android.widget.Toast;

import rx.functions.Action1;

final class SaveErrorAction implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    Toast.makeText(activity, "保存文件失败!", Toast.LENGTH_LONG).show();
  }

  SaveErrorAction(BlingActivity activity) {
    this.activity = activity;
  }
}
