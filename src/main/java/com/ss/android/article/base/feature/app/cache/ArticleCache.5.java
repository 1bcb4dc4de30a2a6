package com.ss.android.article.base.feature.app.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import bolts.AppLinkNavigation;

import com.bytedance.common.utility.Logger;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.PgcUser;
import com.ss.android.article.base.feature.model.UgcUser;
import com.ss.android.article.base.feature.subscribe.model.EntryGroup;
import com.ss.android.article.base.feature.subscribe.model.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEntry;
import com.ss.android.cache.ItemTable;
import com.ss.android.image.model.ImageInfo;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

// Converts database cursors into articles and entry items, builds content values for writes,
// persists entry groups and subscriptions, and queries subscription state.
public class ArticleCache extends BaseContextHelper {
   private static String[] entryFieldColumns = new String[]{"name", "int_value", "str_value", "time_value", "ext_json"};
   private static String[] categoryColumns = new String[]{"category", "last_refresh_time", "last_loadmore_time", "top_time", "bottom_time"};
   private static String articleColumnList = TextUtils.join(",", articleColumns);
   private static String metaColumns = TextUtils.join(",", postColumns);
   private static String concernColumnList = TextUtils.join(",", concernColumns);

   private static String cachedKey;
   private ItemTable<Article> entryCache = new ItemTable<Article>();
   private String cachedExtJson;
   private long lastRefreshTime = 0;

   private static String defaultEntrySql = "SELECT " + entryColumns2 + "," + TextUtils.join(",", entryExtraColumns) + " FROM v27_entry_group " + "JOIN v27_entry " + " ON v27_entry_group.e_group_id = -1 AND v27_entry_group.e_entry_id = v27_entry.id " + "ORDER BY v27_entry_group.e_list_order";
   private static String entryGroupQuery = "SELECT " + entryColumns2 + " FROM v27_entry_group " + "JOIN v27_entry " + " ON v27_entry_group.e_group_id = ? " + "AND v27_entry_group.e_entry_id = v27_entry.id " + " ORDER BY v27_entry_group.e_list_order";

   public final synchronized void insertSearchWord(int searchType, String query, long deleted) {
      if(this.ensureOpen()) {
         try {
            ContentValues values = new ContentValues();
            values.put("ss_op_key", Integer.valueOf(105));
            values.put("type", Integer.valueOf(searchType));
            if(AppLinkNavigation.c(query)) {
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
    * Rebuilds an Article from one row of the entry projection; every read is by fixed column
    * index, so the select list must keep this exact order. Column 22 is never read here.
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
      boolean flag;
      // Booleans are stored as integers, so any positive value reads as true and zero or negative
      // as false.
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
      if(!AppLinkNavigation.c(article.extraUrl)) {
         try {
            JSONObject extra = new JSONObject(article.extraUrl);
            article.videoId = extra.optString("video_id");
            article.videoDuration = extra.optInt("video_duration");
            article.adVideoClickTrackUrl = extra.optString("ad_video_click_track_urls");
            article.adVideoClickTrackUrls = AdModel.parseClickTrackUrls(article.adVideoClickTrackUrl);
            article.fetchTime = extra.optLong("impression_timestamp");
            article.mediaName = extra.optString("media_name");
            article.original = extra.optBoolean("is_original");
            article.reason = extra.optString("reason");
            article.userLike = extra.optBoolean("user_like");
            article.likeCount = extra.optInt("like_count");
            article.mediaInfoJson = extra.optString("media_info");
            article.gallaryImageCount = extra.optInt("gallary_image_count");
            article.gallaryFlag = extra.optInt("gallary_flag");
            if(!AppLinkNavigation.c(article.mediaInfoJson)) {
               article.mediaInfo = PgcUser.fromJson(new JSONObject(article.mediaInfoJson));
            }

            article.userInfoJson = extra.optString("user_info");
            if(!AppLinkNavigation.c(article.userInfoJson)) {
               article.userInfo = UgcUser.extractFromUserInfoJson(new JSONObject(article.userInfoJson));
            }

            article.entityStyle = extra.optInt("entity_style");
            article.entityId = extra.optLong("entity_id");
            article.entityWord = extra.optString("entity_word");
            article.entityText = extra.optString("entity_text");
            article.entityMarkJson = extra.optString("entity_mark");
            article.tinyToutiaoUrl = extra.optString("tiny_toutiao_url");
            // A bad entity_mark array is caught here on its own, so the rest of the extra fields
            // are still read.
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
            if(!AppLinkNavigation.c(article.commentsJson)) {
               try {
                  article.parseComments(new JSONArray(article.commentsJson));
               } catch (JSONException e) {
                  Logger.printStackTrace(e);
               }
            }

            article.featuredCommentsJson = extra.optString("zzcomment");
            if(!AppLinkNavigation.c(article.featuredCommentsJson)) {
               try {
                  article.parseFeaturedComments(new JSONArray(article.featuredCommentsJson));
               } catch (JSONException e) {
                  Logger.printStackTrace(e);
               }
            }

            article.videoDetailJson = extra.optString("video_detail_info");
            if(!AppLinkNavigation.c(article.videoDetailJson)) {
               try {
                  article.parseVideoDetail(new JSONObject(article.videoDetailJson));
               } catch (JSONException e) {
                  Logger.printStackTrace(e);
               }
            }

            article.wapHeaders = extra.optJSONObject("wap_headers");
            // A missing key counts as 1, so ignoreWebTransform stays true unless the stored value
            // is 0 or less.
            if(extra.optInt("ignore_web_transform", 1) <= 0) {
               ignoreWebTransform = false;
            }

            article.ignoreWebTransform = ignoreWebTransform;
            article.mediaUserId = extra.optLong("media_user_id", 0L);
         } catch (JSONException e) {
            new StringBuilder("exception in parseExtraData : ").append(e.toString());
         }
      }

      // The cached JSON strings are reset first and set back only when parsing succeeds, so a
      // value that fails to parse is not written back by entryToValues.
      article.imageListJson = "";
      article.imageList = null;
      if(!AppLinkNavigation.c(imageListValue)) {
         try {
            article.parseImageList(new JSONArray(imageListValue));
         } catch (Exception e) {
            new StringBuilder("parse image_list exception: ").append(e);
         }
      }

      article.commentJson = "";
      JSONArray largeImages;
      if(!AppLinkNavigation.c(commentValue)) {
         try {
            article.parseComment(new JSONObject(commentValue));
            // commentJson keeps the raw text only if parseComment produced a comment. For example,
            // valid JSON that yields no comment leaves commentJson empty.
            if(article.comment != null) {
               article.commentJson = commentValue;
            }
         } catch (Exception e) {
            ;
         }
      }

      article.largeImageJson = "";
      if(!AppLinkNavigation.c(largeImageValue)) {
         try {
            largeImages = new JSONArray(largeImageValue);
            // Only the first element of the stored array is used. An empty array leaves
            // largeImageList unset and largeImageJson empty.
            if(largeImages.length() > 0) {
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
      if(!AppLinkNavigation.c(middleImageValue)) {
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
    * Builds the row written for an article. With ignoreEntityStyle true, the identity columns
    * item_id, key, group_item_id and behot_time are left out, so the values suit an update that
    * must not change them. behot_time is still written as max_behot_time.
    */
   private static ContentValues entryToValues(Article article, boolean ignoreEntityStyle, boolean fromStream) {
      ContentValues values = new ContentValues();
      if(!ignoreEntityStyle) {
         values.put("item_id", Long.valueOf(article.itemId));
         values.put("key", article.getItemKey());
         values.put("group_item_id", Long.valueOf(article.groupId));
         values.put("behot_time", Long.valueOf(article.behotTime));
      }

      values.put("aggr_type", Integer.valueOf(article.aggrType));
      // from_stream is written only when true. It is never written as 0, so an update leaves an
      // existing value untouched.
      if(fromStream) {
         values.put("from_stream", Integer.valueOf(1));
      }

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
      // Unlike the other flags, this one is put as a Boolean. ContentValues stores it through the
      // database's own boolean conversion.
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
         // video_detail_info is left out when empty, so reading it back skips parseVideoDetail.
         if(!AppLinkNavigation.c(article.videoDetailJson)) {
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
         // The ignoreEntityStyle parameter is reused here as a scratch flag for
         // ignore_web_transform. Its original meaning is no longer needed by this point.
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
         // extraUrl is replaced only if serialization finishes. On a JSONException, the previous
         // extraUrl of the article is stored instead.
         article.extraUrl = extra.toString();
      } catch (JSONException e) {
         new StringBuilder("exception in appendExtraData : ").append(e.toString());
      }

      values.put("ext_json", article.extraUrl);
      return values;
   }

   /**
    * Upserts every entry of every group, then replaces all group metadata and all rows with a
    * positive group id, all in one transaction. If any step throws, the whole batch is rolled
    * back. The count returned also includes the tallies made before the failure. Null or empty
    * input returns 0 without touching the database.
    */
   public final synchronized int insertEntryGroupList(List<EntryGroup> entryGroups) {
      int count = 0;
      long startTime = System.currentTimeMillis();
      if(entryGroups != null && entryGroups.size() != 0) {
         if(!this.ensureOpen()) {
            count = 0;
         } else {
            Cursor cursor = null;
            try {
               this.database.beginTransaction();
               // One argument array is reused for each update, and its placeholder value is
               // overwritten before each use.
               String[] whereArgs = new String[]{"0"};
               Iterator<EntryGroup> groupIterator = entryGroups.iterator();
               count = 0;
               while(groupIterator.hasNext()) {
                  for(EntryItem item : groupIterator.next().entries) {
                     whereArgs[0] = String.valueOf(item.mId);
                     ContentValues itemValues = entryItemToValues(true, item, item.isSubscribed());
                     // This is an update-then-insert upsert. The id is added only for the insert,
                     // because entryItemToValues was asked to leave it out.
                     if(this.database.update("v27_entry", itemValues, "id=?", whereArgs) <= 0) {
                        itemValues.put("id", Long.valueOf(item.mId));
                        this.database.insert("v27_entry", (String)null, itemValues);
                     }

                     ++count;
                  }
               }

               // Rows with e_group_id -1 hold the subscription list, and rows at 0 are not
               // touched. This delete therefore keeps them and clears only the real groups being
               // rewritten below.
               this.database.delete("v27_entry_group_meta", (String)null, (String[])null);
               this.database.delete("v27_entry_group", "e_group_id>0", (String[])null);
               ContentValues values = new ContentValues();
               Iterator<EntryGroup> metaIterator = entryGroups.iterator();
               // Groups and the items within each group get list_order values from 0 in input
               // order. The queries above sort by these values, so the stored order matches the
               // list order.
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
                     // count adds one per entry upsert and one per link row, so each entry is
                     // counted twice. For example, 2 groups of 3 entries return 12.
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
    * A user_id of 0 is treated as unset and is not written, so an update keeps the stored user_id.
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
    * Column 10 is skipped, and user_id is read from index 11. This matches the column layout of
    * the entry projection.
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
    * Removes the subscription list (group -1), its misc_kv record and every is_subscribe flag in
    * one transaction, so none of them changes unless all succeed.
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
    * Fills subscribeList from group -1, in stored list order, and puts the stored str_value of the
    * subscribe_list record into verInfo[0]. verInfo must have at least one slot. If no record
    * exists, verInfo is left unchanged. Returns false on null input, a closed database or any
    * exception. In that case the list may already hold some of the entries.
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

         // The final argument limits the result to a single row. Index 2 is str_value in
         // entryFieldColumns.
         cursor = this.database.query("misc_kv", entryFieldColumns, "name=?", new String[]{"subscribe_list"}, (String)null, (String)null, (String)null, "1");
         if(cursor.moveToNext()) {
            verInfo[0] = cursor.getString(2);
         }

         cursor.close();
         cursor = null;
         // Indexes 12 to 14 come from the extra columns appended after the entry columns in
         // defaultEntrySql. They must stay in the same position as int_value, str_value and
         // time_value.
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
    * Returns defaultState when the database cannot be opened, the entry has no row or the query
    * fails. Otherwise returns the stored flag, with defaultState as the fallback value for the
    * column read.
    */
   public final synchronized boolean isSubscribed(long entryId, boolean defaultState) {
      Cursor cursor = null;

      try {
         if(!this.ensureOpen()) {
            return defaultState;
         }

         cursor = this.database.query("v27_entry", new String[]{"is_subscribe"}, "id=?", new String[]{Long.toString(entryId)}, (String)null, (String)null, (String)null);
         if(cursor != null && cursor.moveToFirst()) {
            defaultState = AppLinkNavigation.a(cursor, "is_subscribe", defaultState ? 1 : 0) != 0;
         }
      } catch (Exception e) {
         e.printStackTrace();
      } finally {
         closeCursor(cursor);
      }

      return defaultState;
   }

}
