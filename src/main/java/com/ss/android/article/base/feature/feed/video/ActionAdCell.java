/*
 * Binds a feed item's action-ad model into a feed card and adds a call button and a source text to
 * the shared ad layout. The bind hook updateDividerAndFilter stores feedItem.actionAdCell in
 * adModel and inflates the views for its style. It then places an info layout by the style number
 * that refreshAdViews returns, and fills that layout, the source text and the button. Styles 3 and
 * 4 count as large: they get a transparent button background with 17sp text, a visible divider
 * instead of the icon, and a right image at the fixed item size. A button click logs an ad click,
 * and for action type 1 with a phone number it also logs a call event and dials; refresh undoes
 * the margins set at bind time and hides the source text.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.ad.click.AdModel;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class ActionAdCell extends AbstractFeedCard {
  /**
   * Created in the constructor and attached to the button layout each time updateLargeImageAdInfo
   * runs.
   */
  private View.OnClickListener actionClickListener;
  /**
   * Replaced on each bind from feedItem.actionAdCell; the other hooks read it and return early or
   * fall back to defaults when it is null.
   */
  public com.ss.android.article.base.feature.model.ActionAdCell adModel;

  public ActionAdCell(Context context, NetworkMonitor networkMonitor, FeedActionHandler actionHandler, ActionController actionController,
					  int serverType, DateFormatter dateFormatter, int position, int titleLineCount, int bottomMargin, int topMargin, int headerHeight,
					  AtomicBoolean loadFlag) {
	super(context, networkMonitor, actionHandler, actionController, serverType, dateFormatter, position, titleLineCount, bottomMargin, topMargin,
			headerHeight, loadFlag);
	this.actionClickListener = new View.OnClickListener() {
	  @Override
	  public final void onClick(View view) {
		// A click before any bind, or with no context, does nothing.
		if ((adModel == null) || (ActionAdCell.this.context == null)) {
		  return;
		}
		// The same JSON, holding log_extra only when it is non-empty, goes with both the general
		// click event and the call event.
		JSONObject json = new JSONObject();
		try {
		  if (!AppHelpers.isEmpty(adModel.logExtra)) {
			json.put("log_extra", adModel.logExtra);
		  }
		  // Any exception while logging the click is swallowed, so the dial step below still runs.
		  AdEventLogger.logEvent(ActionAdCell.this.context, "embeded_ad", "click", adModel.creativeId, 2L, json, 2);
		} catch (Exception ignored) {
		}
		// Only action type 1 acts; every other type gets only the click event above.
		switch (adModel.actionType) {
		  case 1:
			if (!AppHelpers.isEmpty(adModel.phoneNumber)) {
			  try {
				// The call event passes the action type as its value, where the click event passes
				// 2.
				AdEventLogger.logEvent(ActionAdCell.this.context, "feed_call", "click_call", adModel.creativeId,
						adModel.actionType, json, 2);
				AppUtils.dial(ActionAdCell.this.context, adModel.phoneNumber);
			  } catch (Exception ignored) {
			  }
			}
			break;
		  default:
			break;
		}
	  }
	};

  }

  @Override
  protected final void updateDividerAndFilter() {
	super.updateDividerAndFilter();
	// The assignment inside the condition is what loads adModel; with no feed item, adModel keeps
	// its previous value and only the base binding is done.
	if ((this.feedItem == null) || ((adModel = this.feedItem.actionAdCell) == null)) {
	  return;
	}
	// Any other adStyle than 1 to 4 inflates nothing here, but the calls below still run with it.
	inflateAdStyle(this.adModel.adStyle, adModel.imageInfo);
	inflateActionAdInfo(adModel.adStyle);
	inflateActionAd(adModel.adStyle);
	applyStyle(adModel.adStyle);
	// Full width and wrapped height; the margins come from the style branch below.
	LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	InfoLayout l = null;
	// Styles 1 and 2 use topInfoLayout with a bottom margin taken from the settings; style 3 uses
	// topInfoLayout with a zero bottom margin; style 4 uses rightCreativityInfoLayout; any other
	// value keeps topInfoLayout's current params.
	switch (this.refreshAdViews()) {
	  case 1:
	  case 2:
		l = this.topInfoLayout;
		// Bottom margin is 6dp when both spacing settings are on, 7dp with only the first one, and
		// the feed_info_layout_margin_bottom dimension otherwise.
		if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
		  if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
			layoutParams.setMargins(
					context.getResources().getDimensionPixelOffset(
							R.dimen.feed_item_horizontal_margin),
					context.getResources().getDimensionPixelOffset(
							R.dimen.feed_info_layout_title_gap_small),
					context.getResources().getDimensionPixelOffset(
							R.dimen.list_item_horizontal_outside_padding),
					(int) DimensUtils.dip2Px(context, 6.0F));
		  } else {
			layoutParams.setMargins(
					context.getResources().getDimensionPixelOffset(
							R.dimen.feed_item_horizontal_margin),
					context.getResources().getDimensionPixelOffset(
							R.dimen.feed_info_layout_title_gap_small),
					context.getResources().getDimensionPixelOffset(
							R.dimen.list_item_horizontal_outside_padding),
					(int) DimensUtils.dip2Px(context, 7.0F));
		  }
		} else {
		  layoutParams
				  .setMargins(
						  context.getResources().getDimensionPixelOffset(
								  R.dimen.feed_item_horizontal_margin),
						  context.getResources()
								  .getDimensionPixelOffset(
										  R.dimen.feed_info_layout_title_gap_small),
						  context.getResources().getDimensionPixelOffset(
								  R.dimen.list_item_horizontal_outside_padding),
						  context.getResources().getDimensionPixelOffset(
								  R.dimen.feed_info_layout_margin_bottom));
		}
		l.setLayoutParams(layoutParams);
		break;
	  case 3:
		l = this.topInfoLayout;
		layoutParams.setMargins(
				context.getResources().getDimensionPixelOffset(
						R.dimen.feed_item_horizontal_margin),
				context.getResources().getDimensionPixelOffset(
						R.dimen.feed_info_layout_title_gap_small),
				context.getResources().getDimensionPixelOffset(
						R.dimen.list_item_horizontal_outside_padding),
				0);
		l.setLayoutParams(layoutParams);
		break;
	  case 4:
		l = this.rightCreativityInfoLayout;
		// With the gravity setting the layout gets a 10dp left margin and no right margin; without
		// it, no left margin and the right-info right margin.
		if (appConfig.getAppSettings().isSingleImageGravityChange()) {
		  layoutParams.setMargins(
				  (int) DimensUtils.dip2Px(context, 10.0F),
				  context.getResources().getDimensionPixelOffset(
						  R.dimen.right_info_view_group_margin_top), 0, 0);
		} else {
		  layoutParams
				  .setMargins(
						  0,
						  context.getResources()
								  .getDimensionPixelOffset(
										  R.dimen.right_info_view_group_margin_top),
						  context.getResources().getDimensionPixelOffset(
								  R.dimen.right_info_view_group_margin_right), 0);
		}
		l.setLayoutParams(layoutParams);
		break;
	  default:
		l = this.topInfoLayout;
		break;
	}
	if (l != null) {
	  l.setVisibility(View.VISIBLE);
	  // fillLayout fills the data, which includes the flags from fillExtraInfo, before it is bound
	  // to the chosen layout.
	  InfoLayout.InfoLayoutData infoLayoutData = InfoLayout.InfoLayoutData.obtain();
	  fillLayout(infoLayoutData);
	  l.setDislikeOnClickListener(dislikeListener);
	  l.bindData(infoLayoutData);
	  // This top margin replaces the one from the switch: 5dp or 6dp under the spacing settings,
	  // otherwise the feed_info_layout_image_gap dimension.
	  ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) l.getLayoutParams();
	  if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
		if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
		  params.topMargin = (int) DimensUtils.dip2Px(context, 5.0F);
		} else {
		  params.topMargin = (int) DimensUtils.dip2Px(context, 6.0F);
		}
	  } else {
		params.topMargin = context.getResources().getDimensionPixelSize(
				R.dimen.feed_info_layout_image_gap);
	  }
	}
	setTitle(adModel.title, adModel.adStyle);
	updateLargeImageAdInfo();
	// The feed item's source wins when it has non-blank text; otherwise the ad's own source is
	// shown, even when that is empty.
	if ((this.feedItem != null) && (this.adModel != null) && (this.actionAdInfoText != null)) {
	  String sourceText = this.feedItem.source;
	  if (!AppHelpers.isEmpty(sourceText) && !AppHelpers.isEmpty(sourceText.trim())) {
		this.actionAdInfoText.setText(sourceText);
	  } else {
		this.actionAdInfoText.setText(adModel.source);
	  }
	}
	if ((this.actionAdBtnLayout != null) && (this.adModel != null) && (this.actionAdText != null)) {
	  DimensUtils.setViewVisibility(this.actionAdIcon, View.VISIBLE);
	  // The button takes the model's text when it has one, a string resource for action type 1,
	  // and otherwise keeps its current text.
	  if (!AppHelpers.isEmpty(adModel.btnText)) {
		this.actionAdText.setText(adModel.btnText);
	  } else if (adModel.actionType == 1) {
		this.actionAdText.setText(resources.getString(R.string.actionad_action_text));
	  }
	}
	adjustAdInfoMargin(this.actionAdInfoText, adModel.adStyle);
	DimensUtils.setViewVisibility(this.lbsAdInfoLayout, View.GONE);
	DimensUtils.setViewVisibility(this.appAdInfoLayout, View.GONE);
	DimensUtils.setViewVisibility(this.actionAdInfoText, View.VISIBLE);
	DimensUtils.setViewVisibility(this.actionAdBtnLayout, View.VISIBLE);
	// Large styles show the divider and hide again the icon made visible above; smaller styles
	// show the icon and hide the divider.
	if ((this.actionAdDivider != null) && (this.actionAdIcon != null)) {
	  if (this.isLargeStyle()) {
		this.actionAdDivider.setVisibility(View.VISIBLE);
		this.actionAdIcon.setVisibility(View.GONE);
		return;
	  }
	  this.actionAdDivider.setVisibility(View.GONE);
	  this.actionAdIcon.setVisibility(View.VISIBLE);
	}

  }

  @Override
  protected final void refreshActionAdColors() {
	super.refreshActionAdColors();
	if (this.actionAdInfoText != null) {
	  this.actionAdInfoText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi3));
	}
	if (this.actionAdProgress != null) {
	  // themedRes picks the drawable for the current theme, and the bounds are read back and set
	  // on the new progress drawable.
	  Drawable progressDrawable = resources.getDrawable(AppHelpers
			  .themedRes(R.drawable.action_ad_progress_bar_horizontal));
	  this.actionAdProgress.setProgressDrawable(progressDrawable);
	  Rect rect = actionAdProgress.getProgressDrawable().getBounds();
	  this.actionAdProgress.getProgressDrawable().setBounds(rect);
	}
  }

  @Override
  protected final void applyActionAdStyle() {
	super.applyActionAdStyle();
	// Non-large styles use this begin color with 12sp text.
	int textColor = R.color.ad_action_btn_begin_text_color;
	if (this.isLargeStyle()) {
	  DimensUtils.setViewBackground(actionAdBtnLayout, AppHelpers.themedRes(R.color.transparent));
	} else {
	  DimensUtils.setViewBackground(actionAdBtnLayout, AppHelpers.themedRes(R.drawable.ad_action_btn_begin_bg));
	}
	if (this.actionAdText != null) {
	  if (isLargeStyle()) {
		this.actionAdText.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ad_action_btn_open_creativity_bg)));
		this.actionAdText.setTextSize(17.0F);
	  } else {
		this.actionAdText.setTextColor(resources.getColor(AppHelpers.themedRes(textColor)));
		this.actionAdText.setTextSize(12.0F);
	  }
	}
	if (actionAdProgress != null) {
	  // The progress bar is always hidden, and as INVISIBLE it keeps its space in the layout.
	  actionAdProgress.setVisibility(View.INVISIBLE);
	}
  }

  /**
   * False when there is no model.
   */
  private boolean isLargeStyle() {
	return (adModel != null) && ((adModel.adStyle == 3) || (adModel.adStyle == 4));
  }

  @Override
  protected final void bindLargeImageAd() {
	// The image is not resized when the layout, the model or its image info is missing, or when
	// the info fails isValid.
	if ((this.rightImageAdImageLayout == null) || (this.adModel == null) || (this.adModel.imageInfo == null)
			|| (!this.adModel.imageInfo.isValid())) {
	  return;
	}
	if (this.isLargeStyle()) {
	  ViewGroup.LayoutParams layoutParams = rightImageAdImageLayout.getLayoutParams();
	  layoutParams.width = FeedDimens.itemImageWidth;
	  layoutParams.height = FeedDimens.itemImageHeight;
	} else {
	  ViewGroup.LayoutParams layoutParams = rightImageAdImageLayout.getLayoutParams();
	  layoutParams.width = FeedDimens.adImageWidth;
	  // Height keeps the image's aspect ratio in integer math: with adImageWidth 300 and a 640x480
	  // image it is 300*480/640 = 225.
	  layoutParams.height = FeedDimens.adImageWidth * this.adModel.imageInfo.mHeight
			  / this.adModel.imageInfo.mWidth;
	}
  }

  @Override
  protected final void adjustLargeImage() {
	if ((this.largeImage == null) || (this.adModel == null) || (this.adModel.imageInfo == null)
			|| (!adModel.imageInfo.isValid())) {
	  return;
	}
	// Same aspect-ratio scaling against imageWidth2: with a width of 600 and a 1200x800 image the
	// height becomes 400.
	int height = imageWidth2 * this.adModel.imageInfo.mHeight / this.adModel.imageInfo.mWidth;
	this.setViewHeight(largeImage, height);
  }

  @Override
  public final void onItemClick(View view) {
	// The click goes to the category provider with this card's position; without a provider
	// nothing happens.
	if (categoryProvider != null) {
	  categoryProvider.handleItemClick(feedPosition, view);
	}
  }

  @Override
  protected final void fillExtraInfo(InfoLayout.InfoLayoutData infoLayoutData) {
	if (adModel == null) {
	  return;
	}
	// Cells that are not normal get no extra info flags.
	if (!feedItem.isNormalCell()) {
	  return;
	}
	String s = adModel.source;
	if (!AppHelpers.isEmpty(s)) {
	  if (!AppHelpers.isEmpty(s.trim())) {
		// Flag example: a style 3 item whose feed item shows a label gets 128|256|1 = 385, while a
		// style 1 item whose title check returns false gets only 1.
		if (isLargeStyle()) {
		  if (feedItem.showLabel()) {
			infoLayoutData.flags |= 128;
		  }
		  infoLayoutData.flags |= 256;
		}
		// isTitleEmpty can set bit 256 for any style; setting it a second time changes nothing.
		if (isTitleEmpty(adModel.adStyle, feedItem.source)) {
		  infoLayoutData.flags |= 256;
		}
		infoLayoutData.flags |= 1;
		infoLayoutData.sourceName = s;
	  }
	}
  }

  @Override
  protected final void updateLargeImageAdInfo() {
	super.updateLargeImageAdInfo();
	// Runs after the base class update, so the button layout ends up with this card's click
	// listener.
	setOnClickIfValid(actionAdBtnLayout, actionClickListener);
  }

  @Override
  protected final int refreshAdViews() {
	// With no model this returns 0, which lands in the bind hook's default branch.
	if (adModel != null) {
	  return adModel.adStyle;
	}
	return 0;
  }

  @Override
  protected final String updateMultiImageAd() {
	if (adModel != null) {
	  // Returns the model's label, or null when there is no model.
	  return adModel.label;
	}
	return null;
  }

  @Override
  protected final int updateRightTitle() {
	// The same value 16 for every action ad, whatever its style.
	return 16;
  }

  @Override
  public final void refresh() {
	super.refresh();
	// Hides the source text that the bind made visible; the next bind shows it again.
	DimensUtils.setViewVisibility(actionAdInfoText, View.GONE);
	if (topInfoLayout != null) {
	  ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topInfoLayout
			  .getLayoutParams();
	  // Restores topInfoLayout's margins: top 5dp and bottom 6dp with both spacing settings, 6dp
	  // and 7dp with only the first, else the title-gap and margin-bottom dimensions; this also
	  // replaces the zero bottom margin that style 3 sets.
	  if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
		if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
		  layoutParams.topMargin = (int) DimensUtils.dip2Px(context, 5.0F);
		  layoutParams.bottomMargin = (int) DimensUtils.dip2Px(context, 6.0F);
		} else {
		  layoutParams.topMargin = (int) DimensUtils.dip2Px(context, 6.0F);
		  layoutParams.bottomMargin = (int) DimensUtils.dip2Px(context, 7.0F);
		}
	  } else {
		layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(
				R.dimen.feed_info_layout_margin_bottom);
		layoutParams.topMargin = context.getResources().getDimensionPixelSize(
				R.dimen.feed_info_layout_title_gap);
	  }
	}
  }
}
