/*
 * Runs on the main thread after a stream fetch. When asked to persist and the data has cells, it
 * replaces the stored feed cells with the new ones. It then passes the data to the fetcher's
 * callback if the callback is still reachable.
 */
package com.ss.android.lockscreen.activity.lock;

import com.ss.android.lockscreen.activity.lock.feed.FeedCellTable;
import com.ss.android.lockscreen.http.data.StreamData;
import com.ss.android.lockscreen.database.DataBaseManager;

final class StreamDeliverTask implements Runnable {

    private StreamFetchTask owner;
    private Boolean persist;
    private StreamData data;
    private Boolean loadMore;

    StreamDeliverTask(StreamFetchTask owner, Boolean persist, StreamData data,
                      Boolean loadMore) {
        this.owner = owner;
        this.persist = persist;
        this.data = data;
        this.loadMore = loadMore;
    }

    @Override public final void run() {
        // Null or empty results leave the cached cells in place. persist is unboxed here, so it
        // must not be null.
        if ((persist) && (data != null) && (data.cells != null) && (data.cells.size() > 0)) {
            FeedCellTable feedCellTable = new FeedCellTable();
            DataBaseManager dataBaseManager = DataBaseManager.getInstance();
            // Deleting first means the table ends up holding only this result's cells once the
            // async insert finishes.
            dataBaseManager.deleteAll(owner.context, feedCellTable);
            dataBaseManager.insertAllAsync(owner.context, feedCellTable, data.cells);
        }
        // The callback is read at delivery time; if it has been collected, the data is not passed
        // on.
        ScreenDataFetcher.FetchCallback callback =
                owner.fetcher.callbackRef.get();
        if (callback != null) {
            callback.onDataLoaded(data, loadMore);
        }
    }
}
