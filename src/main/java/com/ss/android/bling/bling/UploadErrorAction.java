/*
 * Used as an RxJava error callback: it casts its untyped argument to Throwable, dismisses the
 * activity's progress dialog through AppHelpers, and shows the error's message in a long toast.
 */
package com.ss.android.bling.bling;

import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Action1;

/**
 * The picture's upload failed: closes the progress dialog and tells why.
 */
final class UploadErrorAction implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    Throwable throwable = (Throwable) o;
    AppHelpers.dismissSafely(activity.progressDialog);
    Toast.makeText(activity, throwable.getMessage(), Toast.LENGTH_LONG).show();
  }

  UploadErrorAction(BlingActivity activity) {
    this.activity = activity;
  }
}
