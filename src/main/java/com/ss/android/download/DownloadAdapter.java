/*
 * Implements DownloadDelegate on top of SsDownloadManager and DownloadInfoStore. addDownloadTask
 * turns a URL and its options into a Request that saves to the public Downloads directory, then
 * enqueues it. The query and status methods read rows or cached status back through the same
 * manager singleton. Listener registration keeps per-download state in three DownloadInfoStore
 * maps keyed by download id: weakly held listeners, a DownloadStatus2 placeholder, and a string
 * extra that getDownloadExtra reads back. handleAppInstalled scans a cursor on TaskExecutor and
 * reports matches through the store's listeners.
 */
package com.ss.android.download;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.ToastUtils;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.ss.android.common.download.DownloadDelegate;
import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadStatus2;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

public class DownloadAdapter implements DownloadDelegate {
   /**
    * Returns the id from enqueue, or -1 on any failure: no manager, no usable file name, a
    * Downloads directory that can't be created, or any Throwable from the header checks or
    * enqueue, because the whole body sits inside one catch.
    */
   @Override
   public long addDownloadTask(String source, String title, boolean isApk, Context context, String mime, Map<String, String> extraHeaders, boolean showToast, boolean hide_when_complete, boolean only_wifi) {
      SsDownloadManager downloadManager;
      try {
         // If getInstance throws, the caller gets -1 instead of an exception.
         downloadManager = SsDownloadManager.getInstance(context);
      } catch (Exception instanceError) {
         return -1L;
      }

      if (downloadManager == null) {
         return -1L;
      } else {
         try {
            Uri temp1 = Uri.parse(source);
            String temp2 = temp1.getLastPathSegment();
            if (AppHelpers.isEmpty(temp2)) {
               if (!AppHelpers.isEmpty(title)) {
                  temp2 = title;
               } else {
                  // With no path segment and no title, only an APK can still go ahead, using
                  // "default.apk"; any other type returns -1.
                  if (!isApk) {
                     return -1L;
                  }

                  temp2 = "default.apk";
               }
            }

            // The title falls back to the name before ".apk" is appended, so for the example above
            // with isApk set the title is "app" and the file is "app.apk".
            if (AppHelpers.isEmpty(title)) {
               title = temp2;
            }

            SsDownloadManager.Request request = new SsDownloadManager.Request(temp1);
            if (extraHeaders != null) {
               Iterator<Map.Entry<String, String>> headerIterator = extraHeaders.entrySet().iterator();

               while(headerIterator.hasNext()) {
                  Map.Entry<String, String> header = headerIterator.next();
                  String key = header.getKey();
                  String value = header.getValue();
                  // These throws reach the catch at the end of the method and turn into a -1
                  // return, so one bad header cancels the whole task.
                  if (key == null) {
                     throw new NullPointerException("header cannot be null");
                  }

                  if (key.contains(":")) {
                     throw new IllegalArgumentException("header may not contain ':'");
                  }

                  // A null header value is sent as an empty string rather than rejected.
                  if (value == null) {
                     value = "";
                  }

                  request.headers.add(Pair.create(key, value));
               }
            }

            if (isApk && !temp2.endsWith(".apk")) {
               temp2 = temp2 + ".apk";
            }

            // An APK always gets the package-archive MIME type, overriding the caller's; otherwise
            // the caller's mime is used only when non-empty.
            if (isApk || temp2.endsWith(".apk")) {
               mime = "application/vnd.android.package-archive";
            }

            if (!AppHelpers.isEmpty(mime)) {
               request.mimeType = mime;
            }

            request.title = title;

            // The first check returns -1 if the Downloads directory is missing and can't be
            // created.
            File destinationDirectory = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (destinationDirectory != null && !destinationDirectory.exists() && !destinationDirectory.mkdirs()) {
               return -1L;
            }

            // The directory is looked up again; here a path that exists but isn't a directory, or
            // a failed mkdirs, throws and becomes -1 in the catch.
            File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            if (file != null) {
               if (file.exists()) {
                  if (!file.isDirectory()) {
                     throw new IllegalStateException(file.getAbsolutePath() + " already exists and is not a directory");
                  }
               } else if (!file.mkdirs()) {
                  throw new IllegalStateException("Unable to create directory: " + file.getAbsolutePath());
               }

               if (temp2 == null) {
                  throw new NullPointerException("subPath cannot be null");
               }

               // The destination is the Downloads directory plus the derived name, e.g.
               // .../Download/app.apk.
               request.destination = Uri.withAppendedPath(Uri.fromFile(file), temp2);
               // hide_when_complete selects visibility 1; otherwise visibility is 2.
               if (hide_when_complete) {
                  request.visibility = 1;
               } else {
                  request.visibility = 2;
               }

               // Metered networks are disallowed in every case; only_wifi additionally sets
               // allowedNetworkTypes to 2.
               request.allowedOverMetered = false;
               if (only_wifi) {
                  request.allowedNetworkTypes = 2;
               }

               long id = downloadManager.enqueue(request);
               // The toast appears only after enqueue has returned an id.
               if (showToast) {
                  ToastUtils.showToast(context, R.drawable.doneicon_popup_textpage, R.string.toast_download_app);
               }

               return id;
            }

            throw new IllegalStateException("Failed to get external storage public directory");
         } catch (Throwable error) {
            StringBuilder message = new StringBuilder();
            message.append("add download task error:");
            message.append(error);
            return -1L;
         }
      }
   }

   /**
    * Passes the click straight to SsDownloadManager's static handler.
    */
   @Override
   public void handleStatusClick(Context context, int info, long trickState, String post) {
      SsDownloadManager.handleStatusClick(context, info, trickState, post);
   }

   /**
    * Looks up the status by download URL through the manager singleton.
    */
   @Override
   public DownloadStatus2 queryDownloadInfo(Context context, String downloadUrl) {
      return SsDownloadManager.getInstance(context).getDownloadInfo(downloadUrl);
   }

   /**
    * Returns true only when the status is 8 and its filePath no longer exists; in that case the
    * download record is also deleted by id.
    */
   @Override
   public boolean isDownloadSuccessAndFileNotExist(Context context, DownloadStatus2 downloadStatus) {
      SsDownloadManager downloadManager = SsDownloadManager.getInstance(context);
      if (downloadStatus != null && downloadStatus.status == 8 && !SsDownloadManager.fileExists(downloadStatus.filePath)) {
         downloadManager.deleteDownloads(new long[]{downloadStatus.id});
         return true;
      } else {
         return false;
      }
   }

   /**
    * The cursor scan runs on TaskExecutor; a null context or an empty package name ends it at
    * once.
    */
   @Override
   public void handleAppInstalled(Context context, String packageName) {
      TaskExecutor.execute(new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
               if (context == null) {
                  return null;
               } else if (AppHelpers.isEmpty(packageName)) {
                  return null;
               } else {
                  SsDownloadManager downloadManager = SsDownloadManager.getInstance(context);
                  SsDownloadManager.Query failedQuery = new SsDownloadManager.Query();
                  // Only rows with status 8 are scanned.
                  failedQuery.status = 8;
                  Cursor failedCursor = downloadManager.query(failedQuery);

                  try {
                     while(failedCursor.moveToNext()) {
                        String filePath = failedCursor.getString(failedCursor.getColumnIndexOrThrow("local_filename"));
                        long downloadId = failedCursor.getLong(failedCursor.getColumnIndexOrThrow("_id"));
                        if (!AppHelpers.isEmpty(filePath)) {
                           // The first row whose local file is an APK of packageName notifies
                           // listeners with 4, hides its notification and ends the scan; the
                           // finally block still closes the cursor.
                           if (AppHelpers.getDownloadHelper() != null && AppHelpers.getDownloadHelper().isApkOfPackage(context, filePath, packageName)) {
                              AppHelpers.downloadInfoStore().notifyListeners(downloadId, 4);
                              DownloadInfoStore.getInstance(context).hideNotification(context, downloadId);
                              return null;
                           }
                        }
                     }
                  } catch (Exception queryError) {
                     // Query errors are printed and not rethrown, and close errors are ignored.
                     queryError.printStackTrace();
                  } finally {
                     if (failedCursor != null) {
                        try {
                           failedCursor.close();
                        } catch (Exception closeError) {
                        }
                     }

                  }

                  return null;
               }
            }
         }, new Void[0]);
   }

   /**
    * The reason is read only when the row's status is 16; otherwise it stays -1 and the result is
    * "-1". Known codes map to names, and any other code is returned as digits, e.g. 1003 gives
    * "1003".
    */
   @Override
   public String getFailedReson(Context context, long downloadId) {
      SsDownloadManager.Query failQuery = new SsDownloadManager.Query();
      failQuery.ids = new long[]{downloadId};
      Cursor failCursor = SsDownloadManager.getInstance(context).query(failQuery);
      int reason = -1;
      try {
         if (failCursor.moveToFirst() && failCursor.getInt(failCursor.getColumnIndex("status")) == 16) {
            reason = failCursor.getInt(failCursor.getColumnIndex("reason"));
         }
      } finally {
         // The cursor is closed in finally, even if reading a column throws.
         failCursor.close();
      }

      String title;
      switch(reason) {
      case 1000:
         title = "ERROR_UNKNOWN";
         break;
      case 1001:
         title = "ERROR_FILE_ERROR";
         break;
      case 1002:
         title = "ERROR_UNHANDLED_HTTP_CODE";
         break;
      case 1004:
         title = "ERROR_HTTP_DATA_ERROR";
         break;
      case 1005:
         title = "ERROR_TOO_MANY_REDIRECTS";
         break;
      case 1006:
         title = "ERROR_INSUFFICIENT_SPACE";
         break;
      case 1007:
         title = "ERROR_DEVICE_NOT_FOUND";
         break;
      case 1008:
         title = "ERROR_CANNOT_RESUME";
         break;
      case 1009:
         title = "ERROR_FILE_ALREADY_EXISTS";
         break;
      case 1010:
         title = "ERROR_BLOCKED";
         break;
      default:
         title = String.valueOf(reason);
      }

      return title;
   }

   /**
    * Returns null when the store has no extras map or no entry for this id.
    */
   @Override
   public String getDownloadExtra(Context context, long downloadId) {
      DownloadInfoStore infoStore = DownloadInfoStore.getInstance(context);
      return infoStore.extras != null ? infoStore.extras.get(downloadId) : null;
   }

   /**
    * A listener map for the id is created even when listener is null. A non-null listener is
    * tagged with the id and given a fresh DownloadStatus2 entry, which replaces any earlier entry
    * for that id.
    */
   @Override
   public void registerDownloadListener(Context context, Long id, DownloadListener listener, String extra1, int extra2, String extra3) {
      DownloadInfoStore infoStore = DownloadInfoStore.getInstance(context);
      WeakHashMap<DownloadListener, Boolean> listenerList = infoStore.listeners.get(id);
      if (listenerList == null) {
         listenerList = new WeakHashMap<>();
         infoStore.listeners.put(id, listenerList);
      }

      if (listener != null) {
         listener.setDownloadId(id.longValue());
         listenerList.put(listener, Boolean.TRUE);
         DownloadStatus2 waitingDownloadStatus = new DownloadStatus2();
         infoStore.infos.put(id, waitingDownloadStatus);
      }

      if (!AppHelpers.isEmpty(extra1)) {
         // With extra2 non-negative the parts are joined by "##", e.g. "ad", 3, "x" gives
         // "ad##3##x"; a negative extra2 stores extra1 alone and extra3 is dropped.
         if (extra2 >= 0) {
            String extra = extra1 + "##" + extra2;
            if (!AppHelpers.isEmpty(extra3)) {
               extra = extra + "##" + extra3;
            }

            infoStore.extras.put(id, extra);
         } else {
            infoStore.extras.put(id, extra1);
         }
      }

   }

   /**
    * The DownloadStatus2 entry is removed whenever a listener map exists, even if other listeners
    * remain; the map itself is dropped once it is empty or missing.
    */
   @Override
   public void unregisterDownloadListener(Context context, Long downloadId, DownloadListener listener) {
      DownloadInfoStore downloadInfoStore = DownloadInfoStore.getInstance(context);
      WeakHashMap<DownloadListener, Boolean> downloadListeners = downloadInfoStore.listeners.get(downloadId);
      if (downloadListeners != null) {
         downloadListeners.remove(listener);
         downloadInfoStore.infos.remove(downloadId);
      }

      if (downloadListeners == null || downloadListeners.isEmpty()) {
         downloadInfoStore.listeners.remove(downloadId);
      }

   }

   /**
    * Delegates to DownloadInfoStore, the same call handleAppInstalled makes after a match.
    */
   public void hideNotification(Context context, long downloadId) {
      DownloadInfoStore.getInstance(context).hideNotification(context, downloadId);
   }
}
