/*
 * Error handler for loading the template list. It hides the progress dialog first and then shows
 * the failure message in a long toast.
 */
package com.ss.android.bling.bling;

import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Action1;

final class TemplatesErrorAction implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    BlingActivity activity1 = activity;
    Throwable throwable = (Throwable) o;
    AppHelpers.dismissSafely(activity1.progressDialog);
    Toast.makeText(activity1, throwable.getMessage(), Toast.LENGTH_LONG).show();
  }

  TemplatesErrorAction(BlingActivity activity) {
    this.activity = activity;
  }
}
