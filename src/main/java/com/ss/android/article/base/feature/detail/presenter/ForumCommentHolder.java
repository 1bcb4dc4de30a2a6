/*
 * Renders one forum post attached to an article's comment list (source name, content, author line,
 * up to three thumbnails and a divider) and forwards taps to a callback. bindItem needs non-null
 * feedItem, detailItem and forum_post. It first themes the views through applyNightTheme, then may
 * log a show event built from the query parameters of contentLink, and then fills each view.
 * Thumbnail ImageViews inside imageGrid are reused across binds and are added or removed so that
 * their number matches the post's images. onClick turns taps on the root, the content and the
 * source into the codes 1, 2 and 3 for clickCallback.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.ColorFilter;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.theme.NightModeHelper;
import com.bytedance.common.utility.clipboard.ClipboardUtil;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.detail.model.ForumPost;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;

import java.util.List;

import org.json.JSONObject;

public final class ForumCommentHolder extends ActionBaseFragment implements View.OnClickListener {
    public Context context;

    public View itemRoot;
    public ImageView topIcon;
    public TextView titleText;
    public TextView sourceText;
    public TextView contentText;
    public TextView forumAuthorText;
    public ViewGroup imageContainer;
    public ThumbGridLayout imageGrid;
    public TextView moreImagesText;
    public View divider;
    public DetailCell detailItem;

    /**
     * With no callback set, onClick ignores every tap.
     */
    public ActionCallback clickCallback;

    private BaseImageLoader imageLoader;
    private AppData appConfig;

    private ColorFilter imageFilter;
    /**
     * Last theme applied by applyNightTheme; bindItem also reads it to pick the thumbnail color
     * filter.
     */
    private boolean nightMode;

    public ForumCommentHolder(Context context, BaseImageLoader imageLoader) {
        this.context = context;
        this.appConfig = AppData.inst();
        this.imageFilter = NightModeHelper.getNightColorFilter();
        new UrlBuilder();
        new ImageManager(context);
        this.imageLoader = imageLoader;
    }

    @Override
    public final void onClick(View v) {
        // Views other than the three compared below produce no callback.
        if (clickCallback != null) {
            if (v == itemRoot) {
                clickCallback.onCallback(1, this, v);
            } else if (v == contentText) {
                clickCallback.onCallback(2, this, v);
            } else if (v == sourceText) {
                clickCallback.onCallback(3, this, v);
            }
        }
    }

    public final void applyNightTheme() {
        boolean z = AppData.isNightMode();
        // Resources are reloaded only when the mode flips, so repeated binds in the same mode cost
        // nothing.
        if (z != this.nightMode) {
            this.nightMode = z;
            this.itemRoot.setBackgroundResource(
                    AppHelpers.themedRes(com.ss.android.detail.R.drawable.comment_forum_item_bg));

            this.topIcon.setImageResource(AppHelpers.themedRes(com.ss.android.detail.R.drawable.topticicon_details));
            this.titleText.setTextColor(AppHelpers.getColorStateList(this.context, com.ss.android.detail.R.color.ssxinzi2));

            this.sourceText.setBackgroundResource(
                    AppHelpers.themedRes(com.ss.android.detail.R.drawable.comment_forum_title_bg));
            this.sourceText.setTextColor(AppHelpers.getColorStateList(this.context, com.ss.android.detail.R.color.ssxinzi5));
            this.contentText.setTextColor(AppHelpers.getColorStateList(this.context, com.ss.android.detail.R.color.ssxinzi2));

            this.forumAuthorText.setTextColor(AppHelpers.getColorStateList(this.context, com.ss.android.detail.R.color.ssxinzi3));

            this.divider.setBackgroundColor(
                    AppHelpers.getColor(this.context, com.ss.android.detail.R.color.ssxinxian1));

            this.moreImagesText.setTextColor(AppHelpers.getColorStateList(this.context, com.ss.android.detail.R.color.ssxinzi8));
            this.moreImagesText.setBackgroundResource(
                    AppHelpers.themedRes(com.ss.android.detail.R.drawable.detail_ad_taobao_image_lable));
        }
    }

    public final void bindItem(FeedItem feedItem, DetailCell detailItem, boolean logFirstView) {
        if (detailItem != null && detailItem.forum_post != null && feedItem != null) {
            this.detailItem = detailItem;
            applyNightTheme();

            ForumPost forumPost = detailItem.forum_post;

            String forumName = null;
            if (forumPost.forumLink != null) {
                forumName = forumPost.forumLink.name;
            }

            // send the show event of the forum comment ad when requested
            if (!AppHelpers.isEmpty(forumPost.contentLink) && logFirstView) {
                Uri uri = Uri.parse(forumPost.contentLink);
                try {
                    String f = uri.getQueryParameter("fid");
                    String t = uri.getQueryParameter("tid");
                    String c = uri.getQueryParameter("cid");

                    // A missing or empty parameter becomes 0, while a non-numeric one throws and
                    // is caught below, which skips the event; for example "?fid=12&tid=34" gives
                    // tid 34, fid 12 and cid 0.
                    long tid = AppHelpers.isEmpty(t) ? 0 : Long.valueOf(t).longValue();
                    long fid = AppHelpers.isEmpty(f) ? 0 : Long.valueOf(f).longValue();
                    long cid = AppHelpers.isEmpty(c) ? 0 : Long.valueOf(c).longValue();

                    JSONObject extJson = new EnterParamsBuilder().put("thread_id", tid).params;
                    // With lazy load the event goes under "concern_page" with cid as its id,
                    // otherwise under "forum_detail" with fid; thread_id is sent in the extra JSON
                    // in both cases.
                    boolean lazyLoad = AppData.inst().isLazyLoadEnabled();
                    String tag = lazyLoad ? "concern_page" : "forum_detail";
                    long id = lazyLoad ? cid : fid;
                    EventLogger.onEventWithExtra(context, tag, "show_detail_comment_ad", id,
                            feedItem.groupId, extJson);
                } catch (Exception e) {
                    // A failure while parsing or logging is swallowed, and its stack trace is
                    // printed only in debug builds.
                    if (Logger.debug()) {
                        e.printStackTrace();
                    }
                }
            }

            DimensUtils.setText(this.sourceText, forumName);
            DimensUtils.setText(this.contentText, forumPost.content);
            // A new long-press listener replaces the old one on each bind; it opens a cancelable
            // dialog whose single item copies the pressed text.
            this.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public final boolean onLongClick(final View view) {
                    AlertDialogBuilder b = DialogFactory.createBuilder(context);
                    b.setTitle(com.ss.android.detail.R.string.comment_dlg_op_title);
                    b.setItems(new String[]{
                                    context.getString(com.ss.android.detail.R.string.comment_dlg_op_cppy)},
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (view instanceof TextView) {
                                        // The text is copied with an empty clip label.
                                        ClipboardUtil.copyText(context, "", ((TextView) view).getText());
                                    }
                                }
                            });
                    b.setCancelable(true);
                    b.show();
                    // Returning false reports the long press as not consumed.
                    return false;
                }
            });

            if (!AppHelpers.isEmpty(forumPost.userName)) {
                this.forumAuthorText.setVisibility(View.VISIBLE);
                this.forumAuthorText.setText(String.format(context.getResources().getString(
                        com.ss.android.detail.R.string.comment_forum_author_format), forumPost.userName));
            } else {
                this.forumAuthorText.setVisibility(View.GONE);
            }

            // A stored font size outside 0..3 falls back to index 0; the same size from
            // commentTextSizes is used for both content and source.
            int fontIndex = this.appConfig.fontSize;
            if (fontIndex < 0 || fontIndex > 3) {
                fontIndex = 0;
            }
            this.contentText.setTextSize(ApiUrls.commentTextSizes[fontIndex]);
            this.sourceText.setTextSize(ApiUrls.commentTextSizes[fontIndex]);

            if (forumPost.images != null && forumPost.images.size() > 0) {
                this.imageContainer.setVisibility(View.VISIBLE);

                List<ImageInfo> thumbImages = forumPost.images;
                int existCount = this.imageGrid.getChildCount();
                // For example, 5 images with 1 existing child give actualCount 3, so two views are
                // added; a later bind with 1 image removes children 2 and then 1 from the end.
                int actualCount = Math.min(3, thumbImages.size());
                if (actualCount > existCount) {
                    for (int i = existCount; i < actualCount; i++) {
                        ImageView imageView = new ImageView(context);
                        // The FIT_CENTER set here is replaced by CENTER_CROP in the loop below,
                        // which styles every visible thumbnail.
                        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        this.imageGrid.addView(imageView);
                    }
                } else if (actualCount < existCount) {
                    for (int i = existCount - 1; i >= actualCount; i--) {
                        this.imageGrid.removeViewAt(i);
                    }
                }

                for (int i = 0; i < actualCount; i++) {
                    ImageView imageView = (ImageView) this.imageGrid.getChildAt(i);
                    // A null filter in day mode clears any night filter left on a reused view.
                    imageView.setColorFilter(this.nightMode ? this.imageFilter : null);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageView.setBackgroundResource(
                            AppHelpers.themedRes(com.ss.android.detail.R.drawable.simple_image_holder_listpage));
                    this.imageLoader.displayImage(imageView, thumbImages.get(i), false);
                }

                // Only a single thumbnail passes its own width and height to the grid's sizing.
                if (actualCount == 1) {
                    this.imageGrid.setImageSize(thumbImages.get(0).mWidth, thumbImages.get(0).mHeight);
                }
                // The "more images" label appears only when the post has more images than the
                // three shown.
                if (thumbImages.size() > 3) {
                    this.moreImagesText.setVisibility(View.VISIBLE);
                } else {
                    this.moreImagesText.setVisibility(View.GONE);
                }
            } else {
                this.imageContainer.setVisibility(View.GONE);
            }

            // viewType 0 shows the divider and 2 hides it while keeping its space; any other value
            // leaves its earlier visibility.
            switch (detailItem.viewType) {
                case 0:
                    this.divider.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    this.divider.setVisibility(View.INVISIBLE);
                    break;
            }
        }
    }
}
