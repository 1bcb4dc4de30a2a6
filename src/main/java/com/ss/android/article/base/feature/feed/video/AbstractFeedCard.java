/*
 * Base for feed ad cards that show one of four layouts, picked by the int that subclasses return
 * from refreshAdViews: 1 right image, 2 large image, 3 three images, 4 right-image creativity.
 * Every style switch here, in applyLbsColors, showImage, refresh and loadImages, reads that same
 * value, so a card stays consistent only while it does not change between those calls. Images are
 * bound in two phases: showImage either shows them at once or leaves the ImageInfo on the view
 * while the shared AtomicBoolean is set, and loadImages later reads that info back and shows it.
 * refresh undoes listeners, tags, images, texts and visibilities so the holder can take another
 * item, and subclasses supply the style, sizing, label and click action.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.os.Build;
import android.text.TextPaint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.feature.feed.FeedCardState;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class AbstractFeedCard extends FeedCellHolder implements FeedCardState
{
    /**
     * Shared flag passed in by the caller and read on every showImage; a null reference counts as
     * false, so images are then shown at once.
     */
    private AtomicBoolean imageReady;
    
    /**
     * Written only by showImage: true on the branch that only attaches the image info, false on
     * the branch that shows images right away. isLoaded reports it and resetLoaded clears it.
     */
    private boolean loaded;
    
    /**
     * Hands the category provider this card's feed position, the clicked view and the subclass
     * value from updateRightTitle.
     */
    final View.OnClickListener dislikeListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            categoryProvider.handlePopIconClick(feedPosition, view, updateRightTitle());
        }
    };
    
    final View.OnClickListener moreActionListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            categoryProvider.handleMoreActionClick(feedPosition, view);
        }
    };
    
    /**
     * Records the item's read time before the subclass click runs. updateLargeImageAdInfo puts it
     * on rootLayout and refresh takes it off again.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            FeedCellHolder.recordReadTime(context, feedItem);
            onItemClick(view);
        }
    };
    
    /**
     * Read by subclass adjustLargeImage as the width that image heights are scaled against.
     */
    protected int imageWidth2;
    
    /**
     * largeImageWidth is the large-image width that subclasses scale image heights by; the other ints go
     * to FeedCellHolder unchanged.
     */
    public AbstractFeedCard(Context context, NetworkMonitor networkMonitor, FeedActionHandler actionHandler, ActionController actionController, int displayStyle, DateFormatter dateFormatter, int imageWidth, int imageHeight, int imageSpacing, int imageMargin, int largeImageWidth, AtomicBoolean imageReady)
    {
        super(context, networkMonitor, actionHandler, actionController, displayStyle, dateFormatter, imageWidth, imageHeight, imageSpacing, imageMargin);
        this.imageWidth2 = largeImageWidth;
        this.imageReady = imageReady;
    }
    
    /**
     * An ad card's layout by its adStyle, 1 to 4 (any other value inflates nothing), then its
     * visibilities and image.
     */
    protected final void inflateAdStyle(int adStyle, ImageInfo imageInfo)
    {
        switch (adStyle)
        {
            case 1:
                inflateRightImageAd();
                break;
            case 2:
                inflateLargeImageAdInfo();
                break;
            case 3:
                inflateMultiImageAd();
                break;
            case 4:
                inflateRightImageCreativity();
                break;
        }
        // The visibility and image steps switch on refreshAdViews(), not on adStyle, so they only
        // line up with the inflated layout when the two values agree.
        applyLbsColors();
        showImage(imageInfo);
    }
    
    /**
     * Each style shows its own group of layouts and hides the rest. topInfoLayout is visible for
     * styles 1 to 3 and hidden for 4, where rightCreativityInfoLayout is shown instead. Any other
     * value leaves every visibility as it was.
     */
    protected final void applyLbsColors()
    {
        switch (refreshAdViews())
        {
            case 1:
                DimensUtils.setViewVisibility(topInfoLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(rightImageAdLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(adInfoLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(largeImageAdInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(largeImageLayout, View.GONE);
                DimensUtils.setViewVisibility(largeImageAdInfoView, View.GONE);
                DimensUtils.setViewVisibility(rightCreativityInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(rightImageCreativityLayout, View.GONE);
                DimensUtils.setViewVisibility(creativityAdInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(multiImageAdContainer, View.GONE);
                break;
            case 2:
                DimensUtils.setViewVisibility(rightImageAdLayout, View.GONE);
                DimensUtils.setViewVisibility(adInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(topInfoLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(largeImageAdInfoLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(largeImageLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(largeImageAdInfoView, View.VISIBLE);
                DimensUtils.setViewVisibility(rightCreativityInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(rightImageCreativityLayout, View.GONE);
                DimensUtils.setViewVisibility(creativityAdInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(multiImageAdContainer, View.GONE);
                break;
            case 3:
                DimensUtils.setViewVisibility(rightImageAdLayout, View.GONE);
                DimensUtils.setViewVisibility(adInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(largeImageAdInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(largeImageLayout, View.GONE);
                DimensUtils.setViewVisibility(largeImageAdInfoView, View.GONE);
                DimensUtils.setViewVisibility(rightCreativityInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(rightImageCreativityLayout, View.GONE);
                DimensUtils.setViewVisibility(topInfoLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(multiImageAdContainer, View.VISIBLE);
                DimensUtils.setViewVisibility(creativityAdInfoLayout, View.VISIBLE);
                break;
            case 4:
                DimensUtils.setViewVisibility(topInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(rightImageAdLayout, View.GONE);
                DimensUtils.setViewVisibility(adInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(largeImageAdInfoLayout, View.GONE);
                DimensUtils.setViewVisibility(largeImageLayout, View.GONE);
                DimensUtils.setViewVisibility(largeImageAdInfoView, View.GONE);
                DimensUtils.setViewVisibility(rightCreativityInfoLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(rightImageCreativityLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(creativityAdInfoLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(multiImageAdContainer, View.GONE);
                break;
            default:
                break;
        }
    }
    
    // While imageReady is set, the image info is only attached to the view; loadImages() binds it later.
    protected final void showImage(ImageInfo imageInfo)
    {
        // A null imageInfo skips all binding, including style 3, which ignores the argument and
        // takes its list from the feed item instead.
        if (imageInfo != null) {
            boolean ready;
            if (this.imageReady != null) {
                ready = this.imageReady.get();
            } else {
                ready = false;
            }
            switch (refreshAdViews())
            {
                case 1:
                case 4:
                    if (this.rightImageAdImage != null) {
                        // The subclass sizes the right-image layout first, so the image is placed
                        // into its final bounds.
                        bindLargeImageAd();
                        if (!ready) {
                            this.loaded = false;
                            bindImage(imageInfo);
                            break;
                        }
                        this.loaded = true;
                        TimeFormatter.setImageInfo(this.rightImageAdImage, imageInfo);
                    }
                    break;
                case 2:
                    if (this.largeImage != null) {
                        // The subclass sets the large image's height from the ad image before
                        // anything is shown in it.
                        adjustLargeImage();
                        if (!ready) {
                            this.loaded = false;
                            bindLargeImage(imageInfo);
                            break;
                        }
                        this.loaded = true;
                        TimeFormatter.setImageInfo(this.largeImage, imageInfo);
                    }
                    break;
                case 3:
                {
                    // Without the three image views there is nowhere to put the images, so the row
                    // is hidden.
                    if (this.multiImages == null) {
                        DimensUtils.setViewVisibility(this.multiImageAdLayout, View.GONE);
                        break;
                    }
                    List<ImageInfo> images;
                    // Cell type 10 takes images from its app ad; cell type 0 with layout style 3
                    // takes them from the article image list. Anything else hides the row.
                    if (this.feedItem.cellType == 10) {
                        if (this.feedItem.appAdCell != null && this.feedItem.appAdCell.imageList != null) {
                            images = this.feedItem.appAdCell.imageList;
                        } else {
                            images = null;
                        }
                    } else if (this.feedItem.cellType == 0 && this.feedItem.cellLayoutStyle == 3 && this.feedItem.article != null && this.feedItem.article.imageList != null) {
                        images = this.feedItem.article.imageList;
                    } else {
                        images = null;
                    }
                    if (images == null) {
                        DimensUtils.setViewVisibility(this.multiImageAdLayout, View.GONE);
                        break;
                    }
                    DimensUtils.setViewVisibility(this.multiImageAdLayout, View.VISIBLE);
                    int size = images.size();
                    // An empty list leaves all three slots cleared.
                    ImageInfo firstImage = size > 0 ? images.get(0) : null;
                    ImageInfo secondImage;
                    // Each slot is filled only when the slot before it is filled. For example, the
                    // list [a, null, c] gives a, null, null, and a null first entry clears all
                    // three slots.
                    if (firstImage != null && size > 1) {
                        secondImage = images.get(1);
                    } else {
                        secondImage = null;
                    }
                    ImageInfo thirdImage = secondImage != null && size > 2 ? images.get(2) : null;
                    TimeFormatter.setImageInfo(this.multiImageItem0, firstImage);
                    TimeFormatter.setImageInfo(this.multiImageItem1, secondImage);
                    TimeFormatter.setImageInfo(this.multiImageItem2, thirdImage);
                    // The info for the three slots is attached above, before this call, because
                    // loadImages reads it back from the views to show the images now.
                    if (!ready) {
                        loadImages();
                        this.loaded = false;
                        break;
                    }
                    // The images stay attached but unshown until a later loadImages call.
                    this.loaded = true;
                    break;
                }
                default:
                    break;
            }
        }
    }
    
    private void bindLargeImage(ImageInfo imageInfo)
    {
        // Shows a valid image in largeImage and then clears that view's tag_image_info tag. Null
        // or invalid info, or a missing view, does nothing.
        if (imageInfo != null && imageInfo.isValid() && this.largeImage != null) {
            AppHelpers.showImage(this.largeImage, imageInfo);
            this.largeImage.setTag(R.id.tag_image_info, null);
        }
    }
    
    protected void bindImage(ImageInfo imageInfo)
    {
        // Also hides rightImageAdTagIcon; EmbeddedAdCard overrides this method to show the icon
        // again when its ad has appointment text.
        if (imageInfo != null && imageInfo.isValid() && this.rightImageAdImage != null) {
            DimensUtils.setViewVisibility(this.rightImageAdTagIcon, View.GONE);
            AppHelpers.showImage(this.rightImageAdImage, imageInfo);
            this.rightImageAdImage.setTag(R.id.tag_image_info, null);
        }
    }
    
    protected final void setTitle(String title, int style)
    {
        TextView view = null;
        // Styles 1 and 4 write to rightImageAdTitle and hide titleText; styles 2 and 3 write to
        // titleText. Any other style sets no title at all.
        switch (style)
        {
            case 1:
            case 4:
                view = this.rightImageAdTitle;
                DimensUtils.setViewVisibility(this.titleText, View.GONE);
                break;
            case 2:
                view = this.titleText;
                break;
            case 3:
                view = this.titleText;
                break;
            default:
                break;
        }
        if (view != null) {
            if (AppHelpers.isEmpty(title)) {
                DimensUtils.setViewVisibility(view, View.GONE);
            } else {
                // Large-image items get 18sp text and, when the title-bold setting is on, fake
                // bold with 2dp of extra line spacing. Other items always have bold turned off.
                if (this.feedItem.isLargeImageLayout()) {
                    view.setTextSize(18.0F);
                    TextPaint paint = this.titleText.getPaint();
                    if (this.appConfig.getAbSettings().isTitleBold()) {
                        paint.setFakeBoldText(true);
                        view.setLineSpacing(DimensUtils.dipToPx(this.context, 2.0F), 1.0F);
                    } else {
                        paint.setFakeBoldText(false);
                    }
                } else {
                    view.getPaint().setFakeBoldText(false);
                }
                DimensUtils.setViewVisibility(view, View.VISIBLE);
                view.setText(title);
                if (this.feedItem != null) {
                    // Titles of items that were already read are shown disabled.
                    view.setEnabled(this.feedItem.readTime <= 0L);
                }
            }
        }
    }
    
    @Override
    protected final void fillSourceInfo(InfoLayout.InfoLayoutData data)
    {
        // The label comes from the subclass. Only a non-empty label sets bit 0x20 and the label
        // fields; without a feed item the label style defaults to 3.
        String label = updateMultiImageAd();
        if (!AppHelpers.isEmpty(label)) {
            data.flags |= 0x20;
            data.label = label;
            data.labelStyle = this.feedItem == null ? 3 : this.feedItem.labelStyle;
        }
    }
    
    protected final void adjustAdInfoMargin(View view, int style)
    {
        if (view != null) {
            // The view's layout params must be MarginLayoutParams, or this cast throws.
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            layoutParams.rightMargin = this.resources.getDimensionPixelOffset(R.dimen.right_image_ad_info_layout_right_margin);
            // Style 2 takes the large-image margin; every other style keeps the right-image margin
            // set just above.
            if (style == 2) {
                layoutParams.rightMargin = this.resources.getDimensionPixelOffset(R.dimen.large_image_ad_info_layout_right_margin);
            }
        }
    }
    
    // Hook for subclasses to add their own entries to the info layout.
    protected void fillExtraInfo(InfoLayout.InfoLayoutData data) {}
    
    static boolean isTitleEmpty(int style, String title)
    {
        // True only for styles 2, 3 and 4 when the title is empty or only whitespace. Style 1
        // always gives false, so (1, "") is false while (3, "  ") is true.
        return (style == 3 || style == 4 || style == 2) && (AppHelpers.isEmpty(title) || AppHelpers.isEmpty(title.trim()));
    }
    
    protected void updateLargeImageAdInfo()
    {
        setOnClickIfValid(this.rootLayout, this.clickListener);
    }
    
    protected final void fillLayout(InfoLayout.InfoLayoutData data)
    {
        // Steps run in a fixed order: label, subclass extras, creative flag, then time. This
        // method is final, so subclasses add entries only through fillExtraInfo.
        fillSourceInfo(data);
        fillExtraInfo(data);
        fillCreativeFlag(data);
        fillTimeInfo(data);
    }
    
    protected final void applyStyle(int style)
    {
        FeedCellHolder.AdHolder views = null;
        // Styles 3 and 4 share the creativity holder. Any other style leaves the shared action,
        // download and shop fields pointing at whatever the last call set.
        switch (style)
        {
            case 1:
                views = this.mRightAdHolder;
                break;
            case 2:
                views = this.mLargeAdHolder;
                break;
            case 3:
            case 4:
                views = this.mCreativityAdHolder;
                break;
            default:
                break;
        }
        if (views != null) {
            // Later binding code uses only these shared fields, so it reaches the current style's
            // views without knowing which holder they came from.
            this.actionAdBtnLayout = views.actionLayout;
            this.actionAdIcon = views.actionIcon;
            this.actionAdText = views.actionText;
            this.actionAdProgress = views.actionProgress;
            this.actionAdInfoText = views.actionInfoText;
            this.appAdInfoLayout = views.appInfoLayout;
            this.adNameText = views.appNameText;
            this.actionAdDivider = views.actionDivider;
            this.adDownloadLayout = views.downloadLayout;
            this.adDownloadProgress = views.downloadProgress;
            this.adDownloadStatusText = views.downloadStatusText;
            this.adDetailText = views.appDetailText;
            this.adDownloadSizeText = views.downloadSizeText;
            this.lbsAdInfoLayout = views.lbsLayout;
            this.lbsAdAddressText = views.lbsAddressText;
            this.lbsAdCurrentPriceText = views.lbsCurrentPriceText;
            this.lbsAdOriginPriceText = views.lbsOriginPriceText;
            this.lbsAdSoldNumberText = views.lbsSoldNumberText;
        }
    }
    
    @Override
    public final boolean isLoaded()
    {
        return this.loaded;
    }
    
    @Override
    public final void resetLoaded()
    {
        this.loaded = false;
    }
    
    @Override
    public void refresh()
    {
        super.refresh();
        // Clears the click listeners, so a recycled holder never runs the previous item's action.
        setOnClickIfValid(this.rootLayout, null);
        setOnClickIfValid(this.largeImageLayout, null);
        // The switch uses the style still reported for the current item, so it clears the views
        // that item used.
        switch (refreshAdViews())
        {
            case 1:
            case 4:
                if (this.rightImageAdImage != null) {
                    this.rightImageAdImage.setTag(R.id.tag_image_info, null);
                }
                break;
            case 2:
                if (this.largeImage != null) {
                    this.largeImage.setTag(R.id.tag_image_info, null);
                }
                break;
            case 3:
                if (this.multiImageAdLayout != null && this.multiImageAdLayout.getVisibility() == View.VISIBLE && this.multiImages != null) {
                    // Assumes multiImages holds three entries. Each image load is cancelled and
                    // its drawable dropped, so the next item does not briefly show the old
                    // pictures.
                    for (int i = 0; i < 3; i++) {
                        AppHelpers.cancelImage(this.multiImages[i]);
                        if (this.multiImages[i] != null) {
                            this.multiImages[i].setImageDrawable(null);
                        }
                    }
                }
                DimensUtils.setViewVisibility(this.multiImageAdLayout, View.GONE);
                break;
            default:
                break;
        }
        if (this.topInfoLayout != null) {
            this.topInfoLayout.reset();
            this.topInfoLayout.setVisibility(View.GONE);
        }
        if (this.rightCreativityInfoLayout != null) {
            this.rightCreativityInfoLayout.reset();
            this.rightCreativityInfoLayout.setVisibility(View.GONE);
        }
        if (this.newInfoLayout != null) {
            this.newInfoLayout.clearInfo();
            this.newInfoLayout.setVisibility(View.GONE);
        }
        if (this.rightImageAdInfoLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.rightImageAdInfoLayout.getLayoutParams();
            // removeRule exists only from API 17 onward, so on older versions the rule stays in
            // place.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.removeRule(15);
            }
            this.rightImageAdInfoLayout.setLayoutParams(layoutParams);
        }
        if (this.titleText != null) {
            this.titleText.setText("");
        }
        if (this.rightImageAdTitle != null) {
            this.rightImageAdTitle.setText("");
        }
        // Returns the titles to the state that setTitle expects for styles 2 and 3: titleText
        // visible and rightImageAdTitle hidden.
        DimensUtils.setViewVisibility(this.rightImageAdTitle, View.GONE);
        DimensUtils.setViewVisibility(this.titleText, View.VISIBLE);
        DimensUtils.setViewVisibility(this.largeImageLayout, View.GONE);
        DimensUtils.setViewVisibility(this.largeImageAdInfoLayout, View.GONE);
        DimensUtils.setViewVisibility(this.rightImageAdLayout, View.GONE);
        DimensUtils.setViewVisibility(this.rightImageCreativityLayout, View.GONE);
        DimensUtils.setViewVisibility(this.multiImageAdContainer, View.GONE);
        DimensUtils.setViewVisibility(this.multiImageAdLayout, View.GONE);
        DimensUtils.setViewVisibility(this.largeImageAdInfoView, View.GONE);
        DimensUtils.setViewVisibility(this.adInfoLayout, View.GONE);
        DimensUtils.setViewVisibility(this.creativityAdInfoLayout, View.GONE);
    }
    
    @Override
    public final void loadImages()
    {
        // Second phase of showImage: reads back the image info attached to the current style's
        // views and shows it.
        switch (refreshAdViews())
        {
            case 1:
            case 4:
                bindImage(TimeFormatter.getImageInfo(this.rightImageAdImage));
                break;
            case 2:
                bindLargeImage(TimeFormatter.getImageInfo(this.largeImage));
                break;
            case 3:
                // Style 3 is loaded only while its row is visible. Each slot's tag is cleared
                // after its image is shown.
                if ((this.multiImageAdLayout != null) && (this.multiImageAdLayout.getVisibility() == View.VISIBLE) && (this.multiImages != null))
                {
                    for (int i = 0; i < 3; i++)
                    {
                        ImageInfo imageInfo = TimeFormatter.getImageInfo(this.multiImages[i]);
                        if (imageInfo != null)
                        {
                            AppHelpers.showImage(this.multiImages[i], imageInfo);
                            this.multiImages[i].setTag(R.id.tag_image_info, null);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Runs after the read time is recorded, on a root-layout click.
     */
    protected abstract void onItemClick(View view);
    
    protected abstract void bindLargeImageAd();
    
    /**
     * Returns the layout style, 1 to 4, that every style switch in this class reads; other values
     * make those switches do nothing.
     */
    protected abstract int refreshAdViews();
    
    /**
     * Returns the label text that fillSourceInfo puts into the info row.
     */
    protected abstract String updateMultiImageAd();
    
    /**
     * Passed unchanged to the dislike handler on each click.
     */
    protected abstract int updateRightTitle();
    
    protected abstract void adjustLargeImage();
}
