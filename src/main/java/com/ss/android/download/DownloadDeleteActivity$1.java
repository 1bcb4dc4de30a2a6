/*
 * Cancel listener for the delete-confirmation dialog: dismissing the dialog finishes
 * DownloadDeleteActivity and deletes nothing.
 */
package com.ss.android.download;

import android.content.DialogInterface;

final class DownloadDeleteActivity$1 implements DialogInterface.OnCancelListener {
   private DownloadDeleteActivity activity;

   DownloadDeleteActivity$1(DownloadDeleteActivity activity) {
      this.activity = activity;
   }

   public final void onCancel(DialogInterface dialog) {
      this.activity.finish();
   }
}
