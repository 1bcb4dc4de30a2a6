/*
 * Dialog cancel listener that forwards any cancel of the dialog to BlingActivity.cancelRequests.
 * The constructor is private, so create is the only way to build one.
 */
package com.ss.android.bling.bling;

import android.content.DialogInterface;

final class CancelListener implements DialogInterface.OnCancelListener {
  private final BlingActivity activity;

  @Override public final void onCancel(DialogInterface dialogInterface) {
    activity.cancelRequests();
  }

  private CancelListener(BlingActivity activity) {
    this.activity = activity;
  }

  public static DialogInterface.OnCancelListener create(BlingActivity activity) {
    return new CancelListener(activity);
  }
}
