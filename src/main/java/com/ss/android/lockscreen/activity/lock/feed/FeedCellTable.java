/*
 * Describes the "feed" table that caches ScreenCell rows. The constructor adds category, group_id
 * and behot_time columns to the ones DataTable defines, and toValues fills them for each cell.
 * Queries and deletes are limited to category "all", and queries return the newest behot_time
 * first.
 */
package com.ss.android.lockscreen.activity.lock.feed;

import android.content.ContentValues;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.lockscreen.http.data.ScreenCell;
import com.ss.android.lockscreen.database.AbsDBData;
import com.ss.android.lockscreen.database.DataTable;
import com.ss.android.lockscreen.data.database.params.DeleteParams;
import com.ss.android.lockscreen.data.database.params.QueryParams;

public final class FeedCellTable extends DataTable {
    public FeedCellTable() {
        super("feed", ScreenCell.class);
        addColumn("category", "VARCHAR NOT NULL");
        addColumn("group_id", "INTEGER NOT NULL DEFAULT 0");
        addColumn("behot_time", "INTEGER NOT NULL DEFAULT 0");
    }

    @Override
    public final void toValues(ContentValues values, AbsDBData absDBData) {
        ScreenCell screenCell = (ScreenCell) absDBData;
        super.toValues(values, screenCell);
        // Every row is written with category "all", the only value configureQuery and
        // configureDelete filter on, so every cell saved here is read back and deleted together.
        values.put("category", "all");
        values.put("group_id", Long.valueOf(screenCell.groupId));
        values.put("behot_time", Long.valueOf(screenCell.behotTime));
    }

    @Override
    public final void configureQuery(QueryParams queryParams) {
        queryParams.selection = "category=?";
        queryParams.selectionArgs = AppHelpers.selectionArgs("all");
        // Newest first: a cell with behot_time 200 comes before one with 100.
        queryParams.orderBy = "behot_time DESC";
    }

    @Override
    public final void configureDelete(DeleteParams deleteParams) {
        deleteParams.whereClause = "category=?";
        deleteParams.whereArgs = AppHelpers.selectionArgs("all");
    }
}
