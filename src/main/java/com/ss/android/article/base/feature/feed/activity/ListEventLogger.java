package com.ss.android.article.base.feature.feed.activity;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.common.event.EventLogger;
import com.ss.android.model.ItemKey;

import org.json.JSONObject;

public final class ListEventLogger {
  CellRef feedItem;
    private Context context;
    private String categoryId;
    private long concernId;
    private int referType;

  public ListEventLogger(Context context, CellRef cellRef, String categoryId, long concernId, int referType) {
    this.feedItem = cellRef;
    this.context = context;
    this.categoryId = categoryId;
    this.concernId = concernId;
    this.referType = referType;
  }
  /**
   * Returns null for a null key. If a put fails, the partly filled object is still returned.
   */
  private JSONObject buildParams(ItemKey paramItemKey, int referType, int articleType) {
    if (paramItemKey == null) {
      return null;
    }
    JSONObject localJSONObject = new JSONObject();
    try {
      localJSONObject.put("category_id", this.categoryId);
      localJSONObject.put("concern_id", this.concernId);
      localJSONObject.put("refer", referType);
      localJSONObject.put("item_id", paramItemKey.itemId);
      localJSONObject.put("aggr_type", paramItemKey.aggrType);
      localJSONObject.put("gtype", articleType);
      return localJSONObject;
    } catch (Exception e) {
    }
    return localJSONObject;
  }

  public final void logEvent(String eventType) {
    // Nothing is logged without a feed item, or when AppHelpers.isEmpty rejects the label or the
    // event type.
    if ((this.feedItem == null) || (AppHelpers.isEmpty("new_list")) || (AppHelpers.isEmpty(eventType))) {
      return;
    }
    Article article = this.feedItem.article;
    if (article == null) {
      return;
    }
    int article_type = 0;
    // Maps cell type 32 to gtype 33 and cell type 0 to gtype 1; any other cell type logs gtype 0.
    if (this.feedItem.cellType == 32) { article_type = 33; }
    else if (this.feedItem.cellType == 0) { article_type = 1; }
    long itemId;
    if ((this.feedItem == null) || (this.feedItem.article == null))
      itemId = 0L;
    else {
      itemId = this.feedItem.article.groupId;
    }
    // The article is passed as the ItemKey used for item_id and aggr_type, and groupId is used as
    // the event's value.
    EventLogger.onEvent(this.context, "new_list", eventType, itemId, this.feedItem.articleId, buildParams(article, referType, article_type));
  }
}
