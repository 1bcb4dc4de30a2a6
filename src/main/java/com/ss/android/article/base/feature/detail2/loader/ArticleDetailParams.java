/*
 * Collects the parameters for opening an article detail screen. loadFromBundle fills them from an
 * intent Bundle. In single-item mode, IDs and flags are read directly from the Bundle. Otherwise
 * the article is taken from the cached list query state at its current position. The flag helpers,
 * toJsonExtras and resolveDetailSource read the filled fields afterwards. They are meant to be
 * called once loadFromBundle has returned true.
 */
package com.ss.android.article.base.feature.detail2.loader;

import android.net.Uri;
import android.os.Bundle;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.feed.presenter.ArticleQueryState;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleDetailParams {
  private AppData appSettings;
  public Article article;
  public int aggrType;
  public long adId;
  public boolean forbidJump;
  public boolean fromNotification;
  public String growthFrom;
  public long groupId;
  public long itemId; 
  public ArticleDetailModel detailInfo;
  public JSONObject logPb;
  public boolean noHwAcceleration;
  public String downloadAppExtra;
  public String source;
  public String detailSource;
  public String enterSource;
  public String query;
  public long searchResultId;
  public long commentGroupId;
  public long commentTargetId;
  public boolean showWriteCommentDialog;
  public boolean jumpComment;
  public boolean jumpCommentState;
  public int stayTt;
  public int previousTaskId;
  public String previousTaskIntent;
  public int groupFlags;
  public int articleType;
  public boolean singleItem;
  public Uri schemaUri;
  public String articleUrl;
  /**
   * Raw article flags from the Bundle, translated into groupFlags bits during loading.
   */
  private long flags;
  private long fromGroupId;
  public String category;
  public int listType;

  
  /**
   * Holds the last result of isInterceptable, which overwrites it on each call.
   */
  private boolean validFlag;

  /**
   * Raw "gd_ext_json" string. It is parsed during loading for search fields and later used as the
   * base object for toJsonExtras.
   */
  private String extJson;

  
  public ArticleDetailParams() {
    groupFlags = 0;
    articleType = -1;
    singleItem = false;
    jumpComment = false;
    jumpCommentState = false;
    showWriteCommentDialog = false;
    // Stays at 1 unless the Bundle carries "stay_tt"; the previous-task fields are read only when
    // it is 0.
    stayTt = 1;
    extJson = null;
    commentGroupId = 0;
    commentTargetId = 0;
    fromNotification = false;
    noHwAcceleration = false;
    previousTaskId = -1;
    previousTaskIntent = null;

    appSettings = AppData.getInstance3();
  }

  public final boolean isArticleReady() {
    return article != null && article.isWebArticle();
  }

  /**
   * Requires the 0x20000 group-flag bit together with article type 0 or 1. Example: groupFlags
   * 0x20040 with articleType 1 gives true, and with articleType 2 gives false.
   */
  public final boolean isSpecialLayout() {
    return (groupFlags & 0x20000) > 0 && (articleType == 0 || articleType == 1);
  }

  public final boolean isTypeZeroFlagged() {
    return (groupFlags & 0x20000) > 0 && articleType == 0;
  }

  /**
   * Starts from the video-detail test on groupFlags and then requires a playable video. The
   * exception is single-item mode, where a missing article still counts, since it may not have
   * been looked up.
   */
  public final boolean isInterceptable() {
    validFlag = AppHelpers.isVideoDetail(groupFlags);
    if (validFlag) {
      if(singleItem) {
        if(article == null || article.hasPlayableVideo())
          return validFlag;
        else
          validFlag = false;
      } else {
        if(article != null && article.hasPlayableVideo())
          return validFlag;
        else
          validFlag = false;
      }
    }
    return validFlag;
  }

  /**
   * Returns false when the Bundle cannot identify an article. Fields read before that point stay
   * set.
   */
  public final boolean loadFromBundle(Bundle bundle) {
    if (bundle == null)
      return false;

    noHwAcceleration = bundle.getBoolean("bundle_no_hw_acceleration", false);
    fromNotification = bundle.getBoolean("from_notification", false);
    extJson = bundle.getString("gd_ext_json");
    category = bundle.getString("category");
    enterSource = bundle.getString("enter_from");
    this.jumpComment = bundle.getBoolean("is_jump_comment", false);
    this.jumpCommentState = this.jumpComment;
    showWriteCommentDialog = bundle.getBoolean("show_write_comment_dialog",
        false);

    // An explicit "detail_source" wins. A notification launch without one is marked "click_apn",
    // and otherwise the value is left for resolveDetailSource to derive.
    if (bundle.containsKey("detail_source"))
      detailSource = bundle.getString("detail_source");
    else if (fromNotification)
      detailSource = "click_apn";

    if (bundle.containsKey("stay_tt")) {
      stayTt = bundle.getInt("stay_tt");
      if (stayTt == 0) {
        previousTaskId = bundle.getInt("previous_task_id");
        previousTaskIntent = bundle.getString("previous_task_intent");
      }
    }

    growthFrom = bundle.getString("growth_from");

    singleItem = bundle.getBoolean("view_single_id", false);

    schemaUri = (Uri) bundle.getParcelable("extra_schema_uri");

    // "log_pb" is parsed before the ext JSON, so the ext JSON copy below is used only when this
    // one is missing or fails to parse.
    String logsJson = bundle.getString("log_pb", "");
    if (!AppHelpers.isEmpty(logsJson)) {
      try {
        logPb = new JSONObject(logsJson);
      } catch (JSONException e) {}
    }
    if (!AppHelpers.isEmpty(extJson)) {
      try {
        JSONObject j = new JSONObject(extJson);
        searchResultId = j.optLong("search_result_id", 0);
        query = j.optString("query");
        source = j.optString("source");
        // This parse runs last in the block, so a missing or unparsable value throws only after
        // searchResultId, query and source are already set.
        if (logPb == null)
          logPb = new JSONObject(j.optString("log_pb"));
      } catch (JSONException e) {}
    }
    // Single-item mode trusts the IDs in the Bundle; the list mode below recovers them from the
    // cached query state.
    if(singleItem) {
      groupId = bundle.getLong("group_id", 0);
      itemId = bundle.getLong("item_id", 0);
      aggrType = bundle.getInt("aggr_type", 0);
      flags = bundle.getLong("flags", 0);
      // Example: flags 0x10041 sets groupFlags to 0x20040 and articleType to 1. Bits are ORed onto
      // the constructor's zero.
      if (flags != 0) {
        // map the article flags onto group flags
        if ((flags & 65536) > 0)
          groupFlags |= 0x20000;
        if ((flags & 64) > 0)
          groupFlags |= 0x40;
        if ((flags & 262144) > 0)
          groupFlags |= 0x40000;

        articleType = (int) (flags & 1);
      } else {
        // Used only when no raw flags were passed; articleType defaults to -1, which makes both
        // layout checks false.
        groupFlags = bundle.getInt("group_flags", 0);
        articleType = bundle.getInt("article_type", -1);
      }
      // A positive group id is required before any further fields are read.
      if(groupId <= 0)
        return false;
      fromGroupId = bundle.getLong("from_gid", 0);

      adId = bundle.getLong("ad_id", 0);
      if (adId > 0) {
        articleUrl = bundle.getString("article_url");
        downloadAppExtra = bundle.getString("bundle_download_app_extra");
        forbidJump = bundle.getBoolean("bundle_forbid_jump", false);
      }

      // The cached article is fetched only for a positive item id, so article can remain null here
      // while loading still succeeds.
      String key = Article.buildItemKey(groupId, itemId);
      if (itemId > 0)
        article = appSettings.handleBridgeUrl(key);

    } else {
      // Only list types 1, 2, 3, 4, 8, 9 and 10 are accepted, and type 1 also needs a category.
      // Other values fail loading.
      listType = bundle.getInt("list_type", 0);
      if (listType != 1 &&
          listType != 2 &&
          listType != 9 &&
          listType != 8 &&
          listType != 10 &&
          listType != 3 &&
          listType != 4) {
        return false;
      }
      if (listType == 1 && AppHelpers.isEmpty(category)) {
        return false;
      }
      ArticleQueryState queryState = this.appSettings.getQueryState(listType, category);
      if (queryState == null) {
        return false;
      }
      List<CellRef> items = queryState.items;
      if (items == null || items.isEmpty()) {
        return false;
      }
      boolean viewComments = bundle.getBoolean("view_comments", false);
      int pos = queryState.position;
      // The stored position must index into the item list. Otherwise no article is taken, and the
      // null check below fails the load.
      if ((pos >= 0) && (pos < items.size())) {
        CellRef cellRef = items.get(pos);
        if ((cellRef != null) && (cellRef.isArticleCell()) && (cellRef.article != null)) {
          // The cell's articleId is stored as adId, and a positive value also pulls in the cell's
          // log extra.
          adId = cellRef.articleId;
          article = cellRef.article;
          if (article != null) {
            article.hasCover = cellRef.isSubscribe;
          }
          groupId = article.groupId;
          itemId = article.itemId;
          aggrType = article.aggrType;
          groupFlags = article.groupFlags2;
          articleType = article.articleType;
          if (adId > 0) {
            downloadAppExtra = cellRef.logExtra;
          }
        }
        // Comment targeting uses the article's own group id and, when present, the id of its
        // attached comment.
        if (viewComments && (article != null)) {
          commentGroupId = article.groupId;
          if (article.comment != null)
            commentTargetId = article.comment.commentId;
        }
      }
      if (article == null)
        return false;
    }
    // A true value from the Bundle is kept; otherwise the app-wide setting decides.
    if(!noHwAcceleration)
      noHwAcceleration = appSettings.isForceNoHwAcceleration();
    return true;
  }

  /**
   * Starts from the parsed ext JSON, or from an empty object if it is absent or invalid, then adds
   * only the values that are set. The empty-object fallback comes before any put, so the result is
   * non-null.
   */
  public final JSONObject toJsonExtras() {
    JSONObject obj = null;
    try {
      if (!AppHelpers.isEmpty(extJson))
        try {
          obj = new JSONObject(extJson);
        } catch (Exception e) {}
      if (obj == null)
        obj = new JSONObject();
      if (fromGroupId > 0)
        obj.put("from_gid", fromGroupId);
      if (logPb != null)
        obj.put("log_pb", logPb);
      if (category != null)
        obj.put("category_name", category);
      if (article != null)
        obj.put("user_id", article.getPublisherId());
    } catch (JSONException e) {}
    return obj;
  }

  /**
   * Does not write back to the field, so each call derives the value again from listType and
   * category.
   */
  public final String resolveDetailSource() {
    String detailSource = this.detailSource;

    if (AppHelpers.isEmpty(detailSource)) {
      // Example: category "__all__" gives "click_headline" and "video" gives "click_video"; an
      // empty category leaves the result as it was.
      if (listType == 1) {
        if ("__all__".equals(category))
          detailSource = "click_headline";
        else if (!AppHelpers.isEmpty(category))
          detailSource = "click_" + category;
      } else if (listType == 3) {
        detailSource = "click_search";
      } else if (listType == 4) {
        detailSource = "click_pgc_list";
      } else if (listType == 2) {
        detailSource = "click_favorite";
      } else if (listType == 8) {
        detailSource = "click_read_history";
      } else if (listType == 9) {
        detailSource = "click_push_history";
      } else if (listType == 10) {
        detailSource = "click_refresh_history";
      }
    }
    return detailSource;
  }
}
