/*
 * Stores per-item state, pending item actions and impression records in a SQLite database that
 * subclasses open and map to tables. Writes of item state and actions are packed into
 * ContentValues tagged with an "ss_op_key" operation code. They are posted to a private
 * HandlerThread, and handleMsg applies them there under the object's lock. Impression lists take a
 * second message path to insertImpressions. Readers and confirmers run on the caller's thread as
 * synchronized methods, so every database access is serialized on this instance. Each access first
 * calls ensureOpen so the shared database field is set.
 */
package com.ss.android.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.model.ActionRecord;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ImpressionData;
import com.ss.android.model.ItemAction;
import com.ss.android.model.ItemKey;
import com.ss.android.model.ItemType;
import com.ss.android.model.PendingRequest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Database helper that applies item state, item action and impression operations,
 * partly on a background handler thread.
 */
public abstract class DbHelper implements WeakHandler.MessageCallback {

  /**
   * Opened lazily by ensureOpen from the subclass's openDatabase; every query here reads this
   * field directly, so callers must run ensureOpen first.
   */
  public SQLiteDatabase database;
  private Context context;
  private final Handler handler;
  private HandlerThread handlerThread;
  private volatile boolean opened = false;

  public DbHelper(Context context) {
    this.context = context;
    // Starts one background thread, so all posted operations run one at a time in posting order.
    handlerThread = new HandlerThread("DBHelper-AsyncOp");
    handlerThread.start();
    // The WeakHandler routes each message on that thread back to handleMsg on this instance.
    handler = new WeakHandler(handlerThread.getLooper(), this);
  }

  // returns true if the database is available and open.
  public boolean ensureOpen() {
    boolean isNew = opened;
    // The database is opened only on the first call, or again after openDatabase returned null;
    // later calls reuse the same instance.
    if (database == null) {
      database = openDatabase(context);
    }

    return database != null && database.isOpen();
  }

  public abstract SQLiteDatabase openDatabase(Context context);

  /**
   * Runs the operation asynchronously; nothing is posted for null values, and the caller gets no
   * result or error.
   */
  public final void postContentValues(ContentValues value) {
    if (value != null) {
      // 10: apply content values with an "ss_op_key" operation
      Message message = handler.obtainMessage(10, value);
      handler.sendMessage(message);
    }
  }

  /**
   * The key becomes arg1 of the message, and applyObject uses it to choose a handler; a null value
   * is dropped here.
   */
  public final void postOperation(int key, Object value) {
    if (value != null) {
      // 11: apply an object operation
      Message message = handler.obtainMessage(11, key, 0, value);
      handler.sendMessage(message);
    }
  }


  /**
   * Runs on the background thread and sorts messages by what: 10 carries ContentValues for
   * applyValues, 11 carries an object and key for applyObject. Exceptions are caught so one bad
   * operation cannot stop the thread from processing later messages.
   */
  @Override
  public void handleMsg(Message msg) {
    if (msg.what == 10) {
      ContentValues value = null;
      try {
        if (msg.obj instanceof ContentValues) {
          value = (ContentValues) msg.obj;
        }
        // At least two entries are needed, the op key plus one data column; anything less, or no
        // op key, is discarded.
        if (value == null || value.size() < 2 || !value.containsKey("ss_op_key")) {
          new StringBuilder("op action invalid: ").append(value);
          return;
        }

        int op = value.getAsInteger("ss_op_key");
        // The op key is removed so it is never written as a column by the update or insert that
        // follows.
        value.remove("ss_op_key");
        // Locks on this, the same monitor the synchronized readers hold, so background writes
        // never overlap them.
        synchronized (this) {
          if (!ensureOpen()) {
            return;
          }
          applyValues(op, value);
        }
      } catch (Exception ex) {
        new StringBuilder("op action exception: ").append(ex);
      }


    } else if (msg.what == 11) {
      if (msg.obj != null) {
        try {
          // Unlike the content-values path, no lock is taken here; the impression writer reached
          // from here is itself synchronized.
          applyObject(msg.arg1, msg.obj);
        } catch (Exception ex) {
          new StringBuilder("other op action exception: ").append(ex);
        }
      }
    }
  }

  /**
   * Skips null or already closed cursors and swallows close errors, so it can be used in cleanup
   * paths.
   */
  public static void closeCursor(Cursor cursor) {
    try {
      if (cursor == null || cursor.isClosed()) {
        return;
      }
      cursor.close();
    } catch (Exception ignored) {
    }
  }

  public static void closeCursorAndEndTransaction(Cursor cursor, SQLiteDatabase database) {
    closeCursor(cursor);
    try {
      // Ends the transaction only if one is active; without a prior setTransactionSuccessful,
      // endTransaction rolls it back.
      if (database != null && database.inTransaction()) {
        database.endTransaction();
      }
    } catch (Exception ignored) {
    }
  }

  /**
   * Asks sqlite_master for the table by name. Returns false for an empty name or on any query
   * error, so a failed check looks the same as a missing table.
   */
  private boolean isTableExists(String table) {
    if (AppHelpers.isEmpty(table)) {
      return false;
    }
    Cursor cursor = null;
    try {
      String sql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name=?";
      String[] sa = new String[]{table};
      cursor = database.rawQuery(sql, sa);
      int count = 0;
      if (cursor.moveToNext()) {
        count = cursor.getInt(0);
      }
      cursor.close();
      cursor = null;
      return count > 0;
    } catch (Exception ex) {
      new StringBuilder("isTableExists exception: ").append(ex);
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception ignored) {
        }
      }
    }
    return false;
  }

  /**
   * Carries out one operation decoded from posted ContentValues, which it may modify. Every case
   * returns quietly when a required key is missing or not positive.
   */
  public void applyValues(int opKey, ContentValues value) {
    if (value == null || value.size() == 0) return;

    switch (opKey) {
      // update item state
      case 1: {
        Long itemId = value.getAsLong("item_id");
        if (itemId == null || itemId <= 0) return;

        // A missing group_item_id defaults to 0, so the row is matched with group_item_id = 0.
        Long groupItemId = 0L;
        if (value.containsKey("group_item_id")) {
          groupItemId = value.getAsLong("group_item_id");
        }

        Integer opItemType = value.getAsInteger("op_item_type");
        if (opItemType == null) {
          return;
        }
        ItemType type = ItemType.fromValue(opItemType);
        if (type == null || getTable(type) == null) return;

        String[] whereArgs =
            new String[]{String.valueOf(itemId), String.valueOf(groupItemId)};
        // The identity and routing keys are stripped so only the state columns remain to be
        // written. For example, {op_item_type, item_id, group_item_id, tag, user_dislike} leaves
        // only user_dislike, and that single column is updated.
        value.remove("op_item_type");
        value.remove("item_id");
        value.remove("group_item_id");
        value.remove("tag");

        // If nothing but identity keys were sent, no update is run.
        if (value.size() > 0) {
          String table = tableName(type);
          if (AppHelpers.isEmpty(table)) {
            return;
          }
          database.update(table, value,
                                 "item_id =? AND group_item_id =?",
                                 whereArgs);
        }
        return;
      }
      // 3: save item action, 4: delete item action
      case 3:
      case 4: {
        Long itemId = value.getAsLong("item_id");
        if (itemId == null || itemId <= 0) return;
        Long groupItemId = 0L;
        Integer aggrType = 0;
        if (value.containsKey("group_item_id")) {
          groupItemId = value.getAsLong("group_item_id");
        }
        if (value.containsKey("aggr_type")) {
          aggrType = value.getAsInteger("aggr_type");
        }
        Integer action = value.getAsInteger("action");
        if (action == null || action <= 0) return;
        Long timestamp = value.getAsLong("timestamp");
        if (timestamp == null || timestamp <= 0) return;

        // Delete needs an exact match that includes the timestamp, so only that one recorded
        // action row is removed.
        if (opKey == 4) {
          String[] whereArgs = new String[]{String.valueOf(itemId),
              String.valueOf(groupItemId), String.valueOf(action), String.valueOf(timestamp)};
          database.delete("item_action",
              "item_id=? AND group_item_id=? AND action=? AND timestamp=?",
              whereArgs);
        } else {
          String[] whereArgs =
              new String[]{String.valueOf(itemId), String.valueOf(groupItemId), String.valueOf(action)};
          // Save acts as an upsert. It first tries to refresh the timestamp of a row with the same
          // item, group item and action. Only when no row was updated does it insert a full row.
          value.clear();
          value.put("timestamp", timestamp);

          int count =
              database.update("item_action", value,
                  "item_id=? AND group_item_id=? AND action=?", whereArgs);
          if (count <= 0) {
            value.put("item_id", itemId);
            value.put("group_item_id", groupItemId);
            value.put("aggr_type", aggrType);
            value.put("action", action);
            database.insert("item_action", null, value);
          }
        }
        return;
      }
      // 5: save item action v3, 6: delete item action v3
      case 5:
      case 6: {
        // The v3 table may not exist, and then both save and delete are silently skipped.
        if (!isTableExists("item_action_v3")) {
          return;
        }
        String actionType = value.getAsString("action");
        if (AppHelpers.isEmpty(actionType)) {
          return;
        }
        Long groupId = value.getAsLong("group_id");
        if (groupId == null || groupId <= 0) return;
        Long itemId = 0L;
        Integer aggrType = 0;
        if (value.containsKey("item_id")) {
          itemId = value.getAsLong("item_id");
        }
        if (value.containsKey("aggr_type")) {
          aggrType = value.getAsInteger("aggr_type");
        }
        Integer targetType = value.getAsInteger("target_type");
        if (targetType == null || targetType <= 0) return;
        Long timestamp = value.getAsLong("timestamp");
        if (timestamp == null || timestamp <= 0) return;

        String extraData = value.getAsString("extra_data");
        // A null extra_data is stored as an empty string rather than SQL NULL.
        if (extraData == null) {
          extraData = "";
        }

        if (opKey == 6) {
          String[] whereArgs = new String[]{String.valueOf(groupId),
              String.valueOf(itemId), String.valueOf(targetType), actionType,
              String.valueOf(timestamp)};
          database.delete("item_action_v3",
              "group_id=? AND item_id=? AND target_type=? AND action=? AND timestamp=?",
              whereArgs);
        } else {
          // Same upsert pattern as case 3: update timestamp and extra_data on a match of group,
          // item, action and target type, else insert.
          String[] whereArgs =
              new String[]{String.valueOf(groupId), String.valueOf(itemId), actionType,
                  String.valueOf(targetType)};
          value.clear();
          value.put("timestamp", timestamp);
          value.put("extra_data", extraData);

          int count =
              database.update("item_action_v3", value,
                  "group_id=? AND item_id=? AND action=? AND target_type=?", whereArgs);
          if (count <= 0) {
            value.put("group_id", groupId);
            value.put("item_id", itemId);
            value.put("aggr_type", aggrType);
            value.put("action", actionType);
            value.put("target_type", targetType);
            database.insert("item_action_v3", null, value);
          }
        }
        return;
      }
      default:
        return;
    }
  }

  // handle other op(object) asynchronously
  public void applyObject(int opKey, Object value) {
    // Only key 10 is handled, and it saves an impression list with appendNew true. Other keys, or
    // a value that is not a List, are ignored.
    switch (opKey) {
      // save impression data
      case 10:
        if (value instanceof List) {
          insertImpressions((List<ImpressionData>) value, true /*appendNew*/);
        }
        return;
      default:
        return;
    }
  }

  /**
   * Returns null when the subclass has no table for the type; otherwise it returns one fixed table
   * name for every supported type.
   */
  public final String tableName(ItemType type) {
    if (type == null || getTable(type) == null) return null;
    return "v30_article";
  }

  public abstract ItemTable getTable(ItemType type);

  /**
   * Builds an op 5 request, the v3 save, and queues it, so the row is written later on the
   * background thread.
   */
  public final void saveItemActionV3(ItemAction action) {
    if (action != null) {
      ContentValues values = new ContentValues();
      values.put("ss_op_key", 5);
      values.put("group_id", action.item.groupId);
      values.put("item_id", action.item.itemId);
      values.put("aggr_type", action.item.aggrType);
      values.put("action", action.action);
      values.put("timestamp", action.time);
      values.put("target_type", action.type);
      values.put("extra_data", action.extraJson);

      postContentValues(values);
    }
  }

  /**
   * Maps an action code to the state columns it changes. Codes 1 and 2 write digg and bury fields,
   * 4 and 5 write repin fields, and 9 and 10 write dislike. Any other code posts nothing.
   */
  public final void saveItemState(int action, long timestamp, FeedItem item) {
    if (item == null || getTable(item.itemType) == null) {
      return;
    }

    ContentValues values = new ContentValues();
    values.put("ss_op_key", 1);
    values.put("op_item_type", item.itemType.getValue());
    values.put("item_id", item.groupId);
    values.put("group_item_id", item.itemId);
    values.put("tag", item.tag);

    // the timestamp in db is seconds.
    long time = timestamp / 1000;
    switch (action) {
      case 1:
      case 2:
        values.put("user_digg", item.userDigg ? 1 : 0);
        values.put("user_bury", item.userBury ? 1 : 0);
        values.put("digg_count", item.diggCount);
        values.put("bury_count", item.buryCount);
        break;
      case 4:
      case 5:
        // This also updates the passed item's repin time in memory, not just the queued database
        // values.
        item.userRepinTime = time;
        values.put("user_repin", item.userRepin ? 1 : 0);
        values.put("user_repin_time", item.userRepinTime);
        values.put("repin_count", item.repinCount);
        break;
      case 9:
      case 10:
        values.put("user_dislike", item.userDislike ? 1 : 0);
        break;
      default:
        return;
    }

    postContentValues(values);
  }

  /**
   * Returns at most 200 v2 actions with timestamps strictly greater than the argument, oldest
   * first. The list is empty if the database cannot be opened, and partial if a read fails midway.
   */
  public final synchronized List<ActionRecord> getPendingItemActions(long timestamp) {
    ArrayList<ActionRecord> result = new ArrayList<ActionRecord>();
    if (!ensureOpen()) {
      return result;
    }

    Cursor cursor = null;
    try {
      String selection = "timestamp> ?";
      String[] selectionArgs = new String[]{String.valueOf(timestamp)};
      String[] columns = new String[]{"item_id", "group_item_id", "aggr_type", "action",
          "timestamp"};
      cursor = database.query("item_action", columns, selection, selectionArgs, null, null,
          "timestamp ASC", "200");

      long itemId = 0;
      long groupItemId = 0;
      int aggrType = 0;
      int action = 0;
      long ts = 0;

      while (cursor.moveToNext()) {
        itemId = cursor.getLong(0);
        groupItemId = cursor.getLong(1);
        aggrType = cursor.getInt(2);
        action = cursor.getInt(3);
        ts = cursor.getLong(4);

        ItemKey key = new ItemKey(itemId, groupItemId, aggrType);
        result.add(new ActionRecord(key, action, ts));
      }
    } catch (Exception ex) {
      new StringBuilder("get item action v2 exception: ").append(ex);
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception ignored) {
        }
      }
    }

    return result;
  }

  /*
   * Reads at most 200 pending v3 item actions newer than the given timestamp.
   * Returns null when the item_action_v3 table does not exist.
   */
  public final synchronized List<ItemAction> getPendingItemActionsV3(long timestamp) {
    // An unopenable database yields an empty list, while a missing table yields null, so callers
    // can tell the two apart.
    ArrayList<ItemAction> result = new ArrayList<ItemAction>();
    if (!ensureOpen()) {
      return result;
    }

    if (!isTableExists("item_action_v3")) {
      result = null;
      return result;
    }

    Cursor cursor = null;
    try {
      // read at most 200 actions newer than the given timestamp.
      String selection = "timestamp> ?";
      String[] selectionArgs = new String[]{String.valueOf(timestamp)};
      String[] columns =
          new String[]{"group_id", "item_id", "aggr_type", "target_type", "action", "timestamp",
              "extra_data"};

      cursor = database.query("item_action_v3", columns, selection, selectionArgs, null, null,
          "timestamp ASC", "200");

      long groupId = 0;
      long itemId = 0;
      int aggrType = 0;
      int targetType = 0;
      String action = "";
      long ts = 0;
      String extraData = "";

      while (cursor.moveToNext()) {
        groupId = cursor.getLong(0);
        itemId = cursor.getLong(1);
        aggrType = cursor.getInt(2);
        targetType = cursor.getInt(3);
        action = cursor.getString(4);
        ts = cursor.getLong(5);
        extraData = cursor.getString(6);

        ItemKey key = new ItemKey(groupId, itemId, aggrType);
        result.add(new ItemAction(action, key, targetType, ts, extraData));
      }
    } catch (Exception ex) {
      new StringBuilder("exception in getPendingActionsV3 : ").append(ex.toString());
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception ex) {
          Logger.log("SSDBHelper",
              "exception in getPendingActionsV3 when close dbcursor : " + ex.toString());
        }
      }
    }

    return result;
  }

  /**
   * Default no-op hooks and a null lookup that subclasses may override.
   */
  public void onItemDeleted(PendingRequest request){}
  public void onItemChanged(PendingRequest request){}
  public PendingRequest getItem(long itemId){
    return null;
  }
  /**
   * Deletes each listed action inside one transaction. Any exception skips
   * setTransactionSuccessful, so endTransaction in finally rolls back every delete in the batch.
   */
  public final synchronized void confirmPendingItemActions(List<ActionRecord> pendingActions) {
    if (pendingActions == null || pendingActions.isEmpty() || !ensureOpen()) {
      return;
    }

    try {
      database.beginTransaction();
      // One argument array is reused for all rows, since each delete binds its values at call
      // time.
      String[] valueArray = new String[4];
      ContentValues values = new ContentValues();
      for (ActionRecord action : pendingActions) {
        values.clear();
        valueArray[0] = String.valueOf(action.item.groupId);
        valueArray[1] = String.valueOf(action.item.itemId);
        valueArray[2] = String.valueOf(action.actionType);
        valueArray[3] = String.valueOf(action.time);
        database.delete("item_action",
            "item_id=? AND group_item_id=? AND action=? AND timestamp=?",
            valueArray);
      }
      database.setTransactionSuccessful();
    } catch (Exception ex) {
      new StringBuilder("confirm pending item action v2 exception: ").append(ex);
    } finally {
      try {
        database.endTransaction();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Same all-or-nothing batch delete for the v3 table. The five arguments match the column order
   * in the where clause.
   */
  public final synchronized void confirmPendingItemActionsV3(List<ItemAction> pendingActions) {
    if (pendingActions == null || pendingActions.isEmpty() || !ensureOpen()) {
      return;
    }

    if (!isTableExists("item_action_v3")) {
      return;
    }

    try {
      database.beginTransaction();
      String[] valueArray = new String[5];
      ContentValues values = new ContentValues();
      for (ItemAction action : pendingActions) {
        values.clear();
        valueArray[0] = String.valueOf(action.item.groupId);
        valueArray[1] = String.valueOf(action.item.itemId);
        valueArray[2] = String.valueOf(action.type);
        valueArray[3] = action.action;
        valueArray[4] = String.valueOf(action.time);

        database.delete("item_action_v3",
            "group_id=? AND item_id=? AND target_type=? AND action=? AND timestamp=?",
            valueArray);
      }
      database.setTransactionSuccessful();
    } catch (Exception ex) {
      new StringBuilder("confirm pending item action v3 exception: ").append(ex.toString());
    } finally {
      try {
        database.endTransaction();
      } catch (Exception ignored) {
      }
    }
  }

  /**
   * Reads up to 200 impression rows for the session and appends them to datas. It then deletes all
   * rows with session_id at or below that session, so they are consumed once read.
   */
  public final synchronized void queryImpressions(long sessionId, List<ImpressionData> datas) {
    if (sessionId <= 0 || datas == null) {
      return;
    }

    Cursor cursor = null;
    try {
      if (!ensureOpen() || !isTableExists("impression")) {
        return;
      }

      String[] whereArgs = new String[]{String.valueOf(sessionId)};
      String[] columns = new String[]{"key_name", "list_type", "impression", "extra"};
      cursor =
          database.query("impression", columns, "session_id=?", whereArgs, null, null, null,
              "200");

      String key = null;
      int type = 0;
      String impression = null;
      String extra = null;
      // Every returned entry gets the requested session id, not a value read from the row.
      long now = sessionId;
      while (cursor.moveToNext()) {
        key = cursor.getString(0);
        type = cursor.getInt(1);
        impression = cursor.getString(2);
        extra = cursor.getString(3);
        if (AppHelpers.isEmpty(key)) {
          continue;
        }

        try {
          // Rows whose impression text is not a JSON array, or is an empty array, are skipped
          // without stopping the loop.
          JSONArray json = new JSONArray(impression);
          if (json.length() > 0) {
            ImpressionData data = new ImpressionData();
            data.keyName = key;
            data.listType = type;
            data.sessionId = now;
            data.impressions = json;
            data.extra = extra;
            datas.add(data);
          }
        } catch (Exception ignored) {
        }
      }
      cursor.close();
      cursor = null;

      database.delete("impression", "session_id<=?", whereArgs);
    } catch (Exception ignored) {
    } finally {
      if (cursor != null) {
        try {
          cursor.close();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Replaces stored impressions per key, list type and session inside one transaction. With
   * appendNew false, matching rows are only deleted.
   */
  public final synchronized void insertImpressions(List<ImpressionData> datas, boolean appendNew) {
    if (datas == null || datas.isEmpty()) {
      return;
    }

    // Tracks whether a transaction was started, so finally ends only one that exists.
    boolean beginTrans = false;
    try {
      if (!ensureOpen() || !isTableExists("impression")) {
        return;
      }
      database.beginTransaction();
      beginTrans = true;
      // Reused for each entry; the delete clears any earlier row for the same key, list type and
      // session before the new one is inserted.
      String[] whereArgs = new String[]{"", "", ""};
      for (ImpressionData data : datas) {

        String key = data.keyName;
        int type = data.listType;
        long now = data.sessionId;
        String extra = data.extra;
        if (AppHelpers.isEmpty(key)) {
          return;
        }

        if (data.impressions != null && data.impressions.length() > 0) {
          String impression = data.impressions.toString();
          whereArgs[0] = key;
          whereArgs[1] = String.valueOf(type);
          whereArgs[2] = String.valueOf(now);
          database.delete("impression", "key_name=? AND list_type=? AND session_id=?",
              whereArgs);

          if (appendNew) {
            ContentValues values = new ContentValues();
            values.put("key_name", key);
            values.put("list_type", type);
            values.put("impression", impression);
            values.put("session_id", now);
            values.put("extra", extra);

            database.insert("impression", null, values);
          }
        } else {
          // An entry with no impressions is skipped, and the rest of the batch is still written.
          continue;
        }
      }

      database.setTransactionSuccessful();
    } catch (Exception ex) {
      new StringBuilder("updateImpressionData exception: ").append(ex);
    } finally {
      if (beginTrans && database != null) {
        try {
          database.endTransaction();
        } catch (Exception ignored) {
        }
      }
    }
  }

  /**
   * Hands the list to the background thread as message 11 with key 10, and the insert happens
   * later through applyObject.
   */
  public final void postImpressions(List<ImpressionData> datas) {
    if (!datas.isEmpty()) {
      postOperation(10, datas);
    }
  }

}
