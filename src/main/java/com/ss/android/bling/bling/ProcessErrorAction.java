/*
 * Error handler for an Rx subscription on BlingActivity. It shows the throwable's message in a
 * long toast and then hides the activity's progress dialog. The activity is fixed at construction,
 * so each instance reports to one activity.
 */
package com.ss.android.bling.bling;

import android.widget.Toast;

import com.ss.android.common.util.AppHelpers;

import rx.functions.Action1;

final class ProcessErrorAction implements Action1 {
  private final BlingActivity activity;

  @Override public final void call(Object o) {
    BlingActivity blingActivity = activity;
    Throwable e = (Throwable) o;
    Toast.makeText(blingActivity, e.getMessage(), Toast.LENGTH_LONG).show();
    AppHelpers.dismissSafely(blingActivity.progressDialog);
    if (blingActivity.currentTemplate != null) {
      Object[] objArr = new Object[3];
      objArr[0] = blingActivity.fromSource;
      objArr[1] = (blingActivity.currentTemplate).id;
      objArr[2] = e.getMessage();
    }
  }

  ProcessErrorAction(BlingActivity activity) {
    this.activity = activity;
  }
}
