/*
 * Keeps each download as a row of the downloads table and runs the downloads one at a time on one
 * background thread. enqueue inserts a pending row and schedules download(id). download checks the
 * network, marks the row running, streams the HTTP body into the row's file and writes the sizes
 * and the final status back. Every write goes through update or progress, and both end in changed,
 * which hands the re-read row to DownloadInfoStore and DownloadNotifier. Pause and delete only
 * change the table: the running loop re-reads its row after each chunk and stops once the row is
 * not running.
 */
package com.ss.android.download;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Pair;

import org.json.JSONArray;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's own download manager, in the manner of the platform's: requests are kept in a table
 * (status, reason, sizes, the file) and fetched over HTTP one at a time into their destination
 * file; DownloadInfoStore tells the listeners of each change and DownloadNotifier shows it.
 */
public final class SsDownloadManager {

    /**
     * Each status is a single bit, so a Query status may combine them: 3 (pending | running)
     * matches rows in either state through the "(status & ?) != 0" filter.
     */
    public static final int STATUS_PENDING = 1;
    public static final int STATUS_RUNNING = 2;
    public static final int STATUS_PAUSED = 4;
    public static final int STATUS_SUCCESSFUL = 8;
    public static final int STATUS_FAILED = 16;

    /**
     * download stores these failure reasons in the reason column. Other writes store 0, except the
     * wait for Wi-Fi below.
     */
    static final int ERROR_UNKNOWN = 1000;
    static final int ERROR_FILE_ERROR = 1001;
    static final int ERROR_UNHANDLED_HTTP_CODE = 1002;
    static final int ERROR_HTTP_DATA_ERROR = 1004;
    /**
     * Stored together with STATUS_PAUSED when networkAllowed refuses. The connectivity receiver
     * looks for exactly this pair, so a network change does not resume a pause made by a click,
     * which has reason 0.
     */
    static final int PAUSED_QUEUED_FOR_WIFI = 3;
    /**
     * The bit of allowedNetworkTypes that networkAllowed tests before a network other than Wi-Fi
     * may carry the download.
     */
    static final int NETWORK_MOBILE = 1;

    static final String TABLE = "downloads";

    /** A download to add: where from, where to, what it is and on which networks it may run. */
    public static final class Request {
        final Uri uri;
        /**
         * enqueue stores each pair as "name: value" in a JSON array, and download splits each
         * entry back at its first ": ".
         */
        public final List<Pair<String, String>> headers = new ArrayList<>();
        public String mimeType;
        public CharSequence title;
        public Uri destination;
        public int visibility;
        public boolean allowedOverMetered = true;
        /**
         * Every bit is set, so the NETWORK_MOBILE test passes unless the caller clears that bit.
         */
        public int allowedNetworkTypes = ~0;

        public Request(Uri uri) {
            this.uri = uri;
        }
    }

    /** The downloads to list: by id, and/or by status (0 for any). */
    public static final class Query {
        /**
         * Null or empty means no id filter. When ids and status are both given, a row must match
         * both.
         */
        public long[] ids;
        public int status;
    }

    /**
     * Created once by getInstance under the class lock and never cleared here.
     */
    private static SsDownloadManager sInstance;

    private final Context context;
    private final SQLiteOpenHelper dbHelper;
    /**
     * One thread, so downloads run strictly one after another in the order start queued them. A
     * queued task whose row is no longer pending does nothing.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private SsDownloadManager(Context context) {
        this.context = context.getApplicationContext();
        this.dbHelper = new SQLiteOpenHelper(this.context, "ss_downloads.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // enqueue does not write reason, so a new row holds null there until its first
                // update.
                db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, title TEXT,"
                        + " mimetype TEXT, local_filename TEXT, headers TEXT, visibility INTEGER,"
                        + " allowed_network_types INTEGER, allow_metered INTEGER, status INTEGER, reason INTEGER,"
                        + " total_bytes INTEGER, current_bytes INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // downloads that wait for Wi-Fi go on when the network changes
        this.context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each waiting row is set back to pending before start, because download acts only
                // on pending rows. A row whose network is still not allowed returns to the Wi-Fi
                // wait on the worker thread.
                Cursor cursor = query("status = ? AND reason = ?",
                        new String[]{String.valueOf(STATUS_PAUSED), String.valueOf(PAUSED_QUEUED_FOR_WIFI)});
                try {
                    while (cursor.moveToNext()) {
                        long id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
                        update(id, STATUS_PENDING, 0, -1, -1);
                        start(id);
                    }
                } finally {
                    cursor.close();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Synchronized, so two first callers on different threads cannot build two managers, each with
     * its own receiver and thread.
     */
    public static synchronized SsDownloadManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SsDownloadManager(context);
        }
        return sInstance;
    }

    public static boolean fileExists(String path) {
        return path != null && new File(path).isFile();
    }

    /**
     * The request's destination must be set, because its path becomes local_filename. Returns the
     * new row id, or -1 when the insert fails; in that case nothing is started.
     */
    public long enqueue(Request request) {
        JSONArray headers = new JSONArray();
        for (Pair<String, String> header : request.headers) {
            headers.put(header.first + ": " + header.second);
        }
        ContentValues values = new ContentValues();
        values.put("uri", request.uri.toString());
        values.put("title", request.title != null ? request.title.toString() : null);
        values.put("mimetype", request.mimeType);
        values.put("local_filename", request.destination.getPath());
        values.put("headers", headers.toString());
        values.put("visibility", request.visibility);
        values.put("allowed_network_types", request.allowedNetworkTypes);
        values.put("allow_metered", request.allowedOverMetered ? 1 : 0);
        values.put("status", STATUS_PENDING);
        // -1 stands for an unknown length until download reads the Content-Length.
        values.put("total_bytes", -1);
        values.put("current_bytes", 0);
        long id = dbHelper.getWritableDatabase().insert(TABLE, null, values);
        if (id >= 0) {
            start(id);
        }
        return id;
    }

    public Cursor query(Query query) {
        // Example: ids {5, 9} and status 12 give "_id IN (?,?) AND (status & ?) != 0" with args
        // "5", "9", "12". That matches rows 5 or 9 that are paused or successful. With neither
        // filter the selection is null and every row is returned.
        StringBuilder selection = new StringBuilder();
        List<String> args = new ArrayList<>();
        if (query.ids != null && query.ids.length > 0) {
            selection.append("_id IN (");
            for (int i = 0; i < query.ids.length; i++) {
                selection.append(i > 0 ? ",?" : "?");
                args.add(String.valueOf(query.ids[i]));
            }
            selection.append(")");
        }
        if (query.status != 0) {
            if (selection.length() > 0) {
                selection.append(" AND ");
            }
            selection.append("(status & ?) != 0");
            args.add(String.valueOf(query.status));
        }
        return query(selection.length() > 0 ? selection.toString() : null, args.toArray(new String[0]));
    }

    /**
     * Rows come newest first (_id DESC). The caller owns the cursor and must close it.
     */
    Cursor query(String selection, String[] args) {
        return dbHelper.getReadableDatabase().query(TABLE, null, selection, args, null, null, "_id DESC");
    }

    /** Removes the downloads and their files; stops those that are running. */
    public int deleteDownloads(long... ids) {
        // Returns the number of rows removed. An id with no row adds 0, but its notification is
        // still hidden. A running download notices the delete at its next chunk, when read returns
        // null.
        int count = 0;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        for (long id : ids) {
            DownloadStatus row = read(id);
            if (row != null && row.filePath != null) {
                // The file is deleted first, while the row still gives its path.
                new File(row.filePath).delete();
            }
            count += db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
            DownloadInfoStore.getInstance(context).hideNotification(context, id);
        }
        return count;
    }

    /** The newest download of the URL, or null when there is none. */
    public com.ss.android.common.download.DownloadStatus2 getDownloadInfo(String url) {
        // query orders by _id DESC, so the first row is the newest one for this exact URL string.
        Cursor cursor = query("uri = ?", new String[]{url});
        try {
            return cursor.moveToFirst() ? toStatus(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * A click on a download's button: a running or waiting download pauses, a paused or failed one
     * goes on, a finished one is opened.
     */
    public static void handleStatusClick(Context context, int status, long downloadId, String post) {
        SsDownloadManager manager = getInstance(context);
        switch (status) {
            case STATUS_PENDING:
            case STATUS_RUNNING:
                // This only rewrites the row; a running transfer stops at its next chunk.
                manager.update(downloadId, STATUS_PAUSED, 0, -1, -1);
                break;
            case STATUS_PAUSED:
            case STATUS_FAILED:
                // Resuming restarts from byte 0, because download resets current_bytes and reopens
                // the file from its start.
                manager.update(downloadId, STATUS_PENDING, 0, -1, -1);
                manager.start(downloadId);
                break;
            case STATUS_SUCCESSFUL:
                DownloadStatus row = manager.read(downloadId);
                if (row != null && fileExists(row.filePath)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile(new File(row.filePath)), row.mimeType);
                    // The flag lets the activity start from a context that is not itself an
                    // activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Adds the columns that toStatus reads beyond those DownloadStatus2 holds.
     */
    private static final class DownloadStatus extends com.ss.android.common.download.DownloadStatus2 {
        String uri;
        String title;
        int visibility;
        String mimeType;
        String headers;
        int allowedNetworkTypes;
        boolean allowMetered;
    }

    /**
     * The cursor must already be on a row. Every column is looked up by name, so a missing column
     * throws.
     */
    private static DownloadStatus toStatus(Cursor cursor) {
        DownloadStatus status = new DownloadStatus();
        status.id = cursor.getLong(cursor.getColumnIndexOrThrow("_id"));
        status.status = cursor.getInt(cursor.getColumnIndexOrThrow("status"));
        status.totalBytes = cursor.getLong(cursor.getColumnIndexOrThrow("total_bytes"));
        status.currentBytes = cursor.getLong(cursor.getColumnIndexOrThrow("current_bytes"));
        status.filePath = cursor.getString(cursor.getColumnIndexOrThrow("local_filename"));
        status.uri = cursor.getString(cursor.getColumnIndexOrThrow("uri"));
        status.title = cursor.getString(cursor.getColumnIndexOrThrow("title"));
        status.visibility = cursor.getInt(cursor.getColumnIndexOrThrow("visibility"));
        status.mimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
        status.headers = cursor.getString(cursor.getColumnIndexOrThrow("headers"));
        status.allowedNetworkTypes = cursor.getInt(cursor.getColumnIndexOrThrow("allowed_network_types"));
        status.allowMetered = cursor.getInt(cursor.getColumnIndexOrThrow("allow_metered")) != 0;
        return status;
    }

    /**
     * Null when no row has the id, for instance after deleteDownloads.
     */
    private DownloadStatus read(long id) {
        Cursor cursor = query("_id = ?", new String[]{String.valueOf(id)});
        try {
            return cursor.moveToFirst() ? toStatus(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Always writes status and reason. A negative size leaves its column alone, so update(id,
     * STATUS_FAILED, ERROR_FILE_ERROR, -1, -1) keeps the last known sizes.
     */
    private void update(long id, int status, int reason, long totalBytes, long currentBytes) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        values.put("reason", reason);
        if (totalBytes >= 0) {
            values.put("total_bytes", totalBytes);
        }
        if (currentBytes >= 0) {
            values.put("current_bytes", currentBytes);
        }
        dbHelper.getWritableDatabase().update(TABLE, values, "_id = ?", new String[]{String.valueOf(id)});
        changed(id);
    }

    /** The bytes fetched so far of a running download (a pause or delete meanwhile stays). */
    private void progress(long id, long totalBytes, long currentBytes) {
        ContentValues values = new ContentValues();
        values.put("total_bytes", totalBytes);
        values.put("current_bytes", currentBytes);
        // The status = RUNNING condition makes the write do nothing once the row is paused or
        // deleted. changed still runs and reports the row as it now stands.
        dbHelper.getWritableDatabase().update(TABLE, values, "_id = ? AND status = ?",
                new String[]{String.valueOf(id), String.valueOf(STATUS_RUNNING)});
        changed(id);
    }

    private void changed(long id) {
        // A deleted row reads as null, and nothing is reported.
        DownloadStatus row = read(id);
        if (row != null) {
            DownloadInfoStore.getInstance(context).onStatusChanged(context, row);
            DownloadNotifier.show(context, row, row.title, row.visibility);
        }
    }

    private void start(final long id) {
        // Only queues the work. download re-reads the row itself, so the row's state when the task
        // runs decides what happens.
        executor.execute(new Runnable() {
            @Override
            public void run() {
                download(id);
            }
        });
    }

    private boolean networkAllowed(DownloadStatus row) {
        // Wi-Fi always passes. Any other connected network needs both allowMetered and the
        // NETWORK_MOBILE bit: allowedNetworkTypes 2 with allowMetered true on mobile data gives
        // false, so the row waits for Wi-Fi.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        if (info == null || !info.isConnected()) {
            return false;
        }
        boolean wifi = info.getType() == ConnectivityManager.TYPE_WIFI;
        return wifi || (row.allowMetered && (row.allowedNetworkTypes & NETWORK_MOBILE) != 0);
    }

    private void download(long id) {
        DownloadStatus row = read(id);
        // Runs on the worker thread. Anything but a pending row, such as a paused row or a second
        // queued start, is skipped.
        if (row == null || row.status != STATUS_PENDING) {
            return;
        }
        if (!networkAllowed(row)) {
            update(id, STATUS_PAUSED, PAUSED_QUEUED_FOR_WIFI, -1, -1);
            return;
        }
        // Marks the row running and resets current_bytes to 0, keeping total_bytes. The loop's
        // status checks need this write to come before the transfer.
        update(id, STATUS_RUNNING, 0, -1, 0);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(row.uri).openConnection();
            JSONArray headers = new JSONArray(row.headers);
            for (int i = 0; i < headers.length(); i++) {
                String header = headers.getString(i);
                // The split is at the first ": ", so a value may itself contain ": ".
                int colon = header.indexOf(": ");
                connection.addRequestProperty(header.substring(0, colon), header.substring(colon + 2));
            }
            int code = connection.getResponseCode();
            // Only 200 counts. Any other code, 206 included, fails the download with
            // ERROR_UNHANDLED_HTTP_CODE.
            if (code != HttpURLConnection.HTTP_OK) {
                update(id, STATUS_FAILED, ERROR_UNHANDLED_HTTP_CODE, -1, -1);
                return;
            }
            // getContentLength gives -1 when no length is sent; in that case no progress is
            // written until the end.
            long total = connection.getContentLength();
            File file = new File(row.filePath);
            File dir = file.getParentFile();
            if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                update(id, STATUS_FAILED, ERROR_FILE_ERROR, -1, -1);
                return;
            }
            long current = 0;
            long percent = -1;
            // FileOutputStream truncates any earlier file. try-with-resources closes both streams,
            // also on the early return below.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                    current += n;
                    // Reading the table once per chunk of up to 8192 bytes is what lets a pause or
                    // delete from another thread stop the transfer.
                    DownloadStatus now = read(id);
                    if (now == null || now.status != STATUS_RUNNING) {
                        // paused or deleted while it ran
                        return;
                    }
                    // the progress is told at each whole percent of a known length
                    if (total > 0 && current < total && current * 100 / total != percent) {
                        // Example: with total 1,000,000, the first chunk gives 8192*100/1,000,000
                        // = 0, which differs from -1, so progress is written. At 16384 the value
                        // is 1 and progress is written again; further chunks within the same
                        // percent write nothing. The current < total test leaves the last chunk to
                        // the final update.
                        percent = current * 100 / total;
                        progress(id, total, current);
                    }
                }
            }
            // With no known length, the fetched byte count becomes total_bytes, so 5000 bytes of
            // unknown length end as 5000 of 5000.
            update(id, STATUS_SUCCESSFUL, 0, total >= 0 ? total : current, current);
        } catch (IOException e) {
            // IOException covers connecting, reading, and opening or writing the file.
            update(id, STATUS_FAILED, ERROR_HTTP_DATA_ERROR, -1, -1);
        } catch (Exception e) {
            // Anything else, such as a JSONException from the stored headers, ends as
            // ERROR_UNKNOWN.
            update(id, STATUS_FAILED, ERROR_UNKNOWN, -1, -1);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
