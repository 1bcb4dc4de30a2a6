package com.ss.android.article.base.feature.app.cache;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import bolts.AppLinkNavigation;

import com.bytedance.common.utility.Logger;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.model.PgcUser;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.cache.ItemTable;
import com.ss.android.model.ItemType;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

public class ArticleCache extends BaseContextHelper {

    private static String[] updateItemColumns = {"user_id", "update_id", "cursor", "create_time", "flags", "reason", "item_json", "refresh_time"};
    private static String[] forumItemColumns = {"id", "name", "extra", "fresh_time"};
    private static String[] entryExtraColumns = {"e_int_value", "e_str_value", "e_time_value", "e_ext_json" };
    private static String[] entryColumns = { "id", "name", "description", "icon", "type", "tip_new",
            "subscribe_count", "is_subscribe", "wap_url", "group_id", "ext_json", "user_id" };

    private static final long DAY_MILLIS = 24L * 3600 * 1000;
    private static final long CHECK_TIME_INTERVAL = DAY_MILLIS * 1/2;
    private static String[] entryFieldColumns =
            { "name", "int_value", "str_value", "time_value", "ext_json" };

    private static String[] categoryColumns = {"category", "last_refresh_time", "last_loadmore_time", "top_time", "bottom_time"};
    private static String[] articleColumns = {"item_id", "group_item_id", "aggr_type", "tag", "level", "behot_time", "share_url", "digg_count", "bury_count", "repin_count",
            "comment_count", "user_digg", "user_bury", "user_repin", "user_repin_time", "source", "title", "url", "city", "keywords", "publish_time",
            "hot", "tip", "has_image", "has_video", "abstract", "image_list", "comment_json", "large_image_json", "middle_image_json", "group_type",
            "subject_label", "item_version", "subject_group_id", "article_type", "article_sub_type", "article_url", "article_alt_url", "display_url",
        "display_title", "preload_web", "ban_comment", "natant_level", "group_flags","tc_head_text", "open_url", "read_timestamp", "web_type_loadtime",
        "web_tc_loadtime", "stats_timestamp", "user_dislike", "ext_json"};
    private static String articleColumnList = TextUtils.join(",", articleColumns);
    private static String articleCategoryQuery = "SELECT " + articleColumnList  + ",cate_behot_time,cell_data, ad_id, cate_cursor"
            + " FROM " + "v30_category_list"
            + " JOIN " + "v30_article"
            + " ON v30_category_list.category = ? "
            + " AND v30_category_list.cate_behot_time <= ? "
            + " AND v30_category_list.cate_behot_time >= ? "
            + " AND v30_category_list.cell_type = 0 "
            + " AND v30_category_list.cell_id = v30_article.key"
            + " AND v30_article.user_dislike = 0 "
            + " ORDER BY v30_category_list.cate_behot_time DESC LIMIT ?";

    private static String[] essayColumns = {"item_id", "tag", "level", "behot_time", "share_url", "digg_count", "bury_count", "repin_count",
            "comment_count", "user_digg", "user_bury", "user_repin", "user_repin_time", "content", "create_time", "large_image",
            "middle_image", "god_comments", "group_flags", "display_type", "stats_timestamp", "user_dislike", "read_timestamp"};
    private static String detailColumnList = TextUtils.join(",", essayColumns);
    private static String essayCategoryQuery = "SELECT " + detailColumnList + ",cate_behot_time, cell_data, cate_cursor"
            + " FROM " + "v30_category_list"
            + " JOIN " + "v30_essay"
            + " ON v30_category_list.category = ? "
            + " AND v30_category_list.cate_behot_time <= ? "
            + " AND v30_category_list.cate_behot_time >= ? "
            + " AND v30_category_list.cell_type = 3 "
            + " AND v30_category_list.cell_id = v30_essay.key"
            + " AND v30_essay.user_dislike = 0 "
            + " ORDER BY v30_category_list.cate_behot_time DESC LIMIT ?";

    private static String[] postColumns = {"id", "title", "content", "schema", "inner_ui_flag", "behot_time", "share_url", "digg_count",
            "bury_count", "repin_count", "comment_count", "user_digg", "user_bury", "user_repin", "user_repin_time", "large_image_list", "thumb_image_list",
            "forum", "user", "friend_digg_list", "comments", "group_json", "position_json", "stats_timestamp", "user_dislike", "read_timestamp", "score"};
    private static String metaColumns = TextUtils.join(",", postColumns);
    private static String postCategoryQuery = "SELECT " + metaColumns + ",cate_behot_time, cell_data, cate_cursor"
            + " FROM " + "v30_category_list"
            + " JOIN " + "v38_post"
            + " ON v30_category_list.category = ? "
            + " AND v30_category_list.cate_behot_time <= ? "
            + " AND v30_category_list.cate_behot_time >= ? "
            + " AND v30_category_list.cell_type =  32"
            + " AND v30_category_list.cell_id = v38_post.key"
            + " AND v38_post.user_dislike = 0 "
            + " ORDER BY v30_category_list.cate_behot_time DESC LIMIT ?";

    private static String[] concernColumns = {"_id", "concern_id", "category_name", "concern_info", "show_et_status",
            "post_content_hint", "refresh_time"};
    private static String concernColumnList = TextUtils.join(",", concernColumns);

    private static String cachedKey = TextUtils.join(",", forumItemColumns);

    private static String entryColumnList = TextUtils.join(",", entryColumns);
    private static String entryGroupQuery = "SELECT " + entryColumnList +
            " FROM v27_entry_group " +
            "JOIN v27_entry  ON v27_entry_group.e_group_id = ? AND v27_entry_group.e_entry_id = v27_entry.id  ORDER BY v27_entry_group.e_list_order";

    private static String defaultEntrySql = "SELECT " + entryColumnList + "," + TextUtils.join(",", entryExtraColumns)
            + " FROM v27_entry_group JOIN v27_entry  ON v27_entry_group.e_group_id = -1 AND v27_entry_group.e_entry_id = v27_entry.id ORDER BY v27_entry_group.e_list_order";

    private static ArticleCache sInstance;
    private static final Object sInstanceLock = new Object();

    static {
        new StringBuilder("SELECT ").append(concernColumnList)
                .append(" FROM v38_category_meta ORDER BY v38_category_meta.refresh_time DESC ");
        new StringBuilder("SELECT ").append(cachedKey).append(" FROM forum_item ORDER BY forum_item.fresh_time DESC ");
    }

    private String mText;
    private long mLastCleanUpTime = 0;
    private ItemTable<Article> entryCache = new ItemTable<>();
    private long mTimestamp = 0;

    /**
     * Private so that getInstance is the only way to build the cache; the base class gets the
     * context it is handed here.
     */
    private ArticleCache(Context context) {
        super(context);
    }

    /**
     * Builds the single instance lazily under sInstanceLock, so two threads racing on the first
     * call still share one ArticleCache. It keeps the application context rather than the
     * caller's, so the cache never holds on to an Activity. Any later call returns the first
     * instance whatever context it passes.
     */
    public static ArticleCache getInstance(Context context) {
        synchronized (sInstanceLock) {
            if (sInstance == null) {
                sInstance = new ArticleCache(context.getApplicationContext());
            }
        }

        return sInstance;
    }

    @Override
    protected final SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase db = null;
        try {
            db = new ArticleDbHelper(context).getWritableDatabase();
        } catch (Exception e) {
        }
        return db;
    }

    @Override
    protected final ItemTable<?> getTable(ItemType type) {
        ItemTable<?> cache = null;

        switch (type) {
            case ARTICLE:
                cache = entryCache;
                break;
            default:
                break;
        }
        return cache;
    }

    @Override
    protected final boolean ensureOpen() {
        boolean open = super.ensureOpen();

        // at most every 12 hours, and never on the main thread
        if (open) {
            long now = System.currentTimeMillis();
            if (now - mLastCleanUpTime > CHECK_TIME_INTERVAL) {
                // mLastCleanUpTime is updated only off the main thread, so a main-thread caller
                // never pays for the cleanup and does not push the next attempt back.
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // The timestamp is stored before isCleanupDue is consulted, so a "not due"
                    // answer also waits another 12 hours before asking again.
                    mLastCleanUpTime = now;
                    if (isCleanupDue()) {
                        // The cleanups run in this order, and deleteOlderThan gets the same now
                        // value that was used for the interval check.
                        cleanArticleList();
                        cleanCategoryList();
                        cleanEssays();
                        cleanSearchWords();
                        deleteOlderThan(now);
                        System.currentTimeMillis();
                    } else {
                        System.currentTimeMillis();
                    }
                }
            }
        }
        return open;
    }

    @Override
    protected final void applyValues(int op, ContentValues values) {
        if (values == null || values.size() == 0) {
            return;
        }

        switch (op) {
            // Removes one queued network request. All three of type, key and time must be present,
            // because together they identify the row.
            case 11: {
                if (values.containsKey("type")&&values.containsKey("key") && values.containsKey("time")) {
                    int type = values.getAsInteger("type");
                    String key = values.getAsString("key");
                    long time = values.getAsLong("time");

                    String[] whereArgs = new String[]{
                            String.valueOf(type),
                            key,
                            String.valueOf(time)
                    };
                    long result = mDb.delete("net_request_queue", "type=? AND key =? AND time=? ", whereArgs);
                    new StringBuilder("result of delete:").append(result).append(";values:").append(values);
                }
            }
            break;
            // Inserts or replaces a queued request on the same three keys, then also hands the
            // values to the base class. Without all three keys, neither the table nor the base
            // class sees the request.
            case 12:{
                String tableName = "net_request_queue";

                if (values.containsKey("type")&&values.containsKey("key") && values.containsKey("time")) {
                    long rowId = 0;
                    rowId = mDb.replace(tableName, null, values);
                    new StringBuilder("result of insert or replace:").append(rowId).append(";values:")
                            .append(values);
                    // the base class gets these values as well
                    super.applyValues(op, values);
                }
            }
            break;
            // user_id and update_id are taken out before the update, so they act only as the row
            // selector and are never rewritten; the remaining columns, including item_json, become
            // the new values.
            case 103: {
                if (values.size() >= 3 && values.containsKey("user_id") && values.containsKey("update_id")
                        && values.containsKey("item_json")) {
                    long userId = values.getAsLong("user_id");
                    long updateId = values.getAsLong("update_id");
                    values.remove("user_id");
                    values.remove("update_id");
                    String[] whereArgs = new String[]{
                            String.valueOf(userId),
                            String.valueOf(updateId)
                    };
                    mDb.update("update_item", values, "user_id=? AND update_id=?", whereArgs);
                }
            }
            break;
            case 104: {
                // Deletes every update_item row with this update_id, whatever its user_id.
                if (values.size() > 0 && values.containsKey("update_id")) {
                    String[] whereArgs = new String[]{
                            String.valueOf(values.getAsLong("update_id").longValue())
                    };
                    mDb.delete("update_item", "update_id=?", whereArgs);
                }
            }
            break;
            case 101: {
                // Updates the category row first and inserts only when no row matched, giving an
                // upsert keyed on category. The category is removed for the update and put back
                // only for the insert, because the insert needs it as a column.
                if (values.size() >= 2) {
                    String category = values.getAsString("category");
                    // The op stops here, with nothing written, when this check on the category
                    // succeeds.
                    if (AppLinkNavigation.c(category)) {
                        break;
                    }
                    values.remove("category");

                    String[] whereArgs = new String[]{category};
                    int result = mDb.update("article_category", values, "category=?", whereArgs);
                    if (result <= 0) {
                        values.put("category", category);
                        mDb.insert("article_category", null, values);
                    }
                }
            }
            break;
            case 102: {
                clearCategoryLists();
            }
            break;
            // An article delete needs a positive item_id and a non-negative group_item_id. A
            // missing group id or aggr_type is taken as 0.
            case 107: {
                if (values.size() <= 0 || !values.containsKey("item_id")) {
                    return;
                }
                long itemId = values.getAsLong("item_id");
                if (itemId <= 0) {
                    return;
                }
                long groupId = values.containsKey("group_item_id") ?
                        values.getAsLong("group_item_id") : 0;
                if (groupId < 0) {
                    return;
                }
                int aggrType = values.containsKey("aggr_type") ?
                        values.getAsInteger("aggr_type") : 0;
                Article articleDel = new Article(itemId, groupId, aggrType);
                deleteArticle(articleDel);
            }
            break;
            // Applies a partial update such as favor state to every row of the item's table that
            // matches item_id, or group_item_id when that is positive.
            case 1: {
                Long itemId = values.getAsLong("item_id");
                if (itemId == null || itemId <= 0) {
                    return;
                }

                // A group id of 0 or less adds no group clause, so only item_id is matched.
                Long itemGroupId = 0L;
                if (values.containsKey("group_item_id")) {
                    itemGroupId = values.getAsLong("group_item_id");
                }
                Integer opDataTypeInteger = values.getAsInteger("op_item_type");
                if (opDataTypeInteger == null) {
                    return;
                }
                ItemType opDataType = ItemType.fromValue(opDataTypeInteger);
                if (opDataType == null) {
                    return;
                }
                // Only item types that have an in-memory table are written. For any other type,
                // getTable returns null and nothing happens.
                ItemTable<?> cache = getTable(opDataType);
                if (cache == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                List<String> filters = new ArrayList<>();
                sb.append(" item_id = ? ");
                filters.add(String.valueOf(itemId));
                if (itemGroupId > 0) {
                    sb.append(" or group_item_id = ? ");
                    filters.add(String.valueOf(itemGroupId));
                }

                String whereClause = sb.toString();
                String[] whereArgs = (String[]) filters.toArray(new String[filters.size()]);
                new StringBuilder("no Tag favor or unfavor\uff0c item_id:").append(itemGroupId)
                        .append("; group_id:").append(itemId);
                // The identifying keys and tag are stripped so they are not written as column
                // values. If nothing else is left, no update is issued.
                values.remove("op_item_type");
                values.remove("item_id");
                values.remove("group_item_id");
                values.remove("tag");

                if (values.size() > 0) {
                    String tableName = getTableName(opDataType);
                    if (!AppLinkNavigation.c(tableName)) {
                        mDb.update(tableName, values, whereClause, whereArgs);
                    }
                }
            }
            break;
            // With a search word, only that word of the given type is deleted; otherwise every
            // word of that type is deleted.
            case 106: { // 清除搜索词
                if (values.size() > 0) {

                    // getAsInteger returns null when "type" is absent, and unboxing that throws
                    // here.
                    int type = values.getAsInteger("type");
                    String search_word = null;
                    if (values.containsKey("search_word")) {
                        search_word = values.getAsString("search_word");
                    }

                    String whereClause = null;
                    String[] whereArgs = null;
                    if (!AppLinkNavigation.c(search_word)) {
                        whereClause = "type=? and search_word=?";
                        whereArgs = new String[]{
                                String.valueOf(type),
                                search_word
                        };
                    } else {
                        whereClause = "type=?";
                        whereArgs = new String[]{
                                String.valueOf(type)
                        };
                    }

                    int count = mDb.delete("search_word", whereClause, whereArgs);
                    if (Logger.debug()) {
                        new StringBuilder("clearSearchWordList type = ").append(String.valueOf(type))
                                .append(" count= ").append(String.valueOf(count));
                    }
                }
            }
            break;
            // Upsert of a search word: getSearchWordId returns -1 when no row exists, and that
            // leads to an insert. Otherwise the row is updated by its id and type.
            case 105: {
                if (values.size() < 2) {
                    return;
                }

                int type = values.getAsInteger("type");
                String search_word = values.getAsString("search_word");
                long query_time = getSearchWordId(type, search_word);
                if(query_time==-1){
                    mDb.insert("search_word", null, values);
                }else{
                    String whereClause = "id=? and type=?";
                    String[] whereArgs = new String[]{
                            String.valueOf(query_time),
                            String.valueOf(type)
                    };

                    mDb.update("search_word", values, whereClause, whereArgs);
                }
            }
            break;
            // Updates one cell of a category list. category, cell_id and cell_type identify the
            // row and are removed from the values, so only the remaining columns change. If
            // nothing remains, no update runs.
            case 110: {
                String category = values.getAsString("category");
                // cell_type is unboxed straight away, so a missing cell_type throws even when the
                // category or cell_id check would have skipped the row.
                int cellType = values.getAsInteger("cell_type");
                String cellId = values.getAsString("cell_id");
                if (!AppLinkNavigation.c(category) && !AppLinkNavigation.c(cellId)) {
                    String[] whereArgs = new String[]{
                            cellId,
                            category,
                            String.valueOf(cellType)
                    };
                    values.remove("cell_type");
                    values.remove("category");
                    values.remove("cell_id");
                    if (values.size() > 0) {
                        mDb.update("v30_category_list", values, "cell_id =?  AND category =?  AND cell_type =?",
                                whereArgs);
                    }
                }
            }
            break;
            // Removes one cell from a category list. Besides the three keys being present, the
            // cell type must pass CellRef.isValidCellType.
            case 111: {
                if (values.size() >= 3 && values.containsKey("category") && values.containsKey("cell_type")
                        && values.containsKey("cell_id")) {
                    String cellId = values.getAsString("cell_id");
                    int cellType = values.getAsInteger("cell_type");
                    String category = values.getAsString("category");
                    if (!AppLinkNavigation.c(cellId) && !AppLinkNavigation.c(category)
                            && CellRef.isValidCellType(cellType)) {
                        String[] whereArgs = new String[]{
                                cellId,
                                category,
                                String.valueOf(cellType)
                        };
                        mDb.delete("v30_category_list", "cell_id =?  AND category =?  AND cell_type =?", whereArgs);
                    }
                }
            }
            break;
            // Only a positive ad_id reaches deleteAd.
            case 116: {
                if (values.size() <= 0 || !values.containsKey("ad_id")) {
                    return;
                }
                long adId = values.getAsLong("ad_id");
                if (adId <= 0) {
                    return;
                }
                deleteAd(adId);
            }
            break;
            case 115: {
                // the article table keeps the group id in item_id and the item id in group_item_id
                long groupId = values.getAsLong("group_id");
                if (groupId <= 0) {
                    return;
                }
                // A missing item_id matches rows whose group_item_id is 0.
                long itemId = values.containsKey("item_id") ?
                        values.getAsLong("item_id").longValue() : 0L;
                String selection = "item_id =?  AND group_item_id = ?";
                String[] selectionArgs = new String[]{
                        String.valueOf(groupId), String.valueOf(itemId)
                };
                String[] columns = new String[]{
                        "ext_json"
                };
                String extJson = null;
                try {
                    // Only the newest row by max_behot_time is read. Its ext_json is the base that
                    // the new fields are merged into.
                    String orderBy = "max_behot_time DESC";
                    String limit = "1";
                    Cursor c = mDb.query("v30_article", columns, selection, selectionArgs, null, null, orderBy, limit);
                    if (c.moveToNext()) {
                        extJson = c.getString(0);
                    }
                    closeCursor(c);
                    JSONObject extJSON;
                    // A missing or unparseable ext_json starts from an empty object. A parse
                    // failure throws into the catch, and nothing is written then.
                    if (AppLinkNavigation.c(extJson)) {
                        extJSON = new JSONObject();
                    } else {
                        extJSON = new JSONObject(extJson);
                    }
                    // Each field is merged only when it carries a value (a positive number or a
                    // string that passes the check), so an empty input never overwrites what is
                    // stored.
                    if (values.containsKey("impression_timestamp")) {
                        long impressionTimestamp = values.getAsLong("impression_timestamp");
                        if (impressionTimestamp > 0) {
                            extJSON.put("impression_timestamp", impressionTimestamp);
                        }
                    }
                    if (values.containsKey("video_id")) {
                        String videoId = values.getAsString("video_id");
                        if (!AppLinkNavigation.c(videoId)) {
                            extJSON.put("video_id", videoId);
                        }
                    }
                    if (values.containsKey("video_duration")) {
                        int videoDuration = values.getAsInteger("video_duration");
                        if (videoDuration > 0) {
                            extJSON.put("video_duration", videoDuration);
                        }
                    }
                    if (values.containsKey("ad_video_click_track_urls")) {
                        String adVideoClickTrackUrls = values.getAsString("ad_video_click_track_urls");
                        if (!AppLinkNavigation.c(adVideoClickTrackUrls)) {
                            extJSON.put("ad_video_click_track_urls", adVideoClickTrackUrls);
                        }
                    }
                    if (values.containsKey("media_name")) {
                        String mediaName = values.getAsString("media_name");
                        if (!AppLinkNavigation.c(mediaName)) {
                            extJSON.put("media_name", mediaName);
                        }
                    }
                    // The values are replaced by the merged JSON alone, so the update rewrites
                    // only ext_json, on every row the selection matches.
                    values.clear();
                    values.put("ext_json", extJSON.toString());
                    mDb.update("v30_article", values, selection, selectionArgs);
                } catch (Exception e) {
                    new StringBuilder("save article impression exception: ").append(e.toString());
                }
            }
            break;
            default:
                super.applyValues(op, values);
                break;
        }
    }

    @Override
    protected final void applyObject(int op, Object obj) {
        switch (op) {
            // 112 and 120 both save a CellRef and differ only in the boolean flag passed to
            // saveCellRef.
            case 112: {
                if (obj instanceof CellRef) {
                    saveCellRef((CellRef) obj, false);
                }
            }
            break;
            case 120: {
                if (obj instanceof CellRef) {
                    saveCellRef((CellRef) obj, true);
                }
            }
            break;
            case 108: {
                // Resets e_int_value to 0 for this entry in the default group, which is the group
                // id -1 that defaultEntrySql reads.
                if (obj instanceof SubscribeEntry) {
                    SubscribeEntry feedEntry = (SubscribeEntry) obj;
                    String whereClause = "e_group_id=? AND e_entry_id=?";
                    String[] whereArgs = new String[] {
                            "-1",
                            String.valueOf(feedEntry.id)
                    };
                    ContentValues values = new ContentValues();
                    values.put("e_int_value", 0);
                    mDb.update("v27_entry_group", values, whereClause, whereArgs);
                }
            }
            break;
            // These two ops ignore obj completely.
            case 122:
                DbTaskRunner.run(this);
                break;
            case 123:
                reportDbStats();
                break;
            case 109:{
                // The message is sent only if an update_item row with this update id exists and
                // the message has a target. A query error counts as "not found", so the message is
                // then dropped.
                if (obj instanceof Message) {
                    boolean isExist = false;
                    Cursor c = null;
                    Message msg = (Message) obj;
                    if (msg.obj instanceof UpdateItem) {
                        final String whereClause = "update_id=?";
                        final String[] whereArgs = new String[] {
                                String.valueOf(((UpdateItem) msg.obj).updateId)
                        };
                        try {
                            c = mDb.query("update_item", updateItemColumns
                                    , whereClause
                                    , whereArgs
                                    , null, null, "1");
                            if (c.moveToNext()) {
                                isExist = true;
                            }
                        } catch (Exception e) {
                        } finally {
                            closeCursor(c);
                        }
                    }
                    if (isExist && msg.getTarget() != null) {
                        msg.sendToTarget();
                    }
                }
            }
            break;
            case 117: {
                // sortKey is set to the current time before saving, so it matches the modify_time
                // stored with the user.
                if (obj instanceof PgcUser) {
                    PgcUser user = (PgcUser) obj;
                    user.sortKey = System.currentTimeMillis();
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("id", user.mediaId);
                    contentValues.put("modify_time", user.sortKey);
                    contentValues.put("avatarUrl", user.avatarUrl);
                    contentValues.put("description", user.description);
                    contentValues.put("name", user.name);
                    contentValues.put("scheme", user.openUrl);
                    contentValues.put("user_verified", user.verified ? 1 : 0);
                    contentValues.put("extraJson", PgcUser.getEmptyText());
                    // replace keeps one row per id, so saving the same user again overwrites the
                    // earlier row.
                    long count = mDb.replace("subscribed_video_pgc_user", null, contentValues);
                    new StringBuilder("video subscribe\uff0cadd data:").append(count).append("; id:").append(user.mediaId)
                            .append(",name:").append(user.name);
                }
                break;
            }
            case 118: {
                if (obj instanceof PgcUser) {
                    PgcUser user = (PgcUser) obj;
                    int count = mDb.delete("subscribed_video_pgc_user", "id=? ", new String[] { String.valueOf(user.mediaId) });
                    new StringBuilder("video subscribe\uff0cdelete data:").append(count > 0)
                            .append("; id:").append(user.mediaId).append(",name:").append(user.name);
                }
                break;
            }
            case 119: {
                // Replaces the whole subscribed list in one transaction: if any insert throws, the
                // delete is rolled back as well.
                if (obj instanceof List) {
                    List<PgcUser> list = (List<PgcUser>) obj;
                    try {
                        mDb.beginTransaction();
                        mDb.delete("subscribed_video_pgc_user", "1", null);
                        long base = System.currentTimeMillis();
                        int index = 0;
                        // sortKey counts down from one base time in list order. For example, with
                        // base 1000, users get 1000, 999 and 998, so sorting modify_time in
                        // descending order gives back the list order.
                        for (PgcUser user : list) {
                            ContentValues contentValues = new ContentValues();
                            user.sortKey = base - (index++);
                            contentValues.put("id", user.mediaId);
                            contentValues.put("modify_time", user.sortKey);
                            contentValues.put("avatarUrl", user.avatarUrl);
                            contentValues.put("description", user.description);
                            contentValues.put("name", user.name);
                            contentValues.put("scheme", user.openUrl);
                            contentValues.put("user_verified", user.verified ? 1 : 0);
                            contentValues.put("extraJson", PgcUser.getEmptyText());
                            long count = mDb.replace("subscribed_video_pgc_user", null, contentValues);
                            new StringBuilder("video subscribe\uff0cadd data:").append(count).append("; id:")
                                    .append(user.mediaId).append(",name:").append(user.name);
                        }
                        mDb.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        mDb.endTransaction();
                    }
                }
                break;
            }
            default:
                super.applyObject(op, obj);
                break;
        }
    }

}
