/*
 * Binds one related-article row and handles taps on it. The click listener reads the presenter
 * from the tapped view's tag and stamps publishTime with the click time. Unless displayMode is 2,
 * it also recolours the title, builds event parameters, and then opens the article. Opening goes
 * through the host DetailView when that host accepts the article; otherwise it uses the open page
 * URL, the open URL, or an explicit detail activity intent. Any throwable raised during a click is
 * caught and printed, so a failed tap simply does nothing more.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.DetailView;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.view.NewVideoDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.event.EventLogger;
import com.ss.android.detail.R;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.common.util.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public final class RelatedArticlePresenter extends ActionBaseFragment {
   public Article article;
   public View itemView;
   public TextView titleView;
   public NightModeAsyncImageView imageView;
   public Context context;
   public AppData appConfig;
   public final Resources resources;
   public boolean loading = false;
   /**
    * The source group id, added to events and intents only when it is positive.
    */
   long fromGroupId;
   int displayMode = 1;
   // The night mode the row was last coloured for (the related pictures grid)
   boolean nightMode;
   final View.OnClickListener clickListener = new View.OnClickListener() {
	  @Override
	  public final void onClick(View view) {
		 try {
			if (view != null) {
			   Object tag = view.getTag();
			   RelatedArticlePresenter clicked;
			   // Views without a presenter tag produce null, and the click is ignored.
			   if (tag instanceof RelatedArticlePresenter) {
				  clicked = (RelatedArticlePresenter) tag;
			   } else {
				  clicked = null;
			   }

			   long now = System.currentTimeMillis();
			   // Skip clicks that come less than a second after the stored timestamp
			   if (clicked != null
			   && clicked.article != null
			   && clicked.article.groupId > 0L
			   && now - clicked.article.publishTime >= 1000L) {
				  long groupId = clicked.article.groupId;
				  long itemId = clicked.article.itemId;
				  int aggrType = clicked.article.aggrType;
				  // The click time goes into publishTime, so a second tap within 1000 ms of the
				  // first is dropped; in mode 2 the field is not updated.
				  if (RelatedArticlePresenter.this.displayMode != 2) {
					 clicked.article.publishTime = now;
					 clicked.titleView.setSelected(false);
					 if (clicked.article.publishTime > 0L) {
						clicked.titleView.setTextColor(RelatedArticlePresenter.this.resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi2_press)));
					 }
				  }

				  JSONObject params = new JSONObject();
				  String url;
				  if (RelatedArticlePresenter.this.displayMode == 2) {
					 try {
						params.put("item_id", itemId);
					 } catch (JSONException e) {
						;
					 }
				  } else {
					 if (RelatedArticlePresenter.this.fromGroupId > 0L) {
						try {
						   params.put("from_gid", RelatedArticlePresenter.this.fromGroupId);
						} catch (JSONException e) {
						   ;
						}
					 }

					 url = clicked.article.outerSchema;
					 // An outer schema that the handler accepts for the package named in the call
					 // is opened directly, and the click ends there with no further navigation.
					 if (!AppHelpers.isEmpty(url) && AdUrlHandler.canHandleUrl(RelatedArticlePresenter.this.context, "com.youku.phone", url)) {
						AdUrlHandler.handleUrl(RelatedArticlePresenter.this.context, url);
						EventLogger.logEvent(RelatedArticlePresenter.this.context, "detail", "enter_youku");
						return;
					 }

					 // Logs the gallery click, with fromGroupId as its value.
					 EventLogger.logEvent(RelatedArticlePresenter.this.context, "detail", "click_related_gallery", RelatedArticlePresenter.this.fromGroupId, 0L);
				  }

				  // When the context is a DetailView whose canShowArticle returns true, no
				  // navigation happens here.
				  if (!(RelatedArticlePresenter.this.context instanceof DetailView) || !((DetailView) RelatedArticlePresenter.this.context).canShowArticle(RelatedArticlePresenter.this.article)) {
					 Intent intent;
					 // openPageUrl takes precedence over openUrl, and either one is passed through
					 // normalizeUrl before it is handled.
					 if (!AppHelpers.isEmpty(RelatedArticlePresenter.this.article.openPageUrl)) {
						String pageUrl = UrlUtils.normalizeUrl(clicked.article.openPageUrl);
						AdUrlHandler.handleUrl(RelatedArticlePresenter.this.context, pageUrl);
					 } else if (!AppHelpers.isEmpty(RelatedArticlePresenter.this.article.openUrl)) {
						url = UrlUtils.normalizeUrl(clicked.article.openUrl);
						AdUrlHandler.handleUrl(RelatedArticlePresenter.this.context, url);
					 } else {
						// With neither URL set, a detail activity is started with the article's
						// ids; group flags that mark a video switch it to the video detail
						// activity.
						intent = new Intent(RelatedArticlePresenter.this.context, NewDetailActivity.class);
						intent.putExtra("view_single_id", true);
						intent.putExtra("group_id", groupId);
						intent.putExtra("item_id", itemId);
						intent.putExtra("aggr_type", aggrType);
						intent.putExtra("detail_source", "click_related");
						intent.putExtra("group_flags", clicked.article.groupFlags2);
						if (AppHelpers.isVideoDetail((long) clicked.article.groupFlags2)) {
						   intent.setClass(RelatedArticlePresenter.this.context, NewVideoDetailActivity.class);
						}

						if (RelatedArticlePresenter.this.fromGroupId > 0L) {
						   intent.putExtra("from_gid", RelatedArticlePresenter.this.fromGroupId);
						}

						RelatedArticlePresenter.this.context.startActivity(intent);
					 }
				  }
			   }
			}
		 } catch (Throwable t) {
			t.printStackTrace();
		 }
	  }
   };

   /**
    * displayMode 2 changes click handling: no timestamp or title recolour, item_id is put in the
    * parameters instead of from_gid, and there is no outer-schema check or gallery event.
    */
   public RelatedArticlePresenter(Context context, int displayMode) {
      this.context = context;
      this.appConfig = AppData.getInstance3();
      this.resources = context.getResources();
      this.displayMode = displayMode;
   }
}
