/*
 * Keeps the app's local SQLite cache of feed articles, per-category cell lists, article details,
 * search words, subscription entries, PgcUser rows and a queue of pending network requests, behind
 * one process-wide instance from getInstance. Most save, mark and delete helpers do not write
 * directly. They pack a ContentValues with an ss_op_key code and hand it to postContentValues, and
 * applyValues (or applyObject for object payloads) has a case per code that does the write. Read
 * methods query the inherited database field directly, most of them synchronized on the instance,
 * and they usually call ensureOpen first. ensureOpen also trims old rows, at most twice a day and
 * only off the main thread. ArticleDbHelper creates and upgrades the schema, and many reads use
 * cursor positions, so the column arrays, the SQL strings and the cursor readers must keep the
 * same column order.
 */
package com.ss.android.article.base.feature.app.cache;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import com.ss.android.common.util.AppHelpers;
import com.bytedance.article.common.action.EventReporter;
import com.bytedance.common.utility.Logger;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.model.PraiseInfo;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryObj;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.model.PgcUser;
import com.ss.android.article.base.feature.model.UgcUser;
import com.ss.android.article.base.feature.subscribe.model.EntryGroup;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.cache.ItemTable;
import com.bytedance.common.utility.UIUtils;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;
import com.ss.android.model.PendingRequest;
import com.ss.android.profiler.DbProfiler;
import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on its superclass chain for the database field, the base ensureOpen check,
 * postContentValues, postOperation, tableName, closeCursor and closeCursorAndEndTransaction. This
 * class adds the article schema and the op codes listed in applyValues and applyObject, and sends
 * every other code to the superclass.
 */
public class ArticleCache extends BaseContextHelper {


    /**
     * Columns requested from update_item when op 109 checks whether a row for an update id still
     * exists; only the presence of a row matters there.
     */
    private static String[] updateItemColumns = {"user_id", "update_id", "cursor", "create_time", "flags", "reason", "item_json", "refresh_time"};
    private static String[] forumItemColumns = {"id", "name", "extra", "fresh_time"};
    /**
     * Appended after entryColumns in defaultEntrySql, so these land at cursor positions 12 to 15;
     * querySubscribeList reads positions 12, 13 and 14 by number.
     */
    private static String[] entryExtraColumns = {"e_int_value", "e_str_value", "e_time_value", "e_ext_json" };
    /**
     * Order matters: cursorToEntryItem reads id at 0 through user_id at 11 by position and skips
     * ext_json at 10. Inserting a column in the middle shifts every read after it, in that method
     * and in querySubscribeList.
     */
    private static String[] entryColumns = { "id", "name", "description", "icon", "type", "tip_new",
            "subscribe_count", "is_subscribe", "wap_url", "group_id", "ext_json", "user_id" };

    private static final long DAY_MILLIS = 24L * 3600 * 1000;
    /**
     * DAY_MILLIS is 86,400,000 ms. Multiplying by 1 and then dividing by 2 in long arithmetic
     * gives 43,200,000 ms, the smallest gap ensureOpen allows between two cleanup checks.
     */
    private static final long CHECK_TIME_INTERVAL = DAY_MILLIS * 1/2;
    /**
     * Columns of misc_kv in table order; querySubscribeList reads str_value at position 2 as the
     * stored version info.
     */
    private static String[] entryFieldColumns =
            { "name", "int_value", "str_value", "time_value", "ext_json" };

    /**
     * insertListWithRange and loadCategoryItems read these by position. Positions 1 and 2 hold the
     * last refresh and load-more times, and 3 and 4 hold the top and bottom of the cached behot
     * time range.
     */
    private static String[] categoryColumns = {"category", "last_refresh_time", "last_loadmore_time", "top_time", "bottom_time"};
    /**
     * cursorToEntry reads these 52 names by position, from item_id at 0 to ext_json at 51.
     * articleCategoryQuery appends cate_behot_time, cell_data, ad_id and cate_cursor at 52 to 55,
     * and loadArticlesByType reads 52 to 54 by number. Any insertion or reorder here must be
     * matched in both methods.
     */
    private static String[] articleColumns = {"item_id", "group_item_id", "aggr_type", "tag", "level", "behot_time", "share_url", "digg_count", "bury_count", "repin_count",
            "comment_count", "user_digg", "user_bury", "user_repin", "user_repin_time", "source", "title", "url", "city", "keywords", "publish_time",
            "hot", "tip", "has_image", "has_video", "abstract", "image_list", "comment_json", "large_image_json", "middle_image_json", "group_type",
            "subject_label", "item_version", "subject_group_id", "article_type", "article_sub_type", "article_url", "article_alt_url", "display_url",
        "display_title", "preload_web", "ban_comment", "natant_level", "group_flags","tc_head_text", "open_url", "read_timestamp", "web_type_loadtime",
        "web_tc_loadtime", "stats_timestamp", "user_dislike", "ext_json"};
    private static String articleColumnList = TextUtils.join(",", articleColumns);
    /**
     * Arguments bind in this order: category, upper behot time, lower behot time, row limit. Each
     * article cell (cell_type 0) of the category is joined to its v30_article row through key,
     * rows the user disliked are left out, and the newest cell comes first. Both bounds are
     * inclusive, so bounds 500 and 300 also return cells stamped exactly 300 or 500.
     */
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
    /**
     * Takes the same four arguments as articleCategoryQuery, but joins cells of type 3 to
     * v30_essay rows.
     */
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
    /**
     * Takes the same four arguments as articleCategoryQuery, but joins cells of type 32 to
     * v38_post rows.
     */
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
    /**
     * Binds one group id. The result has exactly the entryColumns columns, in the group's
     * e_list_order, which is the layout cursorToEntryItem reads.
     */
    private static String entryGroupQuery = "SELECT " + entryColumnList +
            " FROM v27_entry_group " +
            "JOIN v27_entry  ON v27_entry_group.e_group_id = ? AND v27_entry_group.e_entry_id = v27_entry.id  ORDER BY v27_entry_group.e_list_order";

    /**
     * The fixed group id -1 holds the subscription list that insertSubscribeList writes and
     * clearSubscribe empties. The per-link values from v27_entry_group follow the entry columns.
     */
    private static String defaultEntrySql = "SELECT " + entryColumnList + "," + TextUtils.join(",", entryExtraColumns)
            + " FROM v27_entry_group JOIN v27_entry  ON v27_entry_group.e_group_id = -1 AND v27_entry_group.e_entry_id = v27_entry.id ORDER BY v27_entry_group.e_list_order";

    /**
     * Set lazily by getInstance while holding sInstanceLock, and never reset in this class.
     */
    private static ArticleCache sInstance;
    private static final Object sInstanceLock = new Object();

    static {
        new StringBuilder("SELECT ").append(concernColumnList)
                .append(" FROM v38_category_meta ORDER BY v38_category_meta.refresh_time DESC ");
        new StringBuilder("SELECT ").append(cachedKey).append(" FROM forum_item ORDER BY forum_item.fresh_time DESC ");
    }

    private String mText;
    /**
     * Time of the last cleanup check in ensureOpen. It starts at 0, so the first ensureOpen call
     * on a background thread always runs the check.
     */
    private long mLastCleanUpTime = 0;
    /**
     * The only table getTable hands out, for ItemType.ARTICLE.
     */
    private ItemTable<Article> entryCache = new ItemTable<>();
    private long mTimestamp = 0;

    private ArticleCache(Context context) {
        super(context);
    }

    /**
     * Stores the application context rather than the caller's, so the singleton does not keep an
     * Activity or another shorter-lived context reachable. Once the instance exists, later calls
     * ignore their argument.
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
    public final SQLiteDatabase openDatabase(Context context) {
        SQLiteDatabase db = null;
        try {
            db = new ArticleDbHelper(context).getWritableDatabase();
        } catch (Exception e) {
        }
        return db;
    }

    @Override
    public final ItemTable<?> getTable(ItemType type) {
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
    public final boolean ensureOpen() {
        boolean open = super.ensureOpen();

        // at most every 12 hours, and never on the main thread
        if (open) {
            long now = System.currentTimeMillis();
            if (now - mLastCleanUpTime > CHECK_TIME_INTERVAL) {
                if (Looper.myLooper() != Looper.getMainLooper()) {
                    // The stamp is set before the row count check, so a database below the cleanup
                    // threshold is not counted again for another 12 hours. A main-thread call
                    // leaves the stamp alone, so the next background call still runs the check.
                    mLastCleanUpTime = now;
                    if (isCleanupDue()) {
                        // Articles are trimmed first because cleanArticleList also drops detail
                        // rows whose article is gone. Category cells, essays and search words
                        // follow, then category meta that has gone stale.
                        cleanArticleList();
                        cleanCategoryList();
                        cleanEssays();
                        cleanSearchWords();
                        // Passes the same now that was stored in the stamp, so the one-week cutoff
                        // for category meta is measured from this check.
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
    public final void applyValues(int op, ContentValues values) {
        // A null or empty values set is dropped here for every code, including codes the
        // superclass would otherwise handle.
        if (values == null || values.size() == 0) {
            return;
        }

        switch (op) {
            case 11: {
                // Posted by onItemDeleted. All three keys must be present because together they
                // form the primary key of net_request_queue.
                if (values.containsKey("type")&&values.containsKey("key") && values.containsKey("time")) {
                    int type = values.getAsInteger("type");
                    String key = values.getAsString("key");
                    long time = values.getAsLong("time");

                    String[] whereArgs = new String[]{
                            String.valueOf(type),
                            key,
                            String.valueOf(time)
                    };
                    long result = database.delete("net_request_queue", "type=? AND key =? AND time=? ", whereArgs);
                    new StringBuilder("result of delete:").append(result).append(";values:").append(values);
                }
            }
            break;
            case 12:{
                String tableName = "net_request_queue";

                if (values.containsKey("type")&&values.containsKey("key") && values.containsKey("time")) {
                    long rowId = 0;
                    // The primary key of net_request_queue is (type, key, time). replace therefore
                    // overwrites the same request's row instead of adding a second one, which is
                    // what onItemChanged needs when a retry count or body changes.
                    rowId = database.replace(tableName, null, values);
                    new StringBuilder("result of insert or replace:").append(rowId).append(";values:")
                            .append(values);
                    // the base class gets these values as well
                    super.applyValues(op, values);
                }
            }
            break;
            case 103: {
                // Requires user_id, update_id and item_json. The two ids are removed before the
                // update, so they only select the row and the remaining columns, such as
                // item_json, are what get rewritten.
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
                    database.update("update_item", values, "user_id=? AND update_id=?", whereArgs);
                }
            }
            break;
            case 104: {
                // Deletes every update_item row with this update id, whatever its user_id.
                if (values.size() > 0 && values.containsKey("update_id")) {
                    String[] whereArgs = new String[]{
                            String.valueOf(values.getAsLong("update_id").longValue())
                    };
                    database.delete("update_item", "update_id=?", whereArgs);
                }
            }
            break;
            case 101: {
                // Update-or-insert on article_category keyed by category name. The name is removed
                // so it is not written as a column, and it is put back only when the update
                // touched no row and a new row has to be inserted. There must be at least one
                // column besides category.
                if (values.size() >= 2) {
                    String category = values.getAsString("category");
                    if (AppHelpers.isEmpty(category)) {
                        break;
                    }
                    values.remove("category");

                    String[] whereArgs = new String[]{category};
                    int result = database.update("article_category", values, "category=?", whereArgs);
                    if (result <= 0) {
                        values.put("category", category);
                        database.insert("article_category", null, values);
                    }
                }
            }
            break;
            case 102: {
                clearCategoryLists();
            }
            break;
            // Posted by recordArticleOp, where the item_id key carries the article's group id and
            // group_item_id carries its item id. Both go to the Article constructor in that order.
            // A missing group_item_id counts as 0, and only a negative one is rejected.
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
            case 1: {
                // Generic field update, posted by markItemRead, saveArticle, saveArticleStats,
                // saveCommentCount and saveWebLoadTime. An item id that is missing or not positive
                // ends the case at once.
                Long itemId = values.getAsLong("item_id");
                if (itemId == null || itemId <= 0) {
                    return;
                }

                Long itemGroupId = 0L;
                if (values.containsKey("group_item_id")) {
                    itemGroupId = values.getAsLong("group_item_id");
                }
                Integer opDataTypeInteger = values.getAsInteger("op_item_type");
                if (opDataTypeInteger == null) {
                    return;
                }
                // An unknown type number, or any type other than ARTICLE (getTable returns null
                // for those), stops the case without writing.
                ItemType opDataType = ItemType.fromValue(opDataTypeInteger);
                if (opDataType == null) {
                    return;
                }
                ItemTable<?> cache = getTable(opDataType);
                if (cache == null) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                List<String> filters = new ArrayList<>();
                sb.append(" item_id = ? ");
                filters.add(String.valueOf(itemId));
                // The row match uses OR. With item_id 10 and group_item_id 20, every row whose
                // item_id is 10 or whose group_item_id is 20 is updated. A group_item_id of 0
                // leaves only the item_id test.
                if (itemGroupId > 0) {
                    sb.append(" or group_item_id = ? ");
                    filters.add(String.valueOf(itemGroupId));
                }

                String whereClause = sb.toString();
                String[] whereArgs = filters.toArray(new String[filters.size()]);
                new StringBuilder("no Tag favor or unfavor\uff0c item_id:").append(itemGroupId)
                        .append("; group_id:").append(itemId);
                // The op and identity keys and tag are removed so they are never written. If no
                // other column is left, no update is issued.
                values.remove("op_item_type");
                values.remove("item_id");
                values.remove("group_item_id");
                values.remove("tag");

                if (values.size() > 0) {
                    // tableName comes from the superclass and gives the table for the item type;
                    // an empty name skips the write.
                    String tableName = tableName(opDataType);
                    if (!AppHelpers.isEmpty(tableName)) {
                        database.update(tableName, values, whereClause, whereArgs);
                    }
                }
            }
            break;
            case 106: { // 清除搜索词
                // Posted by both saveSearchWord and clearSearchWords. A non-empty search_word
                // deletes just that word for the type, and an empty or missing one deletes every
                // word of the type. The type key must be present, because its Integer is unboxed
                // to int.
                if (values.size() > 0) {

                    int type = values.getAsInteger("type");
                    String search_word = null;
                    if (values.containsKey("search_word")) {
                        search_word = values.getAsString("search_word");
                    }

                    String whereClause = null;
                    String[] whereArgs = null;
                    if (!AppHelpers.isEmpty(search_word)) {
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

                    int count = database.delete("search_word", whereClause, whereArgs);
                    if (Logger.debug()) {
                        new StringBuilder("clearSearchWordList type = ").append(String.valueOf(type))
                                .append(" count= ").append(String.valueOf(count));
                    }
                }
            }
            break;
            case 105: {
                // Posted by insertSearchWord. If the same word already exists for the type, its
                // row (found by getSearchWordId) is updated in place, so each word is kept once
                // per type with its latest timestamp. Otherwise a new row is inserted. At least
                // type and search_word are needed.
                if (values.size() < 2) {
                    return;
                }

                int type = values.getAsInteger("type");
                String search_word = values.getAsString("search_word");
                long query_time = getSearchWordId(type, search_word);
                if(query_time==-1){
                    database.insert("search_word", null, values);
                }else{
                    String whereClause = "id=? and type=?";
                    String[] whereArgs = new String[]{
                            String.valueOf(query_time),
                            String.valueOf(type)
                    };

                    database.update("search_word", values, whereClause, whereArgs);
                }
            }
            break;
            case 110: {
                // Posted by saveCellItem. The three key columns are removed, and whatever remains
                // (cell_data) is written onto the matching cell row. No row is inserted when none
                // matches. cell_type must be present because it is unboxed to int.
                String category = values.getAsString("category");
                int cellType = values.getAsInteger("cell_type");
                String cellId = values.getAsString("cell_id");
                if (!AppHelpers.isEmpty(category) && !AppHelpers.isEmpty(cellId)) {
                    String[] whereArgs = new String[]{
                            cellId,
                            category,
                            String.valueOf(cellType)
                    };
                    values.remove("cell_type");
                    values.remove("category");
                    values.remove("cell_id");
                    if (values.size() > 0) {
                        database.update("v30_category_list", values, "cell_id =?  AND category =?  AND cell_type =?",
                                whereArgs);
                    }
                }
            }
            break;
            // Removes one cell from a category list. Besides the three keys being present, the
            // cell type must pass CellRef.isKnownCellTypeStatic.
            case 111: {
                if (values.size() >= 3 && values.containsKey("category") && values.containsKey("cell_type")
                        && values.containsKey("cell_id")) {
                    String cellId = values.getAsString("cell_id");
                    int cellType = values.getAsInteger("cell_type");
                    String category = values.getAsString("category");
                    if (!AppHelpers.isEmpty(cellId) && !AppHelpers.isEmpty(category)
                            && CellRef.isKnownCellTypeStatic(cellType)) {
                        String[] whereArgs = new String[]{
                                cellId,
                                category,
                                String.valueOf(cellType)
                        };
                        database.delete("v30_category_list", "cell_id =?  AND category =?  AND cell_type =?", whereArgs);
                    }
                }
            }
            break;
            case 116: {
                // Removes every category cell carrying this ad id, in every category, through
                // deleteAd.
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
                // Without an item_id key the row is matched on group_item_id = 0.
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
                // Reads ext_json from the matching row with the highest max_behot_time, merges the
                // incoming keys into it, and writes the result to every matching row. Only
                // positive numbers and non-empty strings overwrite, and other keys already in the
                // JSON stay. Stored JSON that fails to parse throws, and the whole update is
                // skipped.
                try {
                    String orderBy = "max_behot_time DESC";
                    String limit = "1";
                    Cursor c = database.query("v30_article", columns, selection, selectionArgs, null, null, orderBy, limit);
                    if (c.moveToNext()) {
                        extJson = c.getString(0);
                    }
                    closeCursor(c);
                    JSONObject extJSON;
                    if (AppHelpers.isEmpty(extJson)) {
                        extJSON = new JSONObject();
                    } else {
                        extJSON = new JSONObject(extJson);
                    }
                    if (values.containsKey("impression_timestamp")) {
                        long impressionTimestamp = values.getAsLong("impression_timestamp");
                        if (impressionTimestamp > 0) {
                            extJSON.put("impression_timestamp", impressionTimestamp);
                        }
                    }
                    if (values.containsKey("video_id")) {
                        String videoId = values.getAsString("video_id");
                        if (!AppHelpers.isEmpty(videoId)) {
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
                        if (!AppHelpers.isEmpty(adVideoClickTrackUrls)) {
                            extJSON.put("ad_video_click_track_urls", adVideoClickTrackUrls);
                        }
                    }
                    if (values.containsKey("media_name")) {
                        String mediaName = values.getAsString("media_name");
                        if (!AppHelpers.isEmpty(mediaName)) {
                            extJSON.put("media_name", mediaName);
                        }
                    }
                    // values is cleared so the update writes only ext_json; the incoming keys
                    // exist only inside that JSON.
                    values.clear();
                    values.put("ext_json", extJSON.toString());
                    database.update("v30_article", values, selection, selectionArgs);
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
    public final void applyObject(int op, Object obj) {
        switch (op) {
            // 112 and 120 both save a CellRef and differ only in the boolean flag passed to
            // saveCategoryCell.
            case 112: {
                if (obj instanceof CellRef) {
                    saveCategoryCell((CellRef) obj, false);
                }
            }
            break;
            case 120: {
                if (obj instanceof CellRef) {
                    saveCategoryCell((CellRef) obj, true);
                }
            }
            break;
            case 108: {
                // Resets e_int_value to 0 for this entry's link in the subscription group -1,
                // leaving its order and other values unchanged.
                if (obj instanceof SubscribeEntry) {
                    SubscribeEntry feedEntry = (SubscribeEntry) obj;
                    String whereClause = "e_group_id=? AND e_entry_id=?";
                    String[] whereArgs = new String[] {
                            "-1",
                            String.valueOf(feedEntry.id)
                    };
                    ContentValues values = new ContentValues();
                    values.put("e_int_value", 0);
                    database.update("v27_entry_group", values, whereClause, whereArgs);
                }
            }
            break;
            case 122:
                DbTaskRunner.run(this);
                break;
            case 123:
                // Posted by clearCaches; reportDbStats applies its own two-hour gate again.
                reportDbStats();
                break;
            case 109:{
                // A Message whose obj is an UpdateItem is delivered to its target only if
                // update_item still has a row with that update id. Any other message, a query
                // failure or a missing target drops it silently.
                if (obj instanceof Message) {
                    boolean isExist = false;
                    Cursor c = null;
                    Message msg = (Message) obj;
                    if (msg.obj instanceof UpdateItem) {
                        final String whereClause = "update_id=?";
                        final String[] whereArgs = new String[] {
                                String.valueOf(((UpdateItem) msg.obj).id)
                        };
                        try {
                            c = database.query("update_item", updateItemColumns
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
                if (obj instanceof PgcUser) {
                    PgcUser user = (PgcUser) obj;
                    // sortKey and modify_time are both set to the current time, so the publisher
                    // just saved sorts as the newest entry.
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
                    // The table has no primary key (its id column reads "PRIMARK KEY"), so the id's
                    // row is deleted first: saving the same user again overwrites the earlier row.
                    database.delete("subscribed_video_pgc_user", "id=? ", new String[] { String.valueOf(user.mediaId) });
                    long count = database.replace("subscribed_video_pgc_user", null, contentValues);
                    new StringBuilder("video subscribe\uff0cadd data:").append(count).append("; id:").append(user.mediaId)
                            .append(",name:").append(user.name);
                }
                break;
            }
            case 118: {
                if (obj instanceof PgcUser) {
                    PgcUser user = (PgcUser) obj;
                    int count = database.delete("subscribed_video_pgc_user", "id=? ", new String[] { String.valueOf(user.mediaId) });
                    new StringBuilder("video subscribe\uff0cdelete data:").append(count > 0)
                            .append("; id:").append(user.mediaId).append(",name:").append(user.name);
                }
                break;
            }
            case 119: {
                // Replaces the whole table in one transaction. modify_time counts down by one per
                // user from the current time, so the list order is kept: with a base of 1000, the
                // first three users get 1000, 999 and 998. If an exception occurs,
                // setTransactionSuccessful is skipped.
                if (obj instanceof List) {
                    List<PgcUser> list = (List<PgcUser>) obj;
                    try {
                        database.beginTransaction();
                        database.delete("subscribed_video_pgc_user", "1", null);
                        long base = System.currentTimeMillis();
                        int index = 0;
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
                            long count = database.replace("subscribed_video_pgc_user", null, contentValues);
                            new StringBuilder("video subscribe\uff0cadd data:").append(count).append("; id:")
                                    .append(user.mediaId).append(",name:").append(user.name);
                        }
                        database.setTransactionSuccessful();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        database.endTransaction();
                    }
                }
                break;
            }
            default:
                super.applyObject(op, obj);
                break;
        }
    }


    public static final int DEL_ARTICLEINFO_CACHE = 107;

    private static final String ARTICLE_TABLE = "v30_article";
    private static final String DETAIL_TABLE = "v30_detail";
    private static final String CATEGORY_LIST_DATA_TABLE = "v30_category_list";

    public static final String KEY_CELL_TYPE = "cell_type";
    public static final String KEY_CELL_ID = "cell_id";
    public static final int DEL_CELL_EVENT = 111;

    private static String essayColumnList = TextUtils.join(",", essayColumns);
    private static final Object instanceLock = new Object();

    private String cachedExtJson;
    private long lastRefreshTime = 0;

    private static final int STICK = 1;

    /**
     * groupId is matched against the item_id column, so every stored item of that group is
     * returned. The result is null when the id is not positive, the database is not open or the
     * query fails, and an empty list when nothing matches.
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
     * The FeedItem's groupId is matched against item_id and its itemId against group_item_id, the
     * same pairing every writer in this class uses. Returns null for non-article items, missing
     * rows or errors.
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
     * With hasBaseInfo set, a missing v30_article row makes the whole result null. A missing
     * v30_detail row is not an error: the model then carries only groupId and, if requested, the
     * base article. Any exception outside the inner JSON handlers also returns null.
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
                closeCursor(cursor);
                if (baseArticle == null) {
                    return null;
                }
                article.article = baseArticle;
            }

            // These columns are read by name through AppHelpers, so their order here does not
            // matter, unlike articleColumns.
            String[] detailColumns = new String[] { "content",
                    "cache_token", "timestamp", "expire_seconds", "image_detail",
                    "thumb_image", "ext_json", "serial_data" };
            cursor = database.query(DETAIL_TABLE, detailColumns,
                    "group_id =? " + " AND item_id = ?", selectionArgs, null, null, null, "1");
            if (cursor.moveToNext()) {
                article.sourceUrl = AppHelpers.getString(cursor, "content");
                article.etag = AppHelpers.getString(cursor, "cache_token");
                article.timestamp = AppHelpers.getLong(cursor, "timestamp");
                article.expireSeconds = AppHelpers.getLong(cursor, "expire_seconds");

                String imagesDetail = AppHelpers.getString(cursor, "image_detail");
                if (!(AppHelpers.isEmpty(imagesDetail))) {
                    try {
                        // An image list that fails to parse is ignored, and imageList keeps its
                        // previous value.
                        article.imageList = ImageInfo.parseImageList(new JSONArray(imagesDetail),
                                false);
                    } catch (Exception e) {
                    }
                }
                String thumbImagesDetail = AppHelpers.getString(cursor, "thumb_image");
                if (!(AppHelpers.isEmpty(thumbImagesDetail))) {
                    // the parsed thumb list is not kept
                    try {
                        ImageInfo.parseImageList(new JSONArray(
                                thumbImagesDetail), false);
                    } catch (Exception e) {
                    }
                }

                article.extraData = AppHelpers.getString(cursor, "ext_json");
                if (!(AppHelpers.isEmpty(article.extraData))) {
                    try {
                        // Fields without their own column come from ext_json: picture_list_item
                        // fills the gallery and h5_extra supplies is_original. A parse failure in
                        // the gallery is caught on its own, so the remaining fields are still
                        // read.
                        JSONObject extObject = new JSONObject(article.extraData);
                        article.pictureListJson = extObject.optString("picture_list_item");
                        String picRoot = article.pictureListJson;

                        if (!(AppHelpers.isEmpty(picRoot))) {
                            try {
                                JSONArray imageArray = new JSONArray(picRoot);
                                article.parseGallery(imageArray);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        article.h5Extra = extObject.optString("h5_extra");
                        JSONObject extraObject = null;
                        if (!(AppHelpers.isEmpty(article.h5Extra))) {
                            extraObject = new JSONObject(article.h5Extra);
                            article.isOriginal = extraObject.optBoolean("is_original");
                        }
                        article.mediaUserId = extObject.optLong("media_user_id", 0);
                        article.mediaInfo = extObject.optString("media_info");

                        JSONObject mediaUserObj = null;
                        // media_info from ext_json takes precedence. The media object nested in
                        // h5_extra is used only when media_info is empty.
                        if (!(AppHelpers.isEmpty(article.mediaInfo))) {
                            mediaUserObj = new JSONObject(article.mediaInfo);
                        } else if (extraObject != null) {
                            mediaUserObj = extraObject.optJSONObject("media");
                        }
                        if (mediaUserObj != null) {
                            article.mediaId = mediaUserObj.optLong("media_id");
                            article.mediaName = mediaUserObj.optString("name");
                            article.mediaUserVerified = mediaUserObj.optBoolean("user_verified");
                            article.mediaAvatarUrl = mediaUserObj.optString("avatar_url");

                            article.canBePraised = UIUtils.optBoolean(
                                    mediaUserObj, "can_be_praised", false);
                            article.praiseInfo = PraiseInfo.parse(mediaUserObj);
                        }

                        // Covers the case where media_info was used above but PraiseInfo.parse
                        // gave nothing; the media object in h5_extra is then tried for praise
                        // data.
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

                article.novelDataJson = AppHelpers.getString(cursor, "serial_data");
                // serial_data holds the novel data as JSON. If it does not parse as an object,
                // novelInfo is left unset.
                if (!TextUtils.isEmpty(article.novelDataJson)) {
                    try{
                        JSONObject extObject = new JSONObject(article.novelDataJson);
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
     * Refreshes the cache token and timing of an existing detail row only, and creates no row. A
     * groupId that is not positive is ignored.
     */
    public final synchronized void saveEntry(long groupId, long itemId, int aggrType,
            String cacheToken, long timeStamp, long expireTime) {
        if (groupId > 0) {
            updateDetail(new Article(groupId, itemId, aggrType), cacheToken, timeStamp, expireTime);
        }
    }

    /**
     * An empty token leaves the stored cache_token as it is. timestamp and expire_seconds are
     * always overwritten.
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
            if (!AppHelpers.isEmpty(token)) {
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

    public final synchronized long insertDetail(Article baseArticle, ArticleDetailModel detailModel, String cacheToken,
            String imageDetail, String thumbImage, long expireSeconds) {
        // Deletes any detail row for the group/item pair before inserting, so this path keeps at
        // most one row per pair. Null image, thumb and token strings are stored as empty strings.
        // Returns the new row id, or 0 when skipped or on an exception; SQLiteDatabase.insert
        // itself returns -1 on failure.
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
            values.put("content", detailModel.sourceUrl);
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
            if (!AppHelpers.isEmpty(detailModel.extraData)) {
                values.put("ext_json", detailModel.extraData);
            }
            if (!TextUtils.isEmpty(detailModel.novelDataJson)) {
                values.put("serial_data", detailModel.novelDataJson);
            }
            id = database.insert(DETAIL_TABLE, null, values);
        } catch (Exception e) {
            new StringBuilder("insert detail exception: ").append(e);
        }
        return id;
    }

    /**
     * Only posts op 107. The actual delete happens later in applyValues through deleteArticle,
     * with the group id under the item_id key.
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
     * Posts op 111. The same checks are repeated when applyValues handles it.
     */
    public final void recordCellOp(int cellType, String cellId, String category) {
        if (!CellRef.isKnownCellTypeStatic(cellType) || AppHelpers.isEmpty(cellId) || AppHelpers.isEmpty(category)) {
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
     * Removes the article's detail row, its v30_article row and every type-0 cell pointing at its
     * item key, across all categories. The three deletes are not in a transaction of their own, so
     * an exception partway leaves the earlier deletes done.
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
            database.delete(ARTICLE_TABLE, "item_id =? "
                    + " AND group_item_id = ?", whereArgs);
            String key = article.getItemKey();
            whereArgs = new String[]{key, "0"};
            database.delete(CATEGORY_LIST_DATA_TABLE, "cell_id=? AND cell_type=?", whereArgs);
        } catch (Exception e) {
            new StringBuilder("delete article exception: ").append(e);
        }
    }

    /**
     * Removes only the detail row; the v30_article row and its category cells stay.
     */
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
        // loadMode picks the action: 0 or less does nothing, STICK (1) deletes the listed sticky
        // cells, and any other positive value keeps them but rewrites their stick style. An empty
        // topArticles list also does nothing.
        if (queryObj == null || AppHelpers.isEmpty(queryObj.category)) {
            return;
        }
        new StringBuilder("deleteOrCancelLastStickData; isRefreshing:").append(queryObj.isRefreshing).append
                (", category:").append(queryObj.category).append(", action: ").append(queryObj.loadMode);
        if (queryObj.loadMode <= 0 || !ensureOpen()) {
            return;
        }
        int action = queryObj.loadMode;
        String category = queryObj.category;
        List<CellRef> lastStick = queryObj.topArticles;
        if (lastStick == null || lastStick.size() == 0) {
            return;
        }
        updateStickState(lastStick, action, category);
    }

    /**
     * All cells are handled in one transaction, and the whereArgs array is reused for every cell.
     * Article cells are matched by the article's item key and other known types by cellKey;
     * unknown types and empty keys are skipped.
     */
    private void updateStickState(List<CellRef> lastStick, int action, String category) {

        try {
            database.beginTransaction();

            String[] whereArgs = new String[3];
            for (CellRef cell : lastStick) {
                String cellId = null;

                switch (cell.cellType) {
                    case 0:
                        if (cell.article != null) {
                            cellId = cell.article.getItemKey();
                        }
                        break;
                    default:
                        if (CellRef.isKnownCellTypeStatic(cell.cellType)) {
                            cellId = cell.cellKey;
                        }
                        break;
                }
                if (AppHelpers.isEmpty(cellId)) {
                    continue;
                }

                whereArgs[0] = cellId;
                whereArgs[1] = category;
                whereArgs[2] = String.valueOf(cell.cellType);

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
            closeCursorAndEndTransaction(null, database);
        }
    }



    private static String entryColumns2 = TextUtils.join(",", entryColumns);





    /**
     * Insert article list into the specify category
     */
    public final synchronized void insertListWithRange(final List<CellRef> list, String category,
                                                 long topTime, long bottomTime, boolean useCountFlag,
                                                 boolean[] outResult) {
        // list must not be null. One transaction covers three steps: insertArticles writes
        // articles and their article cells and may remove entries from list; every remaining cell
        // is saved through saveCategoryCell; then the category's cached time range is widened.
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
            // goodCategory is passed as true, so hidden articles and reback duplicates are removed
            // from the caller's list. The cell loop below and the caller see only what remains.
            insertArticles(list, category, true, outResult);
            if (!list.isEmpty()) {
                if (!AppHelpers.isEmpty(category)) {
                    for (CellRef cellRef : list) {
                        saveCategoryCell(cellRef, false);
                    }
                }
            }
            // The range is updated only when category is non-empty and both bounds are positive
            // with top above bottom; otherwise only the articles and cells are written.
            if (!AppHelpers.isEmpty(category) &&
                    topTime > 0 && bottomTime > 0 && topTime > bottomTime) {
                cursor = database.query("article_category", categoryColumns, "category=?", queryArgs, null, null, null, "1");
                long oldestTime = 0;
                long dbTopTime = 0;
                if (cursor.moveToNext()) {
                    dbTopTime = cursor.getLong(3);
                    oldestTime = cursor.getLong(4);
                }
                long topTimeRes = topTime;
                long bottomTimeRes = bottomTime;
                // The stored range is merged only when it overlaps the new one. New 500..300 with
                // stored 400..100 overlaps and becomes 500..100. New 900..700 with stored 400..100
                // does not overlap (700 > 400), so 900..700 replaces the stored range.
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
                // useCountFlag true records the write as a refresh, false as a load-more;
                // loadCategoryItems later reports the later of the two.
                if (useCountFlag)
                    values.put("last_refresh_time", now);
                else
                    values.put("last_loadmore_time", now);
                // Update first, then insert with the category name added when no row existed.
                int updateCount = database.update("article_category", values, "category=?", queryArgs);
                if (updateCount <= 0) {
                    values.put("category", category);
                    database.insert("article_category", null, values);
                }
            }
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

    /**
     * Saves articles without a category: no cell rows are written and hidden articles are not
     * removed. It tests the database field directly instead of calling ensureOpen, so it does not
     * trigger the periodic cleanup.
     */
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
     * Both callers wrap this in a transaction. For each article cell, stored user state is merged
     * into the incoming Article, the row is updated or inserted, and a category cell row is
     * upserted when a category is given. Entries may be removed from list. Non-article cells are
     * skipped untouched.
     */
    private void insertArticles(List<CellRef> list, String category, boolean goodCategory,
                                boolean[] outResult) {
        // "__all__" marks written rows with from_stream 1; a null or empty category means no cell
        // rows.
        boolean allEntry = "__all__".equals(category);
        boolean isAppCategory = AppHelpers.isEmpty(category);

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
            // These argument arrays are reused for every article, so each slot is overwritten
            // before its query.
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

                // userRepin starts false so a new article is never saved as repinned; an existing
                // row's flag restores it below.
                article.userRepin = false;
                article.updateTime = System.currentTimeMillis();

                itemKeyQueryArgs[0] = String.valueOf(article.groupId);
                itemKeyQueryArgs[1] = String.valueOf(article.itemId);

                // look up the article record
                cursor = database.query("v30_article", queryColumns, "item_id =?  AND group_item_id = ?", itemKeyQueryArgs, null, null, null, "1");
                long behotTime = 0;
                if (cursor.moveToNext()) {
                    // publishTime temporarily holds the stored read_timestamp, and fetchTime the
                    // stored impression_timestamp; both feed the reback test below.
                    article.publishTime = cursor.getLong(6);
                    String extJsonStr = cursor.getString(13);
                    if (!AppHelpers.isEmpty(extJsonStr)) {
                        try {
                            JSONObject extJson = new JSONObject(extJsonStr);
                            article.fetchTime = extJson.optLong("impression_timestamp");
                        } catch (JSONException e) {
                        }
                        // An incoming article with rebackFlag > 0 that was already read or shown
                        // before, and whose stored ext_json is non-empty, is dropped from list and
                        // not written. outResult[0] is set so the caller knows something was
                        // dropped.
                        if (article.rebackFlag > 0 && (article.publishTime > 0 || article.fetchTime > 0)) {
                            if (outResult != null && outResult.length > 0)
                                outResult[0] = true;
                            it.remove();
                            closeCursor(cursor);
                            cursor = null;
                            continue;
                        }
                    }

                    // Stored user state wins over the incoming copy: digg and bury flags can only
                    // turn on, and counts can only grow. For example, 12 stored diggs against 10
                    // incoming keeps 12.
                    article.userRepin = (cursor.getInt(0) > 0) ? true : false;
                    if (cursor.getInt(1) > 0)
                        article.userDigg = true;
                    if (cursor.getInt(2) > 0)
                        article.userBury = true;
                    int diggCount = cursor.getInt(3);
                    int buryCount = cursor.getInt(4);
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
                    // A newer item version on a hidden or already-read article resets
                    // read_timestamp and user_dislike below, so the refreshed article counts as
                    // unread and visible again.
                    if (article.isNewerItemVersion(cursor.getLong(12))) {
                        replaceContent = article.hidden || article.publishTime > 0;
                    }

                    closeCursor(cursor);
                    cursor = null;
                    // already exists
                    values = entryToValues(article, true, allEntry);
                    // Keeps the larger max_behot_time: a stored 900 against an incoming 800 writes
                    // 900.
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

                // Upserts the article's cell in the category keyed by item key, category and type
                // 0. The cell's own behotTime, ownerGroup and articleId go into cate_behot_time,
                // cate_cursor and ad_id.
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

                // Hidden (disliked) articles still have their article and cell rows saved above,
                // but are removed from list for category inserts.
                if (goodCategory && article.hidden) {
                    it.remove();
                    continue;
                }
                // An existing detail row sets dismissed on the Article; markContentLoaded applies
                // the same rule.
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

    /**
     * Only updates an existing article_category row; a category without one gets no row.
     */
    public final synchronized void updateCategoryRefreshTime(String category) {
        if (AppHelpers.isEmpty(category))
            return;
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
        // Only article cells are checked, with one query per cell.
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
                    cursor.close();
                }
            }
        } catch (Exception e) {
            new StringBuilder().append("query content load status exception: ").append(e);
        } finally {
            closeCursorAndEndTransaction(cursor, database);
        }
    }

    /**
     * Marks every article as repinned and merges it with any stored row. Returns how many articles
     * count as newly favorited; rows that were already repinned are not counted.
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
                // The lookup uses group_item_id when the item id is positive, otherwise item_id
                // with the group id.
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
                    // Repin times decide. A stored row that is not repinned, with repin time 2000
                    // against an incoming createTime of 1500, has a newer removal, so it is left
                    // alone and not counted. A stored repinned row at 2000 keeps 2000 as the repin
                    // time.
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
                    // An already repinned row is never counted, even when rewritten because of a
                    // newer version.
                    if (isUserRepin)
                        counted = false;
                    exists = true;
                }
                cursor.close();
                if (counted) {
                    successCount++;
                }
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
                    // A missing row is inserted whole with its identity columns; it is counted
                    // above.
                    values = null;

                    if (article instanceof Article) {
                        values = entryToValues(article, false, false);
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

        return successCount;
    }



    public final synchronized List<CellRef> loadCategoryItems(long behotTs, int limit, String category, boolean[] hasMore, long[] lastLoadTime) {
        // Reads the cached cells of a category. When behotTs is 0 or less (first page), the stored
        // time range bounds the query and lastLoadTime[0] gets the later of the refresh and
        // load-more times, capped at now. When behotTs is positive, the window is 0 to behotTs.
        // Results are merged, sorted and trimmed to limit.
        List<CellRef> resultList = new ArrayList<>();
        if (!ensureOpen() || AppHelpers.isEmpty(category) || limit <= 0) {
            return resultList;
        }
        long startTime = System.currentTimeMillis();
        long topTs = 0;
        long bottomTs = 0;
        // When reading the stored range fails, the values read so far are used as they are
        boolean rangeLoaded = true;
        if (behotTs <= 0) {
            Cursor cursor = null;

            try {
                cursor = database.query("article_category", categoryColumns, "category=?", new String[]{category}, null, null, null, "1");
                if (cursor.moveToNext()) {
                    long now = System.currentTimeMillis();
                    // The later of the last refresh and last load-more time, capped at now: stored
                    // 5000 and 4000 with now 4500 gives 4500. lastLoadTime must be non-null here,
                    // or rangeLoaded turns false.
                    lastLoadTime[0] = Math.max(cursor.getLong(1), cursor.getLong(2));
                    if (lastLoadTime[0] > now) {
                        lastLoadTime[0] = now;
                    }

                    topTs = cursor.getLong(3);
                    bottomTs = cursor.getLong(4);
                }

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
                // With no usable stored range, or a paging call, hasMore is false and the window
                // is 0 to behotTs; behotTs 1000 returns cells stamped between 0 and 1000. A
                // behotTs of 0 leaves the upper bound to the default in loadArticlesByType.
                bottomTs = 0;
                topTs = behotTs;
                try {
                    hasMore[0] = false;
                } catch (Exception exception) {
                }
            }
        }

        // Each query may return up to limit rows, so up to four times limit cells are merged
        // before the sort and trim.
        resultList.addAll(loadArticlesByType(category, topTs, bottomTs, limit, ItemType.ARTICLE));
        resultList.addAll(loadArticlesByType(category, topTs, bottomTs, limit, ItemType.ESSAY));
        resultList.addAll(loadArticlesByType(category, topTs, bottomTs, limit, ItemType.TOPIC));
        resultList.addAll(loadEmbeddedCells(category, topTs, bottomTs, limit));
        Collections.sort(resultList, new FeedItemComparator(0));
        startTime = System.currentTimeMillis() - startTime;
        new StringBuilder("queryCategory time: ").append(startTime).append(" ").append(category).append(" ").append(resultList.size());
        markContentLoaded(resultList);
        // subList returns a view backed by the merged list, not a copy.
        resultList = resultList.subList(0, Math.min(resultList.size(), limit));
        return resultList;
    }

    private List<CellRef> loadArticlesByType(String category, long behotTimeMax, long behotTimeMin, int limit, ItemType itemType) {
        // Runs the join query for one item type. Bounds and limit that are not positive fall back
        // to defaults in the argument array. The names as they stand: resultList is the Cursor and
        // cursor is the returned cell list.
        Cursor resultList = null;
        List<CellRef> cursor = new ArrayList<>();

        if (!ensureOpen() || AppHelpers.isEmpty(category)) {
            return cursor;
        }

        try {
            String[] selectionArgs = new String[]{category, "0", "0", "100"};
            String sql;
            if (itemType == ItemType.ARTICLE) {
                sql = articleCategoryQuery;
            } else if (itemType == ItemType.ESSAY) {
                sql = essayCategoryQuery;
            } else {
                if (itemType != ItemType.TOPIC) {
                    return cursor;
                }

                sql = postCategoryQuery;
            }

            if (behotTimeMax > 0) {
                selectionArgs[1] = String.valueOf(behotTimeMax);
            } else {
                // Fixed large upper bound used when no maximum time is given.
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
                // Only ARTICLE rows become cells here; for other types current stays null and the
                // row is not added.
                if (itemType == ItemType.ARTICLE) {
                    Article article = cursorToEntry(resultList);
                    current = new CellRef(category, article.behotTime, article);
                    // Positions 52 to 54 are the columns appended after articleColumns:
                    // cate_behot_time, cell_data and ad_id.
                    current.behotTime = resultList.getLong(52);
                    current.extraData = resultList.getString(53);
                    current.articleId = resultList.getLong(54);
                    if (!AppHelpers.isEmpty(current.extraData)) {
                        // cell_data is JSON, and its ad_data field is a nested JSON string parsed
                        // on its own. A parse error ends the loop, and the cells collected so far
                        // are returned.
                        JSONObject jobj = new JSONObject(current.extraData);
                        CellRef.extractCommon(current, jobj, false);
                        String adData = jobj.optString("ad_data");
                        if (!AppHelpers.isEmpty(adData)) {
                            JSONObject adJobj = new JSONObject(adData);
                            CellRef.extractAd(current, adJobj, false);
                        }
                    }
                }

                if (current != null) {
                    // cate_cursor is looked up by name; if the column is missing, ownerGroup keeps
                    // its default.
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

    /**
     * Reads the non-article cells whose types appear in CellRef.cellTypesText. Rows with an
     * unknown type, an empty id or data, or data that extractOther rejects are skipped. A parse
     * error ends the loop with the cells read so far.
     */
    private List<CellRef> loadEmbeddedCells(String category, long behotTimeMax, long behotTimeMin, int limit) {
        Cursor resultList = null;
        List<CellRef> result = new ArrayList<>();

        if (behotTimeMax <= 0) {
            behotTimeMax = 1099511627776L;
        }

        // behotTimeMax has just been made positive, so this compares the bounds: a max of 500 and
        // a min of 500 returns nothing.
        if (AppHelpers.isEmpty(category) || (behotTimeMax > 0 && behotTimeMax <= behotTimeMin)) {
            return result;
        }

        try {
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
                    limitStr = "100";
                }

                resultList = database.query("v30_category_list", columns, selection, args, null, null, "cate_behot_time DESC", limitStr);

                while (resultList.moveToNext()) {
                    long behotTime = resultList.getLong(0);
                    int cellType = resultList.getInt(1);
                    if (!CellRef.isKnownCellTypeStatic(cellType)) {
                        continue;
                    }

                    String cellId = resultList.getString(2);
                    if (AppHelpers.isEmpty(cellId)) {
                        continue;
                    }

                    String cellData = resultList.getString(3);
                    if (AppHelpers.isEmpty(cellData)) {
                        continue;
                    }

                    CellRef cell = new CellRef(cellType, category, behotTime);
                    cell.extraData = cellData;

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

    /**
     * Returns repinned articles, most recent repin first, at most limit of them. A positive
     * timeRef pages backwards: 5000 gives the selection "user_repin_time < ? AND user_repin > 0",
     * otherwise only "user_repin > 0". On a query error, the list gathered so far is returned.
     */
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

                if (!AppHelpers.isEmpty(tag)) {
                    if (timeRef > 0) {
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

                selectionBuilder.append("user_repin > 0");

                String excludeRepin = null;
                if (!AppHelpers.isEmpty(excludeRepin)) {
                    if (selectionBuilder.length() > 0) {
                        selectionBuilder.append(" AND ");
                    }
                    selectionBuilder.append(excludeRepin);
                }

                if (selectionBuilder.length() > 0)
                    selection = selectionBuilder.toString();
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

    /**
     * Wraps each favorite in a "__favor__" cell, flags articles whose detail is stored, sorts with
     * FeedItemComparator(1), and copies at most limit cells into a new list.
     */
    public final List<CellRef> getFavorItems(long timeRef, int limit) {
        List<CellRef> cellList = new ArrayList();
        Iterator iterator = loadFavorEntries(timeRef, limit).iterator();

        while(iterator.hasNext()) {
            Article entry = (Article)iterator.next();
            CellRef current = new CellRef("__favor__", entry.behotTime, entry);
            cellList.add(current);
        }

        markContentLoaded(cellList);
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
        // Returns show_et_status of the first matching v38_category_meta row, or 0 when none
        // matches or the query fails.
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

    /**
     * Same lookup rule as getCategoryShowEtStatus; returns an empty string when nothing matches or
     * on an error.
     */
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

        return "";
    }

    /**
     * Same lookup rule as getCategoryShowEtStatus; returns null when nothing matches or on an
     * error.
     */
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

        return null;
    }

     /**
      * Deletes every category cell and every cached range, so the next loadCategoryItems for any
      * category starts with no stored range and hasMore false.
      */
     private synchronized void clearCategoryLists() {
         if (!ensureOpen()) {
             return;
         }

         try {
             database.delete("v30_category_list", null, null);
             database.delete("article_category", null, null);
         } catch (Exception exception) {
             new StringBuilder("clear article category list exception: ").append(exception);
         }

     }

     /**
      * Posts op 1. read_timestamp is taken from item.publishTime, the same field cursorToEntry
      * fills from that column.
      */
     public final void markItemRead(FeedItem item) {
         if (item != null) {
             ContentValues values = new ContentValues();
             values.put("ss_op_key", 1);
             values.put("op_item_type", item.itemType.getValue());
             values.put("item_id", item.groupId);
             values.put("group_item_id", item.itemId);
             values.put("read_timestamp", item.publishTime);
             postContentValues(values);
         }
     }

     /**
      * Posts op 110. cell.cellId goes into the category column and cellKey into cell_id, the same
      * mapping saveCategoryCell uses. Nothing is posted when the key or data is empty.
      */
     public final void saveCellItem(CellRef cell) {
        if (cell != null && !AppHelpers.isEmpty(cell.cellKey) && !AppHelpers.isEmpty(cell.extraData)) {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", 110);
            values.put("cell_type", cell.cellType);
            values.put("category", cell.cellId);
            values.put("cell_id", cell.cellKey);
            values.put("cell_data", cell.extraData);
            postContentValues(values);
        }
    }

     /**
      * Builds values without identity columns and posts op 1. Case 1 then strips the op keys and
      * tag, so tag is not saved through this path.
      */
     public final void saveArticle(Article entry) {
         if (entry != null) {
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

     /**
      * Posts op 1 with only the stats that are known. A digg takes precedence over a bury, so at
      * most one of them is written, always as 1. Negative counts and empty strings are skipped.
      * stats_timestamp is added, and the values posted, only when at least one stat was set.
      */
     public final void saveArticleStats(ArticleInfo info) {
        boolean savePending = false;
        if (info != null && info.itemId > 0L) {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", 1);
            values.put("op_item_type", ItemType.ARTICLE.getValue());
            values.put("item_id", info.groupId);
            values.put("group_item_id", info.itemId);
            int action = -1;
            if (info.userDigg) {
                action = info.userDigg ? 1 : 0;
                values.put("user_digg", action);
                savePending = true;
            } else if (info.userBury) {
                action = info.userBury ? 1 : 0;
                values.put("user_bury", action);
                savePending = true;
            }

            if (info.diggCount >= 0) {
                values.put("digg_count", info.diggCount);
                savePending = true;
            }

            if (info.buryCount >= 0) {
                values.put("bury_count", info.buryCount);
                savePending = true;
            }

            if (!AppHelpers.isEmpty(info.shareUrl)) {
                values.put("share_url", info.shareUrl);
                savePending = true;
            }

            if (!AppHelpers.isEmpty(info.displayUrl)) {
                values.put("display_url", info.displayUrl);
                savePending = true;
            }

            if (!AppHelpers.isEmpty(info.displayTitle)) {
                values.put("display_title", info.displayTitle);
                savePending = true;
            }

            if (savePending) {
                values.put("stats_timestamp", System.currentTimeMillis());
                postContentValues(values);
            }

        }
    }

     /**
      * Posts op 1 with the new comment count for the group/item pair; a non-positive group id or a
      * negative item id or count posts nothing.
      */
     public final void saveCommentCount(long groupId, long itemId, int commentCount) {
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

     /**
      * Posts op 1 with the load duration, in web_tc_loadtime when isTc is set and in
      * web_type_loadtime otherwise.
      */
     public final void saveWebLoadTime(long groupId, long itemId, long duration, boolean isTc) {
        if (groupId > 0L && itemId >= 0L) {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", 1);
            values.put("op_item_type", ItemType.ARTICLE.getValue());
            values.put("item_id", groupId);
            values.put("group_item_id", itemId);
            if (isTc) {
                values.put("web_tc_loadtime", duration);
            } else {
                values.put("web_type_loadtime", duration);
            }

            postContentValues(values);
        }
    }

     /**
      * Posts op 106, which deletes this word for the type, or every word of the type when
      * searchWord is empty.
      */
     public final synchronized void saveSearchWord(int badge, String searchWord) {
         if (ensureOpen()) {
             ContentValues values = new ContentValues();
             values.put("ss_op_key", 106);
             values.put("type", badge);
             values.put("search_word", searchWord);
             this.postContentValues(values);
         }

     }

     /**
      * Posts op 106 with an empty word, so every search word of this type is deleted.
      */
     public final synchronized void clearSearchWords(int badge) {
         if (ensureOpen()) {
             ContentValues values = new ContentValues();
             values.put("ss_op_key", 106);
             values.put("type", badge);
             values.put("search_word", "");
             postContentValues(values);
         }

     }

     /**
      * Returns up to five words of the type, newest timestamp first; the list is empty when the
      * database is not open or the query fails.
      */
     public final synchronized List<String> getSearchWords(int badge) {
         Cursor cursor = null;
         List<String> searchList = new ArrayList<>();
         if (!ensureOpen()) {
             return searchList;
         } else {

             try {
                 String[] columns = new String[]{"type", "search_word", "timestamp"};
                 String[] selectArgs = new String[]{String.valueOf(badge)};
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

    /**
     * Returns the id of the newest row with this type and word, or -1 when there is none, the
     * database is not open, or the query fails; op 105 uses -1 to choose insert over update.
     */
    private synchronized long getSearchWordId(int badge, String searchWord) {
        Cursor cursor = null;

        if (!ensureOpen()) {
            return -1L;
        }

        try {
            String[] columns = new String[]{"id", "type", "search_word"};
            String[] selectArgs = new String[]{String.valueOf(badge), searchWord};
            cursor = database.query("search_word", columns, "type=? and search_word=?", selectArgs, null, null, "timestamp DESC");

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                return cursor.getLong(cursor.getColumnIndex("id"));
            }
        } catch (Exception exception) {
            new StringBuilder("get search word list error:").append(exception);
        } finally {
            closeCursor(cursor);
        }

        return -1L;
    }





   /**
    * Posts op 105, with the deleted argument stored as the word's timestamp. An empty query throws
    * inside the try, so nothing is posted.
    */
   public final synchronized void insertSearchWord(int searchType, String query, long deleted) {
      if(this.ensureOpen()) {
         try {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", Integer.valueOf(105));
            values.put("type", Integer.valueOf(searchType));
            if(AppHelpers.isEmpty(query)) {
               throw new IllegalArgumentException("searchword is empty");
            }

            values.put("search_word", query);
            values.put("timestamp", Long.valueOf(deleted));
            this.postContentValues(values);
         } catch (Exception e) {
            new StringBuilder("insert detail exception: ").append(e);
         }
      }

   }

   /**
    * Builds an Article by cursor position in articleColumns order, positions 0 to 51. Several
    * columns feed differently named fields: publish_time goes to publishTime2, read_timestamp to
    * publishTime, the two load-time columns to maxTimestamp and downloadedBytes, stats_timestamp
    * to updateTime, user_dislike to hidden, and ext_json to extraUrl.
    */
   private static Article cursorToEntry(Cursor cursor) {
      boolean ignoreWebTransform = true;
      Article article = new Article(cursor.getLong(0), cursor.getLong(1), cursor.getInt(2));
      article.tag = cursor.getString(3);
      article.groupFlags = cursor.getInt(4);
      article.behotTime = cursor.getLong(5);
      article.shareUrl = cursor.getString(6);
      article.diggCount = cursor.getInt(7);
      article.buryCount = cursor.getInt(8);
      article.repinCount = cursor.getInt(9);
      article.commentCount = cursor.getInt(10);
      article.userDigg = cursor.getLong(11) > 0L;
      article.userBury = cursor.getLong(12) > 0L;
      article.userRepin = cursor.getLong(13) > 0L;
      article.createTime = cursor.getLong(14);
      article.source = cursor.getString(15);
      article.title = cursor.getString(16);
      article.url = cursor.getString(17);
      article.city = cursor.getString(18);
      article.keywords = cursor.getString(19);
      article.publishTime2 = cursor.getLong(20);
      article.hot = cursor.getInt(21);
      // Position 22 (tip) is not read.
      boolean flag;
      if(cursor.getInt(23) > 0) {
         flag = true;
      } else {
         flag = false;
      }
      article.hasImage = flag;
      if(cursor.getInt(24) > 0) {
         flag = true;
      } else {
         flag = false;
      }
      article.hasVideo = flag;
      article.abstractText = cursor.getString(25);
      String imageListValue = cursor.getString(26);
      String commentValue = cursor.getString(27);
      String largeImageValue = cursor.getString(28);
      String middleImageValue = cursor.getString(29);
      article.groupType = cursor.getInt(30);
      article.subjectLabel = cursor.getString(31);
      article.itemVersion = cursor.getLong(32);
      article.subjectGroupId = cursor.getLong(33);
      article.articleType = cursor.getInt(34);
      article.articleSubType = cursor.getInt(35);
      article.articleUrl = cursor.getString(36);
      article.articleAltUrl = cursor.getString(37);
      article.displayUrl = cursor.getString(38);
      article.displayTitle = cursor.getString(39);
      article.preloadWeb = cursor.getInt(40);
      if(cursor.getInt(41) > 0) {
         flag = true;
      } else {
         flag = false;
      }

      article.banComment = flag;
      article.natantLevel = cursor.getInt(42);
      article.groupFlags2 = cursor.getInt(43);
      article.tcHeadText = cursor.getString(44);
      article.openUrl = cursor.getString(45);
      article.publishTime = cursor.getLong(46);
      article.maxTimestamp = cursor.getLong(47);
      article.downloadedBytes = cursor.getLong(48);
      article.updateTime = cursor.getLong(49);
      boolean hidden;
      if(cursor.getInt(50) > 0) {
         hidden = true;
      } else {
         hidden = false;
      }

      article.hidden = hidden;
      article.extraUrl = cursor.getString(51);
      // The ext_json column carries the fields that have no column of their own.
      if(!AppHelpers.isEmpty(article.extraUrl)) {
         // A JSONException here skips the ext_json fields after the failing one; fields assigned
         // before it keep their values.
         try {
            JSONObject extra = new JSONObject(article.extraUrl);
            article.videoId = extra.optString("video_id");
            article.videoDuration = extra.optInt("video_duration");
            article.adVideoClickTrackUrl = extra.optString("ad_video_click_track_urls");
            article.adVideoClickTrackUrls = AdModel.parseUrls(article.adVideoClickTrackUrl);
            article.fetchTime = extra.optLong("impression_timestamp");
            article.mediaName = extra.optString("media_name");
            article.original = extra.optBoolean("is_original");
            article.reason = extra.optString("reason");
            article.userLike = extra.optBoolean("user_like");
            article.likeCount = extra.optInt("like_count");
            article.mediaInfoJson = extra.optString("media_info");
            article.gallaryImageCount = extra.optInt("gallary_image_count");
            article.gallaryFlag = extra.optInt("gallary_flag");
            if(!AppHelpers.isEmpty(article.mediaInfoJson)) {
               article.mediaInfo = PgcUser.fromJson(new JSONObject(article.mediaInfoJson));
            }

            article.userInfoJson = extra.optString("user_info");
            if(!AppHelpers.isEmpty(article.userInfoJson)) {
               article.userInfo = UgcUser.extractFromUserInfoJson(new JSONObject(article.userInfoJson));
            }

            article.entityStyle = extra.optInt("entity_style");
            article.entityId = extra.optLong("entity_id");
            article.entityWord = extra.optString("entity_word");
            article.entityText = extra.optString("entity_text");
            article.entityMarkJson = extra.optString("entity_mark");
            article.tinyToutiaoUrl = extra.optString("tiny_toutiao_url");
            if(article.entityMarkJson != null && article.entityMarkJson.length() > 0) {
               try {
                  article.entityMark = Article.parseEntityMarks(new JSONArray(article.entityMarkJson));
               } catch (JSONException e) {
                  e.printStackTrace();
               }
            }

            article.entityFollowed = extra.optInt("entity_followed");
            article.entityScheme = extra.optString("entity_scheme");
            article.concernId = extra.optLong("concern_id");
            article.commentsJson = extra.optString("comments");
            if(!AppHelpers.isEmpty(article.commentsJson)) {
               try {
                  article.parseComments(new JSONArray(article.commentsJson));
               } catch (JSONException e) {
                  Logger.printStackTrace(e);
               }
            }

            article.featuredCommentsJson = extra.optString("zzcomment");
            if(!AppHelpers.isEmpty(article.featuredCommentsJson)) {
               try {
                  article.parseFeaturedComments(new JSONArray(article.featuredCommentsJson));
               } catch (JSONException e) {
                  Logger.printStackTrace(e);
               }
            }

            article.videoDetailJson = extra.optString("video_detail_info");
            if(!AppHelpers.isEmpty(article.videoDetailJson)) {
               try {
                  article.parseVideoDetail(new JSONObject(article.videoDetailJson));
               } catch (JSONException e) {
                  Logger.printStackTrace(e);
               }
            }

            article.wapHeaders = extra.optJSONObject("wap_headers");
            // A missing key defaults to 1, so ignoreWebTransform stays true unless the stored
            // value is 0 or less.
            if(extra.optInt("ignore_web_transform", 1) <= 0) {
               ignoreWebTransform = false;
            }

            article.ignoreWebTransform = ignoreWebTransform;
            article.mediaUserId = extra.optLong("media_user_id", 0L);
         } catch (JSONException e) {
            new StringBuilder("exception in parseExtraData : ").append(e.toString());
         }
      }

      article.imageListJson = "";
      article.imageList = null;
      if(!AppHelpers.isEmpty(imageListValue)) {
         try {
            article.parseImageList(new JSONArray(imageListValue));
         } catch (Exception e) {
            new StringBuilder("parse image_list exception: ").append(e);
         }
      }

      // Each stored JSON string is kept on the Article only when it parsed into an object, so a
      // column that does not parse is written back as an empty string the next time entryToValues
      // saves the article.
      article.commentJson = "";
      JSONArray largeImages;
      if(!AppHelpers.isEmpty(commentValue)) {
         try {
            article.parseComment(new JSONObject(commentValue));
            if(article.comment != null) {
               article.commentJson = commentValue;
            }
         } catch (Exception e) {
            ;
         }
      }

      article.largeImageJson = "";
      if(!AppHelpers.isEmpty(largeImageValue)) {
         try {
            largeImages = new JSONArray(largeImageValue);
            if(largeImages.length() > 0) {
               // Only the first element of the large image array is used.
               article.largeImageList = ImageInfo.fromJson(largeImages.getJSONObject(0), true);
               if(article.largeImageList != null) {
                  article.largeImageJson = largeImageValue;
               }
            }
         } catch (Exception e) {
            ;
         }
      }

      article.middleImageJson = "";
      if(!AppHelpers.isEmpty(middleImageValue)) {
         try {
            ImageInfo middleImage = ImageInfo.fromJson(new JSONObject(middleImageValue), false);
            article.middleImage = middleImage;
            if(article.middleImage != null) {
               article.middleImageJson = middleImageValue;
            }
         } catch (Exception e) {
            ;
         }
      }

      return article;
   }

   /**
    * Turns an Article into v30_article column values. ignoreEntityStyle false adds the identity
    * columns and behot_time, and fromStream true adds from_stream 1. As a side effect the rebuilt
    * ext_json string is stored in article.extraUrl.
    */
   private static ContentValues entryToValues(Article article, boolean ignoreEntityStyle, boolean fromStream) {
      ContentValues values = new ContentValues();
      if(!ignoreEntityStyle) {
         values.put("item_id", Long.valueOf(article.groupId));
         values.put("key", article.getItemKey());
         values.put("group_item_id", Long.valueOf(article.itemId));
         values.put("behot_time", Long.valueOf(article.behotTime));
      }

      values.put("aggr_type", Integer.valueOf(article.aggrType));
      if(fromStream) {
         values.put("from_stream", Integer.valueOf(1));
      }

      // Always the incoming behotTime; insertArticles raises it afterwards when the stored value
      // is larger.
      values.put("max_behot_time", Long.valueOf(article.behotTime));
      values.put("tag", article.tag);
      values.put("level", Integer.valueOf(article.groupFlags));
      values.put("share_url", article.shareUrl);
      values.put("digg_count", Integer.valueOf(article.diggCount));
      values.put("bury_count", Integer.valueOf(article.buryCount));
      values.put("repin_count", Integer.valueOf(article.repinCount));
      values.put("comment_count", Integer.valueOf(article.commentCount));
      int flag;
      if(article.userDigg) {
         flag = 1;
      } else {
         flag = 0;
      }

      values.put("user_digg", Integer.valueOf(flag));
      if(article.userBury) {
         flag = 1;
      } else {
         flag = 0;
      }

      values.put("user_bury", Integer.valueOf(flag));
      // A Boolean in ContentValues is stored by SQLite as 1 or 0, matching the integer flags
      // around it.
      values.put("user_repin", Boolean.valueOf(article.userRepin));
      values.put("user_repin_time", Long.valueOf(article.createTime));
      values.put("source", article.source);
      values.put("title", article.title);
      values.put("url", article.url);
      values.put("city", article.city);
      values.put("keywords", article.keywords);
      values.put("publish_time", Long.valueOf(article.publishTime2));
      values.put("hot", Integer.valueOf(article.hot));
      if(article.hasImage) {
         flag = 1;
      } else {
         flag = 0;
      }

      values.put("has_image", Integer.valueOf(flag));
      if(article.hasVideo) {
         flag = 1;
      } else {
         flag = 0;
      }

      values.put("has_video", Integer.valueOf(flag));
      values.put("abstract", article.abstractText);
      values.put("image_list", article.imageListJson);
      values.put("comment_json", article.commentJson);
      values.put("large_image_json", article.largeImageJson);
      values.put("middle_image_json", article.middleImageJson);
      values.put("group_type", Integer.valueOf(article.groupType));
      values.put("subject_label", article.subjectLabel);
      values.put("item_version", Long.valueOf(article.itemVersion));
      values.put("subject_group_id", Long.valueOf(article.subjectGroupId));
      values.put("article_type", Integer.valueOf(article.articleType));
      values.put("article_sub_type", Integer.valueOf(article.articleSubType));
      values.put("article_url", article.articleUrl);
      values.put("article_alt_url", article.articleAltUrl);
      values.put("display_url", article.displayUrl);
      values.put("display_title", article.displayTitle);
      values.put("preload_web", Integer.valueOf(article.preloadWeb));
      if(article.banComment) {
         flag = 1;
      } else {
         flag = 0;
      }

      values.put("ban_comment", Integer.valueOf(flag));
      values.put("natant_level", Integer.valueOf(article.natantLevel));
      values.put("group_flags", Integer.valueOf(article.groupFlags2));
      values.put("tc_head_text", article.tcHeadText);
      values.put("open_url", article.openUrl);
      values.put("stats_timestamp", Long.valueOf(article.updateTime));
      // ext_json is rebuilt from the Article's fields rather than merged with the stored JSON. Any
      // key cursorToEntry reads must also be put here, or saving the article drops it;
      // video_detail_info is the only key left out when empty.
      JSONObject extra = new JSONObject();
      try {
         extra.put("video_id", article.videoId);
         extra.put("video_duration", article.videoDuration);
         extra.put("ad_video_click_track_urls", article.adVideoClickTrackUrl);
         extra.put("impression_timestamp", article.fetchTime);
         extra.put("media_name", article.mediaName);
         extra.put("reason", article.reason);
         extra.put("user_like", article.userLike);
         extra.put("like_count", article.likeCount);
         extra.put("comments", article.commentsJson);
         extra.put("zzcomment", article.featuredCommentsJson);
         extra.put("media_info", article.mediaInfoJson);
         extra.put("user_info", article.userInfoJson);
         extra.put("gallary_image_count", article.gallaryImageCount);
         extra.put("gallary_flag", article.gallaryFlag);
         if(!AppHelpers.isEmpty(article.videoDetailJson)) {
            extra.put("video_detail_info", article.videoDetailJson);
         }

         extra.put("entity_style", article.entityStyle);
         extra.put("entity_id", article.entityId);
         extra.put("entity_word", article.entityWord);
         extra.put("entity_text", article.entityText);
         extra.put("entity_mark", article.entityMarkJson);
         extra.put("entity_followed", article.entityFollowed);
         extra.put("entity_scheme", article.entityScheme);
         extra.put("concern_id", article.concernId);
         extra.put("is_original", article.original);
         extra.put("tiny_toutiao_url", article.tinyToutiaoUrl);
         extra.put("wap_headers", article.wapHeaders);
         // The ignoreEntityStyle parameter is reused here to hold the ignoreWebTransform flag.
         if(article.ignoreWebTransform) {
            ignoreEntityStyle = true;
         } else {
            ignoreEntityStyle = false;
         }

         int ignoreTransform = 0;
         if(ignoreEntityStyle) {
            ignoreTransform = 1;
         }

         extra.put("ignore_web_transform", ignoreTransform);
         extra.put("media_user_id", article.mediaUserId);
         article.extraUrl = extra.toString();
      } catch (JSONException e) {
         new StringBuilder("exception in appendExtraData : ").append(e.toString());
      }

      values.put("ext_json", article.extraUrl);
      return values;
   }

   public final synchronized int insertEntryGroupList(List<EntryGroup> entryGroups) {
      // Upserts every entry of every group, then in the same transaction replaces all group meta
      // rows and all links of positive group ids, leaving the -1 subscription group untouched. The
      // count grows once per upserted entry and again per link row, so two groups of three entries
      // return 12.
      int count = 0;
      long startTime = System.currentTimeMillis();
      if(entryGroups != null && entryGroups.size() != 0) {
         if(!this.ensureOpen()) {
            count = 0;
         } else {
            Cursor cursor = null;
            try {
               this.database.beginTransaction();
               String[] whereArgs = new String[]{"0"};
               Iterator<EntryGroup> groupIterator = entryGroups.iterator();
               count = 0;
               while(groupIterator.hasNext()) {
                  for(EntryItem item : groupIterator.next().entries) {
                     whereArgs[0] = String.valueOf(item.mId);
                     ContentValues itemValues = entryItemToValues(true, item, item.isSubscribed());
                     if(this.database.update("v27_entry", itemValues, "id=?", whereArgs) <= 0) {
                        itemValues.put("id", Long.valueOf(item.mId));
                        this.database.insert("v27_entry", (String)null, itemValues);
                     }

                     ++count;
                  }
               }

               this.database.delete("v27_entry_group_meta", (String)null, (String[])null);
               this.database.delete("v27_entry_group", "e_group_id>0", (String[])null);
               ContentValues values = new ContentValues();
               Iterator<EntryGroup> metaIterator = entryGroups.iterator();
               // List orders start at 0, for groups and for entries within each group.
               int groupOrder = 0;
               while(metaIterator.hasNext()) {
                  EntryGroup group = metaIterator.next();
                  values.clear();
                  values.put("id", Long.valueOf(group.id));
                  values.put("name", group.name);
                  values.put("list_order", Integer.valueOf(groupOrder));
                  ++groupOrder;
                  this.database.insert("v27_entry_group_meta", (String)null, values);
                  Iterator<EntryItem> itemIterator = group.entries.iterator();
                  int itemOrder = 0;
                  while(itemIterator.hasNext()) {
                     EntryItem item = itemIterator.next();
                     values.clear();
                     values.put("e_group_id", Long.valueOf(group.id));
                     values.put("e_entry_id", Long.valueOf(item.mId));
                     values.put("e_list_order", Integer.valueOf(itemOrder));
                     this.database.insert("v27_entry_group", (String)null, values);
                     ++count;
                     ++itemOrder;
                  }
               }

               this.database.setTransactionSuccessful();
            } catch (Exception e) {
               new StringBuilder("insert group list: ").append(e);
            } finally {
               closeCursorAndEndTransaction(cursor, this.database);
            }

            if(Logger.isDebug()) {
               new StringBuilder("end insertEntryGroupList: time=").append(System.currentTimeMillis() - startTime).append(", count=").append(count);
            }
         }
      } else {
         count = 0;
      }

      return count;
   }

   /**
    * ignoreId false adds the id column, for inserts. user_id is written only when non-zero, so an
    * update with an unknown user does not clear a stored one.
    */
   private static ContentValues entryItemToValues(boolean ignoreId, EntryItem item, boolean subscribed) {
      ContentValues values = new ContentValues();
      if(!ignoreId) {
         values.put("id", Long.valueOf(item.mId));
      }

      values.put("type", Integer.valueOf(item.mType));
      values.put("name", item.mName);
      values.put("description", item.mDescription);
      values.put("icon", item.mIconUrl);
      values.put("subscribe_count", Integer.valueOf(item.mSubscribeCount));
      int flag;
      if(item.mShowNewTip) {
         flag = 1;
      } else {
         flag = 0;
      }

      values.put("tip_new", Integer.valueOf(flag));
      values.put("wap_url", item.mWapUrl);
      values.put("group_id", Long.valueOf(item.mGroupId));
      if(item.mUserId != 0L) {
         values.put("user_id", Long.valueOf(item.mUserId));
      }

      if(subscribed) {
         flag = 1;
      } else {
         flag = 0;
      }

      values.put("is_subscribe", Integer.valueOf(flag));
      return values;
   }

   /**
    * Reads by position in entryColumns order; position 10 (ext_json) is skipped.
    */
   private static EntryItem cursorToEntryItem(Cursor cursor) {
      EntryItem item = EntryItem.obtain(cursor.getLong(0));
      item.mName = cursor.getString(1);
      item.mDescription = cursor.getString(2);
      item.mIconUrl = cursor.getString(3);
      item.mType = cursor.getInt(4);
      item.mShowNewTip = cursor.getInt(5) > 0;
      item.mSubscribeCount = cursor.getInt(6);
      item.setSubscribed(cursor.getInt(7) > 0);
      item.mWapUrl = cursor.getString(8);
      item.mGroupId = cursor.getLong(9);
      item.mUserId = cursor.getLong(11);
      return item;
   }

   /**
    * In one transaction: removes every link of the -1 subscription group, deletes the stored
    * subscribe_list record, and clears is_subscribe on every entry.
    */
   public final synchronized void clearSubscribe() {
      Cursor cursor = null;

      try {
         if(!this.ensureOpen()) {
            return;
         }

         this.database.beginTransaction();
         String[] whereArgs = new String[]{"-1"};
         this.database.delete("v27_entry_group", "e_group_id=?", whereArgs);
         whereArgs[0] = "subscribe_list";
         this.database.delete("misc_kv", "name=?", whereArgs);
         ContentValues values = new ContentValues();
         values.put("is_subscribe", Integer.valueOf(0));
         this.database.update("v27_entry", values, (String)null, (String[])null);
         this.database.setTransactionSuccessful();
      } catch (Exception e) {
         new StringBuilder("clearSubscribe exception: ").append(e);
         return;
      } finally {
         closeCursorAndEndTransaction(cursor, this.database);
      }

   }

   /**
    * verInfo[0] receives the str_value of the subscribe_list record when there is one; verInfo
    * must have room for it, or the method returns false. Entries of group -1 are appended in list
    * order. Any failure returns false, possibly after some entries were already appended.
    */
   public final synchronized boolean querySubscribeList(List<SubscribeEntry> subscribeList, String[] verInfo) {
      if(subscribeList == null) {
         return false;
      }

      long startTime = System.currentTimeMillis();
      Cursor cursor = null;
      try {
         if(!this.ensureOpen()) {
            return false;
         }

         cursor = this.database.query("misc_kv", entryFieldColumns, "name=?", new String[]{"subscribe_list"}, (String)null, (String)null, (String)null, "1");
         if(cursor.moveToNext()) {
            verInfo[0] = cursor.getString(2);
         }

         cursor.close();
         cursor = null;
         cursor = this.database.rawQuery(defaultEntrySql, (String[])null);
         while(cursor.moveToNext()) {
            EntryItem item = EntryItem.obtain(cursor.getLong(0));
            item.mName = cursor.getString(1);
            item.mDescription = cursor.getString(2);
            item.mIconUrl = cursor.getString(3);
            item.mType = cursor.getInt(4);
            item.mShowNewTip = cursor.getInt(5) > 0;
            item.mSubscribeCount = cursor.getInt(6);
            item.setSubscribed(cursor.getInt(7) > 0);
            item.mWapUrl = cursor.getString(8);
            item.mGroupId = cursor.getLong(9);
            SubscribeEntry entry = new SubscribeEntry(item);
            entry.intValue = cursor.getInt(12);
            entry.strValue = cursor.getString(13);
            entry.timeValue = cursor.getLong(14);
            subscribeList.add(entry);
         }
      } catch (Exception e) {
         return false;
      } finally {
         closeCursor(cursor);
      }

      if(Logger.isDebug()) {
         new StringBuilder("end querySubscribeList: time=").append(System.currentTimeMillis() - startTime).append(", count=").append(subscribeList.size());
      }

      return true;
   }

   /**
    * Returns the stored is_subscribe flag, or defaultState when the database is not open, there is
    * no row, or the query fails.
    */
   public final synchronized boolean isSubscribed(long entryId, boolean defaultState) {
      Cursor cursor = null;

      try {
         if(!this.ensureOpen()) {
            return defaultState;
         }

         cursor = this.database.query("v27_entry", new String[]{"is_subscribe"}, "id=?", new String[]{Long.toString(entryId)}, (String)null, (String)null, (String)null);
         if(cursor != null && cursor.moveToFirst()) {
            defaultState = AppHelpers.getInt(cursor, "is_subscribe", defaultState ? 1 : 0) != 0;
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeCursor(cursor);
      }

      return defaultState;
   }




	private static String joinedEntryColumns = TextUtils.join(",", entryColumns);





    // Cached query for the behot time of a category's cells, built on first use
    private String cellTimeQuery;

    /**
     * Returns the oldest queued request whose time is strictly greater than seed, so passing the
     * last returned time walks the queue. With times 100, 200 and 300, seed 100 returns the
     * request at 200.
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

	/**
	 * Posts op 11, whose delete matches on type, key and time.
	 */
	@Override
	public final void onItemDeleted(final PendingRequest pr) {
		ContentValues values = new ContentValues();
		values.put("ss_op_key", 11);
		values.put("type", pr.type);
		values.put("key", pr.key);
		values.put("time", pr.time);
		postContentValues(values);
	}

	/**
	 * Posts op 12, which replaces the queue row with the same type, key and time.
	 */
	@Override
	public final void onItemChanged(PendingRequest pr) {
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
                // Entries keyed by id; if two entries share an id, the later one is in the map.
                HashMap<Long, SubscribeEntry> oldData = new HashMap<Long, SubscribeEntry>();
                if (!data.isEmpty()) {
                    for (SubscribeEntry se : data) {
                        oldData.put(se.id, se);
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
                        // Only applied when the incoming intValue is positive. For example, stored
                        // 3 at time 100 with incoming 1 at time 100 writes 3 back; incoming 0
                        // stays 0.
                        if (oldEntry != null && oldEntry.timeValue == timeVal && oldEntry.intValue > 0) {
                            oldEntry.intValue = intVal;
                        }
                    }
                    cursor.close();
                }
                database.delete("v27_entry_group", "e_group_id=?", whereArgs);

                whereArgs = new String[] { "0" };
                count = 0;
                ContentValues values = new ContentValues();
                // Orders start above 1000 because the counter is raised before each use, so the
                // first entry gets 1001 and the next 1002.
                int order = 1000;
                for (SubscribeEntry entry : data) {
                    order++;
                    values.clear();
                    values.put("e_group_id", -1);
                    values.put("e_entry_id", entry.id);
                    values.put("e_list_order", order);
                    values.put("e_int_value", entry.intValue);
                    values.put("e_str_value", entry.strValue);
                    values.put("e_time_value", entry.timeValue);
                    database.insert("v27_entry_group", null, values);

                    EntryItem item = entry.entryItem;
                    whereArgs[0] = String.valueOf(item.mId);
                    ContentValues itemValues = entryItemToValues(true, item, item.isSubscribed());
                    int ret = database.update("v27_entry", itemValues, "id=?", whereArgs);
                    if (ret <= 0) {
                        itemValues.put("id", item.mId);
                        database.insert("v27_entry", null, itemValues);
                    }
                    count++;

                }

                // The subscribe_list record is replaced by the new JSON, or only removed when the
                // JSON is empty.
                whereArgs[0] = "subscribe_list";
                database.delete("misc_kv", "name=?", whereArgs);
                if (!AppHelpers.isEmpty(subTutorialJson)) {
                    values.clear();
                    values.put("name", "subscribe_list");
                    values.put("str_value", subTutorialJson);
                    database.insert("misc_kv", null, values);
                }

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
	 * Returns groups in list_order, skipping rows whose id is not positive or whose name is empty;
	 * an empty list means none or an error.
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
				if (id > 0 && !AppHelpers.isEmpty(name)) {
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
	 * Returns the entries linked to group gid in their stored order, skipping entries whose id is
	 * not positive.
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
	 * Returns true when the flag was updated, and also when no row exists; in that case a row is
	 * inserted only when subscribing with a full item (not id-only). Returns false when the
	 * database is not open, the id is not positive, or an exception occurs.
	 */
	public final synchronized boolean setEntrySubscribed(EntryItem item, boolean subscribed) {
        boolean ret = false;
        try {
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
	 * Returns the entry with this id, or null when the database is not open, no row matches, the
	 * id read back is not positive, or the query fails.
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
     * Upserts one category cell keyed by cellKey, cellId (stored as the category) and cellType.
     * Cells with an empty key or data, a non-positive time or an unknown type are skipped.
     */
    private void saveCategoryCell(CellRef cell, boolean update) {
        if (cell == null) {
            return;
        }
        if (AppHelpers.isEmpty(cell.cellKey) || cell.behotTime <= 0
                || AppHelpers.isEmpty(cell.extraData) || !CellRef.isKnownCellTypeStatic(cell.cellType)) {
            return;
        }

        ContentValues values = new ContentValues();
        String where = "cell_id =?  AND category =?  AND cell_type =?";
        String[] params = new String[] { "0", cell.cellId, "0" };
        params[0] = cell.cellKey;
        params[2] = String.valueOf(cell.cellType);

        values.put("cate_behot_time", cell.behotTime);
        values.put("cate_cursor", cell.cursor);
        values.put("cell_data", cell.extraData);
        values.put("ad_id", cell.getArticleId());
        int c = database.update("v30_category_list", values, where, params);
        // update true (op 120) only refreshes an existing row and never inserts; false (op 112 and
        // insertListWithRange) inserts when no row matched.
        if (c <= 0 && !update) {
            values.put("category", cell.cellId);
            values.put("cell_type", cell.cellType);
            values.put("cell_id", cell.cellKey);
            database.insert("v30_category_list", null, values);
        }
    }
    
    /**
     * True only when a stored article exists and its read_timestamp, loaded into publishTime, is
     * positive.
     */
    public final synchronized boolean hasPublishTime(FeedItem feedItem) {
        Article article = loadEntry(feedItem);

        if (article == null)
            return false;

        if (article.publishTime > 0)
            return true;

        return false;
    }
    
    /**
     * Cleanup is due once v30_article holds 2250 rows or more: 2249 rows returns false and 2250
     * returns true. A failing count leaves the default true.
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
    
    /**
     * 604800000 ms is 7 × 86,400,000. The names of stale categories are collected first so their
     * cells can be deleted before the meta rows that name them.
     */
    final void deleteOlderThan(long now) {
        if (database != null) {
            DbProfiler.reset();
            DbProfiler.start();

            try {
                // Categories not refreshed for a week are dropped together with their cells
                String[] columns = new String[] { "category_name" };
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

                if (!staleCategories.isEmpty()) {
                    // One placeholder per name, so three stale categories give "category IN
                    // (?,?,?)".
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
            // LIMIT "1800,1" skips 1800 rows and returns the 1801st newest non-repinned time.
            // Deleting everything at or below that time keeps 1800 rows, or fewer when several
            // rows share the cutoff time.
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
        // Orphaned details are looked for only when articles were actually deleted, so the NOT
        // EXISTS scan is skipped otherwise.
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
    
    /**
     * Runs in one transaction: every category is trimmed to its newest cells, ranked by
     * cate_behot_time.
     */
    final void cleanCategoryList() {
        Cursor cursor = null;
        DbProfiler.reset();
        DbProfiler.start();
        try {
            database.beginTransaction();
            cursor = database.rawQuery("SELECT DISTINCT(category) FROM v30_category_list", null);
            Set<String> categories = new HashSet<String>();
            while (cursor.moveToNext()) {
                String name = cursor.getString(0);
                if (!AppHelpers.isEmpty(name)) {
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
                // "__all__" keeps 500 cells and every other category 200. The offset row's time
                // and all older ones are deleted, so cells tied with the cutoff go too. A category
                // with 200 cells or fewer returns no row and is left alone.
                String limit = ("__all__".equals(category) ? 500 : 200)
                        + ", 1";
                cursor = database.rawQuery(cellTimeQuery + " LIMIT " + limit, new String[] { category });

                long behotTime = 0;
                if (cursor.moveToNext()) {
                    behotTime = cursor.getLong(0);
                }
                cursor.close();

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
    



    /**
     * Orders oldest first and takes the 51st row's timestamp, then deletes every word at or below
     * it across all types. With 60 words the oldest 51 go and 9 stay; with 50 or fewer nothing is
     * returned and nothing is deleted.
     */
    final void cleanSearchWords()
    {
        DbProfiler.reset();
        DbProfiler.start();
        try
        {
            String s = "timestamp";
            Cursor cursor = database.query("search_word", new String[]{
                s
            }, null, null, null, null, "timestamp ASC", "50,1");
            long l;
            if (cursor.moveToNext())
            {
                l = cursor.getLong(0);
            } else
            {
                l = 0L;
            }
            closeCursor(cursor);
            DbProfiler.lap();
            String s1 = String.valueOf(l);
            String as[] = new String[1];
            as[0] = s1;
            if (l > 0L)
            {
                database.delete("search_word", "timestamp <= ? ", as);
            }
            DbProfiler.lap();
        }
        catch (Exception exception)
        {
            (new StringBuilder("clean list exception: ")).append(exception);
        }
    }

    /**
     * Same cutoff scheme as cleanArticleList: the 1801st newest non-repinned essay time is found,
     * and it and everything older that is not repinned is deleted, keeping 1800.
     */
    final void cleanEssays()
    {
        DbProfiler.reset();
        DbProfiler.start();
        try
        {
            String s = "behot_time";
            Cursor cursor = database.query("v30_essay", new String[]{
                s
            }, "user_repin != 1", null, null, null, "behot_time DESC", "1800,1");
            long l;
            if (cursor.moveToNext())
            {
                l = cursor.getLong(0);
            } else
            {
                l = 0L;
            }
            cursor.close();
            DbProfiler.lap();
            String s1 = String.valueOf(l);
            String as[] = new String[1];
            as[0] = s1;
            if (l > 0L)
            {
                database.delete("v30_essay", "behot_time <= ? AND user_repin != 1", as);
            }
            DbProfiler.lap();
        }
        catch (Exception exception)
        {
            (new StringBuilder("clean list exception: ")).append(exception);
        }
    }

    private static String entriesByGroupSql = "SELECT " + ArticleCache.entryColumns
            + " FROM v27_entry_group JOIN v27_entry  ON v27_entry_group.e_group_id = ? AND v27_entry_group.e_entry_id = v27_entry.id  ORDER BY v27_entry_group.e_list_order";

	
	
	/**
	 * Opens lite_article.db at version 46: onCreate builds the full current schema, and onUpgrade
	 * walks older files forward.
	 */
	static final class ArticleDbHelper extends SQLiteOpenHelper
    {
		
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                if (oldVersion < 2) {
                	db.execSQL("DROP TABLE IF EXISTS detail");
                	db.execSQL("DROP TABLE IF EXISTS article");
                }   
                
                if(oldVersion < 11){
                	db.execSQL("DROP TABLE IF EXISTS category");
                }

                if(oldVersion < 12) {
                	//12
                	db.execSQL("CREATE TABLE city (name VARCHAR NOT NULL, pinyin VARCHAR NOT NULL )");
                }
                
                if(oldVersion < 15) {
                	// 15
                	db.execSQL("CREATE TABLE article_category (category VARCHAR NOT NULL, last_refresh_time INTEGER NOT NULL DEFAULT 0, last_loadmore_time INTEGER NOT NULL DEFAULT 0, top_time INTEGER NOT NULL DEFAULT 0, bottom_time INTEGER NOT NULL DEFAULT 0  )");
                }
                
                if(oldVersion < 22) {	// 22
                	db.execSQL("CREATE TABLE update_list_meta ( user_id INTEGER PRIMARY KEY, top_cursor INTEGER NOT NULL, bottom_cursor INTEGER NOT NULL, refresh_time INTEGER NOT NULL )");
	                db.execSQL("CREATE TABLE update_item ( user_id INTEGER NOT NULL DEFAULT 0, update_id INTEGER NOT NULL, cursor INTEGER NOT NULL, create_time INTEGER NOT NULL, flags INTEGER NOT NULL, reason VARCHAR, item_json TEXT, refresh_time INTEGER NOT NULL DEFAULT 0 )");
                }

                if(oldVersion < 23) {	// 23
                	db.execSQL("CREATE TABLE IF NOT EXISTS impression (key_name VARCHAR, list_type INTEGER NOT NULL DEFAULT 0, session_id INTEGER NOT NULL DEFAULT 0, impression TEXT, extra TEXT )");
                	db.execSQL(" CREATE TABLE search_word ( id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, search_word VARCHAR, timestamp INTEGER )");
                	db.execSQL("CREATE INDEX idx_suggestion_time ON search_word (timestamp DESC)");
                }
                
                // Only files that already had update_item (22 or later) get the column; files
                // below 22 got it from the create step above.
                if(oldVersion < 24 && oldVersion >= 22) {	// 24
                	db.execSQL("ALTER TABLE update_item ADD COLUMN reason VARCHAR");
                }
                
                if(oldVersion < 25) {
                	db.execSQL("DROP TABLE IF EXISTS essay");
                	db.execSQL("DROP TABLE IF EXISTS image");
                	db.execSQL("DROP TABLE IF EXISTS essay_category");
                	db.execSQL("DROP TABLE IF EXISTS image_category");
                	db.execSQL("DROP TABLE IF EXISTS info_article");
	                db.execSQL("DROP TABLE IF EXISTS info_essay");
	                db.execSQL("DROP TABLE IF EXISTS info_detail");
	                db.execSQL("DROP TABLE IF EXISTS info_category_list");
	                db.execSQL("DROP TABLE IF EXISTS info_category_refresh");
	                db.execSQL("DROP TABLE IF EXISTS info_entry");
	                db.execSQL("DROP TABLE IF EXISTS info_group_entry");
	                db.execSQL("DROP TABLE IF EXISTS info_city_entry");
	                db.execSQL("DROP TABLE IF EXISTS tag_list");
                }
                
                if(oldVersion < 27) {	// 27
                	db.execSQL(" CREATE TABLE v27_entry ( id INTEGER PRIMARY KEY, type INTEGER NOT NULL DEFAULT 0, name VARCHAR NOT NULL, description VARCHAR, icon VARCHAR, subscribe_count INTEGER NOT NULL DEFAULT 0, tip_new INTEGER NOT NULL DEFAULT 0, is_subscribe INTEGER NOT NULL DEFAULT 0, wap_url VARCHAR, group_id INTEGER NOT NULL DEFAULT 0, ext_json VARCHAR, user_id INTEGER NOT NULL DEFAULT 0 )");
					db.execSQL(" CREATE TABLE v27_entry_group_meta ( id INTEGER PRIMARY KEY, name VARCHAR NOT NULL, list_order INTEGER NOT NULL DEFAULT 0 )");
					db.execSQL(" CREATE TABLE v27_entry_group ( e_group_id INTEGER NOT NULL, e_entry_id INTEGER NOT NULL, e_list_order INTEGER NOT NULL DEFAULT 0, e_int_value INTEGER, e_str_value VARCHAR, e_time_value INTEGER, e_ext_json VARCHAR,  PRIMARY KEY (e_group_id, e_entry_id) )");

					db.execSQL(" CREATE TABLE misc_kv ( name VARCHAR PRIMARY KEY, int_value INTEGER, str_value VARCHAR, time_value INTEGER, ext_json VARCHAR )");
	                
					db.execSQL("CREATE TABLE item_action_v3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL, item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, target_type INTEGER NOT NULL, action VARCHAR NOT NULL, timestamp INTEGER NOT NULL, extra_data TEXT NOT NULL );");	
                }
                
                if(oldVersion < 29) {
                	db.execSQL("CREATE TABLE forum_item ( id INTEGER PRIMARY KEY, name VARCHAR NOT NULL, extra TEXT, fresh_time INTEGER NOT NULL DEFAULT 0 )");
                }
                
                // Files below 31 get every v30 table created fresh in its current form, which is
                // why several later ALTER steps require 31 or more.
                if(oldVersion < 31) {
                	db.execSQL("DROP TABLE IF EXISTS new_article");
                	db.execSQL("CREATE TABLE v30_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR NOT NULL, item_id INTEGER NOT NULL, group_item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, tag VARCHAR, level INTEGER NOT NULL DEFAULT 0, behot_time INTEGER NOT NULL, share_url VARCHAR, digg_count INTEGER NOT NULL, bury_count INTEGER NOT NULL, repin_count INTEGER NOT NULL, comment_count INTEGER NOT NULL, user_digg INTEGER, user_bury INTEGER, user_repin INTEGER, user_repin_time INTEGER, source VARCHAR, title VARCHAR, url VARCHAR, city VARCHAR, keywords VARCHAR, publish_time INTEGER, hot INTEGER NOT NULL DEFAULT 0, tip INTEGER NOT NULL DEFAULT 0, has_image INTEGER NOT NULL DEFAULT 0, has_video INTEGER NOT NULL DEFAULT 0, abstract TEXT, image_list TEXT, comment_json TEXT, large_image_json TEXT, middle_image_json TEXT, group_type INTEGER NOT NULL DEFAULT 0, subject_label VARCHAR, item_version INTEGER NOT NULL DEFAULT 0, subject_group_id INTEGER NOT NULL DEFAULT 0, article_type INTEGER NOT NULL DEFAULT 0, article_sub_type INTEGER NOT NULL DEFAULT 0, article_url VARCHAR, article_alt_url VARCHAR, display_url VARCHAR, display_title VARCHAR, preload_web INTEGER NOT NULL DEFAULT 0, ban_comment INTEGER NOT NULL DEFAULT 0, natant_level INTEGER NOT NULL DEFAULT 0,group_flags INTEGER NOT NULL DEFAULT 0,tc_head_text TEXT, open_url VARCHAR, read_timestamp INTEGER, web_type_loadtime INTEGER NOT NULL DEFAULT 0, web_tc_loadtime INTEGER NOT NULL DEFAULT 0, stats_timestamp INTEGER, from_stream INTEGER NOT NULL DEFAULT 0, max_behot_time INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, user_dislike_time INTEGER NOT NULL DEFAULT 0, flag_dislike INTEGER NOT NULL DEFAULT 0, flag_repin INTEGER NOT NULL DEFAULT 0, flag_digg INTEGER NOT NULL DEFAULT 0, user_digg_time INTEGER NOT NULL DEFAULT 0, ext_json TEXT )");
	                db.execSQL("CREATE INDEX idx_stream ON v30_article (item_id, group_item_id)");
	                db.execSQL("CREATE INDEX idx_stream_rank ON v30_article (behot_time DESC)");
	                db.execSQL("CREATE INDEX idx_max_behot ON v30_article ( max_behot_time DESC)");
	                
	                db.execSQL("DROP TABLE IF EXISTS new_detail");
	                db.execSQL(" CREATE TABLE v30_detail ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL DEFAULT 0, item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, content TEXT, timestamp INTEGER, expire_seconds INTEGER, cache_token VARCHAR, image_detail TEXT, thumb_image TEXT, ext_json TEXT, serial_data TEXT )");
	                
	                db.execSQL("DROP TABLE IF EXISTS v25_essay");
	                db.execSQL("CREATE TABLE v30_essay ( _id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR NOT NULL, item_id INTEGER NOT NULL, group_item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, tag VARCHAR, level INTEGER NOT NULL DEFAULT 0, behot_time INTEGER, share_url VARCHAR, digg_count INTEGER, bury_count INTEGER, repin_count INTEGER, comment_count INTEGER , user_digg INTEGER, user_bury INTEGER,user_repin INTEGER,user_repin_time INTEGER, content TEXT, create_time INTEGER, large_image TEXT, middle_image TEXT, god_comments TEXT, group_flags INTERGER NOT NULL DEFAULT 0, display_type INTERGER NOT NULL DEFAULT 0, stats_timestamp INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, max_behot_time INTEGER NOT NULL DEFAULT 0, read_timestamp INTEGER NOT NULL DEFAULT 0 )");
	                db.execSQL("CREATE INDEX idx_essay ON v30_essay (item_id)");
	                db.execSQL("CREATE INDEX idx_essay_time ON v30_essay (behot_time DESC)");
	                
	                db.execSQL("DROP TABLE IF EXISTS category_list");
					db.execSQL("CREATE TABLE v30_category_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, category VARCHAR NOT NULL, cell_id VARCHAR NOT NULL, cell_type INTEGER NOT NULL DEFAULT -1, cell_data TEXT, ad_id INTEGER DEFAULT 0, cate_cursor INTEGER NOT NULL DEFAULT 0, cate_behot_time INTEGER NOT NULL DEFAULT 0 )");
					db.execSQL("CREATE INDEX idx_category ON v30_category_list (category, cell_id, cell_type)");
					db.execSQL("CREATE INDEX idx_category_rank ON v30_category_list (category, cate_behot_time DESC)");	                
	                
	                db.execSQL("DROP TABLE IF EXISTS item_action");
					db.execSQL("CREATE TABLE item_action (item_id INTEGER NOT NULL, group_item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, action INTEGER NOT NULL, timestamp INTEGER NOT NULL,  PRIMARY KEY (item_id, group_item_id, action) );");
					db.execSQL("CREATE INDEX idx_action_time ON item_action (timestamp)");
	                
					db.execSQL("DROP TABLE IF EXISTS item_action_v3");
					db.execSQL("CREATE TABLE item_action_v3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL, item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, target_type INTEGER NOT NULL, action VARCHAR NOT NULL, timestamp INTEGER NOT NULL, extra_data TEXT NOT NULL );");
					
					// Only files at 15 or later had article_category before this branch, so only
					// they have ranges left over to clear.
					if(oldVersion >= 15) {	// 清除article_category
		                try {
		                	db.delete("article_category", null, null);		// 删除所有的数据
		                }catch(Exception e) {
		                	StringBuilder sb = new StringBuilder();
		                	sb.append("upgrade v30 exception ");
		                	sb.append(oldVersion);
		                	sb.append(" : ");
		                	sb.append(e);
		                }

					}
	                
                
                }else if(oldVersion < 36) {
                	// Files from 31 to 35 lose every stored article: v30_article is dropped and
                	// recreated empty with the current columns. A failure here is logged and the
                	// later steps still run.
                	try {
	                	db.execSQL("DROP TABLE IF EXISTS v30_article");
	                	db.execSQL("CREATE TABLE v30_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR NOT NULL, item_id INTEGER NOT NULL, group_item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, tag VARCHAR, level INTEGER NOT NULL DEFAULT 0, behot_time INTEGER NOT NULL, share_url VARCHAR, digg_count INTEGER NOT NULL, bury_count INTEGER NOT NULL, repin_count INTEGER NOT NULL, comment_count INTEGER NOT NULL, user_digg INTEGER, user_bury INTEGER, user_repin INTEGER, user_repin_time INTEGER, source VARCHAR, title VARCHAR, url VARCHAR, city VARCHAR, keywords VARCHAR, publish_time INTEGER, hot INTEGER NOT NULL DEFAULT 0, tip INTEGER NOT NULL DEFAULT 0, has_image INTEGER NOT NULL DEFAULT 0, has_video INTEGER NOT NULL DEFAULT 0, abstract TEXT, image_list TEXT, comment_json TEXT, large_image_json TEXT, middle_image_json TEXT, group_type INTEGER NOT NULL DEFAULT 0, subject_label VARCHAR, item_version INTEGER NOT NULL DEFAULT 0, subject_group_id INTEGER NOT NULL DEFAULT 0, article_type INTEGER NOT NULL DEFAULT 0, article_sub_type INTEGER NOT NULL DEFAULT 0, article_url VARCHAR, article_alt_url VARCHAR, display_url VARCHAR, display_title VARCHAR, preload_web INTEGER NOT NULL DEFAULT 0, ban_comment INTEGER NOT NULL DEFAULT 0, natant_level INTEGER NOT NULL DEFAULT 0,group_flags INTEGER NOT NULL DEFAULT 0,tc_head_text TEXT, open_url VARCHAR, read_timestamp INTEGER, web_type_loadtime INTEGER NOT NULL DEFAULT 0, web_tc_loadtime INTEGER NOT NULL DEFAULT 0, stats_timestamp INTEGER, from_stream INTEGER NOT NULL DEFAULT 0, max_behot_time INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, user_dislike_time INTEGER NOT NULL DEFAULT 0, flag_dislike INTEGER NOT NULL DEFAULT 0, flag_repin INTEGER NOT NULL DEFAULT 0, flag_digg INTEGER NOT NULL DEFAULT 0, user_digg_time INTEGER NOT NULL DEFAULT 0, ext_json TEXT )");
	                	db.execSQL("CREATE INDEX idx_stream ON v30_article (item_id, group_item_id)");
	                	db.execSQL("CREATE INDEX idx_stream_rank ON v30_article (behot_time DESC)");
	                	db.execSQL("CREATE INDEX idx_max_behot ON v30_article ( max_behot_time DESC)");
	                }catch(Throwable t) {
	                	t.printStackTrace();
	                	StringBuilder sb = new StringBuilder();
	                	sb.append("upgrade v36 exception ");
	                	sb.append(oldVersion);
	                	sb.append(" : ");
	                	sb.append(t);
	                }
                }

                if(oldVersion >= 31 && oldVersion < 32) {
                	db.execSQL("ALTER TABLE v30_detail ADD COLUMN ext_json TEXT");
                }

                // Files from 23 to 32 have an impression table without extra. If the ALTER fails,
                // the table is dropped and recreated, losing its rows.
                if(oldVersion >= 23 && oldVersion < 33) {
                    try {
                        db.execSQL("alter table impression ADD COLUMN extra TEXT");
                    } catch (Exception e1) {
                        Logger.logException(e1);
                        db.execSQL("drop table if exists impression");
                        db.execSQL("CREATE TABLE IF NOT EXISTS impression (key_name VARCHAR, list_type INTEGER NOT NULL DEFAULT 0, session_id INTEGER NOT NULL DEFAULT 0, impression TEXT, extra TEXT )");
                    }
                }
                
                if(oldVersion < 35) {
                	db.execSQL("CREATE TABLE IF NOT EXISTS net_request_queue ( "
                			+ "key" + " VARCHAR NOT NULL, "
                			+ "type" + " INTEGER NOT NULL DEFAULT 0, "
                			+ "url" + " VARCHAR, "
                			+ "request_method" + " INTEGER, "
                			+ "entity_json" + " VARCHAR,"
                			+ "time" + " INTEGER NOT NULL,"
                			+ "retry_count" + " INTEGER,"
                			+ "extra" + " VARCHAR , PRIMARY KEY (" + "type" + "," + "key" + "," + "time" + " ) )");
                }

				// Besides creating the publisher table, this step empties v30_detail for files
				// below 37.
				if (oldVersion < 37) {
					db.execSQL("CREATE TABLE IF NOT EXISTS subscribed_video_pgc_user ( id INTEGER PRIMARK KEY, avatarUrl VARCHAR, modify_time INTEGER DEFAULT 0, description VARCHAR, extraJson VARCHAR, name VARCHAR, scheme VARCHAR, user_verified INTEGER )");
					db.delete("v30_detail", null, null);
				}
                
                if (oldVersion < 38) {
					db.execSQL("CREATE TABLE v38_post ( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL, item_id INTEGER NOT NULL, key VARCHAR NOT NULL, title VARCHAR, content TEXT, schema TEXT, inner_ui_flag INTEGER, behot_time INTEGER, share_url VARCHAR, digg_count INTEGER, bury_count INTEGER, repin_count INTEGER, comment_count INTEGER, user_digg INTEGER, user_bury INTEGER, user_repin INTEGER, user_repin_time INTEGER, large_image_list TEXT, thumb_image_list TEXT, forum TEXT, user TEXT, friend_digg_list TEXT, comments TEXT, group_json TEXT, position_json TEXT, stats_timestamp INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, read_timestamp INTEGER NOT NULL DEFAULT 0, score REAL NOT NULL DEFAULT 0.0 )");
					db.execSQL(" CREATE TABLE v38_category_meta ( _id INTEGER PRIMARY KEY AUTOINCREMENT, concern_id INTEGER, category_name VARCHAR, concern_info TEXT, show_et_status INTEGER, post_content_hint TEXT, refresh_time INTEGER NOT NULL DEFAULT 0 )");
				}

				if (oldVersion < 39) {
					db.execSQL("CREATE INDEX idx_post_id ON v38_post (id)");
					db.execSQL("CREATE INDEX idx_post_item_id ON v38_post (item_id)");
					db.execSQL("CREATE INDEX idx_category_meta_concern_id ON v38_category_meta (concern_id)");
					db.execSQL("CREATE INDEX idx_category_meta_category_name ON v38_category_meta (category_name)");
				}

				// Databases below 31 got v30_category_list with cate_cursor from the CREATE above.
				// From version 31 on, the existing table gets the column added here.
				if (oldVersion >= 31 && oldVersion < 40) {
					db.execSQL("ALTER TABLE v30_category_list ADD COLUMN cate_cursor INTEGER NOT NULL DEFAULT 0");
				}

				if (oldVersion > 37 && oldVersion < 41) {
					db.execSQL("ALTER TABLE v38_category_meta ADD COLUMN post_content_hint TEXT");
				}

				// DROP TABLE also removes the table's indexes, so the two index names created in
				// the earlier step can be created again.
				if (oldVersion < 42) {
					db.execSQL("DROP TABLE IF EXISTS v38_category_meta");
					db.execSQL(" CREATE TABLE v38_category_meta ( _id INTEGER PRIMARY KEY AUTOINCREMENT, concern_id INTEGER, category_name VARCHAR, concern_info TEXT, show_et_status INTEGER, post_content_hint TEXT, refresh_time INTEGER NOT NULL DEFAULT 0 )");
					db.execSQL("CREATE INDEX idx_category_meta_concern_id ON v38_category_meta (concern_id)");
					db.execSQL("CREATE INDEX idx_category_meta_category_name ON v38_category_meta (category_name)");
				}

				// v30_detail created above (oldVersion < 31) already has serial_data
				if (oldVersion >= 31 && oldVersion < 43) {
					db.execSQL("ALTER TABLE v30_detail ADD COLUMN serial_data TEXT");
				}

				if (oldVersion > 38 && oldVersion < 44) {
					db.execSQL("ALTER TABLE v38_post ADD COLUMN score REAL NOT NULL DEFAULT 0.0");
				}

				// Files from 22 to 44 have both update tables dropped and recreated empty; files
				// below 22 got them from the create step above.
				if (oldVersion >= 22 && oldVersion < 45) {
					db.execSQL("DROP TABLE IF EXISTS update_list_meta");
					db.execSQL("DROP TABLE IF EXISTS update_item");
					db.execSQL("CREATE TABLE update_list_meta ( user_id INTEGER PRIMARY KEY, top_cursor INTEGER NOT NULL, bottom_cursor INTEGER NOT NULL, refresh_time INTEGER NOT NULL )");
					db.execSQL("CREATE TABLE update_item ( user_id INTEGER NOT NULL DEFAULT 0, update_id INTEGER NOT NULL, cursor INTEGER NOT NULL, create_time INTEGER NOT NULL, flags INTEGER NOT NULL, reason VARCHAR, item_json TEXT, refresh_time INTEGER NOT NULL DEFAULT 0 )");
				}

				// v27_entry created above (oldVersion < 27) already has user_id
				if (oldVersion >= 27 && oldVersion < 46) {
					db.execSQL("ALTER TABLE v27_entry ADD COLUMN user_id INTEGER NOT NULL DEFAULT 0");
				}
            } catch (Exception e) {
            	Logger.log("DBHelper", "onUpgrade "+oldVersion+" to "+newVersion+" exception: "+e);
            }
        }

	public ArticleDbHelper(Context context)
	{
	    // Raising the version number here makes SQLiteOpenHelper call onUpgrade with the file's
	    // old version on next open.
	    super(context, "lite_article.db", null, 46);
	}

	@Override
	public final void onCreate(SQLiteDatabase sqlitedatabase)
	{
	    try
	    {
        sqlitedatabase.execSQL("CREATE TABLE v30_article ( _id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR NOT NULL, item_id INTEGER NOT NULL, group_item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, tag VARCHAR, level INTEGER NOT NULL DEFAULT 0, behot_time INTEGER NOT NULL, share_url VARCHAR, digg_count INTEGER NOT NULL, bury_count INTEGER NOT NULL, repin_count INTEGER NOT NULL, comment_count INTEGER NOT NULL, user_digg INTEGER, user_bury INTEGER, user_repin INTEGER, user_repin_time INTEGER, source VARCHAR, title VARCHAR, url VARCHAR, city VARCHAR, keywords VARCHAR, publish_time INTEGER, hot INTEGER NOT NULL DEFAULT 0, tip INTEGER NOT NULL DEFAULT 0, has_image INTEGER NOT NULL DEFAULT 0, has_video INTEGER NOT NULL DEFAULT 0, abstract TEXT, image_list TEXT, comment_json TEXT, large_image_json TEXT, middle_image_json TEXT, group_type INTEGER NOT NULL DEFAULT 0, subject_label VARCHAR, item_version INTEGER NOT NULL DEFAULT 0, subject_group_id INTEGER NOT NULL DEFAULT 0, article_type INTEGER NOT NULL DEFAULT 0, article_sub_type INTEGER NOT NULL DEFAULT 0, article_url VARCHAR, article_alt_url VARCHAR, display_url VARCHAR, display_title VARCHAR, preload_web INTEGER NOT NULL DEFAULT 0, ban_comment INTEGER NOT NULL DEFAULT 0, natant_level INTEGER NOT NULL DEFAULT 0,group_flags INTEGER NOT NULL DEFAULT 0,tc_head_text TEXT, open_url VARCHAR, read_timestamp INTEGER, web_type_loadtime INTEGER NOT NULL DEFAULT 0, web_tc_loadtime INTEGER NOT NULL DEFAULT 0, stats_timestamp INTEGER, from_stream INTEGER NOT NULL DEFAULT 0, max_behot_time INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, user_dislike_time INTEGER NOT NULL DEFAULT 0, flag_dislike INTEGER NOT NULL DEFAULT 0, flag_repin INTEGER NOT NULL DEFAULT 0, flag_digg INTEGER NOT NULL DEFAULT 0, user_digg_time INTEGER NOT NULL DEFAULT 0, ext_json TEXT )");
        sqlitedatabase.execSQL(" CREATE TABLE v30_detail ( _id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL DEFAULT 0, item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, content TEXT, timestamp INTEGER, expire_seconds INTEGER, cache_token VARCHAR, image_detail TEXT, thumb_image TEXT, ext_json TEXT, serial_data TEXT )");
        sqlitedatabase.execSQL("CREATE TABLE v30_category_list (_id INTEGER PRIMARY KEY AUTOINCREMENT, category VARCHAR NOT NULL, cell_id VARCHAR NOT NULL, cell_type INTEGER NOT NULL DEFAULT -1, cell_data TEXT, ad_id INTEGER DEFAULT 0, cate_cursor INTEGER NOT NULL DEFAULT 0, cate_behot_time INTEGER NOT NULL DEFAULT 0 )");
        sqlitedatabase.execSQL("CREATE INDEX idx_stream ON v30_article (item_id, group_item_id)");
        sqlitedatabase.execSQL("CREATE INDEX idx_stream_rank ON v30_article (behot_time DESC)");
        sqlitedatabase.execSQL("CREATE INDEX idx_category ON v30_category_list (category, cell_id, cell_type)");
        sqlitedatabase.execSQL("CREATE INDEX idx_category_rank ON v30_category_list (category, cate_behot_time DESC)");
        sqlitedatabase.execSQL("CREATE INDEX idx_max_behot ON v30_article ( max_behot_time DESC)");
        sqlitedatabase.execSQL("CREATE TABLE v30_essay ( _id INTEGER PRIMARY KEY AUTOINCREMENT, key VARCHAR NOT NULL, item_id INTEGER NOT NULL, group_item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, tag VARCHAR, level INTEGER NOT NULL DEFAULT 0, behot_time INTEGER, share_url VARCHAR, digg_count INTEGER, bury_count INTEGER, repin_count INTEGER, comment_count INTEGER , user_digg INTEGER, user_bury INTEGER,user_repin INTEGER,user_repin_time INTEGER, content TEXT, create_time INTEGER, large_image TEXT, middle_image TEXT, god_comments TEXT, group_flags INTERGER NOT NULL DEFAULT 0, display_type INTERGER NOT NULL DEFAULT 0, stats_timestamp INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, max_behot_time INTEGER NOT NULL DEFAULT 0, read_timestamp INTEGER NOT NULL DEFAULT 0 )");
        sqlitedatabase.execSQL("CREATE TABLE city (name VARCHAR NOT NULL, pinyin VARCHAR NOT NULL )");
        sqlitedatabase.execSQL("CREATE INDEX idx_essay ON v30_essay (item_id)");
        sqlitedatabase.execSQL("CREATE INDEX idx_essay_time ON v30_essay (behot_time DESC)");
        sqlitedatabase.execSQL("CREATE TABLE item_action (item_id INTEGER NOT NULL, group_item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, action INTEGER NOT NULL, timestamp INTEGER NOT NULL,  PRIMARY KEY (item_id, group_item_id, action) );");
        sqlitedatabase.execSQL("CREATE TABLE item_action_v3 (_id INTEGER PRIMARY KEY AUTOINCREMENT, group_id INTEGER NOT NULL, item_id INTEGER NOT NULL DEFAULT 0, aggr_type INTEGER NOT NULL DEFAULT 0, target_type INTEGER NOT NULL, action VARCHAR NOT NULL, timestamp INTEGER NOT NULL, extra_data TEXT NOT NULL );");
        sqlitedatabase.execSQL("CREATE INDEX idx_action_time ON item_action (timestamp)");
        sqlitedatabase.execSQL("CREATE TABLE article_category (category VARCHAR NOT NULL, last_refresh_time INTEGER NOT NULL DEFAULT 0, last_loadmore_time INTEGER NOT NULL DEFAULT 0, top_time INTEGER NOT NULL DEFAULT 0, bottom_time INTEGER NOT NULL DEFAULT 0  )");
        sqlitedatabase.execSQL("CREATE TABLE update_list_meta ( user_id INTEGER PRIMARY KEY, top_cursor INTEGER NOT NULL, bottom_cursor INTEGER NOT NULL, refresh_time INTEGER NOT NULL )");
        sqlitedatabase.execSQL("CREATE TABLE update_item ( user_id INTEGER NOT NULL DEFAULT 0, update_id INTEGER NOT NULL, cursor INTEGER NOT NULL, create_time INTEGER NOT NULL, flags INTEGER NOT NULL, reason VARCHAR, item_json TEXT, refresh_time INTEGER NOT NULL DEFAULT 0 )");
        sqlitedatabase.execSQL("CREATE TABLE forum_item ( id INTEGER PRIMARY KEY, name VARCHAR NOT NULL, extra TEXT, fresh_time INTEGER NOT NULL DEFAULT 0 )");
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS impression (key_name VARCHAR, list_type INTEGER NOT NULL DEFAULT 0, session_id INTEGER NOT NULL DEFAULT 0, impression TEXT, extra TEXT )");
        sqlitedatabase.execSQL(" CREATE TABLE search_word ( id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, search_word VARCHAR, timestamp INTEGER )");
        sqlitedatabase.execSQL("CREATE INDEX idx_suggestion_time ON search_word (timestamp DESC)");
		sqlitedatabase.execSQL(" CREATE TABLE v27_entry ( id INTEGER PRIMARY KEY, type INTEGER NOT NULL DEFAULT 0, name VARCHAR NOT NULL, description VARCHAR, icon VARCHAR, subscribe_count INTEGER NOT NULL DEFAULT 0, tip_new INTEGER NOT NULL DEFAULT 0, is_subscribe INTEGER NOT NULL DEFAULT 0, wap_url VARCHAR, group_id INTEGER NOT NULL DEFAULT 0, ext_json VARCHAR, user_id INTEGER NOT NULL DEFAULT 0 )");
		sqlitedatabase.execSQL(" CREATE TABLE v27_entry_group_meta ( id INTEGER PRIMARY KEY, name VARCHAR NOT NULL, list_order INTEGER NOT NULL DEFAULT 0 )");
        sqlitedatabase.execSQL(" CREATE TABLE v27_entry_group ( e_group_id INTEGER NOT NULL, e_entry_id INTEGER NOT NULL, e_list_order INTEGER NOT NULL DEFAULT 0, e_int_value INTEGER, e_str_value VARCHAR, e_time_value INTEGER, e_ext_json VARCHAR,  PRIMARY KEY (e_group_id, e_entry_id) )");
        sqlitedatabase.execSQL(" CREATE TABLE misc_kv ( name VARCHAR PRIMARY KEY, int_value INTEGER, str_value VARCHAR, time_value INTEGER, ext_json VARCHAR )");
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS net_request_queue ( key VARCHAR NOT NULL, type INTEGER NOT NULL DEFAULT 0, url VARCHAR, request_method INTEGER, entity_json VARCHAR,time INTEGER NOT NULL,retry_count INTEGER,extra VARCHAR , PRIMARY KEY (type,key,time ) )");
        sqlitedatabase.execSQL("CREATE TABLE IF NOT EXISTS subscribed_video_pgc_user ( id INTEGER PRIMARK KEY, avatarUrl VARCHAR, modify_time INTEGER DEFAULT 0, description VARCHAR, extraJson VARCHAR, name VARCHAR, scheme VARCHAR, user_verified INTEGER )");
		sqlitedatabase.execSQL("CREATE TABLE v38_post ( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL, item_id INTEGER NOT NULL, key VARCHAR NOT NULL, title VARCHAR, content TEXT, "+
		"schema TEXT, inner_ui_flag INTEGER, behot_time INTEGER, share_url VARCHAR, digg_count INTEGER, "+
		"bury_count INTEGER, repin_count INTEGER, comment_count INTEGER, user_digg INTEGER, user_bury INTEGER, "+
		"user_repin INTEGER, user_repin_time INTEGER, large_image_list TEXT, thumb_image_list TEXT, "+
		"forum TEXT, user TEXT, friend_digg_list TEXT, comments TEXT, group_json TEXT, "+
		"position_json TEXT, stats_timestamp INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, "+
		"read_timestamp INTEGER NOT NULL DEFAULT 0, score REAL NOT NULL DEFAULT 0.0 )");
		
		sqlitedatabase.execSQL("CREATE INDEX idx_post_id ON v38_post (id)");
		sqlitedatabase.execSQL("CREATE INDEX idx_post_item_id ON v38_post (item_id)");
		
		sqlitedatabase.execSQL(" CREATE TABLE v38_category_meta ( _id INTEGER PRIMARY KEY AUTOINCREMENT, concern_id INTEGER, category_name VARCHAR, "+
		"concern_info TEXT, show_et_status INTEGER, post_content_hint TEXT, refresh_time INTEGER NOT NULL DEFAULT 0 )");
		
		sqlitedatabase.execSQL("CREATE INDEX idx_category_meta_concern_id ON v38_category_meta (concern_id)");
		sqlitedatabase.execSQL("CREATE INDEX idx_category_meta_category_name ON v38_category_meta (category_name)");
        } catch (Exception exception) {
			Logger.log("DBHelper", (new StringBuilder("create db exception ")).append(exception).toString());
		}
	}
    }

	
	// Gathers database file sizes and per-table row counts and reports them, at most every two hours.
	private void reportDbStats()
  {
	// 2 × 60 × 60 × 1000 is 7,200,000 ms, so reports go out at most once every two hours. The time
	// is stored before gathering starts, so a failed gather also waits the full two hours.
	if ((System.currentTimeMillis() - this.lastRefreshTime >= 2 * (60 * (60 * 1000) ) ) && this.ensureOpen())
	{
      this.lastRefreshTime = System.currentTimeMillis();
      
      int size = 0;
      
      JSONObject jSONObject = new JSONObject();
      
      JSONObject jSONObject2 = new JSONObject();
      
      Cursor query = null;
      
      try 
      {
      query = this.database.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
      
      jSONObject.put("db_path", this.database.getPath());
      jSONObject.put("db_max_size", this.database.getMaximumSize());
      jSONObject.put("db_page_size", this.database.getPageSize());
      jSONObject.put( "db_version", this.database.getVersion());
      
      
      File file = new File(this.database.getPath());
      if (file.exists()) 
      {
        long length = file.length();
        jSONObject.put("db_size", length);
        // Whole megabytes, truncated: a 5,600,000-byte file gives 5.
        size = (int)(length / 1024L / 1024L);
      }
      
      File file2 = new File(this.database.getPath() + "-journal");
      if (file2.exists()) {
        jSONObject.put("db_journal_size", file2.length());
      }
      List arrayList = new ArrayList();
      if (query.moveToFirst()) {
        while (!query.isAfterLast()) {
          String string = query.getString(0);
          arrayList.add(string);
          query.moveToNext();
        }
      }
      query.close();
      jSONObject.put("db_table_count", arrayList.size());
      Iterator it = arrayList.iterator();
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        String str = (String)it.next();
        // Table names come from sqlite_master, so every table in the file is counted, including
        // any internal sqlite_ table present.
        query = this.database.rawQuery("SELECT count(*) FROM " + str, null);
        if (query.moveToFirst()) {
          while (!query.isAfterLast()) {
            String string2 = query.getString(0);
            jSONObject2.put(str, string2);
            query.moveToNext();
          }
        }
        query.close();
      }
    }
    catch (JSONException e) {
    }
    catch (Throwable e) {
      try {
        jSONObject.put("db_gather_exception", e.toString());
      } catch (Throwable ignored) {
      }
    }
    finally {
      closeCursor(query);
    }
    
    if (Logger.debug()) {
      new StringBuilder("DB Basic Info: ").append(jSONObject).append("\nDB Table Info: ").append(jSONObject2);
    }
    // Only the per-table counts and the size in megabytes are reported; the basic info object
    // appears only in the debug string above.
    EventReporter.reportCountEvent("new_db_size", size, jSONObject2);
    }
  }
	
	public final void clearCaches()
    {
        // Checks the same two-hour gate as reportDbStats before posting, which avoids queuing task
        // 123 when the report would be skipped anyway.
        if (System.currentTimeMillis() - lastRefreshTime >= 7200000L && ensureOpen())
        {
            // Task code 123 runs the database statistics report.
            postOperation(123, ArticleCache.class);
        }
    }
    



	

}
