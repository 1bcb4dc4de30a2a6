/*
 * Negative-button handler for the delete-confirmation dialog: it finishes DownloadDeleteActivity
 * and leaves the download untouched.
 */
package com.ss.android.download;

import android.content.DialogInterface;

final class DownloadDeleteActivity$2 implements DialogInterface.OnClickListener {
   private DownloadDeleteActivity activity;

   DownloadDeleteActivity$2(DownloadDeleteActivity activity) {
      this.activity = activity;
   }

   public final void onClick(DialogInterface dialog, int which) {
      this.activity.finish();
   }
}
