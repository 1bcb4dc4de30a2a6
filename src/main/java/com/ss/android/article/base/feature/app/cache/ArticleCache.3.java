package com.ss.android.article.base.feature.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import bolts.AppLinkNavigation;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCache extends BaseContextHelper {

    private static String entryColumns2 = TextUtils.join(",", entryColumns);

    private static String articleColumnList = TextUtils.join(",", articleColumns);

    private static String metaColumns = TextUtils.join(",", postColumns);

    private static String entryGroupQuery = "SELECT " + entryColumns2 + " FROM v27_entry_group JOIN v27_entry " +
        " ON v27_entry_group.e_group_id = ? AND v27_entry_group.e_entry_id = v27_entry.id " +
        " ORDER BY v27_entry_group.e_list_order";

    private static String[] categoryColumns = new String[]{
            "category",
            "last_refresh_time",
            "last_loadmore_time",
            "top_time",
            "bottom_time"
    };

    /**
     * Insert article list into the specify category
     */
    public final synchronized void insertListWithRange(final List<CellRef> list, String category,
                                                 long topTime, long bottomTime, boolean useCountFlag,
                                                 boolean[] outResult) {
        if (list.isEmpty())
            return;

        if (!ensureOpen()) return;
        long start = System.currentTimeMillis();
        final int size = list.size();
        String[] queryArgs = new String[1];
        queryArgs[0] = category;
        ContentValues values = new ContentValues();
        Cursor cursor = null;
        try {
            database.beginTransaction();
            // insertArticles may remove cells from list, so the saveCell loop below only sees
            // cells that survived filtering.
            insertArticles(list, category, true, outResult);
            if (!list.isEmpty()) {
                if (!AppLinkNavigation.c(category)) {
                    for (CellRef cellRef : list) {
                        saveCell(cellRef, false);
                    }
                }
            }
            // The stored range is only rewritten for a well-formed window (both ends positive, top
            // newer than bottom) and a non-empty category name.
            if (!AppLinkNavigation.c(category) &&
                    topTime > 0 && bottomTime > 0 && topTime > bottomTime) {
                cursor = database.query("article_category", categoryColumns, "category=?", queryArgs, null, null, null, "1");
                long oldestTime = 0;
                long dbTopTime = 0;
                if (cursor.moveToNext()) {
                    // Columns 3 and 4 are top_time and bottom_time, following the order of
                    // categoryColumns.
                    dbTopTime = cursor.getLong(3);
                    oldestTime = cursor.getLong(4);
                }
                long topTimeRes = topTime;
                long bottomTimeRes = bottomTime;
                // Overlapping windows are merged into their union, e.g. stored 100..50 with new
                // 80..20 becomes 100..20; a disjoint window replaces the stored one, because one
                // row can hold only one contiguous range.
                if (dbTopTime > 0 && oldestTime > 0 && dbTopTime > oldestTime
                        && bottomTime <= dbTopTime && topTime >= oldestTime) {
                    topTimeRes = Math.max(topTime, dbTopTime);
                    bottomTimeRes = Math.min(bottomTime, oldestTime);
                }
                if (Logger.debug())
                    new StringBuilder().append("update range ").append(category).append(": ")
                            .append(topTime).append(" ").append(bottomTime).append(" ")
                            .append(dbTopTime).append(" ").append(oldestTime).append(" ")
                            .append(topTimeRes).append(" ").append(bottomTimeRes);
                values.put("top_time", topTimeRes);
                values.put("bottom_time", bottomTimeRes);
                long now = System.currentTimeMillis();
                // useCountFlag picks which timestamp this insert counts as: a refresh or a
                // load-more.
                if (useCountFlag)
                    values.put("last_refresh_time", now);
                else
                    values.put("last_loadmore_time", now);
                // Update first and insert only when no row matched, so each category keeps a
                // single range row.
                int updateCount = database.update("article_category", values, "category=?", queryArgs);
                if (updateCount <= 0) {
                    values.put("category", category);
                    database.insert("article_category", null, values);
                }
            }
            // On any exception the transaction is not marked successful, so article rows, cell
            // rows and the range are rolled back together.
            database.setTransactionSuccessful();
        } catch (Exception e) {
            new StringBuilder().append("insert list exception: ").append(e);
        } finally {
            closeCursorAndEndTransaction(cursor, database);
        }
        long stop = System.currentTimeMillis();
        new StringBuilder().append("insert list: ").append(size).append(" in ")
                .append(stop - start).append(" ms");
    }

    public final synchronized void insertList(final List<CellRef> list) {
        if (list.isEmpty())
            return;

        if (database == null || !database.isOpen()) return;
        try {
            database.beginTransaction();
            insertArticles(list, null, false, null);
            database.setTransactionSuccessful();
        } finally {
            closeCursorAndEndTransaction(null, database);
        }
    }

    /**
     * Merges each article cell with its stored row, writes it back, and removes cells from list
     * that should not be shown. Runs inside the caller's transaction. Cells with a nonzero
     * cellType or no article are skipped untouched.
     */
    private void insertArticles(List<CellRef> list, String category, boolean goodCategory,
                                boolean[] outResult) {
        boolean allEntry = "__all__".equals(category);
        boolean isAppCategory = AppLinkNavigation.c(category);

        ContentValues values;
        Cursor cursor = null;
        try {
            String[] queryColumns = {
                    "user_repin",
                    "user_digg",
                    "user_bury",
                    "digg_count",
                    "bury_count",
                    "user_repin_time",
                    "read_timestamp",
                    "max_behot_time",
                    "user_dislike",
                    "ban_comment",
                    "web_type_loadtime",
                    "web_tc_loadtime",
                    "item_version",
                    "ext_json"
            };
            String[] detailQueryColumns = {
                    "group_id",
                    "item_id",
                    "aggr_type",
                    "image_detail",
                    "thumb_image"
            };
            // The middle argument stays fixed per call; slot 0 is refilled for every article.
            String[] itemKeyCategoryQueryArgs = new String[]{"0" /*cell_id*/, category, "0" /*cell_type*/};

            String[] itemKeyQueryArgs = new String[]{"0", "0"};
            CellRef articleCell;
            Article article;

            Iterator<CellRef> it = list.iterator();
            while (it.hasNext()) {
                articleCell = it.next();
                article = articleCell.article;
                if (articleCell.cellType != 0 || article == null)
                    continue;

                // Reset before the lookup, so an article with no stored row ends up not repinned.
                article.userRepin = false;
                article.updateTime = System.currentTimeMillis();

                itemKeyQueryArgs[0] = String.valueOf(article.groupId);
                itemKeyQueryArgs[1] = String.valueOf(article.itemId);

                // look up the article record
                cursor = database.query("v30_article", queryColumns, "item_id =?  AND group_item_id = ?", itemKeyQueryArgs, null, null, null, "1");
                long behotTime = 0;
                if (cursor.moveToNext()) {
                    article.publishTime = cursor.getLong(6);
                    String extJsonStr = cursor.getString(13);
                    if (!AppLinkNavigation.c(extJsonStr)) {
                        try {
                            JSONObject extJson = new JSONObject(extJsonStr);
                            article.fetchTime = extJson.optLong("impression_timestamp");
                        } catch (JSONException e) {
                        }
                        // A cell with rebackFlag set is dropped when the stored row shows it was
                        // already read or impressed. outResult[0] tells the caller that at least
                        // one cell was dropped.
                        if (article.rebackFlag > 0 && (article.publishTime > 0 || article.fetchTime > 0)) {
                            if (outResult != null && outResult.length > 0)
                                outResult[0] = true;
                            it.remove();
                            // The cursor is closed before continue, because the next iteration
                            // reassigns it.
                            closeCursor(cursor);
                            cursor = null;
                            continue;
                        }
                    }

                    // Column indexes follow queryColumns: 0 user_repin through 13 ext_json.
                    article.userRepin = (cursor.getInt(0) > 0) ? true : false;
                    if (cursor.getInt(1) > 0)
                        article.userDigg = true;
                    if (cursor.getInt(2) > 0)
                        article.userBury = true;
                    int diggCount = cursor.getInt(3);
                    int buryCount = cursor.getInt(4);
                    // Counts only grow; a smaller server value never overwrites a larger stored
                    // one.
                    if (diggCount > article.diggCount)
                        article.diggCount = diggCount;
                    if (buryCount > article.buryCount)
                        article.buryCount = buryCount;
                    article.createTime = cursor.getLong(5);
                    behotTime = cursor.getLong(7);
                    article.hidden = (cursor.getInt(8) > 0) ? true : false;
                    if (cursor.getInt(9) > 0)
                        article.banComment = true;
                    article.maxTimestamp = cursor.getLong(10);
                    article.downloadedBytes = cursor.getLong(11);

                    boolean replaceContent = false;
                    // A newer item version clears read and dislike state, but only when the
                    // article had been read or hidden, so it shows again as fresh content.
                    if (article.isNewerItemVersion(cursor.getLong(12))) {
                        replaceContent = article.hidden || article.publishTime > 0;
                    }

                    // The cursor is closed before the update, and values are built after the user
                    // flags above have been merged into article.
                    closeCursor(cursor);
                    cursor = null;
                    // already exists
                    values = entryToValues(article, true, allEntry);
                    // behotTime is still 0 on the insert branch, so the max_behot_time check there
                    // never adds the column.
                    if (behotTime > article.behotTime)
                        values.put("max_behot_time", behotTime);
                    if (replaceContent) {
                        article.publishTime = 0;
                        article.hidden = false;
                        values.put("read_timestamp", 0L);
                        values.put("user_dislike", 0);
                    }
                    database.update("v30_article", values, "item_id =?  AND group_item_id = ?", itemKeyQueryArgs);
                } else {
                    closeCursor(cursor);
                    cursor = null;
                    values = entryToValues(article, false, allEntry);
                    if (behotTime > article.behotTime)
                        values.put("max_behot_time", behotTime);
                    database.insert("v30_article", null, values);
                }

                // A category-list row is written only for a non-empty category name, keyed by item
                // key, category and cell type 0.
                if (!isAppCategory) {
                    // first update record in db, if not exists, insert
                    values = new ContentValues();
                    values.put("cate_behot_time", articleCell.behotTime);
                    values.put("cate_cursor", articleCell.ownerGroup);
                    values.put("cell_type", 0);
                    values.put("cell_data", articleCell.extraData);
                    values.put("ad_id", articleCell.articleId);

                    itemKeyCategoryQueryArgs[0] = article.getItemKey(); // cell_id

                    int updateCate = database.update("v30_category_list", values, "cell_id =?  AND category =?  AND cell_type =?", itemKeyCategoryQueryArgs);
                    if (updateCate <= 0) {
                        values.put("category", category);
                        values.put("cell_id", article.getItemKey());
                        database.insert("v30_category_list", null, values);
                    }
                }

                // Hidden (disliked) articles are still persisted, but they are removed from the
                // list handed back when goodCategory is true.
                if (goodCategory && article.hidden) {
                    it.remove();
                    continue;
                }
                // Having a stored detail record marks the article as dismissed.
                cursor = database.query("v30_detail", detailQueryColumns,
                        "group_id =?  AND item_id = ?", itemKeyQueryArgs, null, null, null, "1");
                if (cursor.moveToNext()) {
                    article.dismissed = true;
                }
                closeCursor(cursor);
                cursor = null;
            }
        } catch (Exception e) {
            new StringBuilder().append("insert article list exception: ").append(e);
        } finally {
            closeCursor(cursor);
        }
    }

    public final synchronized void updateCategoryRefreshTime(String category) {
        if (AppLinkNavigation.c(category))
            return;
        // Only an existing category row is touched; a missing row is not created here.
        if (!ensureOpen()) return;
        try {
            String[] queryArgs = new String[1];
            queryArgs[0] = category;
            ContentValues values = new ContentValues();
            values.put("last_refresh_time", System.currentTimeMillis());
            database.update("article_category", values, "category=?", queryArgs);
        } catch (Exception e) {
            new StringBuilder().append("updateCategoryRefreshTime exception: ").append(e);
        }
    }

    /**
     * Flags each article in the list whose detail record is already stored.
     */
    private synchronized void markContentLoaded(List<CellRef> list) {
        if (list.isEmpty())
            return;

        if (!ensureOpen()) return;
        Cursor cursor = null;
        try {
            String[] queryArgs = new String[]{"0", "0"};
            String[] columns = new String[]{"group_id"};
            for (CellRef cellRef : list) {
                Article article = cellRef.article;
                if (cellRef.cellType == 0 && article != null) {
                    queryArgs[0] = String.valueOf(article.groupId);
                    queryArgs[1] = String.valueOf(article.itemId);

                    // look up the article record
                    cursor = database.query("v30_detail", columns, "group_id =?  AND item_id = ?", queryArgs, null, null, null, "1");
                    if (cursor.moveToNext()) {
                        article.dismissed = true;
                    }
                    // Closed per iteration; after the last one the finally block closes the same
                    // cursor again.
                    cursor.close();
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("query content load status exception: ").append(e);
        } finally {
            // No transaction is started here, yet the shared cleanup that ends a transaction is
            // still called.
            closeCursorAndEndTransaction(cursor, database);
        }
    }

    /**
     * Marks every article as repinned and stores it. Returns how many of them were newly counted
     * as favorites.
     */
    public final synchronized int insertFavorites(List<Article> list) {
        if (list.isEmpty())
            return 0;

        if (!ensureOpen()) return 0;
        int successCount = 0;
        Cursor cursor = null;
        try {
            database.beginTransaction();
            String[] queryColumns = {
                    "user_repin",
                    "user_repin_time",
                    "user_dislike",
                    "read_timestamp",
                    "item_version"
            };
            String[] queryArgs = new String[1];
            ContentValues values;
            for (Article article : list) {
                article.userRepin = true;

                String selection = "";
                // Uses the item id when positive, otherwise the group id, each matched against its
                // own column.
                if (article.itemId > 0) {
                    selection = "group_item_id =? ";
                    queryArgs[0] = String.valueOf(article.itemId);
                } else {
                    selection = "item_id =? ";
                    queryArgs[0] = String.valueOf(article.groupId);
                }

                boolean exists = false;
                boolean counted = true;
                boolean update = false;
                boolean replaceContent = false;

                // look up the article record
                cursor = database.query("v30_article", queryColumns, selection, queryArgs, null, null, null, "1");
                if (cursor.moveToNext()) {
                    boolean isUserRepin = cursor.getInt(0) > 0 ? true : false;
                    long repinTime = cursor.getLong(1);
                    article.hidden = (cursor.getInt(2) > 0) ? true : false;
                    article.publishTime = cursor.getLong(3);
                    long itemVersion = cursor.getLong(4);

                    update = true;
                    // A stored un-repin that is newer than this article's createTime wins: nothing
                    // is written and the article is not counted.
                    if (!isUserRepin && repinTime > article.createTime) {
                        update = false;
                        counted = false;
                    } else if (isUserRepin && repinTime > article.createTime) {
                        article.createTime = repinTime;
                    }
                    // a newer item version always forces the record to be rewritten
                    if (article.isNewerItemVersion(itemVersion) && (article.hidden || article.publishTime > 0)) {
                        replaceContent = true;
                        update = true;
                    }
                    // Already-repinned rows are never counted again, so repeated calls do not
                    // inflate the total.
                    if (isUserRepin)
                        counted = false;
                    exists = true;
                }
                cursor.close();
                if (counted) {
                    successCount++;
                }
                // New articles are inserted whole; existing ones get only the repin fields, plus a
                // reset of read and dislike state when replaced.
                if (exists) {
                    if (update) {
                        values = new ContentValues();
                        values.put("user_repin", article.userRepin);
                        values.put("user_repin_time", article.createTime);
                        if (replaceContent) {
                            article.publishTime = 0;
                            article.hidden = false;
                            values.put("read_timestamp", 0L);
                            values.put("user_dislike", 0);
                        }
                        database.update("v30_article", values, selection, queryArgs);
                    }
                } else {
                    values = null;

                    if (article instanceof Article) {
                        values = entryToValues((Article) article, false, false);
                    }

                    if (values != null)
                        database.insert("v30_article", null, values);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            new StringBuilder().append("insert favorlist: ").append(e);
        } finally {
            closeCursorAndEndTransaction(cursor, database);
        }

        // On an exception the transaction rolls back, but the count reflects every article
        // processed before the failure.
        return successCount;
    }

}
