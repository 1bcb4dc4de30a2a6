/*
 * A plain mutable holder that a table fills in before a query runs; it is read as the filter, its
 * arguments and the sort order.
 */
package com.ss.android.lockscreen.data.database.params;

/**
 * The where clause, its arguments and the order of a table query; a DataTable's configureQuery
 * fills them, null means all rows in the table's order.
 */
public final class QueryParams {
    public String selection;
    public String[] selectionArgs;
    public String orderBy;
}
