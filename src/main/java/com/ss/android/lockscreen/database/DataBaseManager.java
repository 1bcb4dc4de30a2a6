/*
 * Stores lists of AbsDBData objects in the single SQLite file LockScreen.db, with each DataTable
 * supplying a table name, columns, row values and query or delete parameters. The synchronous
 * insertAll, queryAll and deleteAll each build the helper from the caller's context on first use.
 * Each then opens the writable database, runs the table's CREATE TABLE IF NOT EXISTS, and does its
 * work inside one transaction, printing failures instead of throwing them. The async variants post
 * the same calls to one background HandlerThread and then post a follow-up to the main looper. For
 * queries, that follow-up fills LockScreenActivity's cells or starts a feed load.
 */
package com.ss.android.lockscreen.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.lockscreen.activity.lock.LockScreenActivity;
import com.ss.android.lockscreen.data.database.params.DeleteParams;
import com.ss.android.lockscreen.data.database.params.QueryParams;
import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.utils.DebugUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Database manager.
 * <p/>
 * {@code insertAll()}, {@code queryAll()} and {@code deleteAll()} are synchronous;
 * {@code insertAllAsync()} and {@code queryAllAsync()} run on a background thread.
 */
public class DataBaseManager {
    private static DataBaseManager instance;
    private Handler workerHandler;
    Handler mainHandler;
    private DatabaseHelper helper;
    String databaseName = "LockScreen.db";

    /**
     * Lazily builds the single manager; the second null check inside the class lock stops two
     * threads that both saw null from each constructing a manager and its worker thread.
     */
    public static DataBaseManager getInstance() {
        if (instance == null) {
            synchronized (DataBaseManager.class) {
                if (instance == null) {
                    instance = new DataBaseManager();
                }
            }
        }
        return instance;
    }

    private DataBaseManager() {
        // One worker thread is started per manager and is not quit anywhere in this class, so
        // posted inserts and queries run one at a time in the order they were posted.
        HandlerThread asyncWorkerHandlerThread = new HandlerThread("DataBaseManagerThread");
        asyncWorkerHandlerThread.start();
        workerHandler = new Handler(asyncWorkerHandlerThread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * The version is fixed at 1 and both callbacks are empty, because each DataTable creates its
     * own table on demand before every operation.
     */
    final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, databaseName, null, 1);
        }

        @Override
        public final void onCreate(SQLiteDatabase sqLiteDatabase) {
        }

        @Override
        public final void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {

        }
    }

    /**
     * synchronously
     */
    public final synchronized <T extends AbsDBData> void insertAll(Context context, DataTable<T> table, List<T> array) {
        // The helper is built from the application context, so only the first context passed to
        // any method is used, and no activity is kept alive by it.
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }

        final SQLiteDatabase db = getDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                // The table is created inside the transaction, before any row is written, so a
                // first insert into a new table still succeeds.
                table.createTable(db);

                for (T t : array) {
                    ContentValues values = new ContentValues();
                    table.toValues(values, t);

                    // Android's insert reports a failed row by returning -1 rather than throwing,
                    // so such a row is skipped while the rest of the batch commits.
                    db.insert(table.tableName, null, values);
                }

                // Reached only if no statement threw; otherwise endTransaction rolls back every
                // row of this batch.
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * put into the background thread
     */
    public final synchronized <T extends AbsDBData> void insertAllAsync(final Context context, final DataTable<T> table, final List<T> list) {
        // The lock is held only while posting; insertAll takes it again on the worker thread, so
        // the caller never waits for the write.
        workerHandler.post(new Runnable() {
            @Override
            public final void run() {
                insertAll(context, table, list);
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                    }
                });
            }
        });
    }

    /**
     * Synchronously
     */
    public final synchronized <T extends AbsDBData> List<T> queryAll(Context context, DataTable<T> table) {
        // A null table yields null. Otherwise an empty list means no usable rows, and null means
        // the database could not be opened or the query failed.
        if (table == null) {
            return null;
        }

        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }

        List<T> array = null;
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            Cursor c = null;
            try {
                db.beginTransaction();
                table.createTable(db);

                QueryParams params = new QueryParams();
                table.configureQuery(params);
                // Selection, arguments and ordering are whatever configureQuery left in the
                // params, so subclasses filter and sort without touching this method.
                c = db.query(table.tableName, null, params.selection, params.selectionArgs, null, null, params.orderBy, null);
                array = new ArrayList<>();

                // On an empty result moveToFirst leaves the cursor after the last row, so the loop
                // body never runs and an empty list is returned.
                c.moveToFirst();
                while (!c.isAfterLast()) {
                    // With parseEnabled false, every row is still walked but none is added; rows
                    // whose JSON fails to parse come back null from parseCursor and are dropped.
                    if (table.parseEnabled) {
                        T t = table.parseCursor(c);
                        if (t != null) {
                            array.add(t);
                        }
                    }
                    c.moveToNext();
                }
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
                // A failure part way through discards the rows already parsed, so callers never
                // see a partial list.
                array = null;
            } finally {
                try {
                    if (c != null) {
                        c.close();
                    }
                    db.endTransaction();
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
            }
        }
        return array;
    }

    /**
     * Asynchronously queries the table and passes the result to the holder's activity on the main thread.
     */
    public final synchronized <T extends AbsDBData> void queryAllAsync(final Context context, final DataTable<T> table, final ActivityHolder holder) {
        workerHandler.post(new Runnable() {
            @Override
            public final void run() {
                // The query runs on the worker thread, and its result is handed to the main thread
                // because the follow-up changes the activity's adapter and pager.
                final List<T> list = queryAll(context, table);
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        if (holder != null) {
                            List<ScreenCell> filtered = LockScreenActivity.skipReadCells(list);
                            if (filtered != null && filtered.size() > 0) {
                                LockScreenActivity.getCellAdapter(holder.activity).setCells(filtered, false, true);
                                LockScreenActivity.nudgePager(holder.activity);
                                // The first cell after filtering is the one whose groupId is saved
                                // as the last read group.
                                ScreenCell cell = filtered.get(0);
                                AppHelpers.readStateStore.saveLastReadGroupId(cell.groupId);
                                LockScreenActivity.maybeLoadMore(holder.activity, 0);
                            } else if (!LockScreenActivity.isLoading(holder.activity)) {
                                // nothing usable stored, load from the feed instead
                                if (LockScreenActivity.getToken(holder.activity) != null && LockScreenActivity.getToken(holder.activity).isValid()) {
                                    // Loading is marked before the fetch so a later callback sees
                                    // isLoading and does not start a second request; fetching
                                    // starts from the adapter's first timestamp.
                                    LockScreenActivity.markLoading(holder.activity);
                                    LockScreenActivity.getFeedLoader(holder.activity).fetchScreenData(holder.activity.getApplicationContext(),
                                            LockScreenActivity.getToken(holder.activity).token, LockScreenActivity.getCellAdapter(holder.activity).getFirstTimestamp(), 0L);
                                } else {
                                    // Without a valid token, an access token is requested instead
                                    // of screen data.
                                    LockScreenActivity.markLoading(holder.activity);
                                    LockScreenActivity.getFeedLoader(holder.activity).fetchAccessToken(holder.activity.getApplicationContext());
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Synchronously
     */
    public final synchronized <T extends AbsDBData> void deleteAll(Context context, DataTable<T> table) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }

        SQLiteDatabase db = getDatabase();
        if (db != null) {
            try {
                db.beginTransaction();
                table.createTable(db);
                DeleteParams params = new DeleteParams();
                table.configureDelete(params);

                // If configureDelete leaves whereClause null, Android's delete removes every row
                // of the table.
                db.delete(table.tableName, params.whereClause, params.whereArgs);
                db.setTransactionSuccessful();
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                try {
                    db.endTransaction();
                } catch (Throwable exception) {
                    exception.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns null when no helper exists yet or opening fails. In that case the failure is passed
     * to DebugUtils.rethrowIfDebug, and if that returns, the caller skips its work.
     */
    private SQLiteDatabase getDatabase() {
        SQLiteDatabase db = null;
        if (helper != null) {
            try {
                db = helper.getWritableDatabase();
            } catch (Throwable e) {
                DebugUtils.rethrowIfDebug(e);
            }
        }
        return db;
    }

    /**
     * Carries the activity into queryAllAsync's main-thread callback; a null holder makes the
     * callback do nothing.
     */
    public static final class ActivityHolder {
        public LockScreenActivity activity;

        public ActivityHolder(LockScreenActivity lockScreenActivity) {
            activity = lockScreenActivity;
        }
    }
}
