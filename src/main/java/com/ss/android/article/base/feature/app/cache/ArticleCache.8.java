package com.ss.android.article.base.feature.app.cache;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.bytedance.common.utility.Logger;

public class ArticleCache extends com.ss.android.article.base.feature.app.cache.BaseCache{

	static final class ArticleDbHelper extends SQLiteOpenHelper {
		
		@Override
		public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            try {
                // Databases older than version 2 lose their cached articles and details here.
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
                
                // The table definitions here match the rebuild done below for oldVersion from 22
                // to 44, so schema changes have to be made in both places.
                if(oldVersion < 22) {	// 22
                	db.execSQL("CREATE TABLE update_list_meta ( user_id INTEGER PRIMARY KEY, top_cursor INTEGER NOT NULL, bottom_cursor INTEGER NOT NULL, refresh_time INTEGER NOT NULL )");
	                db.execSQL("CREATE TABLE update_item ( user_id INTEGER NOT NULL DEFAULT 0, update_id INTEGER NOT NULL, cursor INTEGER NOT NULL, create_time INTEGER NOT NULL, flags INTEGER NOT NULL, reason VARCHAR, item_json TEXT, refresh_time INTEGER NOT NULL DEFAULT 0 )");
                }

                // impression uses IF NOT EXISTS and search_word does not. If search_word already
                // exists, the statement throws and the outer catch ends the upgrade there.
                if(oldVersion < 23) {	// 23
                	db.execSQL("CREATE TABLE IF NOT EXISTS impression (key_name VARCHAR, list_type INTEGER NOT NULL DEFAULT 0, session_id INTEGER NOT NULL DEFAULT 0, impression TEXT, extra TEXT )");
                	db.execSQL(" CREATE TABLE search_word ( id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, search_word VARCHAR, timestamp INTEGER )");
                	db.execSQL("CREATE INDEX idx_suggestion_time ON search_word (timestamp DESC)");
                }
                
                // The lower bound of 22 keeps this step off databases whose update_item was just
                // created above, because that definition already includes reason. Adding the
                // column a second time would throw and abort the remaining steps.
                if(oldVersion < 24 && oldVersion >= 22) {	// 24
                	db.execSQL("ALTER TABLE update_item ADD COLUMN reason VARCHAR");
                }
                
                // All of these legacy tables are dropped with IF EXISTS, so this step does not
                // fail on databases that never had them.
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
                
                // item_action_v3 is dropped and recreated again for oldVersion below 31, so for
                // those databases this first create is replaced right away.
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
                
                if(oldVersion < 31) {
                	db.execSQL("DROP TABLE IF EXISTS new_article");
                	// This definition is repeated in the version 31 to 35 rebuild below, so both
                	// copies have to be kept identical.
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
					
					// Only databases at version 15 or later have article_category, since it is
					// created for oldVersion below 15. Its rows are cleared so category refresh
					// times are rebuilt for the new v30 tables. A failure here is caught locally,
					// so the rest of the upgrade still runs.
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

                // v30_detail exists only from version 31, and below 31 it was just created with
                // ext_json, so only version 31 needs the column added.
                if(oldVersion >= 31 && oldVersion < 32) {
                	db.execSQL("ALTER TABLE v30_detail ADD COLUMN ext_json TEXT");
                }

                // Starting at 23, impression already exists from an earlier upgrade without extra.
                // If adding the column fails, for example because it is already there, the table
                // is dropped and recreated with extra and the logged rows are lost. Below 23, the
                // CREATE above already includes extra.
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
                	// The primary key is type, key and time together, so the same key can be
                	// queued again at a different time or under a different type.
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

				// Every cached v30_detail row is deleted, so detail content is fetched again after
				// the upgrade.
				if (oldVersion < 37) {
					db.execSQL("CREATE TABLE IF NOT EXISTS subscribed_video_pgc_user ( id INTEGER PRIMARK KEY, avatarUrl VARCHAR, modify_time INTEGER DEFAULT 0, description VARCHAR, extraJson VARCHAR, name VARCHAR, scheme VARCHAR, user_verified INTEGER )");
					db.delete("v30_detail", null, null);
				}
                
                if (oldVersion < 38) {
					db.execSQL("CREATE TABLE v38_post ( _id INTEGER PRIMARY KEY AUTOINCREMENT, id INTEGER NOT NULL, item_id INTEGER NOT NULL, key VARCHAR NOT NULL, title VARCHAR, content TEXT, schema TEXT, inner_ui_flag INTEGER, behot_time INTEGER, share_url VARCHAR, digg_count INTEGER, bury_count INTEGER, repin_count INTEGER, comment_count INTEGER, user_digg INTEGER, user_bury INTEGER, user_repin INTEGER, user_repin_time INTEGER, large_image_list TEXT, thumb_image_list TEXT, forum TEXT, user TEXT, friend_digg_list TEXT, comments TEXT, group_json TEXT, position_json TEXT, stats_timestamp INTEGER NOT NULL DEFAULT 0, user_dislike INTEGER NOT NULL DEFAULT 0, read_timestamp INTEGER NOT NULL DEFAULT 0, score REAL NOT NULL DEFAULT 0.0 )");
					db.execSQL(" CREATE TABLE v38_category_meta ( _id INTEGER PRIMARY KEY AUTOINCREMENT, concern_id INTEGER, category_name VARCHAR, concern_info TEXT, show_et_status INTEGER, post_content_hint TEXT, refresh_time INTEGER NOT NULL DEFAULT 0 )");
				}

				// These indexes assume v38_post and v38_category_meta already exist. Below 38 they
				// are created just above, and from 38 onward they exist from an earlier upgrade.
				if (oldVersion < 39) {
					db.execSQL("CREATE INDEX idx_post_id ON v38_post (id)");
					db.execSQL("CREATE INDEX idx_post_item_id ON v38_post (item_id)");
					db.execSQL("CREATE INDEX idx_category_meta_concern_id ON v38_category_meta (concern_id)");
					db.execSQL("CREATE INDEX idx_category_meta_category_name ON v38_category_meta (category_name)");
				}

				// Databases below 31 got v30_category_list with cate_cursor from the CREATE above.
				// Version 31 is also excluded, so a version 31 database keeps whatever columns its
				// table already had.
				if (oldVersion > 31 && oldVersion < 40) {
					db.execSQL("ALTER TABLE v30_category_list ADD COLUMN cate_cursor INTEGER NOT NULL DEFAULT 0");
				}

				// The lower bound leaves out 38 as well as anything older, because below 38 the
				// CREATE above already includes post_content_hint. This step is followed by the
				// drop and recreate below for everything under 42, which discards the altered
				// table.
				if (oldVersion > 37 && oldVersion < 41) {
					db.execSQL("ALTER TABLE v38_category_meta ADD COLUMN post_content_hint TEXT");
				}

				// Every database below 42 gets v38_category_meta rebuilt from scratch along with
				// both indexes. This replaces any column changes made by the steps above, and the
				// stored concern metadata is cleared.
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

				// Below 38, v38_post was just created with score, so no ALTER is needed. Version
				// 38 is also left out, so a version 38 database keeps the score column it already
				// had.
				if (oldVersion > 38 && oldVersion < 44) {
					db.execSQL("ALTER TABLE v38_post ADD COLUMN score REAL NOT NULL DEFAULT 0.0");
				}

				// update_item and update_list_meta exist only from version 22 on, so only those
				// databases rebuild them. Their rows are discarded. Below 22, both tables were
				// just created above with the current schema.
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
	}
	
}
