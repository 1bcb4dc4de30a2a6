/*
 * Sends a video analytics event for an article: bind stores the category, article key, group id
 * and subject id, and each later sendEvent reads them to build the extra JSON it passes to
 * EventLogger.
 */
package com.ss.android.video;

import android.content.Context;

import com.ss.android.common.event.EventLogger;
import com.ss.android.model.ItemKey;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleVideoStats {

	private Context context;
	private String category;
	private ItemKey article;
	private long groupId;
	private long subjectId;

	public ArticleVideoStats(Context context) {
		this.context = context;
	}

	public final void bind(String category, ItemKey article, long groupId, long subjectId) {
		this.category = category;
		this.article = article;
		this.groupId = groupId;
		this.subjectId = subjectId;
	}

	public final void sendEvent(String action) {
		// Nothing is sent until bind supplies an article whose groupId is positive; the article's
		// groupId and the bound groupId are passed as separate arguments.
		if (article == null || article.groupId <= 0)
			return;
		JSONObject obj = new JSONObject();
		try {
			obj.put("item_id", article.itemId);
			obj.put("aggr_type", article.aggrType);
			obj.put("video_subject_id", subjectId);
		} catch (JSONException e) {
		}
		EventLogger.onEvent(this.context, category, action, article.groupId, groupId,
				obj);
	}

}
