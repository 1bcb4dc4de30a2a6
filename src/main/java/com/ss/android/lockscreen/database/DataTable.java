package com.ss.android.lockscreen.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.ss.android.lockscreen.data.database.params.DeleteParams;
import com.ss.android.lockscreen.data.database.params.QueryParams;
import com.ss.android.lockscreen.utils.DebugUtils;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each DataType corresponds to a DataTable.
 */
public abstract class DataTable<T extends AbsDBData> {

    private StringBuilder columns;
    private String createSql;

    /**
     * table name
     */
    String tableName;

    private Class<T> dataClass;

    /**
     * If it is set to false, then the data will not be parsed out when data is queried.
     */
    boolean parseEnabled;

    public DataTable(String tableName, Class<T> dataClass) {
        this.tableName = tableName;
        this.dataClass = dataClass;
        columns = new StringBuilder();
        parseEnabled = true;

        // every dataTable has json_content column
        addColumn("json_content", "TEXT");

        // The check runs only in debug builds; the generic bound already covers typed callers, and
        // this catches raw-type misuse early.
        if (DebugUtils.isDebug() && !AbsDBData.class.isAssignableFrom(dataClass)) {
            throw new IllegalArgumentException("DataBaseManager: Data type " + dataClass.getName() + " must be inherit from AbsDBData.class !");
        }
    }

    /**
     * IMPORTANT: make sure every column name differ from each other; otherwise creating the table fails.
     */
    public final void addColumn(String name, String type) {
        columns.append(name).append(" ").append(type).append(",");
    }

    final void createTable(SQLiteDatabase db) {
        if (createSql == null) {
            // Drops the trailing comma left by the last addColumn call, so the column list ends
            // cleanly. It runs only on the first call, because createSql is cached; columns added
            // after that never reach the CREATE statement.
            columns.deleteCharAt(columns.length() - 1);
            // CREATE TABLE IF NOT EXISTS lets this run before every insert, query and delete
            // without failing once the table exists.
            createSql = String.format(Locale.CHINA, "CREATE TABLE IF NOT EXISTS %s (%s)", tableName, columns.toString());
        }
        db.execSQL(createSql);
    }

    final T parseCursor(Cursor c) {
        // get json content
        int index = c.getColumnIndex("json_content");
        T t = null;
        try {
            // Needs a public no-argument constructor on the data class; if it is missing, the row
            // is skipped instead of the query failing.
            t = dataClass.newInstance();
            String json = c.getString(index);

            JSONObject jsonObject = new JSONObject(json);
            t.fromJson(jsonObject);

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, such as bad JSON, a missing column or a null string, yields null, and
            // queryAll drops nulls from its result.
            t = null;
        }
        return t;
    }

    public void toValues(ContentValues values, T data) {
        try {
            values.put("json_content", data.toJson().toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Developers can override these functions to customize query and delete parameters.
     */
    public void configureQuery(QueryParams params) {
    }

    public void configureDelete(DeleteParams params) {
    }
}
