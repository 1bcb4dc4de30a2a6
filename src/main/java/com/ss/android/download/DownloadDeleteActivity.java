/*
 * Asks the user to confirm deleting one download. On resume it reads the title and id of the row
 * at the intent's data URI through DownloadManagerHelper. If the title is non-empty it shows an
 * alert: OK deletes that id, while Cancel or dismissing the alert just finishes the activity. Each
 * intent is handled once: onNewIntent stores it and onResume clears it, so a later resume without
 * a new intent does nothing.
 */
package com.ss.android.download;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.dialog.alert.AlertDialogBuilder;

public class DownloadDeleteActivity extends Activity {
   private Uri downloadUri;
   private Intent intent;

   /**
    * Storing the new intent lets the following onResume prompt for the new URI.
    */
   protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      this.setIntent(intent);
   }

   protected void onResume() {
      super.onResume();
      this.intent = this.getIntent();
      if (this.intent != null) {
         // Clearing the intent means a later resume, such as returning from another screen, does
         // not prompt a second time.
         this.setIntent(null);
         if (this.intent != null) {
            this.downloadUri = this.intent.getData();
            if (this.downloadUri != null) {
               // The data URI is expected to address a single download row; only the first row is
               // read.
               Cursor cursor = DownloadManagerHelper.getInstance(this.getApplicationContext()).query(this.downloadUri, null, null, null, null);

               label115: {
                  try {
                     if (cursor.moveToFirst()) {
                        if (cursor.moveToFirst()) {
                           // Title and id are copied out before the cursor is closed, so the
                           // dialog and its OK handler no longer need the cursor.
                           final String title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
                           final long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                           if (cursor != null) {
                              try {
                                 cursor.close();
                              } catch (Exception closeError) {
                              }
                           }

                           // With an empty title no dialog is shown; the cursor is closed and the
                           // method returns without finishing the activity.
                           if (!TextUtils.isEmpty(title)) {
                              String context = String.format(this.getString(R.string.notification_download_delete), title);
                              AlertDialogBuilder builder = AppHelpers.alertDialogBuilder(this);
                              // OK carries the id for deletion, and both Cancel and dismissal only
                              // finish the activity.
                              builder.setTitle(R.string.tip).setMessage(context)
                                      .setPositiveButton(R.string.label_ok, new DownloadDeleteActivity$3(this, id))
                                      .setNegativeButton(R.string.label_cancel, new DownloadDeleteActivity$2(this))
                                      .setOnCancelListener(new DownloadDeleteActivity$1(this));
                              builder.show();
                              break label115;
                           }
                        }

                        if (cursor == null) {
                           return;
                        }

                        try {
                           cursor.close();
                           return;
                        } catch (Exception closeError) {
                           return;
                        }
                     }

                     // An empty cursor is logged and no dialog is shown.
                     Log.e("SsDownloadManager", "Empty cursor for URI " + this.downloadUri);
                     if (cursor == null) {
                        return;
                     }

                     try {
                        cursor.close();
                        return;
                     } catch (Exception closeError) {
                        return;
                     }
                  } catch (Exception readError) {
                  } finally {
                     // Exceptions while reading the row are swallowed; this finally closes the
                     // cursor, and close errors are ignored.
                     if (cursor != null) {
                        try {
                           cursor.close();
                        } catch (Exception closeError) {
                        }
                     }

                  }

                  return;
               }

               // The dialog path leaves the labeled block and reaches this close; the cursor was
               // already closed after reading, and any close error is ignored.
               if (cursor != null) {
                  try {
                     cursor.close();
                  } catch (Exception closeError) {
                  }
               }

            }
         }
      }
   }
}
