/*
 * Represents one message entry read from a server JSON object: the base entry fields plus post,
 * forum and comment ids, two links to open and the raw target object. The only way to build one is
 * parse, which rejects input without a positive id; toJson writes the entry back out as JSON.
 */
package com.ss.android.article.base.feature.message;

import android.util.Pair;

import com.ss.android.article.base.feature.update.user.UpdateEntry;

import org.json.JSONException;
import org.json.JSONObject;

public final class MessageItem extends UpdateEntry {
	
	/**
	 * Inclusive bounds on the entry's type code; the message screen checks them to choose
	 * navigation and event names, e.g. type 105 lies in RANGE_COMMENT (101..110) and type 115 in
	 * RANGE_DIGG (111..120).
	 */
	public static final Pair<Integer, Integer> RANGE_OTHER = 
            Pair.create(41, 100);
    public static final Pair<Integer, Integer> RANGE_COMMENT =
            Pair.create(101, 110);
    public static final Pair<Integer, Integer> RANGE_DIGG =
            Pair.create(111, 120);

		/** 动态id */
		public long dongtaiId;
		/** 圈子id */
		public long forumId;
		public long dongtaiCommentId;
		/** 打开url */
		public String openUrl;
		/** 扩展打开url */
		public String extraOpenUrl;
		/** The post the message is about, as the server sends it. */
		public JSONObject target;
	
		/**
		 * Private so that every instance comes from parse, which has already checked that the id
		 * is positive.
		 */
		private MessageItem(long id) {
	    	super(id);
	    }

		@Override
		public final boolean fromJson(JSONObject data) {
			// The base fields are filled first; absent keys then leave the ids at 0, the two links
			// as empty strings and target as null, because of the opt* getters.
			super.fromJson(data);
			dongtaiId = data.optLong("dongtai_id");
			forumId = data.optLong("forum_id");
			dongtaiCommentId = data.optLong("dongtai_comment_id");
			openUrl = data.optString("open_url");
			extraOpenUrl = data.optString("extra_open_url");
			target = data.optJSONObject("target");
			return true;
		}
	    
	    /**
	     * Returns null for null input or an id that is missing or not positive, e.g. {"id":0}
	     * gives null; fromJson here always returns true, so any object with a positive id yields
	     * an item.
	     */
	    public static MessageItem parse(JSONObject data) {
	    	if (data == null) {
	            return null;
	        }
	    	long id = data.optLong("id");
	    	if (id <= 0) {
	    		return null;
	    	}
	    	MessageItem item = new MessageItem(id);
	    	if (!item.fromJson(data)) {
	    		return null;
	    	}
	    	return item;
	    }

	    /**
	     * The user key is written only when a user is set; the other keys match the names fromJson
	     * reads for the same fields.
	     */
	    @Override
	    public final JSONObject toJson() throws JSONException {
	        JSONObject json = new JSONObject();
	        json.put("id", id);
	        json.put("type", type);
	        json.put("content", content);
	        if (user != null) {
	            json.put("user", user.toJson());
	        }
	        json.put("dongtai_id", dongtaiId);
	        json.put("dongtai_comment_id", dongtaiCommentId);
	        json.put("action_desc", actionDesc);
	        json.put("open_url", openUrl);
	        json.put("extra_open_url", extraOpenUrl);
	        json.put("target", target);
	        return json;
	    }
}
