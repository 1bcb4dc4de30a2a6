/*
 * Turns a JSON string into a list of OpReason entries, each holding a number and text taken from
 * the objects in the op_reason_list array. The string is parsed once in the constructor, and
 * getReasons reads from that stored object.
 */
package com.ss.android.topic.reason;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.newmedia.activity.reason.OpReason;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class OpReasonParser {
	private static final String FIELD_OP_REASON_LIST = "op_reason_list";
	private static final String FIELD_REASON_NO = "reason_no";
	private static final String FIELD_REASON_TEXT = "reason_text";
	
	public JSONObject json;
	
	public OpReasonParser(String str){
		// An empty string or invalid JSON leaves json null, so getReasons then returns null.
		try {
			if(!AppHelpers.isEmpty(str))
				json = new JSONObject(str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public final List<OpReason> getReasons(){
		if(json == null)
			return null;
		List<OpReason> ret = null;
		try {
			JSONArray reasonArray = json.getJSONArray(FIELD_OP_REASON_LIST);
			// A missing array throws into the catch below and an empty one is skipped, so both
			// give null rather than an empty list.
			if (reasonArray != null && reasonArray.length() > 0) {
				ret = new ArrayList<OpReason>();
				final int count = reasonArray.length();
				for (int i = 0; i < count; ++i) {
					final OpReason r = new OpReason();
					final JSONObject jsonObj = reasonArray.getJSONObject(i);
					// optInt and optString fall back to defaults, 0 for the number, when a field
					// is absent.
					r.reasonNo = jsonObj.optInt(FIELD_REASON_NO);
					r.reasonText = jsonObj.optString(FIELD_REASON_TEXT);
					ret.add(r);
				}
			}
		} catch (JSONException e) {
		}
		return ret;
	}
}
