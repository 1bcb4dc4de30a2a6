package com.ss.android.article.base.feature.app.cache;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.bytedance.article.common.action.EventReporter;
import com.bytedance.common.utility.Logger;
import com.ss.android.profiler.DbProfiler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONException;
import org.json.JSONObject;

public class ArticleCache extends BaseContextHelper
{

    final void cleanSearchWords()
    {
        DbProfiler.reset();
        DbProfiler.start();
        try
        {
            // Keeps at most the 50 oldest-first rows: OFFSET 50 reads the 51st oldest timestamp,
            // and deleting everything at or below it removes that row and all older ones, leaving
            // the newer rows. With fewer than 51 rows the cursor is empty and nothing is deleted.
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
            // A timestamp of zero or less also skips the delete, so rows stored with a
            // non-positive timestamp are never pruned here.
            if (l > 0L)
            {
                // Rows that share the cutoff timestamp are all deleted, so slightly more than the
                // excess can go when timestamps repeat.
                database.delete("search_word", "timestamp <= ? ", as);
            }
            DbProfiler.lap();
        }
        catch (Exception exception)
        {
            (new StringBuilder("clean list exception: ")).append(exception);
        }
    }

    final void cleanEssays()
    {
        DbProfiler.reset();
        DbProfiler.start();
        try
        {
            // Same pruning rule as for search words, but newest first: OFFSET 1800 by behot_time
            // DESC picks the 1801st newest unpinned essay, and everything at or before that time
            // is deleted. Rows with user_repin = 1 are excluded from both the query and the
            // delete, so they never count toward the 1800 and are never removed.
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
            // Closed before the delete so the read cursor is not held open while the table is
            // modified.
            cursor.close();
            DbProfiler.lap();
            String s1 = String.valueOf(l);
            String as[] = new String[1];
            as[0] = s1;
            if (l > 0L)
            {
                // The delete repeats the user_repin filter; without it, pinned essays older than
                // the cutoff would be lost.
                database.delete("v30_essay", "behot_time <= ? AND user_repin != 1", as);
            }
            DbProfiler.lap();
        }
        catch (Exception exception)
        {
            (new StringBuilder("clean list exception: ")).append(exception);
        }
    }

    /**
     * Binds the group id as the single query argument; rows come back in e_list_order.
     */
    private static String entriesByGroupSql = "SELECT " + ArticleCache.entryColumns
            + " FROM v27_entry_group JOIN v27_entry  ON v27_entry_group.e_group_id = ? AND v27_entry_group.e_entry_id = v27_entry.id  ORDER BY v27_entry_group.e_list_order";
    /**
     * Group id -1 is fixed in the SQL, so this query takes no arguments and also returns the
     * entry-group columns after the entry columns.
     */
    private static String defaultGroupEntriesSql = "SELECT " + ArticleCache.entryColumns + "," + TextUtils.join(",", ArticleCache.entryGroupColumns)
            + " FROM v27_entry_group JOIN v27_entry  ON v27_entry_group.e_group_id = -1 AND v27_entry_group.e_entry_id = v27_entry.id ORDER BY v27_entry_group.e_list_order";
    private static String columnList = TextUtils.join(",", ArticleCache.columnNames);
    private long lastRefreshTime = 0L;
	
	
	static final class ArticleDbHelper extends SQLiteOpenHelper
    {
	public ArticleDbHelper(Context context)
	{
	    // The version number is what SQLiteOpenHelper compares against the stored version to
	    // decide whether an upgrade runs; raising it without upgrade handling changes how existing
	    // installs open.
	    super(context, "lite_article.db", null, 46);
	}

	@Override
	public final void onCreate(SQLiteDatabase sqlitedatabase)
	{
	    // All statements run in one try, so a failure stops the remaining tables and indexes from
	    // being created and the error is only logged; the helper still treats the database as
	    // created.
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
        // Only this table and a few below use IF NOT EXISTS; the other CREATE statements fail if
        // the table already exists.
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
	// Two hours in milliseconds, the same interval as the 7200000L check in clearCaches.
	if ((System.currentTimeMillis() - this.lastRefreshTime >= 2 * (60 * (60 * 1000) ) ) && this.ensureOpen())
	{
      // The timestamp is set before gathering, so a failure during the gather still waits two
      // hours before the next try.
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
        // Whole megabytes, rounded down, so a file under 1 MB reports 0. This value is the
        // reported count.
        size = (int)(length / 1024L / 1024L);
      }
      
      // Only the rollback journal is measured; a write-ahead log file is not looked for.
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
      // Closed here because the same variable is reused for each count query; the finally block
      // only closes the last one.
      query.close();
      jSONObject.put("db_table_count", arrayList.size());
      Iterator it = arrayList.iterator();
      while (true) {
        if (!it.hasNext()) {
          break;
        }
        String str = (String)it.next();
        // Table names come from sqlite_master, including internal tables such as sqlite_sequence
        // created by AUTOINCREMENT.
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
    // Reported even when gathering failed partway, with whatever counts were collected.
    EventReporter.reportCountEvent("new_db_size", size, jSONObject2);
    }
  }
	
	public final void clearCaches()
    {
        // Checks the same two-hour window as reportDbStats, which checks it again when the task
        // runs, so posting early is harmless.
        if (System.currentTimeMillis() - lastRefreshTime >= 7200000L && ensureOpen())
        {
            // Task code 123 runs the database statistics report.
            postTask(123, ArticleCache.class);
        }
    }
    
}
