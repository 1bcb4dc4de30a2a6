package com.ss.android.article.base.feature.app.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteQueryBuilder;
import android.text.TextUtils;

import bolts.AppLinkNavigation;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.subscribe.model.EntryGroup;
import com.ss.android.article.base.feature.subscribe.model.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;
import com.ss.android.model.FeedItem;
import com.ss.android.model.PendingRequest;
import com.ss.android.profiler.DbProfiler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ArticleCache extends BaseContextHelper {

    private static String[] entryColumns = { "id", "name", "description", "icon", "type",
            "tip_new", "subscribe_count", "is_subscribe", "wap_url", "group_id", "ext_json",
            "user_id"
    };

	private static String joinedEntryColumns = TextUtils.join(",", entryColumns);

	private static String entryGroupQuery = "SELECT " + joinedEntryColumns
			+ " FROM v27_entry_group JOIN v27_entry  ON v27_entry_group.e_group_id = ? AND v27_entry_group.e_entry_id = v27_entry.id  ORDER BY v27_entry_group.e_list_order";

	private static String defaultEntrySql = "SELECT " + joinedEntryColumns + ","
			+ TextUtils.join(",", entryExtraColumns)
			+ " FROM v27_entry_group JOIN v27_entry  ON v27_entry_group.e_group_id = -1 AND v27_entry_group.e_entry_id = v27_entry.id ORDER BY v27_entry_group.e_list_order";

    private static String[] categoryColumns = { "category", "last_refresh_time", "last_loadmore_time",
            "top_time", "bottom_time" };

	private static String metaColumns = TextUtils.join(",", postColumns);

    // Cached query for the behot time of a category's cells, built on first use
    private String cellTimeQuery;

    /**
     * Returns null when the database cannot be opened, no row is newer than seed, or the query
     * throws.
     */
    @Override
    public final PendingRequest getItem(long seed) {
        if (!ensureOpen()) {
            return null;
        }
        PendingRequest pr = null;
        Cursor cursor = null;

        try {
            String sql = "time> ?";
            String[] columns = new String[] { "key", "type", "url", "request_method", "entity_json", "extra", "retry_count", "time" };
            String[] params = new String[] { String.valueOf(seed) };
            cursor = database.query("net_request_queue", columns, sql, params, null, null, "time ASC", "1");

            if (cursor.moveToNext()) {
                String key = cursor.getString(0);
                int type = cursor.getInt(1);
                String url = cursor.getString(2);
                int requestMethod = cursor.getInt(3);
                String entityJson = cursor.getString(4);
                String extraJson = cursor.getString(5);
                int retryCount = cursor.getInt(6);
                long time = cursor.getLong(7);
                pr = new PendingRequest(type, key, time);
                pr.url = url;
                pr.requestMethod = requestMethod;
                pr.entityJson = entityJson;
                pr.extraJson = extraJson;
                pr.retryCount = retryCount;
            }
        } catch (Exception e) {
            Logger.logException(e);
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    Logger.logException(e);
                }
            }
        }
        return pr;
    }

	@Override
	public final void deletePendingRequest(final PendingRequest pr) {
		ContentValues values = new ContentValues();
		values.put("ss_op_key", 11);
		values.put("type", pr.type);
		values.put("key", pr.key);
		values.put("time", pr.time);
		postContentValues(values);
	}

	@Override
	public final void addPendingRequest(PendingRequest pr) {
		ContentValues values = new ContentValues();
		values.put("ss_op_key", 12);
		values.put("type", pr.type);
		values.put("key", pr.key);
		values.put("url", pr.url);
		values.put("entity_json", pr.entityJson);
		values.put("extra", pr.extraJson);
		values.put("request_method", pr.requestMethod);
		values.put("retry_count", pr.retryCount);
		values.put("time", pr.time);
		postContentValues(values);
	}
	
    @SuppressLint("UseSparseArrays")
    public final synchronized int insertSubscribeList(List<SubscribeEntry> data, String subTutorialJson) {
        long startTime = System.currentTimeMillis();
        int count = 0;
        if (data != null && !data.isEmpty() && ensureOpen()) {
            try {
                HashMap<Long, SubscribeEntry> oldData = new HashMap<Long, SubscribeEntry>();
                if (!data.isEmpty()) {
                    for (SubscribeEntry se : data) {
                        oldData.put(se.entryId, se);
                    }
                }
                database.beginTransaction();
                String[] whereArgs = new String[] { "-1" };
                String[] columns = new String[] { "e_entry_id", "e_list_order", "e_int_value", "e_str_value",
                        "e_time_value", "e_ext_json" };
                if (!oldData.isEmpty()) {
                	Cursor cursor = database.query("v27_entry_group", columns, "e_group_id=?", whereArgs, null, null, null);
                    new StringBuilder("sub count ").append(cursor.getCount());
                    // Keep the stored int value of entries whose time value is unchanged
                    while (cursor.moveToNext()) {
                        long entryId = cursor.getLong(0);
                        int intVal = cursor.getInt(2);
                        long timeVal = cursor.getLong(4);
                        SubscribeEntry oldEntry = null;
                        if (entryId > 0) {
                            oldEntry = oldData.get(Long.valueOf(entryId));
                        }
                        if (oldEntry != null && oldEntry.timeValue == timeVal && oldEntry.intValue > 0) {
                            oldEntry.intValue = intVal;
                        }
                    }
                    cursor.close();
                }
                // The old rows are dropped only after their values were read above, and inside the
                // same transaction, so a failure leaves the previous list.
                database.delete("v27_entry_group", "e_group_id=?", whereArgs);

                whereArgs = new String[] { "0" };
                count = 0;
                ContentValues values = new ContentValues();
                // Orders start at 1001 for the first entry and rise by one, so e_list_order keeps
                // the order of data.
                int order = 1000;
                for (SubscribeEntry entry : data) {
                    order++;
                    values.clear();
                    values.put("e_group_id", -1);
                    values.put("e_entry_id", entry.entryId);
                    values.put("e_list_order", order);
                    values.put("e_int_value", entry.intValue);
                    values.put("e_str_value", entry.strValue);
                    values.put("e_time_value", entry.timeValue);
                    database.insert("v27_entry_group", null, values);

                    EntryItem item = entry.entryItem;
                    whereArgs[0] = String.valueOf(item.mId);
                    ContentValues itemValues = entryItemToValues(true, item, item.isSubscribed());
                    // Update first and insert only when no row matched, so an entry already stored
                    // keeps one row keyed by id.
                    int ret = database.update("v27_entry", itemValues, "id=?", whereArgs);
                    if (ret <= 0) {
                        itemValues.put("id", item.mId);
                        database.insert("v27_entry", null, itemValues);
                    }
                    count++;

                }

                // The tutorial text is replaced, not merged: the old row goes even when the new
                // text is empty, so an empty value clears it.
                whereArgs[0] = "subscribe_list";
                database.delete("misc_kv", "name=?", whereArgs);
                if (!AppLinkNavigation.c(subTutorialJson)) {
                    values.clear();
                    values.put("name", "subscribe_list");
                    values.put("str_value", subTutorialJson);
                    database.insert("misc_kv", null, values);
                }

                // Without this call the transaction ends rolled back, including on any exception
                // caught below.
                database.setTransactionSuccessful();
            } catch (Exception e) {
                new StringBuilder("insert subscribe list: ").append(e);
            } finally {
                closeCursorAndEndTransaction(null, database);
            }
            if (Logger.debug()) {
                new StringBuilder("end insertSubscribeList: time=")
                        .append((System.currentTimeMillis() - startTime)).append(", count=").append(count);
            }
        }
        return count;
    }
    
	/**
	 * Groups come in list_order; rows with id 0 or below or an empty name are left out. Returns an
	 * empty list, never null.
	 */
	public final synchronized List<EntryGroup> queryEntryGroupList() {
		Cursor cursor = null;
		List<EntryGroup> groups = new ArrayList<EntryGroup>();
		try {
			if (!ensureOpen()) {
				return groups;
			}
			String[] columns = new String[] { "id", "name" };
			String sortOrder = "list_order";
			cursor = database.query("v27_entry_group_meta", columns, null, null, null, null, sortOrder);
			while (cursor.moveToNext()) {
				long id = cursor.getLong(0);
				String name = cursor.getString(1);
				if (id > 0 && !AppLinkNavigation.c(name)) {
					EntryGroup group = new EntryGroup();
					group.id = id;
					group.name = name;
					groups.add(group);
				}
			}
		} catch (Exception e) {
			new StringBuilder("queryEntryGroupList exception: ").append(e);
		} finally {
			closeCursor(cursor);
		}
		return groups;
	}

	/**
	 * Items come back in e_list_order of the group; items with id 0 or below are dropped.
	 */
	public final synchronized List<EntryItem> queryEntryGroup(long gid) {
		Cursor cursor = null;
		List<EntryItem> list = new ArrayList<EntryItem>();
		long startTime = System.currentTimeMillis();
		try {
			if (!ensureOpen()) {
				return list;
			}

			String sql = entryGroupQuery;
			String[] args = new String[] { String.valueOf(gid) };

			cursor = database.rawQuery(sql, args);
			while (cursor.moveToNext()) {
				EntryItem item = cursorToEntryItem(cursor);
				if (item.mId > 0) {
					list.add(item);
				}
			}
		} catch (Exception e) {
			new StringBuilder("queryEntryGroup exception: ").append(e);
		} finally {
			closeCursor(cursor);
		}
		if (Logger.debug()) {
			new StringBuilder("end queryEntryGroup: time=").append((System.currentTimeMillis() - startTime))
					.append(", count=").append(list.size());
		}
		return list;
	}
	
	/**
	 * True when the row was updated or no row existed; a missing row is inserted only when
	 * subscribing a full item, so unsubscribing a missing one stores nothing yet still returns
	 * true.
	 */
	public final synchronized boolean setEntrySubscribed(EntryItem item, boolean subscribed) {
        boolean ret = false;
        try {
            // Ids of 0 or below are never written and return false.
            if (ensureOpen() && item.mId > 0) {
                String[] whereArgs = new String[] { String.valueOf(item.mId) };
                ContentValues values = new ContentValues();
                values.put("is_subscribe", subscribed ? 1 : 0);
                int count = database.update("v27_entry", values, "id=?", whereArgs);
                if (count > 0) {
                    ret = true;
                } else {
                    if (subscribed && !item.isIdOnly()) {
                        values = entryItemToValues(false, item, subscribed);
                        database.insert("v27_entry", null, values);
                    }
                    ret = true;
                }
            }
        } catch (Exception e) {
        }
        return ret;
    }
	
	/**
	 * Reads at most one row; null for a missing row, an id of 0 or below, a closed database or an
	 * error.
	 */
	public final synchronized EntryItem queryEntryItem(long id) {
        Cursor cursor = null;
        try {
            if (!ensureOpen()) {
                return null;
            }
            String where = "id=?";
            String[] params = new String[] { String.valueOf(id) };
            cursor = database.query("v27_entry", entryColumns, where, params, null, null, null, "1");
            if (cursor.moveToNext()) {
                EntryItem item = cursorToEntryItem(cursor);
                if (item.mId > 0) {
                    return item;
                }
            }
        } catch (Exception e) {
            new StringBuilder("queryEntryItem exception: ").append(e);
        } finally {
            closeCursor(cursor);
        }
        return null;
    }
	
    /**
     * With update true an existing row is only refreshed and a missing one is not created.
     */
    private void saveCategoryCell(CellRef cell, boolean update) {
        if (cell == null) {
            return;
        }
        // Cells without a key, extra data, a positive behot time or a known type are never stored.
        if (AppLinkNavigation.c(cell.cellKey) || cell.behotTime <= 0
                || AppLinkNavigation.c(cell.extraData) || !CellRef.isKnownCellType(cell.cellType)) {
            return;
        }

        ContentValues values = new ContentValues();
        String where = "cell_id =?  AND category =?  AND cell_type =?";
        // The key and type are set after the array is built; order must match the three
        // placeholders in where.
        String[] params = new String[] { "0", cell.category, "0" };
        params[0] = cell.cellKey;
        params[2] = String.valueOf(cell.cellType);

        values.put("cate_behot_time", cell.behotTime);
        values.put("cate_cursor", cell.cursor);
        values.put("cell_data", cell.extraData);
        values.put("ad_id", cell.getAdId());
        int c = database.update("v30_category_list", values, where, params);
        if (c <= 0 && !update) {
            values.put("category", cell.category);
            values.put("cell_type", cell.cellType);
            values.put("cell_id", cell.cellKey);
            database.insert("v30_category_list", null, values);
        }
    }
    
    public final synchronized boolean hasPublishTime(FeedItem feedItem) {
        Article article = loadEntry(feedItem);

        if (article == null)
            return false;

        if (article.publishTime > 0)
            return true;

        return false;
    }
    
    /**
     * A count below 2250 rows says no cleanup; a failed query leaves the default of true.
     */
    private boolean isCleanupDue() {
        int rowCount = 0;
        boolean needCleanup = true;
        DbProfiler.reset();
        DbProfiler.start();
        try {
            String sql = "SELECT COUNT(*) FROM v30_article";
            Cursor cursor = database.rawQuery(sql, null);
            if (cursor.moveToNext()) {
                rowCount = cursor.getInt(0);
            }
            closeCursor(cursor);
            DbProfiler.mark();
            if (rowCount < 2250) {
                needCleanup = false;
            }
        } catch (Exception e) {
            new StringBuilder("clean list exception: ").append(e);
        }
        return needCleanup;
    }
    
    final void deleteOlderThan(long now) {
        if (database != null) {
            DbProfiler.reset();
            DbProfiler.start();

            try {
                // Categories not refreshed for a week are dropped together with their cells
                String[] columns = new String[] { "category_name" };
                // 604800000 ms is seven days, so now minus that marks a category stale.
                String where = "refresh_time < " + (now - 604800000L);
                String orderBy = "refresh_time DESC";
                Cursor cursor = database.query("v38_category_meta", columns, where, null, null, null, orderBy);
                List<String> staleCategories = new ArrayList<String>();
                while (cursor.moveToNext()) {
                    String name = cursor.getString(0);
                    if (name != null) {
                        staleCategories.add(name);
                    }
                }
                DbProfiler.mark();
                closeCursor(cursor);

                // Cells of stale categories go before the meta rows, since the stale names are
                // read from the meta table first.
                if (!staleCategories.isEmpty()) {
                    String placeholders = TextUtils.join(",", Collections.nCopies(staleCategories.size(), "?"));
                    String idArgs[] = staleCategories.toArray(new String[0]);
                    database.delete("v30_category_list", "category IN (" + placeholders + ")", idArgs);
                }
                DbProfiler.mark();

                database.delete("v38_category_meta", where, null);
                DbProfiler.mark();
            } catch (Exception e) {
                Logger.log("DBHelper", "shrink category metalocal");
            }
        }
    }
    
    final void cleanArticleList() {
        DbProfiler.reset();
        DbProfiler.start();
        int count = 0;
        try {
            // Keep the newest 1800 articles that are not repinned, delete the rest
            String[] columns = new String[] { "max_behot_time" };
            String where = "user_repin != 1";
            String orderBy = "max_behot_time DESC";
            // Offset 1800, limit 1 reads the 1801st newest non-repinned time; fewer rows leave
            // maxBehotTime 0 and nothing is deleted.
            String limit = "1800,1";
            Cursor cursor = database.query("v30_article", columns, where, null, null, null, orderBy, limit);
            long maxBehotTime = 0;
            if (cursor.moveToNext()) {
                maxBehotTime = cursor.getLong(0);
            }
            cursor.close();
            DbProfiler.mark();

            if (maxBehotTime > 0) {
                where = "max_behot_time <= ? AND user_repin != 1";
                String[] params = new String[] { String.valueOf(maxBehotTime) };
                count = database.delete("v30_article", where, params);
            }
            DbProfiler.mark();
        } catch (Exception e) {
            new StringBuilder("clean list exception: ").append(e);
        }
        // Details are only swept when articles were actually removed.
        if (count > 0) {
            // Drop details whose article is gone
            try {
                String sql = "DELETE FROM v30_detail WHERE NOT EXISTS ("
                        + "SELECT * FROM v30_article WHERE v30_article.item_id = v30_detail.group_id AND v30_article.group_item_id = v30_detail.item_id"
                        + ")";
                database.execSQL(sql);
                DbProfiler.mark();
            } catch (Exception e) {
                new StringBuilder("clean detail exception: ").append(e);
            }
        }
    }
    
    final void cleanCategoryList() {
        Cursor cursor = null;
        DbProfiler.reset();
        DbProfiler.start();
        try {
            // All per category deletes commit together or roll back together.
            database.beginTransaction();
            cursor = database.rawQuery("SELECT DISTINCT(category) FROM v30_category_list", null);
            Set<String> categories = new HashSet<String>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!AppLinkNavigation.c(name)) {
                    categories.add(name);
                }
            }
            cursor.close();
            DbProfiler.mark();

            String[] whereArgs = new String[] { "", "" };
            for (String category : categories) {
                whereArgs[0] = category;

                // Keep the newest cells of each category, delete older ones
                if (cellTimeQuery == null) {
                    cellTimeQuery = SQLiteQueryBuilder.buildQueryString(false, "v30_category_list",
                            new String[] { "cate_behot_time" }, "category=? ", null, null,
                            "cate_behot_time DESC", null);
                }
                // The __all__ category keeps 500 cells, every other 200; the limit fetches the
                // first time past that count, e.g. row 201.
                String limit = ("__all__".equals(category) ? 500 : 200)
                        + ", 1";
                cursor = database.rawQuery(cellTimeQuery + " LIMIT " + limit, new String[] { category });

                long behotTime = 0;
                if (cursor.moveToNext()) {
                    behotTime = cursor.getLong(0);
                }
                cursor.close();

                // When a category has no more cells than its limit nothing is read and nothing is
                // deleted.
                if (behotTime > 0) {
                    whereArgs[1] = String.valueOf(behotTime);
                    database.delete("v30_category_list", "category=? AND cate_behot_time<=?", whereArgs);
                }
            }
            database.setTransactionSuccessful();
            DbProfiler.mark();
        } catch (Exception e) {
            new StringBuilder("clean category exception: ").append(e);
        } finally {
            closeCursorAndEndTransaction(cursor, database);
        }
    }
    
}
