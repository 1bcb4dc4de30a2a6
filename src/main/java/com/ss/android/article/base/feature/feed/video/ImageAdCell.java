/*
 * A feed card for an image ad whose data is the feed item's CellExtra. Binding chooses a layout,
 * records it in layoutMode, and fills the matching title view and info layout. In the side-title
 * layout, a one-shot pre-draw listener checks the rendered line count and, past two lines, swaps
 * the side info row for the top one. refresh reverses what the bind did for the recorded
 * layoutMode, and loadImages shows the image for that mode's view, so both depend on layoutMode
 * still holding the last bind's value. Three click listeners pass item, dislike and more-action
 * clicks with the card position to the category provider.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.feed.FeedCardState;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.CellExtra;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Feed card for an image ad backed by the item's CellExtra. layoutMode records the chosen layout,
 * and refresh and loadImages rely on it keeping the value from the last bind.
 */
public final class ImageAdCell extends FeedCellHolder implements FeedCardState {
  /**
   * Taken from feedItem.extraInfo on each bind; when it is null the bind stops after the base
   * class work.
   */
  private CellExtra imageModel;
  /**
   * Set during a side-image bind according to readyFlag; cleared by refresh and resetLoaded.
   */
  private boolean imageLoaded;
  // 0: title only, 1: right image with side title, 2: large image
  private int layoutMode;

  /**
   * Registered on the side title only in layout 1; it removes itself on its first pre-draw, so it
   * runs once per bind.
   */
  private ViewTreeObserver.OnPreDrawListener preDrawListener2;
  private View.OnClickListener itemClickListener;
  final View.OnClickListener dislikeClickListener;
  final View.OnClickListener moreActionClickListener;
  /**
   * Flag shared with the caller; while it is false, a side-image bind loads the image at once.
   */
  private AtomicBoolean readyFlag; 

  private ImageAdCell(Context context, NetworkMonitor networkMonitor, FeedActionHandler actionHandler, ActionController actionController,
					  int serverType, DateFormatter dateFormatter, int position, int titleLineCount, int bottomMargin, int topMargin,
					  AtomicBoolean readyFlag, byte marker) {
	super(context, networkMonitor, actionHandler, actionController, serverType, dateFormatter, position, titleLineCount,
			bottomMargin, topMargin);
	this.itemClickListener = new View.OnClickListener() {
	  @Override
	  public final void onClick(View view) {
		// Each listener reads feedPosition at click time, so it follows the item the card was last
		// bound to.
		ImageAdCell.this.categoryProvider.handleItemClick(ImageAdCell.this.feedPosition, view);
	  }
	};
	this.dislikeClickListener = new View.OnClickListener() {
	  @Override
	  public final void onClick(View view) {
		ImageAdCell.this.categoryProvider.handlePopIconClick(ImageAdCell.this.feedPosition, view, 9);
	  }
	};
	this.moreActionClickListener = new View.OnClickListener() {
	  @Override
	  public final void onClick(View view) {
		ImageAdCell.this.categoryProvider.handleMoreActionClick(ImageAdCell.this.feedPosition, view);
	  }
	};

	this.readyFlag = readyFlag;
	// Moves the info row below the image once the side title needs more than two lines.
	this.preDrawListener2 = new ViewTreeObserver.OnPreDrawListener() {
	  @Override
	  public final boolean onPreDraw() {
		// Removing itself first keeps the check to one pass, whichever branch follows.
		rightTitleText.getViewTreeObserver().removeOnPreDrawListener(this);
		boolean ret;
		// Example: a three-line title hides the side info row, binds the top info layout with time
		// info added, and zeroes the side title's bottom margin.
		if (rightTitleText.getLineCount() > 2) {
		  rightInfoLayout.setVisibility(View.GONE);
		  rightInfoLayout.reset();
		  ImageAdCell.this.topInfoLayout.setVisibility(View.VISIBLE);
		  ImageAdCell.this.topInfoLayout.setDislikeOnClickListener(dislikeClickListener);
		  ImageAdCell.this.topInfoLayout.setMoreActionClickListener(moreActionClickListener);
		  InfoLayout.InfoLayoutData infoLayoutData = InfoLayout.InfoLayoutData.obtain();
		  fillCreativeFlag(infoLayoutData);
		  fillTimeInfo(infoLayoutData);
		  fillTopInfo(infoLayoutData);
		  setupTitleFlags(infoLayoutData);
		  ImageAdCell.this.topInfoLayout.bindData(infoLayoutData);
		  ((ViewGroup.MarginLayoutParams) ImageAdCell.this.rightTitleLayout.getLayoutParams()).bottomMargin = 0;
		  ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) ImageAdCell.this.topInfoLayout.getLayoutParams();
		  if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
			if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
			  params.topMargin = (int) DimensUtils.dip2Px(ImageAdCell.this.context, 5.0F);
			} else {
			  params.topMargin = (int) DimensUtils.dip2Px(ImageAdCell.this.context, 6.0F);
			}
		  } else {
			params.topMargin = (int) DimensUtils.dip2Px(ImageAdCell.this.context, 8.0F);
		  }
		  // Returning false cancels this frame's draw, so the changed layout is measured before
		  // anything is shown; with two lines or fewer, drawing goes on.
		  ret = false;
		} else {
		  ret = true;
		}
		return ret;

	  }
	};

  }

  public ImageAdCell(Context context, NetworkMonitor networkMonitor, FeedActionHandler actionHandler, ActionController actionController,
					 int serverType, DateFormatter dateFormatter, int position, int titleLineCount, int bottomMargin, int topMargin,
					 AtomicBoolean readyFlag) {
	// The byte argument only selects the private constructor.
	this(context, networkMonitor, actionHandler, actionController, serverType, dateFormatter, position, titleLineCount,
			bottomMargin, topMargin, readyFlag, (byte) 0);
  }

  @Override
  protected final void updateDividerAndFilter() {
	super.updateDividerAndFilter();
	this.imageModel = this.feedItem.extraInfo;
	if (this.imageModel == null) {
	  return;
	}
	// Cleared again in refresh.
	this.rootLayout.setOnClickListener(itemClickListener);
	// Reset to title-only before the branches; only the side-image branch below changes it.
	this.layoutMode = 0;
	// Both entries tell whether images may be loaded on the current network.
	boolean[] noImageOption = new boolean[2];
	// Without utilsHelper both entries stay false, which leads to the title-only layout.
	if (utilsHelper != null) {
	  boolean wifi = utilsHelper.isWifi();
	  boolean networkAvailable = utilsHelper.isConnected();
	  int loadImagePref = appConfig.loadImagePref;
	  boolean showImage;
	  // Images are off when the device is not on Wi-Fi and is either offline or has loadImagePref
	  // 2; mobile data with any other preference still allows images.
	  if (!wifi && (!networkAvailable || loadImagePref == 2)) {
		showImage = false;
	  } else {
		showImage = true;
	  }
	  noImageOption[0] = showImage;
	  noImageOption[1] = showImage;
	}
	boolean isSingle = noImageOption[0];
	boolean isNoImage = noImageOption[1];
	if ((isNoImage) && (CellExtra.DISPLAY_MODE_TWO == 0)
			&& (!AppHelpers.isEmpty((String) null))) {
	  this.layoutMode = 1;
	  inflateRightTitle();
	  this.rightTitleLayout.setVisibility(View.VISIBLE);
	  ViewGroup.LayoutParams layoutParams = rightPicView.getLayoutParams();
	  // Wide screens use the fixed item image size; other screens use this card's imageWidth and
	  // imageHeight.
	  if (AppHelpers.isWideScreen(context)) {
		layoutParams.width = FeedDimens.itemImageWidth;
		layoutParams.height = FeedDimens.itemImageHeight;
	  } else {
		layoutParams.width = imageWidth;
		layoutParams.height = imageHeight;
	  }
	  rightPicView.setLayoutParams(layoutParams);
	  ImageInfo imageInfo = new ImageInfo(null, null);
	  TimeFormatter.bindImage(rightPicView, imageInfo);
	  // While the shared flag is unset, the image loads now and imageLoaded stays false; once it
	  // is set, nothing loads here and imageLoaded becomes true.
	  if (!readyFlag.get()) {
		loadImages();
		imageLoaded = false;
	  } else {
		imageLoaded = true;
	  }
	} else if ((isSingle) && (CellExtra.DISPLAY_MODE_THREE == 0)
			&& (imageSpacing > 0)) {
	  AppHelpers.isEmpty((String) null);
	}
	// Layout 1 hides the main title and uses the side title with a side info row that has no time
	// info; the other layouts use the main title and the top info row.
	if (this.layoutMode == 1) {
	  this.titleText.setVisibility(View.GONE);
	  bindTitleView(this.rightTitleText);
	  this.rightInfoLayout.setVisibility(View.VISIBLE);
	  this.rightInfoLayout.setDislikeOnClickListener(dislikeClickListener);
	  this.rightInfoLayout.setMoreActionClickListener(moreActionClickListener);
	  InfoLayout.InfoLayoutData infoLayoutData2 = InfoLayout.InfoLayoutData.obtain();
	  fillCreativeFlag(infoLayoutData2);
	  fillTopInfo(infoLayoutData2);
	  setupTitleFlags(infoLayoutData2);
	  rightInfoLayout.bindData(infoLayoutData2);
	  // Removing before adding keeps one registration when the card is bound again before it is
	  // drawn.
	  this.rightTitleText.getViewTreeObserver().removeOnPreDrawListener(preDrawListener2);
	  this.rightTitleText.getViewTreeObserver().addOnPreDrawListener(preDrawListener2);
	} else {
	  bindTitleView(this.titleText);
	  this.topInfoLayout.setVisibility(View.VISIBLE);
	  this.topInfoLayout.setDislikeOnClickListener(dislikeClickListener);
	  this.topInfoLayout.setMoreActionClickListener(moreActionClickListener);
	  InfoLayout.InfoLayoutData infoLayoutData = InfoLayout.InfoLayoutData.obtain();
	  fillCreativeFlag(infoLayoutData);
	  fillTimeInfo(infoLayoutData);
	  fillTopInfo(infoLayoutData);
	  setupTitleFlags(infoLayoutData);
	  // Title-only gives the info row a 16dp bottom margin and limits the title to two lines;
	  // refresh restores three lines.
	  if (this.layoutMode == 0) {
		((ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams()).bottomMargin = (int) DimensUtils.dip2Px(context, 16.0F);
		this.titleText.setMaxLines(2);
	  } else if (this.layoutMode == 2) {
		((ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams()).topMargin = (int) DimensUtils.dip2Px(context, 8.0F);
	  }

	  this.topInfoLayout.bindData(infoLayoutData);
	}

  }

  @Override
  protected final void fillSourceInfo(InfoLayout.InfoLayoutData infoLayoutData) {
	// Bit 32 marks the label slot, and the label style comes from the feed item.
	if (imageModel != null) {
	  String source = null;
	  if (!AppHelpers.isEmpty((String) null)) {
		infoLayoutData.flags |= 32;
		infoLayoutData.label = source;
		infoLayoutData.labelStyle = this.feedItem.labelStyle;
	  }
	}
  }

  @Override
  public final void refresh() {
	super.refresh();
	// Clears the item click listener set in the bind, so a recycled card ignores clicks until it
	// is bound again.
	this.rootLayout.setOnClickListener(null);
	this.imageLoaded = false;
	DimensUtils.setViewVisibility(titleText, View.VISIBLE);
	// Branches on the layoutMode from the last bind, so each branch reverses that bind's view
	// changes.
	if (this.layoutMode == 0) {
	  topInfoLayout.reset();
	  topInfoLayout.setVisibility(View.GONE);
	  ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
	  // Restores the bottom margin to 6dp, 7dp or the feed_info_layout_margin_bottom dimension,
	  // replacing the 16dp set for title-only.
	  if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
		if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
		  layoutParams.bottomMargin = (int) DimensUtils.dip2Px(context, 6.0F);
		} else {
		  layoutParams.bottomMargin = (int) DimensUtils.dip2Px(context, 7.0F);
		}
	  } else {
		layoutParams.bottomMargin = context.getResources().getDimensionPixelSize(
				R.dimen.feed_info_layout_margin_bottom);
	  }
	  if (this.titleText != null) {
		this.titleText.setMaxLines(3);
	  }
	} else if (this.layoutMode == 1) {
	  this.rightTitleText.setVisibility(View.VISIBLE);
	  this.rightTitleLayout.setVisibility(View.GONE);
	  this.rightInfoLayout.reset();
	  this.rightInfoLayout.setVisibility(View.GONE);
	  this.rightTitleText.getViewTreeObserver().removeOnPreDrawListener(this.preDrawListener2);
	  // Acts only when the side title ran past two lines, meaning the pre-draw listener had shown
	  // the top info row; that row is hidden again and both margins are restored.
	  if ((rightTitleText.getLineCount() > 2) && (topInfoLayout != null)) {
		topInfoLayout.reset();
		topInfoLayout.setVisibility(android.view.View.GONE);
		ViewGroup.MarginLayoutParams rightTitleLayoutParams = ((ViewGroup.MarginLayoutParams) rightTitleLayout.getLayoutParams());
		ViewGroup.MarginLayoutParams topInfoLayoutParams = ((ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams());
		if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
		  if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
			rightTitleLayoutParams.bottomMargin = (int) DimensUtils.dip2Px(context, 8.0F);
			topInfoLayoutParams.topMargin = (int) DimensUtils.dip2Px(context, 5.0F);
		  } else {
			rightTitleLayoutParams.bottomMargin = (int) DimensUtils.dip2Px(context, 10.0F);
			topInfoLayoutParams.topMargin = (int) DimensUtils.dip2Px(context, 6.0F);
		  }
		} else {
		  rightTitleLayoutParams.bottomMargin = context.getResources().getDimensionPixelSize(
				  R.dimen.feed_item_vertical_margin);
		  topInfoLayoutParams.topMargin = context.getResources().getDimensionPixelSize(
				  R.dimen.feed_info_layout_title_gap);
		}
	  }
	} else if (this.layoutMode == 2) {
	  largeImageLayout.setVisibility(View.GONE);
	  topInfoLayout.reset();
	  topInfoLayout.setVisibility(View.GONE);
	  ViewGroup.MarginLayoutParams params = ((ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams());
	  if (appConfig.getAppSettings().isFeedCellSpacingChange()) {
		if (appConfig.getAppSettings().isMaxCellSpacingChange()) {
		  params.topMargin = (int) DimensUtils.dip2Px(context, 5.0F);
		} else {
		  params.topMargin = (int) DimensUtils.dip2Px(context, 6.0F);
		}
	  } else {
		params.topMargin = context.getResources().getDimensionPixelSize(
				R.dimen.feed_info_layout_title_gap);
	  }
	}
	// Only the image view of the recorded layout has its image info tag cleared; title-only has
	// none to clear.
	if (this.layoutMode == 1) {
	  if (rightPicView != null) {
		rightPicView.setTag(R.id.tag_image_info, null);
	  }
	} else if (this.layoutMode == 2) {
	  largeImage.setTag(R.id.tag_image_info, null);
	}
  }

  @Override
  public final boolean isLoaded() {
	// Reports the flag set during the bind and cleared by refresh or resetLoaded.
	return imageLoaded;
  }

  @Override
  public final void resetLoaded() {
	this.imageLoaded = false;
  }

  @Override
  public final void loadImages() {
	ImageInfo imageInfo;
	// Shows the image info stored for the view of the current layout, then clears its tag, so a
	// second call finds nothing; title-only does nothing.
	if (this.layoutMode == 1) {
	  imageInfo = TimeFormatter.getImageInfo(this.rightPicView);
	  if (imageInfo != null) {
		AppHelpers.showImage(this.rightPicView, imageInfo);
		this.rightPicView.setTag(R.id.tag_image_info, null);
		return;
	  }
	} else if (this.layoutMode == 2) {
	  imageInfo = TimeFormatter.getImageInfo(this.largeImage);
	  if (imageInfo != null) {
		AppHelpers.showImage(this.largeImage, imageInfo);
		this.largeImage.setTag(R.id.tag_image_info, null);
	  }
	}
  }

  /**
   * Applied to whichever title view the layout uses, the main title or the side title.
   */
  private void bindTitleView(TextView textView) {
	if ((AppHelpers.isEmpty((String) null))) {
	  textView.setVisibility(View.GONE);
	} else {
	  textView.setText(null);
	  // A positive read time marks the item as read and disables the title view.
	  textView.setEnabled(feedItem.readTime > 0 ? false : true);
	}
  }

  final void setupTitleFlags(InfoLayout.InfoLayoutData infoLayoutData) {
	// Only normal cells are considered for the source flag, bit 1, and its trimmed source name.
	if (feedItem.isNormalCell()) {
	  String str = null;
	  if (!AppHelpers.isEmpty((String) null)) {
		str = null;
		if (!AppHelpers.isEmpty(str.trim())) {
		  infoLayoutData.flags |= 1;
		  infoLayoutData.sourceName = str.trim();
		}
	  }
	}
  }

}
