/*
 * A plain holder that a table fills in so that it can narrow a delete before the delete runs.
 */
package com.ss.android.lockscreen.data.database.params;

/**
 * The where clause and its arguments of a table delete; a DataTable's configureDelete fills them,
 * null deletes every row.
 */
public final class DeleteParams {
    public String whereClause;
    public String[] whereArgs;
}
