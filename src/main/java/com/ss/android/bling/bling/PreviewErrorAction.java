/*
 * Error handler for the original upload started by TemplateSelectedAction. It shows the failure
 * message in a long toast, prints the stack trace and hides the progress dialog.
 */
package com.ss.android.bling.bling;

import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Action1;

final class PreviewErrorAction implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    BlingActivity activity1 = activity;
    Throwable throwable = (Throwable) o;
    Toast.makeText(activity1, throwable.getMessage(), Toast.LENGTH_LONG).show();
    throwable.printStackTrace();
    AppHelpers.dismissSafely(activity1.progressDialog);
  }

  PreviewErrorAction(BlingActivity activity) {
    this.activity = activity;
  }
}
