package com.ss.android.article.base.feature.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import bolts.AppLinkNavigation;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.PraiseInfo;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.cache.ItemTable;
import com.ss.android.common.UIUtils;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local article cache over the v30 article, detail and category-list tables; each public
 * read/write method is synchronized on the instance and returns null, 0 or nothing when the
 * database cannot be opened.
 */
public class ArticleCache extends BaseContextHelper {
    public static final int DEL_ARTICLEINFO_CACHE = 107;

    private static final String ARTICLE_TABLE = "v30_article";
    private static final String DETAIL_TABLE = "v30_detail";
    private static final String CATEGORY_LIST_DATA_TABLE = "v30_category_list";

    public static final String KEY_CELL_TYPE = "cell_type";
    public static final String KEY_CELL_ID = "cell_id";
    public static final int DEL_CELL_EVENT = 111;

    private static String entryGroupQuery = "SELECT " + entryColumns2 + " FROM v27_entry_group"
            + " JOIN v27_entry " + " ON v27_entry_group.e_group_id = ?"
            + " AND v27_entry_group.e_entry_id = v27_entry.id "
            + " ORDER BY v27_entry_group.e_list_order";
    private static String defaultEntrySql = "SELECT " + entryColumns2 + "," + TextUtils.join(",", entryExtraColumns)
            + " FROM v27_entry_group"
            + " JOIN v27_entry "
            + " ON v27_entry_group.e_group_id = -1"
            + " AND v27_entry_group.e_entry_id = v27_entry.id"
            + " ORDER BY v27_entry_group.e_list_order";
    private static String[] categoryColumns = new String[] { "category",
            "last_refresh_time", "last_loadmore_time",
            "top_time", "bottom_time" };
    private static String[] concernColumns = new String[] { "_id", "concern_id", "category_name",
            "concern_info", "show_et_status", "post_content_hint", "refresh_time" };
    private static String articleColumnList = TextUtils.join(",", articleColumns);
    private static String metaColumns = TextUtils.join(",", postColumns);
    private static String essayColumnList = TextUtils.join(",", essayColumns);
    private static String concernColumnList = TextUtils.join(",", concernColumns);
    private static String cachedKey;
    private static final Object instanceLock = new Object();

    private String cachedExtJson;
    private ItemTable<Article> entryCache = new ItemTable<>();
    private long lastRefreshTime = 0;

    private static final int STICK = 1;

    /**
     * Returns every article row whose item_id equals the group id, an empty list when none match,
     * or null on bad input or a query error.
     */
    public final synchronized List<Article> loadEntries(long groupId) {
        if (groupId <= 0 || !ensureOpen()) {
            return null;
        }

        String[] selectionArgs = new String[]{String.valueOf(groupId) };
        List<Article> results = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = database.query(ARTICLE_TABLE, articleColumns, "item_id =?",
                    selectionArgs, null, null, null, null);
            while (cursor.moveToNext()) {
                results.add(cursorToEntry(cursor));
            }
        } catch (Exception e) {
            new StringBuilder("get base article exception: ").append(e);
            return null;
        } finally {
            closeCursor(cursor);
        }

        return results;
    }

    /**
     * Looks up one article row by group and item id; returns null for non-article items,
     * non-positive group ids, no match or any query error.
     */
    public final synchronized Article loadEntry(FeedItem article) {
        if (article == null || article.itemType != ItemType.ARTICLE || article.groupId <= 0) {
            return null;
        }

        if (!ensureOpen()) {
            return null;
        }

        String[] selectionArgs = new String[]{String.valueOf(article.groupId), String.valueOf(article.itemId) };
        Article ret;
        Cursor cursor = null;
        try {
            // The group id goes to item_id and the item id to group_item_id, following how this
            // table stores them.
            cursor = database.query(ARTICLE_TABLE, articleColumns, "item_id =? "
                            + " AND group_item_id = ?", selectionArgs, null, null, null,
                    "1");
            if (cursor.moveToNext()) {
                ret = cursorToEntry(cursor);
            } else {
                ret = null;
            }
        } catch (Exception e) {
            new StringBuilder("get base article exception: ").append(e);
            return null;
        } finally {
            closeCursor(cursor);
        }

        return ret;
    }

    /**
     * Builds a detail model from the detail row, optionally requiring the base article row first.
     * Returns null on bad input, on any unhandled exception, or when base info is asked for but
     * missing; a missing detail row still returns a model holding only groupId.
     */
    public final synchronized ArticleDetailModel loadArticleDetail(
            FeedItem item, boolean hasBaseInfo) {
        if (item == null || item.itemType != ItemType.ARTICLE || item.groupId <= 0) {
            return null;
        }

        if (!ensureOpen()) {
            return null;
        }

        String[] selectionArgs = new String[]{String.valueOf(item.groupId),
                String.valueOf(item.itemId)};
        ArticleDetailModel article = null;
        Cursor cursor = null;
        try {
            article = new ArticleDetailModel();
            article.groupId = item.groupId;

            if (hasBaseInfo) {
                cursor = database.query(ARTICLE_TABLE, articleColumns,
                        "item_id =? " + " AND group_item_id = ?", selectionArgs, null, null, null,
                        "1");

                Article baseArticle = null;
                if (cursor.moveToNext()) {
                    baseArticle = cursorToEntry(cursor);
                }
                // The first cursor is closed here because the variable is reassigned below and the
                // finally block only closes the last one.
                closeCursor(cursor);
                if (baseArticle == null) {
                    return null;
                }
                article.article = baseArticle;
            }

            String[] detailColumns = new String[] { "content",
                    "cache_token", "timestamp", "expire_seconds", "image_detail",
                    "thumb_image", "ext_json", "serial_data" };
            cursor = database.query(DETAIL_TABLE, detailColumns,
                    "group_id =? " + " AND item_id = ?", selectionArgs, null, null, null, "1");
            if (cursor.moveToNext()) {
                article.content = AppLinkNavigation.a(cursor, "content");
                article.cacheToken = AppLinkNavigation.a(cursor, "cache_token");
                article.timestamp = AppLinkNavigation.b(cursor, "timestamp");
                article.expireSeconds = AppLinkNavigation.b(cursor, "expire_seconds");

                String imagesDetail = AppLinkNavigation.a(cursor, "image_detail");
                // Malformed image JSON is ignored so one bad column does not discard the whole
                // detail.
                if (!(AppLinkNavigation.c(imagesDetail))) {
                    try {
                        article.imageDetailList = ImageInfo.parseImageList(new JSONArray(imagesDetail),
                                false);
                    } catch (Exception e) {
                    }
                }
                String thumbImagesDetail = AppLinkNavigation.a(cursor, "thumb_image");
                if (!(AppLinkNavigation.c(thumbImagesDetail))) {
                    // the parsed thumb list is not kept
                    try {
                        ImageInfo.parseImageList(new JSONArray(
                                thumbImagesDetail), false);
                    } catch (Exception e) {
                    }
                }

                article.extJson = AppLinkNavigation.a(cursor, "ext_json");
                // Any JSON error in ext_json stops parsing of the remaining ext fields, but fields
                // set before the error and the rest of the detail are kept.
                if (!(AppLinkNavigation.c(article.extJson))) {
                    try {
                        JSONObject extObject = new JSONObject(article.extJson);
                        article.pictureListJson = extObject.optString("picture_list_item");
                        String picRoot = article.pictureListJson;

                        if (!(AppLinkNavigation.c(picRoot))) {
                            try {
                                JSONArray imageArray = new JSONArray(picRoot);
                                article.parseGallery(imageArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        article.h5Extra = extObject.optString("h5_extra");
                        JSONObject extraObject = null;
                        if (!(AppLinkNavigation.c(article.h5Extra))) {
                            extraObject = new JSONObject(article.h5Extra);
                            article.isOriginal = extraObject.optBoolean("is_original");
                        }
                        article.mediaUserId = extObject.optLong("media_user_id", 0);
                        article.mediaInfo = extObject.optString("media_info");

                        // Media info comes from media_info when present, otherwise from h5_extra's
                        // media object.
                        JSONObject mediaUserObj = null;
                        if (!(AppLinkNavigation.c(article.mediaInfo))) {
                            mediaUserObj = new JSONObject(article.mediaInfo);
                        } else if (extraObject != null) {
                            mediaUserObj = extraObject.optJSONObject("media");
                        }
                        if (mediaUserObj != null) {
                            article.mediaId = mediaUserObj.optLong("media_id");
                            article.mediaName = mediaUserObj.optString("name");
                            article.userVerified = mediaUserObj.optBoolean("user_verified");
                            article.avatarUrl = mediaUserObj.optString("avatar_url");

                            article.canBePraised = UIUtils.optBoolean(
                                    mediaUserObj, "can_be_praised", false);
                            article.praiseInfo = PraiseInfo.parse(mediaUserObj);
                        }

                        // When the chosen media object produced no praise info, h5_extra's media
                        // object is tried as a second source.
                        if (article.praiseInfo == null && extraObject != null) {
                            JSONObject mediaInfo = extraObject.optJSONObject("media");
                            if (mediaInfo != null) {
                                article.canBePraised = UIUtils.optBoolean(
                                        mediaInfo, "can_be_praised", false);
                                article.praiseInfo = PraiseInfo.parse(mediaInfo);
                            }
                        }

                        article.isWenda = extObject.optInt("is_wenda") > 0;
                        article.wendaEtag = extObject.optString("wenda_etag");
                        article.wendaExtra = extObject.optString("wenda_extra");
                        article.parseWendaExtra(article.wendaExtra);
                    } catch (JSONException e) {
                        new StringBuilder("exception in parseExtraData : ").append(e.toString());
                    }
                }

                article.serialData = AppLinkNavigation.a(cursor, "serial_data");
                // A serial_data value that is not a JSON object leaves novelInfo null, since the
                // model is assigned only after parsing succeeds.
                if (!TextUtils.isEmpty(article.serialData)) {
                    try{
                        JSONObject extObject = new JSONObject(article.serialData);
                        article.novelInfo = new ArticleDetailModel.NovelInfo();
                        article.novelInfo.fillFromJson(extObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            new StringBuilder("get full article exception: ").append(e);
            return null;
        } finally {
            closeCursor(cursor);
        }
        return article;
    }

    /**
     * Non-positive group ids are ignored; the Article built here only carries the ids and
     * aggregation type needed to locate the row.
     */
    public final synchronized void saveEntry(long groupId, long itemId, int aggrType,
            String cacheToken, long timeStamp, long expireTime) {
        if (groupId > 0) {
            updateDetail(new Article(groupId, itemId, aggrType), cacheToken, timeStamp, expireTime);
        }
    }

    /**
     * Only refreshes token and expiry on an existing detail row; when no row matches, the update
     * changes nothing and no row is created.
     */
    private synchronized void updateDetail(FeedItem article, String token,
                                           long timeStamp, long expireSeconds) {
        if (article.itemType != ItemType.ARTICLE || article.groupId <= 0 || !ensureOpen()) {
            return;
        }
        try {
            String[] whereArgs = {String.valueOf(article.groupId),
                    String.valueOf(article.itemId)};
            ContentValues values = new ContentValues();
            // An empty token leaves the stored cache_token as it was instead of blanking it.
            if (!AppLinkNavigation.c(token)) {
                values.put("cache_token", token);
            }
            values.put("timestamp", timeStamp);
            values.put("expire_seconds", expireSeconds);
            database.update(DETAIL_TABLE, values, "group_id =? "
                    + " AND item_id = ?", whereArgs);
        } catch (Exception e) {
            new StringBuilder("update detail exception: ").append(e);
        }
    }

    /**
     * Replaces the detail row: the old row for this group and item is deleted first so the insert
     * never leaves two rows for one pair. Returns the new row id, or 0 when skipped or on failure.
     */
    public final synchronized long insertDetail(Article baseArticle, ArticleDetailModel detailModel, String cacheToken,
            String imageDetail, String thumbImage, long expireSeconds) {
        if (baseArticle.itemType != ItemType.ARTICLE || baseArticle.groupId <= 0 || !ensureOpen()) {
            return 0;
        }
        long id = 0;
        try {
            String[] whereArgs = {String.valueOf(baseArticle.groupId),
                    String.valueOf(baseArticle.itemId)};
            database.delete(DETAIL_TABLE, "group_id =? "
                    + " AND item_id = ?", whereArgs);

            ContentValues values = new ContentValues();
            values.put("group_id", baseArticle.groupId);
            values.put("item_id", baseArticle.itemId);
            values.put("aggr_type", baseArticle.aggrType);
            values.put("content", detailModel.content);
            // Null image, thumb and token values are stored as empty strings, while empty ext_json
            // and serial_data are left out so those columns keep their defaults.
            if (imageDetail == null) {
                imageDetail = "";
            }
            if (thumbImage == null) {
                thumbImage = "";
            }
            values.put("image_detail", imageDetail);
            values.put("thumb_image", thumbImage);
            if (cacheToken == null) {
                cacheToken = "";
            }
            values.put("cache_token", cacheToken);
            values.put("timestamp", detailModel.timestamp);
            values.put("expire_seconds", expireSeconds);
            if (!AppLinkNavigation.c(detailModel.extJson)) {
                values.put("ext_json", detailModel.extJson);
            }
            if (!TextUtils.isEmpty(detailModel.serialData)) {
                values.put("serial_data", detailModel.serialData);
            }
            // Delete and insert are not in a transaction; if the insert fails after the delete,
            // the article simply has no cached detail.
            id = database.insert(DETAIL_TABLE, null, values);
        } catch (Exception e) {
            new StringBuilder("insert detail exception: ").append(e);
        }
        return id;
    }

    /**
     * Queues a delete request instead of deleting directly; the item_id/group_item_id values
     * follow the article table's swapped column meaning.
     */
    public final void recordArticleOp(FeedItem article) {
        if (article == null || article.itemType != ItemType.ARTICLE
                || article.groupId <= 0) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ss_op_key", DEL_ARTICLEINFO_CACHE);
        values.put("item_id", article.groupId);
        values.put("group_item_id", article.itemId);
        postContentValues(values);
    }

    /**
     * Requests removal of one cell from a category list; unknown cell types and empty ids or
     * categories are dropped without queuing anything.
     */
    public final void recordCellOp(int cellType, String cellId, String category) {
        if (!CellRef.isKnownCellType(cellType) || AppLinkNavigation.c(cellId) || AppLinkNavigation.c(category)) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put("ss_op_key", DEL_CELL_EVENT);
        values.put(KEY_CELL_TYPE, cellType);
        values.put(KEY_CELL_ID, cellId);
        values.put("category", category);
        postContentValues(values);
    }

    private synchronized void deleteAd(long adId) {
        if (!ensureOpen() || adId <= 0) {
            return;
        }
        try {
            String[] whereArgs = {String.valueOf(adId)};
            database.delete(CATEGORY_LIST_DATA_TABLE, "ad_id =?", whereArgs);
        } catch (Exception e) {
            new StringBuilder("delete Ad exception: ").append(e);
        }
    }

    /**
     * Removes an article from the detail table, the article table and every category list it
     * appears in; a failure in any step skips the remaining deletes.
     */
    private synchronized void deleteArticle(FeedItem article) {
        if (article.itemType != ItemType.ARTICLE || article.groupId <= 0 || !ensureOpen()) {
            return;
        }
        try {
            String[] whereArgs = {String.valueOf(article.groupId),
                    String.valueOf(article.itemId)};
            database.delete(DETAIL_TABLE, "group_id =? "
                    + " AND item_id = ?", whereArgs);
            // In the article table the group id is stored in item_id and the item id in
            // group_item_id, so the same two-value argument array fits both deletes.
            database.delete(ARTICLE_TABLE, "item_id =? "
                    + " AND group_item_id = ?", whereArgs);
            String key = article.getItemKey();
            whereArgs = new String[]{key, "0"};
            // Category-list rows for an article are keyed by its item key with cell type 0,
            // matching the key used when clearing sticky article cells.
            database.delete(CATEGORY_LIST_DATA_TABLE, "cell_id=? AND cell_type=?", whereArgs);
        } catch (Exception e) {
            new StringBuilder("delete article exception: ").append(e);
        }
    }

    public final synchronized void deleteArticleDetail(FeedItem article) {
        if (article == null || article.itemType != ItemType.ARTICLE || article.groupId <= 0
                || !ensureOpen()) {
            return;
        }
        try {
            String[] whereArgs = {String.valueOf(article.groupId),
                    String.valueOf(article.itemId)};
            database.delete(DETAIL_TABLE, "group_id =? "
                    + " AND item_id = ?", whereArgs);

        } catch (Exception e) {
            new StringBuilder("delete article content exception: ").append(e);
        }
    }

    //********* delete sticky or cancel sticky **************

    public final synchronized void clearLastStick(ArticleQueryObj queryObj) {
        if (queryObj == null || AppLinkNavigation.c(queryObj.category)) {
            return;
        }
        new StringBuilder("deleteOrCancelLastStickData; isRefreshing:").append(queryObj.isRefreshing).append
                (", category:").append(queryObj.category).append(", action: ").append(queryObj.action);
        // A non-positive action means there is nothing to delete or cancel, so the database is not
        // even opened.
        if (queryObj.action <= 0 || !ensureOpen()) {
            return;
        }
        int action = queryObj.action;
        String category = queryObj.category;
        List<CellRef> lastStick = queryObj.lastStickList;
        if (lastStick == null || lastStick.size() == 0) {
            return;
        }
        updateStickState(lastStick, action, category);
    }

    /**
     * Runs inside one transaction: either every sticky cell in the list is deleted or updated, or,
     * if any statement throws, none of them is committed.
     */
    private void updateStickState(List<CellRef> lastStick, int action, String category) {

        try {
            database.beginTransaction();

            // One argument array is reused for every cell; all three slots are overwritten before
            // each statement, so no value leaks from a previous cell.
            String[] whereArgs = new String[3];
            for (CellRef cell : lastStick) {
                String cellId = null;

                switch (cell.cellType) {
                    // Cell type 0 keys its rows by the article's item key; other known types use
                    // cellKey, and unknown types or a missing article yield no id and are skipped.
                    case 0:
                        if (cell.article != null) {
                            cellId = cell.article.getItemKey();
                        }
                        break;
                    default:
                        if (CellRef.isKnownCellType(cell.cellType)) {
                            cellId = cell.cellKey;
                        }
                        break;
                }
                if (AppLinkNavigation.c(cellId)) {
                    continue;
                }

                whereArgs[0] = cellId;
                whereArgs[1] = category;
                whereArgs[2] = String.valueOf(cell.cellType);

                // Action 1 removes the previously stuck rows outright; any other positive action
                // keeps the rows but rewrites their cell data with stick_style set to 0.
                if (action == STICK) {
                    //将置顶数据删掉
                    int result = database.delete(CATEGORY_LIST_DATA_TABLE, "cell_id =? "
                                    + " AND category =? "
                                    + " AND cell_type =?",
                            whereArgs);
                    new StringBuilder("delete last stick :").append(cellId).append(";result:").append(result > 0);
                } else {
                    //将置顶状态数据更改
                    CellRef.appendExtraInt(cell, "stick_style", 0);
                    ContentValues values = new ContentValues();
                    values.put("cell_data", cell.extraData);
                    int result = database.update(CATEGORY_LIST_DATA_TABLE, values, "cell_id =? "
                            + " AND category =? "
                            + " AND cell_type =?", whereArgs);
                    new StringBuilder("cancel last stick:").append(cellId).append(";result:").append(result > 0);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Logger.throwException(e);
        } finally {
            // Ends the transaction on every path; setTransactionSuccessful is reached only when
            // the loop finished, so a thrown exception rolls back all deletes and updates.
            closeCursorAndEndTransaction(null, database);
        }
    }
}
