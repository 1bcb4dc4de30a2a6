package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.ShopAdModel;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * Location-based shop ad card; adData.mode chooses the layout style.
 */
public final class EmbeddedAdCard
  extends AbstractFeedCard
{
  private ShopAdModel adData;
  
  public EmbeddedAdCard(Context paramContext, NetworkMonitor paramNetworkMonitor, FeedActionHandler paramFeedActionHandler, ActionController paramActionController, int paramInt1, DateFormatter paramDateFormatter, int paramInt2, int paramInt3, int paramInt4, int paramInt5, int paramInt6, AtomicBoolean paramAtomicBoolean)
  {
    super(paramContext, paramNetworkMonitor, paramFeedActionHandler, paramActionController, paramInt1, paramDateFormatter, paramInt2, paramInt3, paramInt4, paramInt5, paramInt6, paramAtomicBoolean);
  }
  
  @Override
  protected final void updateDividerAndFilter()
  {
    if (this.feedItem != null)
    {
      // With no shop ad nothing is bound, not even the base divider and filter.
      this.adData = this.feedItem.lbsAdCell;
      if (this.adData != null)
      {
        super.updateDividerAndFilter();
        inflateRightImageAd();
        // The views for the style are inflated before applyStyle points the shared fields at them.
        inflateLbsAdInfo(this.adData.mode);
        applyStyle(this.adData.mode);
        DimensUtils.setViewVisibility(this.largeImageAdInfoLayout, View.GONE);
        DimensUtils.setViewVisibility(this.largeImageLayout, View.GONE);
        DimensUtils.setViewVisibility(this.rightImageAdLayout, View.VISIBLE);
        DimensUtils.setViewVisibility(this.adInfoLayout, View.VISIBLE);
        DimensUtils.setViewVisibility(this.largeImageAdInfoView, View.VISIBLE);
        showImage(this.adData.image);
        setTitle(this.adData.description, this.adData.mode);
        this.topInfoLayout.setVisibility(View.VISIBLE);
        // layoutData is filled and bound only after the click listeners are attached.
        InfoLayout.InfoLayoutData layoutData = InfoLayout.InfoLayoutData.obtain();
        fillLayout(layoutData);
        this.topInfoLayout.setDislikeOnClickListener(this.dislikeListener);
        this.topInfoLayout.setMoreActionClickListener(this.moreActionListener);
        this.topInfoLayout.bindData(layoutData);
        String address;
        if ((this.adData != null) && (this.adData.hasLocation())) {
          // Example: "500m / Area Street 1"; built only when the ad has a location.
          address = this.adData.distance + " / " + this.adData.merchantArea + " " + this.adData.shop;
        } else {
          address = null;
        }
        if (this.lbsAdAddressText != null) {
          this.lbsAdAddressText.setText(address);
        }
        if (this.adData != null)
        {
          if (this.lbsAdInfoLayout != null) {
            this.lbsAdInfoLayout.setVisibility(View.VISIBLE);
          }
          if (this.lbsAdCurrentPriceText != null) {
            this.lbsAdCurrentPriceText.setText(this.adData.price);
          }
          if (this.lbsAdOriginPriceText != null)
          {
            this.lbsAdOriginPriceText.setText(this.adData.value);
            this.lbsAdOriginPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
          }
          if ((this.lbsAdSoldNumberText != null) && (!AppHelpers.isEmpty(this.adData.sales))) {
            this.lbsAdSoldNumberText.setText(this.adData.sales);
          }
        }
        updateLargeImageAdInfo();
        // The LBS block always replaces the action and app download info on this card.
        DimensUtils.setViewVisibility(this.lbsAdInfoLayout, View.VISIBLE);
        DimensUtils.setViewVisibility(this.actionAdInfoText, View.GONE);
        DimensUtils.setViewVisibility(this.appAdInfoLayout, View.GONE);
        DimensUtils.setViewVisibility(this.actionAdBtnLayout, View.GONE);
      }
    }
  }
  
  @Override
  protected final void bindImage(ImageInfo paramImageInfo)
  {
    // The tag icon, when present, is shown only while the ad has appointment text.
    if ((this.adData != null) && (paramImageInfo != null))
    {
      super.bindImage(paramImageInfo);
      if (this.rightImageAdTagIcon == null) {
        return;
      }
      if (AppHelpers.isEmpty(this.adData.appointment)) {
        DimensUtils.setViewVisibility(this.rightImageAdTagIcon, View.GONE);
      } else {
        DimensUtils.setViewVisibility(this.rightImageAdTagIcon, View.VISIBLE);
        this.rightImageAdTagIcon.setText(this.adData.appointment);
      }
    }
  }
  
  @Override
  protected final void bindLargeImageAd()
  {
    if ((this.rightImageAdImageLayout != null) && (this.adData != null) && (this.adData.image != null) && (this.adData.image.isValid()))
    {
      ViewGroup.LayoutParams localLayoutParams = this.rightImageAdImageLayout.getLayoutParams();
      if (AppHelpers.isWideScreen(this.context))
      {
        localLayoutParams.width = FeedDimens.itemImageWidth;
        // Height keeps the image aspect ratio: width 300 with a 400x200 image gives 150. A width
        // of zero is blocked by isValid().
        localLayoutParams.height = (FeedDimens.itemImageWidth * this.adData.image.mHeight / this.adData.image.mWidth);
      }
      else
      {
        localLayoutParams.width = this.imageWidth;
        localLayoutParams.height = (this.imageWidth * this.adData.image.mHeight / this.adData.image.mWidth);
      }
    }
  }
  
  @Override
  protected final void adjustLargeImage()
  {
    if ((this.largeImage != null) && (this.adData != null) && (this.adData.image != null) && (this.adData.image.isValid()))
    {
      // Example: imageWidth2 720 with a 1280x720 image gives a height of 405.
      setViewHeight(this.largeImage, this.imageWidth2 * this.adData.image.mHeight / this.adData.image.mWidth);
    }
  }
  
  @Override
  protected final void updateRightImageAd()
  {
    super.updateRightImageAd();
    if (this.rightImageAdTagIcon != null)
    {
      this.rightImageAdTagIcon.setTextColor(AppHelpers.getColor(this.context, R.color.ssxinzi7));
      this.rightImageAdTagIcon.setBackgroundResource(AppHelpers.themedRes(R.drawable.appointment_ad_textpage));
    }
  }
  
  @Override
  protected final void fillExtraInfo(InfoLayout.InfoLayoutData paramInfoLayoutData)
  {
    if (this.adData != null)
    {
      String str;
      if (AppHelpers.isEmpty(this.adData.source)) {
        str = this.adData.shop;
      } else {
        str = this.adData.source;
      }
      if (!AppHelpers.isEmpty(str))
      {
        paramInfoLayoutData.flags |= 0x1;
        paramInfoLayoutData.sourceName = str;
      }
    }
  }
  
  @Override
  protected final String updateMultiImageAd()
  {
    return this.adData == null ? null : this.adData.adLabel;
  }
  
  @Override
  protected final int updateRightTitle()
  {
    // A fixed value passed with every dislike click from this card.
    return 30;
  }
  
  @Override
  protected final int refreshAdViews()
  {
    // Returns 0 with no ad, which makes every style switch a no-op.
    return this.adData != null ? this.adData.mode : 0;
  }
  
  @Override
  protected final void onItemClick(View paramView)
  {
    if ((this.context != null) && (this.adData != null) && (!AppHelpers.isEmpty(this.adData.openUrl)))
    {
      // The URL opens before logging, so a logging failure cannot block the navigation; errors
      // while building the extra JSON are swallowed.
      AdUrlHandler.openUrl(this.context, this.adData.openUrl);
      try
      {
        JSONObject extra = new JSONObject();
        if (!AppHelpers.isEmpty(this.adData.logExtra)) {
          extra.put("log_extra", this.adData.logExtra);
        }
        EventLogger.onEventWithExtra(this.context, "embeded_ad", "click", this.adData.adId, 1L, extra);
      }
      catch (Exception localException) {}
    }
  }
}
