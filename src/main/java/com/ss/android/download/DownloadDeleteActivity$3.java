/*
 * Positive-button handler for the delete-confirmation dialog: it deletes the single download whose
 * id was captured at construction, through SsDownloadManager, then finishes
 * DownloadDeleteActivity.
 */
package com.ss.android.download;

import android.content.DialogInterface;

final class DownloadDeleteActivity$3 implements DialogInterface.OnClickListener {
   private DownloadDeleteActivity activity;
   private long downloadId;

   DownloadDeleteActivity$3(DownloadDeleteActivity activity, long downloadId) {
      this.activity = activity;
      this.downloadId = downloadId;
   }

   public final void onClick(DialogInterface dialog, int which) {
      SsDownloadManager.getInstance(this.activity).deleteDownloads(new long[]{this.downloadId});
      this.activity.finish();
   }
}
