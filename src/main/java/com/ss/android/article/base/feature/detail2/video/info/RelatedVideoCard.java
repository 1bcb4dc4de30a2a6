/*
 * Renders one related article or video on a detail page: a title with highlighted tags, one of
 * three image layouts (a large image, up to three thumbnails, or a right-hand thumbnail with video
 * duration and counts), and a click that logs an event and opens the item. bindViews must run
 * first to look up the views; bindModel then stores the item and runs bindTitle, bindImages,
 * bindTextSize, bindPadding and applyNightMode in that order. bindImages picks the layout from the
 * item's images and the network state, records whether the right image is shown, and calls
 * loadImages only when it is not. onItemClick and loadImages are overridable hooks for subclasses.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.detail2.DetailView;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.view.NewVideoDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.detail.R;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.theme.NightModeHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card of related video of new detail video style.
 *
 */
public class RelatedVideoCard {

    /**
     * Title sizes indexed by the app's font size setting, from 0 to 3.
     */
    private static int[] textSizes = new int[] { 17, 16, 18, 19 };

    /**
     * When a bind's displayType equals this value, the root loses its side padding, the right time
     * label loses its drawable, and the count shows plays instead of comments.
     */
    public static int videoStyle = 2;
    /**
     * Group id of the page that shows the card; it is added to the detail intent when positive.
     */
    private long fromGid;
    private int displayType;

    public final int imageWidth;
    public int imageHeight;
    public View rootView;
    private ImageView dividerView;
    public TextView commentCount;
    private TextView sourceText;
    private ImageView rightVideoIcon;

    
    private View multiImageLayout;

    /**
     * The same three thumbnails as itemImage0 to itemImage2, in order, so that loadImages can loop
     * over them.
     */
    private ImageView[] itemImages;
    public DrawableButton largeVideoTime;
    public DrawableButton rightVideoTime;
    private TextView videoTag;
    private TextView titleView;
    private ViewGroup largeImageLayout;
    private NightModeAsyncImageView largeImage;
    private NightModeAsyncImageView itemImage0;
    private NightModeAsyncImageView itemImage1;
    private NightModeAsyncImageView itemImage2;
    private NightModeAsyncImageView rightImage;
    public Article item;
    String tagText;
    String logExtra;

    private boolean nightMode = false;
    private int maxWidth;
    private int maxHeight;

    /**
     * Written by bindImages and read by bindPadding, which adds right-side title padding only
     * while the thumbnail sits on the right.
     */
    private boolean rightImageShown = false;

    private Resources resources;

    private BaseImageLoader imageLoader;
    private BaseImageLoader largeImageLoader;
    private NetworkMonitor networkMonitor;

    public Context context;
    private AppData appConfig;

    /**
     * Routes every click on the root to onItemClick, so subclasses can replace the click behavior.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            onItemClick(v);
        }
    };

    /**
     * The night state is seeded from the current app setting here, so applyNightMode restyles
     * nothing until that setting changes.
     */
    public RelatedVideoCard(Context context, NetworkMonitor networkMonitor,
                            BaseImageLoader imageLoader, BaseImageLoader largeImageLoader,
                            int imageWidth, int imageHeight, int maxImageWidth, int maxImageHeight) {
        this.context = context;
        this.networkMonitor = networkMonitor;
        AccountManager2.getInstance();
        appConfig = AppData.getInstance3();
        nightMode = appConfig.isGuardPassed();
        resources = context.getResources();
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.maxWidth = maxImageWidth;
        this.maxHeight = maxImageHeight;
        this.imageLoader = imageLoader;
        this.largeImageLoader = largeImageLoader;
    }

    /**
     * Sizes the three thumbnails and the right image to the given width and height; the large
     * image is sized later for each item.
     */
    public void bindViews(View convertView){
        rootView = convertView.findViewById(R.id.root);
        dividerView = (ImageView) convertView.findViewById(R.id.divider);
        titleView = (TextView) convertView.findViewById(R.id.title);
        largeImageLayout = (ViewGroup) convertView.findViewById(R.id.large_image_layout);
        largeImage = (NightModeAsyncImageView) convertView.findViewById(R.id.large_image);
        rightImage = (NightModeAsyncImageView) convertView.findViewById(R.id.right_image);
        rightVideoTime = (DrawableButton) convertView.findViewById(R.id.right_video_time);
        largeVideoTime = (DrawableButton) convertView.findViewById(R.id.large_video_time);
        videoTag = (TextView) convertView.findViewById(R.id.video_tag);
        sourceText = (TextView) convertView.findViewById(R.id.video_source);
        commentCount = (TextView) convertView.findViewById(R.id.comment_count);
        rightVideoIcon = (ImageView) convertView.findViewById(R.id.right_video_icon);
        multiImageLayout = convertView.findViewById(R.id.multi_image_layout);
        itemImage0 = (NightModeAsyncImageView) convertView.findViewById(R.id.item_image_0);
        itemImage1 = (NightModeAsyncImageView) convertView.findViewById(R.id.item_image_1);
        itemImage2 = (NightModeAsyncImageView) convertView.findViewById(R.id.item_image_2);

        setImageSize(itemImage0, imageWidth, imageHeight);
        setImageSize(itemImage1, imageWidth, imageHeight);
        setImageSize(itemImage2, imageWidth, imageHeight);
        setImageSize(rightImage, imageWidth, imageHeight);

        itemImages = new ImageView[3];
        itemImages[0] = itemImage0;
        itemImages[1] = itemImage1;
        itemImages[2] = itemImage2;

        rootView.setOnClickListener(clickListener);
    }

    /**
     * Articles that are null or have a groupId of zero or less are ignored, and the views keep
     * their previous content.
     */
    public void bindModel(Article article, long gid, int displayType) {
        if (article != null && article.groupId > 0) {
            item = article;
            fromGid = gid;
            this.displayType = displayType;
            bindTitle();
            bindImages();
            bindTextSize();
            bindPadding();
            applyNightMode();

            if (this.displayType == videoStyle) {
                rootView.setPadding(0, rootView.getPaddingTop(), 0, rootView.getPaddingBottom());
                rightVideoTime.setDrawable((Drawable) null, false);
            }
        }
    }

    /**
     * Read items (those with a positive readTimestamp) get a disabled title in the pressed color;
     * tags are highlighted in their own themed color.
     */
    protected final void bindTitle() {
        if (item != null) {
            if (item.tags == null || item.tags.isEmpty()) {
                titleView.setText(item.title);
            } else {
                int tagColor = resources.getColor(AppHelpers.themedRes(R.color.ssxinzi5));
                titleView.setText(AppHelpers.highlightKeywords(item.title, item.tags, tagColor));
            }
            titleView.setEnabled(item.readTimestamp <= 0);
            if (item.readTimestamp > 0) {
                DetailStyleApplier.setTextColorByTypeWithDefault(3, titleView,
                        resources.getColor(AppHelpers.themedRes(R.color.ssxinzi1_press)));
            } else {
                DetailStyleApplier.setTextColorByTypeWithDefault(3, titleView,
                        resources.getColor(AppHelpers.themedRes(R.color.ssxinzi1)));
            }
        }
    }

    /**
     * Every image layout and time label is hidden first, so an item with no usable images shows
     * only its title.
     */
    protected final void bindImages() {
        DimensUtils.setVisibility(largeImageLayout, View.GONE);
        DimensUtils.setVisibility(multiImageLayout, View.GONE);
        DimensUtils.setVisibility(rightImage, View.GONE);
        DimensUtils.setVisibility(rightVideoTime, View.GONE);
        DimensUtils.setVisibility(largeVideoTime, View.GONE);

        // Items for which isSpecialGroup is false keep every image layout hidden and never reach
        // loadImages.
        if (item == null || !item.isSpecialGroup()) {
            return;
        }

        AppData.isGuardPassed();

        // compute show images
        boolean[] show = new boolean[3];
        int flowMode = appConfig.flowMode;
        boolean isWifi = networkMonitor.isWifi();
        boolean isConnected = networkMonitor.isConnected();
        int largeImageHeight;
        // The large height scales the image's aspect ratio to maxWidth and is capped at maxHeight,
        // e.g. maxWidth 600 with a 640x360 image gives 337, or 300 if maxHeight is 300; a missing
        // image or a zero width gives 0, meaning no large image.
        if (item.largeImageList != null && item.largeImageList.mWidth != 0) {
            largeImageHeight = maxWidth * item.largeImageList.mHeight / item.largeImageList.mWidth;
            if (largeImageHeight > maxHeight) {
                largeImageHeight = maxHeight;
            }
        } else {
            largeImageHeight = 0;
        }
        boolean hasLargeImage = largeImageHeight > 0;
        boolean hasMultiImages = item.imageList != null && !item.imageList.isEmpty();
        boolean hasRightImage = item.middleImage != null;
        // off wifi (and unless connected in flow mode 1) the large image is dropped
        if (!isWifi && (!isConnected || flowMode != 1)) {
            // Offline, thumbnails win and drop the large and right images; when connected without
            // wifi outside flow mode 1, the right image is preferred, and an item with only
            // thumbnails is switched to the right image. On wifi, or in flow mode 1, the large
            // image beats thumbnails, which beat the right image.
            if (!isConnected) {
                if (hasMultiImages) {
                    hasRightImage = false;
                    hasLargeImage = false;
                } else {
                    hasLargeImage = false;
                }
            } else if (hasRightImage) {
                hasMultiImages = false;
                hasLargeImage = false;
            } else if (hasMultiImages) {
                hasRightImage = true;
                hasMultiImages = false;
                hasLargeImage = false;
            } else {
                hasLargeImage = false;
            }
        } else if (hasLargeImage) {
            hasMultiImages = false;
            hasRightImage = false;
        } else if (hasMultiImages) {
            hasRightImage = false;
        }
        // show holds the three decisions in the order large, thumbnails, right.
        show[0] = hasLargeImage;
        show[1] = hasMultiImages;
        show[2] = hasRightImage;
        boolean showLargeImage = show[0];
        boolean showMultiImages = show[1];
        boolean showRightImage = show[2];

        if (showLargeImage) {
            DimensUtils.setVisibility(largeImageLayout, View.VISIBLE);
            // A width of 0 keeps the layout's width while the height follows the computed large
            // height; a themed progress drawable is shown until loadImages displays the tagged
            // info.
            setImageSize(largeImage, 0, largeImageHeight);
            ImageInfo largeImageInfo = item.largeImageList;
            largeImage.setImageResource(AppHelpers.themedRes(R.drawable.clip_progress_listpage));
            largeImage.setTag(R.id.tag_image_info, largeImageInfo);
            Drawable background = largeImage.getBackground();
            if (background != null) {
                background.setLevel(0);
            }
        }

        // Thumbnails fill in order and stop at the first missing entry, e.g. a list of two leaves
        // the third slot INVISIBLE, and a null first entry leaves all three empty.
        if (showMultiImages && item.imageList != null && !item.imageList.isEmpty()) {
            DimensUtils.setVisibility(multiImageLayout, View.VISIBLE);
            int imageCount = item.imageList.size();

            ImageInfo image0 = item.imageList.get(0);
            ImageInfo image1 = image0 == null ? null
                    : imageCount <= 1 ? null : item.imageList.get(1);
            ImageInfo image2 = image1 == null ? null
                    : imageCount <= 2 ? null : item.imageList.get(2);

            bindImage(itemImage0, image0);
            bindImage(itemImage1, image1);
            bindImage(itemImage2, image2);

        }

        // With no middle image, the first thumbnail stands in, so an item with only thumbnails
        // that was switched to the right image still has something to show.
        ImageInfo rightImageInfo = item.middleImage;
        if (rightImageInfo == null) {
            if (item.imageList != null && !item.imageList.isEmpty()) {
                rightImageInfo = item.imageList.get(0);
            }
        }

        if (showRightImage && rightImageInfo != null) {
            DimensUtils.setVisibility(rightImage, View.VISIBLE);

            if (item.isVideoArticle()) {
                DimensUtils.setVisibility(rightVideoTime, View.VISIBLE);
                DimensUtils.setVisibility(rightVideoIcon, View.GONE);
                DimensUtils.setVisibility(sourceText, View.VISIBLE);
                DimensUtils.setVisibility(commentCount, View.VISIBLE);
                // A duration of zero or less shows an empty label held at a minimum width.
                if (item.videoDuration > 0) {
                    rightVideoTime.setText(TimeFormatter.formatDuration(item.videoDuration), true);
                } else {
                    rightVideoTime.setText("", false);
                    rightVideoTime.setMinWidth(FeedDimens.dp20Px, true);
                }
                // Video style shows the watch count and other styles show the comment count, each
                // followed by its string resource.
                if (displayType == videoStyle) {
                    commentCount.setText(DimensUtils.formatCount(item.videoWatchCount) + context.getString(R.string.video_play_prefix));
                } else {
                    commentCount.setText(DimensUtils.formatCount(item.commentCount) + context.getString(R.string.comment_prefix));
                }
                sourceText.setText(item.source);
                // The tag label is made visible only here, for right-image videos with a non-empty
                // tagText.
                if (!AppHelpers.isEmpty(tagText)) {
                    DimensUtils.setVisibility(videoTag, View.VISIBLE);
                    videoTag.setText(tagText);
                }
            }
            bindImage(rightImage, rightImageInfo);
            rightImageShown = true;
        } else {
            // When the right image is not shown, the duration goes on the large image, but only
            // for videos whose large image is shown.
            if (item.isVideoArticle() && showLargeImage) {
                DimensUtils.setVisibility(largeVideoTime, View.VISIBLE);
                if (item.videoDuration > 0) {
                    largeVideoTime.setText(TimeFormatter.formatDuration(item.videoDuration), true);
                } else {
                    largeVideoTime.setText("", false);
                    largeVideoTime.setMinWidth(FeedDimens.dp20Px, true);
                }
            }
            rightImageShown = false;
        }

        // load the images unless the right image is shown
        if (!rightImageShown) {
            // loadImages reads the image-info tags set above, so it must run after the views are
            // bound.
            loadImages();
        }
    }

    /**
     * Returns the info tagged by bindImage or bindImages, but only for a visible view; GONE or
     * INVISIBLE views give null.
     */
    private static ImageInfo getImageInfo(ImageView imageView) {
        if (imageView != null
                && imageView.getVisibility() == View.VISIBLE) {
            Object tag = imageView.getTag(R.id.tag_image_info);
            return tag instanceof ImageInfo ? (ImageInfo)tag : null;
        }
        return null;
    }

    /**
     * Hands each visible tagged view to its loader, the large image to the large loader and the
     * thumbnails and right image to the normal one, skipping any loader that is null.
     */
    protected void loadImages() {
        ImageInfo info = getImageInfo(largeImage);
        if (info != null && largeImageLoader != null) {
            largeImageLoader.displayImage(largeImage, info, false);
        }

        if (imageLoader != null &&
                multiImageLayout.getVisibility() == View.VISIBLE &&
                itemImages != null) {
            for (int i = 0; i < 3; i++) {
                info = getImageInfo(itemImages[i]);
                if (info != null) {
                    imageLoader.displayImage(itemImages[i], info, false);
                }
            }
        }

        if (imageLoader != null) {
            info = getImageInfo(rightImage);
            if (info != null) {
                imageLoader.displayImage(rightImage, info, false);
            }
        }

        // The tags are cleared afterwards, so a later call finds no info until a new bind tags the
        // views again.
        itemImage0.setTag(R.id.tag_image_info, null);
        itemImage1.setTag(R.id.tag_image_info, null);
        itemImage2.setTag(R.id.tag_image_info, null);
        rightImage.setTag(R.id.tag_image_info, null);
        largeImage.setTag(R.id.tag_image_info, null);
    }

    protected final void bindTextSize() {
        int textIndex = appConfig.fontSize;
        // Values outside 0 to 3 fall back to index 0, e.g. 5 gives 17, while 2 gives 18.
        if (textIndex < 0 || textIndex > 3) {
            textIndex = 0;
        }

        int size = textSizes[textIndex];
        titleView.setTextSize(size);
    }

    /**
     * Only positive sizes overwrite the layout params, so passing 0 keeps the current width or
     * height; a view with no params is left alone.
     */
    private static void setImageSize(ImageView imageView, int width, int height) {
        ViewGroup.LayoutParams params = imageView.getLayoutParams();
        if (params != null) {
            if (width > 0) {
                params.width = width;
            }

            if (height > 0) {
                params.height = height;
            }
            imageView.setLayoutParams(params);
        }
    }

    /**
     * An info with a key makes the view visible, enabled and tagged for loadImages, with its
     * background level reset to 0; anything else leaves the view INVISIBLE, so the row keeps its
     * space.
     */
    private static void bindImage(NightModeAsyncImageView imageView, ImageInfo imageInfo) {
        AppHelpers.showImage(imageView, imageInfo);
        if (imageInfo != null && imageInfo.mKey != null) {
            DimensUtils.setVisibility(imageView, View.VISIBLE);
            imageView.setEnabled(true);
            imageView.setTag(R.id.tag_image_info, imageInfo);

            Drawable background = imageView.getBackground();
            if (background != null) {
                background.setLevel(0);
            }
        } else {
            imageView.setTag(null);
            DimensUtils.setVisibility(imageView, View.INVISIBLE);
        }
    }

    /**
     * Ignores the click unless the clicked view's tag is a RelatedVideoCard with a positive
     * groupId; any throwable is caught and printed, so a failed click does not propagate out of
     * the listener.
     */
    protected void onItemClick(View v) {
        if (v == null) {
            return;
        }

        try {

            Object tag = v.getTag();
            RelatedVideoCard cardData = null;
            if (tag instanceof RelatedVideoCard) {
                cardData = (RelatedVideoCard)tag;
            }
            if (cardData == null || cardData.item == null || cardData.item.groupId <= 0) {
                return;
            }
            long groupId = cardData.item.groupId;
            long itemId = cardData.item.itemId;
            int aggrType = cardData.item.aggrType;
            // Marks the item as read at click time and switches the title to the pressed color
            // right away.
            cardData.item.readTimestamp = System.currentTimeMillis();
            cardData.titleView.setSelected(false);

            if (cardData.item.readTimestamp > 0) {
                cardData.titleView.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi1_press)));
            }

            // A positive ad id turns the click into an ad click event and is passed on to the
            // detail intent.
            long adId = 0;
            if(cardData.item.adInfo != null && cardData.item.adInfo.adId > 0) {
                adId = cardData.item.adInfo.adId;
            }

            if (fromGid > 0) {
                try {
                    JSONObject logPb = new JSONObject();
                    logPb.put("from_gid", fromGid);
                } catch (JSONException e) {
                }
            }

            // An outer schema that the named external app package can open is used first, with its
            // own detail event; otherwise an ad click or a related-video click is logged and the
            // item is opened.
            String fullUrl = cardData.item.outerSchema;
            if (!AppHelpers.isEmpty(fullUrl)
                    && AdUrlHandler.canOpen(context, "com.youku.phone", fullUrl)) {
                AdUrlHandler.openUrl(context, fullUrl);
                EventLogger.logEvent(context, "detail", "enter_youku");
            } else {
                if (adId > 0) {
                    JSONObject extJson = new JSONObject();
                    try {
                        // An empty logExtra is sent as the string "{}".
                        extJson.put("log_extra", TextUtils.isEmpty(logExtra) ? "{}" : logExtra);
                    } catch (JSONException e) {
                    }
                    cardData.item.extraText = logExtra;
                    AdEventLogger.logEvent(context, "embeded_ad", "click", adId, 0, extJson, 2);
                } else {
                	EventLogger.logEvent(context, "detail", "click_related_video", fromGid, 0);
                }

                // A DetailView host that accepts the item shows it in place; otherwise
                // openPageUrl, then openUrl, then an explicit detail intent are tried in that
                // order.
                if (context instanceof DetailView && ((DetailView) context).canShowArticle(item)) {
                    return;
                }
                else if(!AppHelpers.isEmpty(item.openPageUrl)) {

                    // Page URLs pass through normalizeScheme before they are opened.
                    fullUrl = SchemeRouteActivity.normalizeScheme(cardData.item.openPageUrl);
                    AdUrlHandler.openUrl(context, fullUrl);
                } else if(!AppHelpers.isEmpty(item.openUrl)) {

                    fullUrl = SchemeRouteActivity.normalizeScheme(cardData.item.openUrl);
                    AdUrlHandler.openUrl(context, fullUrl);
                } else {
                    // Last resort when no URL is set: open the detail activity by ids. It switches
                    // to NewVideoDetailActivity when AppHelpers.isVideoDetail accepts the group flags.
                    Intent i = new Intent(context, NewDetailActivity.class);
                    i.putExtra("view_single_id", true);
                    i.putExtra("group_id", groupId);
                    i.putExtra("item_id", itemId);
                    i.putExtra("aggr_type", aggrType);
                    i.putExtra("detail_source", "click_related");
                    i.putExtra("group_flags",cardData.item.groupFlags2);
                    // ad_id and from_gid are added only when positive.
                    if(adId > 0) {
                        i.putExtra("ad_id", adId);
                    }
                    if(AppHelpers.isVideoDetail(cardData.item.groupFlags2)) {
                        i.setClass(context, NewVideoDetailActivity.class);
                    }

                    if (fromGid > 0) {
                        i.putExtra("from_gid", fromGid);
                    }
                    context.startActivity(i);
                }
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    /**
     * Restyles only when the night state changed. Reads item.readTimestamp, so an item must be bound
     * first.
     */
    public final void applyNightMode() {
        // Needs bindViews to have run, because every view field below is used without a null
        // check.
        if (nightMode == appConfig.isGuardPassed()) {
            return;
        }

        nightMode = appConfig.isGuardPassed();

        // The clickable background and all text, divider and placeholder colors are re-read from
        // themed resources for the new state.
        NightModeHelper.applyClickableBackground(rootView, nightMode);
        if (item.readTimestamp > 0) {
            DetailStyleApplier.setTextColorByTypeWithDefault(3, titleView,
                    resources.getColor(AppHelpers.themedRes(R.color.ssxinzi1_press)));
        } else {
            DetailStyleApplier.setTextColorByTypeWithDefault(3, titleView,
                    resources.getColor(AppHelpers.themedRes(R.color.ssxinzi1)));
        }
        dividerView.setImageResource(AppHelpers.themedRes(R.color.detail_devider_line_bg));
        sourceText.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi3)));
        videoTag.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi5)));
        videoTag.setBackgroundResource(AppHelpers.themedRes(R.drawable.related_album_lable_bg));

        commentCount.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi3)));
        DimensUtils.setImageRes(rightVideoIcon, AppHelpers.themedRes(R.drawable.detail_related_video_small_icon));

        DimensUtils.setImageRes(largeImage, AppHelpers.themedRes(R.drawable.simple_image_holder_listpage));
        int imageDrawable = AppHelpers.themedRes(R.color.ssxinmian1);
        DimensUtils.setImageRes(itemImage0, imageDrawable);
        DimensUtils.setImageRes(itemImage1, imageDrawable);
        DimensUtils.setImageRes(itemImage2, imageDrawable);
        DimensUtils.setImageRes(rightImage, imageDrawable);

        rightVideoTime.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi12), false);
        rightVideoTime.setDrawable(AppHelpers.getDrawable(context, R.drawable.palyicon_video_textpage), true);
        rightVideoTime.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));

        largeVideoTime.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi12), false);
        largeVideoTime.setDrawable(AppHelpers.getDrawable(context, R.drawable.palyicon_video_textpage), true);
        largeVideoTime.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));

        // In day mode the filter is null, which clears a night filter set earlier on all five
        // images.
        ColorFilter filter = null;
        if (nightMode) {
            filter = ErrorCodeResolver.getNightColorFilter();
        }
        largeImage.setColorFilter(filter);
        rightImage.setColorFilter(filter);
        itemImage0.setColorFilter(filter);
        itemImage1.setColorFilter(filter);
        itemImage2.setColorFilter(filter);
    }

    /**
     * Depends on rightImageShown, so it must run after bindImages; the title gets right padding
     * only while the right image is shown, and 0 otherwise.
     */
    protected final void bindPadding() {
        int right = rightImageShown ? (int)resources.getDimension(R.dimen.list_item_left_popicon_padding) : 0;
        titleView.setPadding(0, 0, right, 0);
    }
}
