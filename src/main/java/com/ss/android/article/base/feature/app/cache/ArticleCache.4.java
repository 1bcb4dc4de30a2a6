package com.ss.android.article.base.feature.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import bolts.AppLinkNavigation;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import org.json.JSONObject;

// This file is one section of the article cache class. It holds the queries and writes that load
// and store categories, favourites, search words and article statistics. Members used here but
// declared in other sections:
// private static String[] entryColumns
// private static String[] articleColumns
// private static String[] postColumns
// private static String[] concernColumns
// private static String articleCategoryQuery
// private static String essayCategoryQuery
// private static String postCategoryQuery
// protected final boolean ensureOpen()
// private synchronized void markContentLoaded(List<CellRef> list)
// private static Article cursorToEntry(Cursor cursor)
public class ArticleCache extends BaseContextHelper {
    private static String entryColumns2 = TextUtils.join(",", entryColumns);
    private static String entryGroupQuery = "SELECT " + entryColumns2
            + " FROM v27_entry_group JOIN v27_entry  ON v27_entry_group.e_group_id = ? AND v27_entry_group.e_entry_id = v27_entry.id  ORDER BY v27_entry_group.e_list_order";
    private static String[] categoryColumns = {"category", "last_refresh_time", "last_loadmore_time", "top_time", "bottom_time"};
    private static String articleColumnList = TextUtils.join(",", articleColumns);
    private static String metaColumns = TextUtils.join(",", postColumns);
    private static String concernColumnList = TextUtils.join(",", concernColumns);
    private static String cachedKey;

    public final synchronized List<CellRef> loadCategoryItems(long behotTs, int limit, String category, boolean[] hasMore, long[] lastLoadTime) {
        List<CellRef> resultList = new ArrayList<>();
        // An empty list is returned when the database cannot be opened, the category fails the
        // check, or limit is 0 or negative. The hasMore and lastLoadTime arrays are left untouched
        // in that case.
        if (!ensureOpen() || AppLinkNavigation.c(category) || limit <= 0) {
            return resultList;
        }
        long startTime = System.currentTimeMillis();
        long topTs = 0;
        long bottomTs = 0;
        // When reading the stored range fails, the values read so far are used as they are
        boolean rangeLoaded = true;
        // The stored range is read only for a load from the top (behotTs <= 0). A load with a
        // positive behotTs goes straight to the else branch below, because topTs and bottomTs are
        // still 0.
        if (behotTs <= 0) {
            Cursor cursor = null;

            try {
                cursor = database.query("article_category", categoryColumns, "category=?", new String[]{category}, null, null, null, "1");
                if (cursor.moveToNext()) {
                    long now = System.currentTimeMillis();
                    // The newer of the last refresh time and the last load-more time is reported.
                    // It is capped at the current time, so a stored time in the future, for
                    // example after a clock change, never shows as later than now.
                    lastLoadTime[0] = Math.max(cursor.getLong(1), cursor.getLong(2));
                    if (lastLoadTime[0] > now) {
                        lastLoadTime[0] = now;
                    }

                    topTs = cursor.getLong(3);
                    bottomTs = cursor.getLong(4);
                }

                // The cursor is set to null after an explicit close, so the finally block does not
                // close it a second time.
                cursor.close();
                cursor = null;
            } catch (Exception exception) {
                rangeLoaded = false;
            } finally {
                closeCursor(cursor);
            }
        }

        if (rangeLoaded) {
            // hasMore may be null or empty; the flag is then simply not reported
            if (topTs > 0 && bottomTs > 0 && topTs > bottomTs) {
                try {
                    hasMore[0] = true;
                } catch (Exception exception) {
                }
            } else {
                // With bottomTs at 0, the queries keep their default lower bound. With topTs at 0
                // or below, they fall back to their default upper bound.
                bottomTs = 0;
                topTs = behotTs;
                try {
                    hasMore[0] = false;
                } catch (Exception exception) {
                }
            }
        }

        // Each of the four loads applies limit on its own, so up to four times limit items can be
        // gathered before the final trim.
        resultList.addAll(loadArticlesByType(category, topTs, bottomTs, limit, ItemType.ARTICLE));
        resultList.addAll(loadArticlesByType(category, topTs, bottomTs, limit, ItemType.ESSAY));
        resultList.addAll(loadArticlesByType(category, topTs, bottomTs, limit, ItemType.TOPIC));
        resultList.addAll(loadEmbeddedCells(category, topTs, bottomTs, limit));
        // FeedItemComparator(0) merges articles, essays, topics and embedded cells into one order
        // before the list is cut.
        Collections.sort(resultList, new FeedItemComparator(0));
        startTime = System.currentTimeMillis() - startTime;
        new StringBuilder("queryCategory time: ").append(startTime).append(" ").append(category).append(" ").append(resultList.size());
        markContentLoaded(resultList);
        // The list is trimmed to limit only after sorting, so the newest items across all four
        // sources are kept, not the first limit of each. markContentLoaded sees every loaded item,
        // including those trimmed away here.
        resultList = resultList.subList(0, Math.min(resultList.size(), limit));
        return resultList;
    }

    private List<CellRef> loadArticlesByType(String category, long behotTimeMax, long behotTimeMin, int limit, ItemType itemType) {
        Cursor resultList = null;
        List<CellRef> cursor = new ArrayList<>();

        if (!ensureOpen() || AppLinkNavigation.c(category)) {
            return cursor;
        }

        try {
            // The four query arguments are category, upper behot time, lower behot time and row
            // limit. Defaults are used where a bound is not positive: "0" for the lower bound and
            // "100" rows for the limit.
            String[] selectionArgs = new String[]{category, "0", "0", "100"};
            String sql;
            if (itemType == ItemType.ARTICLE) {
                sql = articleCategoryQuery;
            } else if (itemType == ItemType.ESSAY) {
                sql = essayCategoryQuery;
            } else {
                // Only ARTICLE, ESSAY and TOPIC have a query. Any other type returns an empty list
                // without touching the database.
                if (itemType != ItemType.TOPIC) {
                    return cursor;
                }

                sql = postCategoryQuery;
            }

            if (behotTimeMax > 0) {
                selectionArgs[1] = String.valueOf(behotTimeMax);
            } else {
                // 1099511627776 is 2^40. It is used as the upper bound when no positive maximum is
                // given.
                selectionArgs[1] = "1099511627776";
            }

            if (behotTimeMin > 0)
                selectionArgs[2] = String.valueOf(behotTimeMin);
            if (limit > 0)
                selectionArgs[3] = String.valueOf(limit);

            resultList = database.rawQuery(sql, selectionArgs);
            int columnCursor = resultList.getColumnIndex("cate_cursor");

            while (resultList.moveToNext()) {
                CellRef current = null;
                // Only ARTICLE rows are turned into cells. ESSAY and TOPIC rows are read from the
                // cursor but add nothing, because current stays null for them.
                if (itemType == ItemType.ARTICLE) {
                    Article article = cursorToEntry(resultList);
                    current = new CellRef(category, article.behotTime, article);
                    // Columns 52 to 54 follow the entry columns read by cursorToEntry. They hold
                    // the list's behot time, the extra JSON and the article id, and they depend on
                    // the column order of articleCategoryQuery.
                    current.behotTime = resultList.getLong(52);
                    current.extraData = resultList.getString(53);
                    current.articleId = resultList.getLong(54);
                    // The extra JSON, and the ad JSON nested inside it, fill in the common and ad
                    // fields. Malformed JSON throws and ends the whole loop, so rows already added
                    // are kept but later rows are skipped.
                    if (!AppLinkNavigation.c(current.extraData)) {
                        JSONObject jobj = new JSONObject(current.extraData);
                        CellRef.extractCommon(current, jobj, false);
                        String adData = jobj.optString("ad_data");
                        if (!AppLinkNavigation.c(adData)) {
                            JSONObject adJobj = new JSONObject(adData);
                            CellRef.extractAd(current, adJobj, false);
                        }
                    }
                }

                if (current != null) {
                    // The cate_cursor column is optional. When the query does not return it,
                    // ownerGroup is left unset.
                    if(columnCursor >= 0){
                        current.ownerGroup = resultList.getLong(columnCursor);
                    }
                    cursor.add(current);
                }
            }

            resultList.close();
            resultList = null;
        } catch (Exception e) {
            new StringBuilder("querycategory exception ").append(e);
        } finally {
            closeCursor(resultList);
        }

        return cursor;
    }

    private List<CellRef> loadEmbeddedCells(String category, long behotTimeMax, long behotTimeMin, int limit) {
        Cursor resultList = null;
        List<CellRef> result = new ArrayList<>();

        // The default upper bound is applied before the range check. An empty range, where max <=
        // min, returns nothing without querying.
        if (behotTimeMax <= 0) {
            behotTimeMax = 1099511627776L;
        }

        if (AppLinkNavigation.c(category) || (behotTimeMax > 0 && behotTimeMax <= behotTimeMin)) {
            return result;
        }

        try {
            // When the database cannot be opened, the method returns an empty list after the
            // finally block runs.
            if (!ensureOpen()) {
                closeCursor(resultList);
                resultList = null;
            } else {
                String[] columns = new String[]{"cate_behot_time", "cell_type", "cell_id", "cell_data"};
                String selection = "category=? AND cell_type IN (" + CellRef.cellTypesText + ")  AND cate_behot_time <= ?  AND cate_behot_time >= ? ";
                String[] args = new String[]{category, String.valueOf(behotTimeMax), String.valueOf(behotTimeMin)};
                String limitStr = null;
                if (limit > 0) {
                    limitStr = String.valueOf(limit);
                } else {
                    // Without a positive limit, at most 100 cells are read, matching the default
                    // in loadArticlesByType.
                    limitStr = "100";
                }

                resultList = database.query("v30_category_list", columns, selection, args, null, null, "cate_behot_time DESC", limitStr);

                while (resultList.moveToNext()) {
                    long behotTime = resultList.getLong(0);
                    int cellType = resultList.getInt(1);
                    // A row is skipped, rather than failing the load, if its cell type is unknown,
                    // its id or data fails the check, or extractOther rejects its JSON.
                    if (!CellRef.isKnownCellType(cellType)) {
                        continue;
                    }

                    String cellId = resultList.getString(2);
                    if (AppLinkNavigation.c(cellId)) {
                        continue;
                    }

                    String cellData = resultList.getString(3);
                    if (AppLinkNavigation.c(cellData)) {
                        continue;
                    }

                    CellRef cell = new CellRef(cellType, category, behotTime);
                    cell.extraData = cellData;

                    // Invalid cell_data JSON throws out of the loop. Cells collected before that
                    // row are still returned.
                    JSONObject jobj = new JSONObject(cellData);
                    if (!CellRef.extractOther(cell, jobj)) {
                        continue;
                    }

                    CellRef.extractCommon(cell, jobj, false);
                    result.add(cell);
                }

                resultList.close();
                resultList = null;
            }
        } catch (Exception e) {
            new StringBuilder("query embeded cell exception: ").append(e);
        } finally {
            closeCursor(resultList);
        }

        return result;
    }

    private synchronized <T extends FeedItem> List<T> loadFavorEntries(long favTime, int count) {
        return loadRecentOrFavor(favTime, count);
    }

    private synchronized  <T extends FeedItem> List<T> loadRecentOrFavor(long timeRef, int limit) {
        List<T> results = new ArrayList<>();
        if (ensureOpen()) {
            Cursor resultsList = null;
            try {
                String orderByStr = "user_repin_time DESC";
                String limitStr = String.valueOf(limit);
                String selection = null;
                String[] args = null;
                StringBuilder selectionBuilder = new StringBuilder();
                String tag = null;

                if (!AppLinkNavigation.c(tag)) {
                    if (timeRef > 0) {
                        // The time bound is strict: passing the repin time of the last item shown
                        // loads the next page without repeating that item.
                        selectionBuilder.append("tag=? AND ").append("user_repin_time").append(" < ?");
                        args = new String[] { tag, String.valueOf(timeRef) };
                    } else {
                        selectionBuilder.append("tag=?");
                        args = new String[] { tag };
                    }
                } else if (timeRef > 0) {
                    selectionBuilder.append("user_repin_time").append(" < ?");
                    args = new String[] { String.valueOf(timeRef) };
                }

                if (selectionBuilder.length() > 0) {
                    selectionBuilder.append(" AND ");
                }

                // Only rows with user_repin > 0 count as favourites, whatever other filters are
                // added.
                selectionBuilder.append("user_repin > 0");

                String excludeRepin = null;
                if (!AppLinkNavigation.c(excludeRepin)) {
                    if (selectionBuilder.length() > 0) {
                        selectionBuilder.append(" AND ");
                    }
                    selectionBuilder.append(excludeRepin);
                }

                if (selectionBuilder.length() > 0)
                    selection = selectionBuilder.toString();
                // Rows are ordered by repin time, newest first, and capped at limit rows.
                resultsList = database.query("v30_article", articleColumns, selection, args, null, null, orderByStr, limitStr);

                while(resultsList.moveToNext()) {
                    results.add((T) cursorToEntry(resultsList));
                }

                if (resultsList != null) {
                    resultsList.close();

                    return results;
                }
            } catch (Exception exception) {
                new StringBuilder("queryRecentOrFavor exception ").append(exception);

                return results;
            } finally {
                if (resultsList != null) {
                    try {
                        resultsList.close();
                    } catch (Exception exception) {

                    }
                }
            }
        }

        return results;
    }

    public final List<CellRef> getFavorItems(long timeRef, int limit) {
        List<CellRef> cellList = new ArrayList();
        Iterator iterator = loadFavorEntries(timeRef, limit).iterator();

        while(iterator.hasNext()) {
            Article entry = (Article)iterator.next();
            // Favourite cells use the fixed category "__favor__" and take their time from the
            // entry's behot time.
            CellRef current = new CellRef("__favor__", entry.behotTime, entry);
            cellList.add(current);
        }

        markContentLoaded(cellList);
        // After loading, favourites are re-sorted with FeedItemComparator(1) and cut to limit. Any
        // failure while cutting returns an empty list instead of throwing.
        Collections.sort(cellList, new FeedItemComparator(1));
        List<CellRef> cellRefs = new ArrayList();

        try {
            cellRefs.addAll(cellList.subList(0, Math.min(limit, cellList.size())));
        } catch (Exception e) {
            Logger.log("DBHelper", "exception in queryFavor : " + e.toString());
        }

        return cellRefs;
    }


    // Looks the category up by its name when loadType is 1, by its concern id otherwise
    public final int getCategoryShowEtStatus(String categoryNameOrConcernId, int loadType) {
        String[] columns = new String[]{"show_et_status"};
        String e = null;
        if (loadType == 1) {
            e = "category_name=?";
        } else {
            e = "concern_id=?";
        }

        String[] selectArgs = new String[]{categoryNameOrConcernId};
        Cursor cursor = null;

        try {
            cursor = database.query("v38_category_meta", columns, e, selectArgs, null, null, null);
            int result;
            // Only the first matching row is read. When there is no row or the query fails, 0 is
            // returned.
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getInt(0);
                return result;
            }
        } catch (Exception exception) {
            new StringBuilder("query category show et status exception: ").append(exception);
        } finally {
            closeCursor(cursor);
        }

        return 0;
    }

    public final String getCategoryPostHint(String categoryNameOrConcernId, int loadType) {
        String[] columns = new String[]{"post_content_hint"};
        String e = null;
        if (loadType == 1) {
            e = "category_name=?";
        } else {
            e = "concern_id=?";
        }

        String[] selectArgs = new String[]{categoryNameOrConcernId};
        Cursor cursor = null;

        try {
            cursor = database.query("v38_category_meta", columns, e, selectArgs, null, null, null);
            String result;
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
                return result;
            }
        } catch (Exception exception) {
            new StringBuilder("query category show et status exception: ").append(exception);
        } finally {
            closeCursor(cursor);
        }

        // An empty string, not null, is returned when no hint is stored or the query fails.
        return "";
    }

    public final String getCategoryConcernInfo(String categoryNameOrConcernId, int loadType) {
        String[] columns = new String[]{"concern_info"};
        String e = null;
        if (loadType == 1) {
            e = "category_name=?";
        } else {
            e = "concern_id=?";
        }

        String[] selectArgs = new String[]{categoryNameOrConcernId};
        Cursor cursor = null;

        try {
            cursor = database.query("v38_category_meta", columns, e, selectArgs, null, null, null);
            String result;
            if (cursor != null && cursor.moveToFirst()) {
                result = cursor.getString(0);
                return result;
            }
        } catch (Exception exception) {
            new StringBuilder("query category concern info exception: ").append(exception);
        } finally {
            closeCursor(cursor);
        }

        // Null is returned when there is no row or the query fails, unlike the post hint, which
        // falls back to "".
        return null;
    }

     private synchronized void clearCategoryLists() {
         if (!ensureOpen()) {
             return;
         }

         try {
             // Both the category list and the per-category refresh ranges are cleared together.
             // This keeps a stored range from pointing at list rows that no longer exist.
             database.delete("v30_category_list", null, null);
             database.delete("article_category", null, null);
         } catch (Exception exception) {
             new StringBuilder("clear article category list exception: ").append(exception);
         }

     }

     public final void markItemRead(FeedItem item) {
         if (item != null) {
             ContentValues values = new ContentValues();
             // Writes are handed to postContentValues with an op key rather than written here. Op
             // key 1 is shared by the article read, save, stats, comment count and load time
             // writes below.
             values.put("ss_op_key", 1);
             values.put("op_item_type", item.itemType.getValue());
             values.put("item_id", item.groupId);
             values.put("group_item_id", item.itemId);
             // The publish time is stored as the read timestamp.
             values.put("read_timestamp", item.publishTime);
             postContentValues(values);
         }
     }

     public final void saveCellItem(CellRef cell) {
        // Nothing is posted unless the cell has both a key and extra data. Note that the cell's
        // cellId goes into the category column.
        if (cell != null && !AppLinkNavigation.c(cell.cellKey) && !AppLinkNavigation.c(cell.extraData)) {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", 110);
            values.put("cell_type", cell.cellType);
            values.put("category", cell.cellId);
            values.put("cell_id", cell.cellKey);
            values.put("cell_data", cell.extraData);
            postContentValues(values);
        }
    }

     public final void saveArticle(Article entry) {
         if (entry != null) {
             // Articles without a positive group id are not stored.
             if (entry.groupId <= 0L) {
                 return;
             }

             ContentValues values = entryToValues(entry, true, false);
             values.put("ss_op_key", 1);
             values.put("op_item_type", ItemType.ARTICLE.getValue());
             values.put("item_id", entry.groupId);
             values.put("group_item_id", entry.itemId);
             postContentValues(values);
         }
     }

     public final void saveArticleStats(ArticleInfo info) {
        boolean savePending = false;
        if (info != null && info.itemId > 0L) {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", 1);
            values.put("op_item_type", ItemType.ARTICLE.getValue());
            values.put("item_id", info.groupId);
            values.put("group_item_id", info.itemId);
            int action = -1;
            // A digg takes precedence over a bury; at most one of the two flags is written per
            // call.
            if (info.userDigg) {
                action = info.userDigg ? 1 : 0;
                values.put("user_digg", action);
                savePending = true;
            } else if (info.userBury) {
                action = info.userBury ? 1 : 0;
                values.put("user_bury", action);
                savePending = true;
            }

            // Negative counts mean not known and are left out, so the stored values are not
            // overwritten.
            if (info.diggCount >= 0) {
                values.put("digg_count", info.diggCount);
                savePending = true;
            }

            if (info.buryCount >= 0) {
                values.put("bury_count", info.buryCount);
                savePending = true;
            }

            if (!AppLinkNavigation.c(info.shareUrl)) {
                values.put("share_url", info.shareUrl);
                savePending = true;
            }

            if (!AppLinkNavigation.c(info.displayUrl)) {
                values.put("display_url", info.displayUrl);
                savePending = true;
            }

            if (!AppLinkNavigation.c(info.displayTitle)) {
                values.put("display_title", info.displayTitle);
                savePending = true;
            }

            // A write is posted only if at least one field was set. The stats timestamp alone
            // never triggers a write.
            if (savePending) {
                values.put("stats_timestamp", System.currentTimeMillis());
                postContentValues(values);
            }

        }
    }

     public final void saveCommentCount(long groupId, long itemId, int commentCount) {
        // An item id of 0 is accepted here, but the group id must be positive and the comment
        // count not negative.
        if (groupId > 0L && itemId >= 0L && commentCount >= 0) {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", 1);
            values.put("op_item_type", ItemType.ARTICLE.getValue());
            values.put("item_id", groupId);
            values.put("group_item_id", itemId);
            values.put("comment_count", commentCount);
            postContentValues(values);
        }
     }

     public final void saveWebLoadTime(long groupId, long itemId, long duration, boolean isTc) {
        if (groupId > 0L && itemId >= 0L) {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", 1);
            values.put("op_item_type", ItemType.ARTICLE.getValue());
            values.put("item_id", groupId);
            values.put("group_item_id", itemId);
            // isTc selects which load-time column receives the duration.
            if (isTc) {
                values.put("web_tc_loadtime", duration);
            } else {
                values.put("web_type_loadtime", duration);
            }

            postContentValues(values);
        }
    }

     public final synchronized void saveSearchWord(int badge, String searchWord) {
         if (ensureOpen()) {
             ContentValues values = new ContentValues();
             values.put("ss_op_key", 106);
             values.put("type", badge);
             values.put("search_word", searchWord);
             this.postContentValues(values);
         }

     }

     public final synchronized void clearSearchWords(int badge) {
         if (ensureOpen()) {
             ContentValues values = new ContentValues();
             values.put("ss_op_key", 106);
             values.put("type", badge);
             // Clearing reuses op key 106 with an empty search word for the given badge type.
             values.put("search_word", "");
             postContentValues(values);
         }

     }

     public final synchronized List<String> getSearchWords(int badge) {
         Cursor cursor = null;
         List<String> searchList = new ArrayList<>();
         if (!ensureOpen()) {
             return searchList;
         } else {

             try {
                 String[] columns = new String[]{"type", "search_word", "timestamp"};
                 String[] selectArgs = new String[]{String.valueOf(badge)};
                 // At most the five newest words for the badge type are returned. On error, the
                 // words read so far are kept.
                 cursor = database.query("search_word", columns, "type=?", selectArgs, null, null, "timestamp DESC", "5");

                 while (cursor.moveToNext()) {
                     String word = cursor.getString(cursor.getColumnIndex("search_word"));
                     searchList.add(word);
                 }
             } catch (Exception e) {
                 new StringBuilder("get city list error:").append(e);
             } finally {
                 closeCursor(cursor);
             }

             return searchList;
         }
     }

    private synchronized long getSearchWordId(int badge, String searchWord) {
        Cursor cursor = null;

        if (!ensureOpen()) {
            return -1L;
        }

        try {
            String[] columns = new String[]{"id", "type", "search_word"};
            String[] selectArgs = new String[]{String.valueOf(badge), searchWord};
            cursor = database.query("search_word", columns, "type=? and search_word=?", selectArgs, null, null, "timestamp DESC");

            // When several rows match, the id of the newest row is returned. -1 means no match, no
            // open database or a failed query.
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                long id = cursor.getLong(cursor.getColumnIndex("id"));
                return id;
            }
        } catch (Exception exception) {
            new StringBuilder("get search word list error:").append(exception);
        } finally {
            closeCursor(cursor);
        }

        return -1L;
    }

}
