/*
 * Fills the related-content area of a video detail page from an ArticleInfo. The constructor finds
 * the views; bindArticle sets the alert text, the album rows, the related rows (tagged with their
 * holders for reuse), the large video banner, an ad container and a web-link view, the last two
 * appended to rootContainer. articleInfo keeps the last bound info, which this package's ad click
 * listeners read when tapped before calling openAdAction. detailItem is read during binding, with
 * 0 or null used while it is null, and relatedPager is rebuilt only when the bound group id
 * changes.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.pager.ListPager;
import com.ss.android.article.base.feature.detail.model.AdCellCall;
import com.ss.android.article.base.feature.detail.model.AdCellVideo;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.RelatedAlbumHolder;
import com.ss.android.article.base.feature.detail2.ad.a.AppAdViewHolder;
import com.ss.android.article.base.feature.detail2.ad.view.DetailAdView;
import com.ss.android.article.base.feature.detail2.ad.view.LargePicAdView;
import com.ss.android.article.base.feature.detail2.ad.view.SmallPicAdView;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.detail2.widget.ad.AdAppLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdBannerLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdImageLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdMixBannerLayout;
import com.ss.android.article.base.feature.detail2.widget.ad.AdTextLinkLayout;
import com.ss.android.article.base.feature.model.AppAd;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.app.ActivityStateful;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.detail.R;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.newmedia.util.AdUrlHandler;

import org.json.JSONException;
import org.json.JSONObject;

public final class RelatedVideoSection {

    /**
     * Holds one row per entry of info.albumList; each row's tag is its RelatedAlbumHolder, which
     * bindArticle casts back when it reuses the row.
     */
    public ViewGroup relatedAlbumLayout;
    public LinearLayout relatedAlbumContents;

    /**
     * Children of the related list are tagged RelatedVideoCard, RelatedAdCard or
     * RelatedAlbumHolder, and bindArticle reuses a child only when its tag matches the kind of the
     * new cell at that position.
     */
    public ViewGroup relatedVideosLayout;
    public LinearLayout relatedVideosContents;
    /**
     * Shown only when relatedFoldCount cuts the list short; every non-null bind replaces its click
     * listener, so a tap appends the cells of the latest info.
     */
    LinearLayout relatedVideosMore;
    public TextView relatedMoreText;

    /**
     * Looked up in contentView rather than in the related root; setContentsVisibility toggles it.
     */
    public View contentsWrapper;

    /**
     * Also comes from contentView; setSofaVisible switches it between VISIBLE and GONE.
     */
    public View sofaLayout;
    public TextView sofaText;
    /**
     * Shows info.alertMessage and is hidden when that message is empty.
     */
    public TextView alertText;
    /**
     * Large video banner, visible only when info.largeVideoImage is valid; the whole layout is the
     * click target.
     */
    public RelativeLayout videoLayout;
    private ImageView videoImage;
    public TextView videoTitle;

    /**
     * Null until the first bind that has related cells; replaced each time the bound group id
     * changes, after the old one is released and unregistered.
     */
    public ListPager relatedPager;
    /**
     * Set to 8 each time relatedPager is rebuilt and left unchanged otherwise.
     */
    public int relatedStyle;

    /**
     * Not assigned in this class; binding and refreshFirstAlbumItem read its groupId, videoId and
     * videoSubjectId, with 0 or null used where it is null.
     */
    public Article detailItem;
    /**
     * Last info passed to bindArticle, null included; the ad click listeners read it when tapped,
     * not when they are created.
     */
    public ArticleInfo articleInfo;
    /**
     * Created on the first bind that has adInfo, then emptied and moved to the end of
     * rootContainer on each later bind with ads, and detached when adInfo is null.
     */
    public LinearLayout adContainer;
    /**
     * The ad view fields hold the last view of each kind that bindArticle built; several ad
     * branches write the same field, so with an app ad and a mixed ad both of subtype 1 (and no
     * call ad of subtype 1), downloadAdView ends up as the mixed ad's view.
     */
    public SmallPicAdView downloadAdView;
    public LargePicAdView landingAdView;
    public DetailAdView actionAdView;
    public AdTextLinkLayout albumView;
    /**
     * Created only for app ads of display subtype 0, where it binds feedAdView to the ad model.
     */
    public AppAdViewHolder adPresenter;
    public AdAppLayout feedAdView;
    public AdMixBannerLayout appAdView;
    public AdImageLayout textAdView;
    public AdBannerLayout titleAdView;

    /**
     * Loads only the large video image; thumbLoader and iconLoader go to the row holders instead.
     */
    private final BaseImageLoader imageLoader;
    // 最大图片宽度
    private final int maxImageWidth;

    /**
     * The four style values are passed unchanged to every row holder constructor.
     */
    final int titleStyle;
    final int descStyle;
    final int imageStyle;
    final int categoryType;

    BaseImageLoader thumbLoader;
    BaseImageLoader iconLoader;

    public boolean hasRelatedAd = false;

    /**
     * Rows are inflated with attachToRoot false and then added to their container explicitly.
     */
    final LayoutInflater inflater;

    public int[] screenLocation = new int[2];

    /** Told which related rows (first to last, -1 for none) show on screen as the page scrolls. */
    public interface OnVisibleRangeChangedListener {
        void onVisibleRangeChanged(int first, int last);
    }

    public OnVisibleRangeChangedListener visibilityListener;

    /**
     * Passed to every row holder.
     */
    final NetworkMonitor statHelper;
    /**
     * The related root; bindArticle appends the ad container and the web-link view after its
     * existing children.
     */
    public final LinearLayout rootContainer;
    public final Activity activity;

    /**
     * List views are found in relatedRootContainer, and the wrapper and sofa views in contentView;
     * sofa_text is searched inside sofaLayout, so contentView must contain sofa_layout or
     * construction fails with a NullPointerException.
     */
    public RelatedVideoSection(Activity context, NetworkMonitor statHelper, LayoutInflater inflater,
            LinearLayout relatedRootContainer, View contentView,
            BaseImageLoader imageLoader, BaseImageLoader thumbLoader, BaseImageLoader iconLoader,
            int titleStyle, int descStyle, int imageStyle, int categoryType, int maxImageWidth) {
        activity = context;
        AppData.getInstance();
        this.inflater = inflater;
        rootContainer = relatedRootContainer;
        this.imageLoader = imageLoader;
        this.maxImageWidth = maxImageWidth;
        this.titleStyle = titleStyle;
        this.descStyle = descStyle;
        this.imageStyle = imageStyle;
        this.categoryType = categoryType;
        this.thumbLoader = thumbLoader;
        this.iconLoader = iconLoader;
        this.statHelper = statHelper;

        // Read once here from AppData's static guard check; later changes there do not update this
        // field.
        hasRelatedAd = AppData.isGuardPassed();

        alertText = (TextView) relatedRootContainer.findViewById(R.id.alert_text);

        videoLayout = (RelativeLayout) relatedRootContainer.findViewById(R.id.video_layout);
        videoImage = (ImageView) relatedRootContainer.findViewById(R.id.video_image);
        videoTitle = (TextView) relatedRootContainer.findViewById(R.id.video_title);
        relatedAlbumLayout = (ViewGroup) relatedRootContainer.findViewById(R.id.related_album_layout);
        relatedAlbumContents = (LinearLayout) relatedRootContainer.findViewById(R.id.related_album_contents);
        relatedVideosLayout = (ViewGroup) relatedRootContainer.findViewById(R.id.video_detail_related_videos_layout);
        relatedVideosContents = (LinearLayout) relatedRootContainer.findViewById(R.id.video_detail_related_videos_contents);
        relatedVideosMore = (LinearLayout) relatedRootContainer.findViewById(R.id.video_detail_related_videos_more);
        relatedMoreText = (TextView) relatedRootContainer.findViewById(R.id.video_detail_more_text);
        contentsWrapper = contentView.findViewById(R.id.contents_wrapper);

        sofaLayout = contentView.findViewById(R.id.sofa_layout);
        sofaText = (TextView) sofaLayout.findViewById(R.id.sofa_text);

        // The background is applied once here, not on each bind.
        DetailStyleApplier.setBackgroundColor(relatedRootContainer);

    }

    public final void setSofaVisible(boolean visible) {
        sofaLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it as is.
     */
    public final void setContentsVisibility(int visibility) {
        contentsWrapper.setVisibility(visibility);
    }

    /**
     * 刷新专辑relative中第一个item
     */
    public final void refreshFirstAlbumItem() {
        // Does nothing unless the related list has rows and the detail item has a positive
        // videoSubjectId.
        if (relatedVideosContents == null || relatedVideosContents.getChildCount() <= 0
                || detailItem== null || detailItem.videoSubjectId <= 0) {
            return;
        }
        RelatedAlbumHolder holder = null;
        View childView = null;
        // Scans the related list, not relatedAlbumContents, and stops at the first row whose tag
        // is a RelatedAlbumHolder; rows tagged with other holder types are skipped.
        for (int i = 0; i < relatedVideosContents.getChildCount(); i++) {
            childView = relatedVideosContents.getChildAt(i);
            if (childView.getTag() instanceof RelatedAlbumHolder) {
                holder = (RelatedAlbumHolder) childView.getTag();
                break;
            }
        }
        if (holder != null) {
            // Calls the holder's album click handler on its root view, as if the user had tapped
            // that row; without such a row nothing happens.
            holder.onAlbumClick(holder.rootView);
        }
    }

    /**
     * Switches between VISIBLE and GONE, so a hidden related section takes no space.
     */
    private void setRelatedVisible(boolean visible) {
        int visibility = visible ? View.VISIBLE : View.GONE;
        DimensUtils.setViewVisibility(relatedVideosLayout, visibility);
    }

    /**
     * Puts row at index, replacing the old child there when index is below the child count taken
     * before the loop. With oldCount 3, index 1 removes child 1 and inserts at 1, while index 4
     * just inserts. The main loop adds a row at each index in increasing order, so index never
     * exceeds the current child count.
     */
    private void putRelatedRow(View row, int index, int oldCount) {
        if (index < oldCount) {
            relatedVideosContents.removeViewAt(index);
        }
        relatedVideosContents.addView(row, index, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    /**
     * The list rows are recycled. Child i is reused if it exists with a matching holder, a new row is inflated otherwise,
     * and any children past the new size are removed in one call. "dirty" is true only when info
     * is non-null and either no article was bound before or the groupId changed; only then is the
     * related pager rebuilt.
     */
    public final void bindArticle(final ArticleInfo info) {
        // For example, an old groupId of 10 and a new one of 10 leave dirty false and keep the
        // pager; a new groupId of 11, or any info after null, makes it true.
        boolean dirty = ((articleInfo == null && info != null) ||
                (articleInfo != null && info != null && articleInfo.groupId != info.groupId));
        // Stored before the null check, so after bindArticle(null) the ad listeners find no info
        // and do nothing.
        articleInfo = info;

        // Hidden first and shown again only when info has related cells, so a null info or an
        // empty cell list leaves the section hidden.
        setRelatedVisible(false);

        // With null info only the related section changes; albums, banner, ads and web link keep
        // what the previous bind showed.
        if (null == info) {
            return;
        }

        if (!AppHelpers.isEmpty(info.alertMessage)) {
            alertText.setVisibility(View.VISIBLE);
            alertText.setText(info.alertMessage);
        } else {
            alertText.setVisibility(View.GONE);
        }

        // 判断是否有专辑列表
        int albumSize = info.albumList.size();
        // info.albumList and info.relatedCells must be non-null; empty lists are handled by the
        // else branches.
        int albumChildCount = relatedAlbumContents.getChildCount();
        if (albumSize > 0) {
            DimensUtils.setViewVisibility(relatedAlbumLayout, View.VISIBLE);
            RelatedAlbumHolder holder;
            // The loop runs up to the larger of the old and new counts. At the first index beyond
            // albumSize it removes all remaining stale children and stops. For example, 5 old rows
            // and 3 new ones means indexes 3 and 4 are removed at i == 3. If albumSize is 0 the
            // block is skipped and the album layout is hidden.
            for (int i = 0, count = Math.max(albumChildCount, albumSize);
                 i < count; i++) {
                // Reset on each pass so a holder from the previous index is never bound to this
                // entry.
                holder = null;
                if (i < albumSize) {
                    if (i < albumChildCount) {
                        final View convertView = relatedAlbumContents.getChildAt(i);
                        final View divider = convertView.findViewById(R.id.divider);
                        // Only the first row hides its divider, so no line is drawn above the
                        // list.
                        if (i == 0) {
                            divider.setVisibility(View.GONE);
                        }

                        convertView.setVisibility(View.VISIBLE);
                        holder = (RelatedAlbumHolder) convertView.getTag();
                    } else {
                        // A new row is appended, which lands at index i because every lower index
                        // already holds a row.
                        final View convertView = inflater.inflate(R.layout.related_album_layout,
                                relatedAlbumContents, false);
                        final View divider = convertView.findViewById(R.id.divider);
                        if (i == 0) {
                            divider.setVisibility(View.GONE);
                        }

                        relatedAlbumContents.addView(convertView, LinearLayout.LayoutParams.MATCH_PARENT,
                                LinearLayout.LayoutParams.WRAP_CONTENT);
                        holder = new RelatedAlbumHolder(activity, statHelper, thumbLoader, iconLoader,
                                titleStyle, descStyle, imageStyle, categoryType);
                        holder.bindViews(convertView);
                        convertView.setTag(holder);
                    }
                    if (null != holder) {
                        // The album entry is bound together with the detail item's group id, or 0
                        // with no detail item.
                        holder.bind(info.albumList.get(i),
                                detailItem != null ? detailItem.groupId : 0L);
                    }
                } else {
                    if (i < albumChildCount) {
                        relatedAlbumContents.removeViews(i, albumChildCount - i);
                        break;
                    }
                }
            }
        } else {
            DimensUtils.setViewVisibility(relatedAlbumLayout, View.GONE);
        }

        // 判断是否有相关视频列表
        final int relatedChildCount = relatedVideosContents.getChildCount();
        int relatedSize = info.relatedCells.size();

        // Example: 10 cells with relatedFoldCount 4 give relatedSize 4, so rows 0 to 3 are built
        // and the more button appears; a fold count of 0, or of 10 and above, shows all 10.
        if (info.relatedFoldCount > 0 && info.relatedFoldCount < info.relatedCells.size()) {
            relatedSize = info.relatedFoldCount;
        }

        // This local shadows the categoryType field: the local value goes to bindModel, while
        // holder constructors receive this.categoryType.
        int categoryType = RelatedVideoCard.videoStyle;

        /*set pager for related_title*/
        int size = info.relatedCells.size();
        // With no related cells no rows are touched, the section stays hidden, and a stat event
        // with value 2 is logged.
        if (size > 0) {
            // The old pager is released and unregistered before it is replaced, so only the
            // current pager is registered for lifecycle callbacks.
            if (dirty && size > 0 && articleInfo != null) {
                if (relatedPager != null) {
                    relatedPager.release();
                    if(activity instanceof ActivityStateful) {
                        ((ActivityStateful)activity).unregisterLifeCycleMonitor(relatedPager);
                    }
                }

                // The pager key combines the bound article's group and item ids with the detail
                // item's videoId, or null with no detail item.
                relatedPager = new RelatedTitleSource(
                        this, AppHelpers.itemKey(articleInfo.groupId, articleInfo.itemId,
                                detailItem != null ? detailItem.videoId : null));
                if (activity instanceof ActivityStateful) {
                    ((ActivityStateful)activity).registerLifeCycleMonitor(relatedPager);
                }
                // The pager is set up with the full cell count, not the folded relatedSize.
                relatedPager.setup(size, 36);

                relatedStyle = 8;
            }

            setRelatedVisible(true);

            // The more button uses the same fold test that shortened relatedSize above.
            if (info.relatedFoldCount > 0 && info.relatedFoldCount < size) {
                relatedVideosMore.setVisibility(View.VISIBLE);
            } else {
                relatedVideosMore.setVisibility(View.GONE);
            }


            RelatedVideoCard holder = null;
            RelatedAlbumHolder albumHolder = null;
            RelatedAdCard detailVideoHolder = null;
            // Loops to the larger of the old child count and relatedSize; the first index past
            // relatedSize removes all remaining old rows in one call and ends the loop, as in the
            // album loop.
            for (int i = 0, count = Math.max(relatedChildCount, relatedSize);
                 i < count; i++) {
                holder = null;
                albumHolder = null;
                detailVideoHolder = null;

                // The reused children in this container can be video rows or album rows. A child is
                // reused only when its tag matches the new cell's type; otherwise a new row
                // replaces it at position i.
                if (i < relatedSize && i < size) {
                    // Cell types 0 and 2 become RelatedVideoCard rows, type 3 RelatedAdCard rows,
                    // and any other type an album row bound to the cell's article.
                    if (info.relatedCells.get(i).cellType == 0 ||
                            info.relatedCells.get(i).cellType == 2) {

                        // The second test keeps a row tagged RelatedAdCard from being reused as a
                        // plain video row.
                        if (i < relatedChildCount
                                && relatedVideosContents.getChildAt(i).getTag() instanceof RelatedVideoCard
                                && !(relatedVideosContents.getChildAt(i).getTag() instanceof RelatedAdCard)) {
                            final View convertView = relatedVideosContents.getChildAt(i);
                            final View divider = convertView.findViewById(R.id.divider);
                            if (i == 0) {
                                divider.setVisibility(View.GONE);
                            }

                            convertView.setVisibility(View.VISIBLE);
                            holder = (RelatedVideoCard) convertView.getTag();
                        } else {
                            final View convertView = inflater.inflate(R.layout.new_related_videos_item,
                                    relatedVideosContents, false);
                            final View divider = convertView.findViewById(R.id.divider);
                            if (i == 0) {
                                divider.setVisibility(View.GONE);
                            }

                            // Replaces the old child at i when there was one, so a row of the
                            // wrong kind is dropped and later rows keep their positions.
                            putRelatedRow(convertView, i, relatedChildCount);
                            holder = new RelatedVideoCard(activity, statHelper, thumbLoader, iconLoader,
                                    titleStyle, descStyle, imageStyle, this.categoryType);
                            holder.bindViews(convertView);
                            convertView.setTag(holder);
                        }

                        if (null != holder) {
                            // logExtra and tagText come from the cell's name and label; the card
                            // itself is bound to the cell's entry article.
                            holder.logExtra = info.relatedCells.get(i).name;
                            holder.bindModel(info.relatedCells.get(i).entry,
                                    detailItem != null ? detailItem.groupId : 0L, categoryType);
                            holder.tagText = info.relatedCells.get(i).label;
                        }
                    } else if (info.relatedCells.get(i).cellType == 3) {
                        if (i < relatedChildCount
                                && relatedVideosContents.getChildAt(i).getTag() instanceof RelatedAdCard) {
                            final View convertView = relatedVideosContents.getChildAt(i);
                            final View divider = convertView.findViewById(R.id.divider);
                            if (i == 0) {
                                divider.setVisibility(View.GONE);
                            }

                            convertView.setVisibility(View.VISIBLE);
                            detailVideoHolder = (RelatedAdCard) convertView.getTag();
                        } else {
                            final View convertView = inflater.inflate(R.layout.new_related_videos_item,
                                    relatedVideosContents, false);
                            final View divider = convertView.findViewById(R.id.divider);
                            if (i == 0) {
                                divider.setVisibility(View.GONE);
                            }

                            putRelatedRow(convertView, i, relatedChildCount);
                            detailVideoHolder = new RelatedAdCard(activity, statHelper, thumbLoader, iconLoader,
                                    titleStyle, descStyle, imageStyle, this.categoryType);
                            detailVideoHolder.bindViews(convertView);
                            convertView.setTag(detailVideoHolder);
                        }

                        if (null != detailVideoHolder) {
                            detailVideoHolder.logExtra = info.relatedCells.get(i).name;
                            detailVideoHolder.tagText = info.relatedCells.get(i).label;
                            // Ad cards receive the whole cell rather than its entry.
                            detailVideoHolder.bindAdItem(info.relatedCells.get(i));
                        }
                    } else {
                        // Album rows in this list are reused only when the old child at i is also
                        // tagged RelatedAlbumHolder.
                        if (i < relatedChildCount
                                && relatedVideosContents.getChildAt(i).getTag() instanceof RelatedAlbumHolder) {
                            final View convertView = relatedVideosContents.getChildAt(i);
                            final View divider = convertView.findViewById(R.id.divider);
                            if (i == 0) {
                                divider.setVisibility(View.GONE);
                            }

                            convertView.setVisibility(View.VISIBLE);
                            albumHolder = (RelatedAlbumHolder) convertView.getTag();
                        } else {
                            final View convertView = inflater.inflate(R.layout.related_album_layout,
                                    relatedVideosContents, false);

                            putRelatedRow(convertView, i, relatedChildCount);
                            albumHolder = new RelatedAlbumHolder(activity, statHelper, thumbLoader, iconLoader,
                                    titleStyle, descStyle, imageStyle, this.categoryType);
                            albumHolder.bindViews(convertView);
                            convertView.setTag(albumHolder);
                        }

                        if (null != albumHolder) {
                            // Album rows bind the cell's article field, not its entry.
                            albumHolder.bind(info.relatedCells.get(i).article,
                                    detailItem != null ? detailItem.groupId : 0L);
                        }
                    }
                } else {
                    if (i < relatedChildCount) {
                        relatedVideosContents.removeViews(i, relatedChildCount - i);
                        break;
                    }
                }
            }
        } else {
            EventLogger.onEventWithValue(activity, "video_detail", "related_video_stat", 2L, 0L);
        }

        // The "more" listener appends the folded cells, from relatedFoldCount up to the end, as
        // new views and then hides the button. It does not check whether they were already added.
        // Cell types 0 and 2 are shown as video rows, as in the main loop.
        relatedVideosMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                // Uses the info captured when this listener was set; each non-null bind sets a new
                // listener, so this is the latest info.
                if (info != null && relatedVideosContents != null) {
                    // Rows are appended after those already built: 10 cells with relatedFoldCount
                    // 4 add cells 4 to 9 as children 4 to 9, using the same three row kinds as the
                    // main loop.
                    for (int i = info.relatedFoldCount; i < info.relatedCells.size(); i++) {
                        if (info.relatedCells.get(i).cellType == 0 || info.relatedCells.get(i).cellType == 2) {
                            final View convertView = inflater.inflate(R.layout.new_related_videos_item,
                                    relatedVideosContents, false);
                            final View divider = convertView.findViewById(R.id.divider);
                            if (i == 0) {
                                divider.setVisibility(View.GONE);
                            }

                            relatedVideosContents.addView(convertView, LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            RelatedVideoCard holder = new RelatedVideoCard(activity, statHelper, thumbLoader,
                                    iconLoader, titleStyle, descStyle, imageStyle,
                                    RelatedVideoSection.this.categoryType);
                            holder.bindViews(convertView);
                            convertView.setTag(holder);

                            holder.logExtra = info.relatedCells.get(i).name;
                            // Video rows here are bound with RelatedVideoCard.videoStyle, the same
                            // value the main loop passes through its local categoryType.
                            holder.bindModel(info.relatedCells.get(i).entry,
                                    detailItem != null ? detailItem.groupId : 0L,
                                    RelatedVideoCard.videoStyle);
                        } else if (info.relatedCells.get(i).cellType == 3) {
                            final View convertView = inflater.inflate(R.layout.new_related_videos_item,
                                    relatedVideosContents, false);
                            final View divider = convertView.findViewById(R.id.divider);
                            if (i == 0) {
                                divider.setVisibility(View.GONE);
                            }

                            relatedVideosContents.addView(convertView, LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            RelatedAdCard detailVideoHolder = new RelatedAdCard(activity, statHelper,
                                    thumbLoader, iconLoader,
                                    titleStyle, descStyle, imageStyle, RelatedVideoSection.this.categoryType);
                            detailVideoHolder.bindViews(convertView);
                            convertView.setTag(detailVideoHolder);

                            detailVideoHolder.logExtra = info.relatedCells.get(i).name;
                            detailVideoHolder.tagText = info.relatedCells.get(i).label;
                            detailVideoHolder.bindAdItem(info.relatedCells.get(i));
                        } else {
                            final View convertView = inflater.inflate(R.layout.related_album_layout,
                                    relatedVideosContents, false);
                            final View divider = convertView.findViewById(R.id.divider);
                            if (i == 0) {
                                divider.setVisibility(View.GONE);
                            }
                            relatedVideosContents.addView(convertView, LinearLayout.LayoutParams.MATCH_PARENT,
                                    LinearLayout.LayoutParams.WRAP_CONTENT);
                            RelatedAlbumHolder albumHolder = new RelatedAlbumHolder(activity,
                                    statHelper, thumbLoader, iconLoader, titleStyle,
                                    descStyle, imageStyle, RelatedVideoSection.this.categoryType);
                            albumHolder.bindViews(convertView);
                            convertView.setTag(albumHolder);

                            albumHolder.bind(info.relatedCells.get(i).article,
                                    detailItem != null ? detailItem.groupId : 0L);
                        }
                    }

                    // 隐藏“查看更多”
                    relatedVideosMore.setVisibility(View.GONE);
                    EventLogger.onEvent(activity, "video", "detail_loadmore_relatedVideo");
                }
            }
        });

        // The banner is shown only for a valid large image; otherwise the layout is hidden.
        if (info.largeVideoImage != null && info.largeVideoImage.isValid()) {
            DimensUtils.setViewVisibility(videoLayout, View.VISIBLE);
            ImageInfo iInfo = info.largeVideoImage;
            int height;
            if (videoImage != null && iInfo != null && iInfo.isValid()) {
                // Scales the image height to maxImageWidth, multiplying first so integer division
                // keeps precision: width 720 with a 640x360 image gives 720 * 360 / 640 = 405.
                height = maxImageWidth * iInfo.mHeight / iInfo.mWidth;
            } else {
                // -1 fails the check below, so the existing layout height is kept.
                height = -1;
            }
            if (height > 0) {
                ViewGroup.LayoutParams params = videoImage.getLayoutParams();
                if (params != null) {
                    params.height = height;
                    videoImage.setLayoutParams(params);
                }
            }
            // Without an image loader the height is still set, but no image is loaded.
            if (imageLoader != null) {
                imageLoader.displayImage(videoImage, iInfo, false);
            }
            videoTitle.setText(info.largeVideoTitle);
            // The listener reads the captured info's large video fields when tapped.
            View.OnClickListener onVideoClick = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info != null) {
                        long groupId = info.largeVideoGroupId;
                        long itemId = info.largeVideoItemId;
                        int aggId = info.largeVideoAggrType;
                        long from_gid = info.groupId;
                        String web_url = info.largeVideoWebUrl;
                        String exteralUrl = info.largeVideoOpenUrl;

                        // Both the target group id and the current group id must be positive;
                        // otherwise the tap is ignored.
                        if (groupId <= 0 || from_gid <= 0) {
                            return;
                        }
                        // Any failure while logging or opening the target is printed and
                        // swallowed, so the tap has no further effect.
                        try {
                            EventLogger.onEvent(activity, "detail", "click_large_video");

                            // Targets are tried in order: the external URL when AdUrlHandler
                            // reports that the named app package can open it, then the web URL
                            // after scheme normalization, and last the in-app detail activity
                            // built from the ids.
                            if (!AppHelpers.isEmpty(exteralUrl)
                                    && AdUrlHandler.canOpenInApp(activity, "com.youku.phone", exteralUrl)) {
                                AdUrlHandler.openUrl(activity, exteralUrl);
                                EventLogger.onEvent(activity,"detail", "enter_youku");
                            } else if (!AppHelpers.isEmpty(web_url)) {
                                web_url = SchemeRouteActivity.normalizeScheme(web_url);
                                AdUrlHandler.openUrl(activity, web_url);
                            } else {
                                // The detail intent carries the target ids, the aggregation type,
                                // the source tag, and the current group id as from_gid.
                                Intent intent = new Intent(activity, NewDetailActivity.class);
                                intent.putExtra("view_single_id", true);
                                intent.putExtra("group_id", groupId);
                                intent.putExtra("item_id", itemId);
                                intent.putExtra("aggr_type", aggId);
                                intent.putExtra("detail_source", "click_related");
                                if (from_gid > 0) {
                                    intent.putExtra("from_gid", from_gid);
                                }
                                activity.startActivity(intent);
                            }
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                }
            };
            videoLayout.setOnClickListener(onVideoClick);
        } else {
            DimensUtils.setViewVisibility(videoLayout, View.GONE);
        }

        // Ads are added to adContainer in a fixed order: app ad, mixed ad, call ad, image ad,
        // banner ad.
        ArticleInfo.AdInfo adInfo = info.adInfo;
        if (adInfo != null) {
            if (adContainer == null) {
                adContainer = new LinearLayout(activity);
                adContainer.setOrientation(LinearLayout.VERTICAL);
            } else {
                // Clearing the reused container drops the previous bind's ad views before new ones
                // are added.
                adContainer.removeAllViews();
            }
            // Removing and re-adding moves the container to the end of rootContainer; on the first
            // bind the removal has no effect because the container is not yet a child.
            rootContainer.removeView(adContainer);
            rootContainer.addView(adContainer);

            // fullParsm adds an 8 dp bottom margin; fullMarginParsm adds 8 dp above and below and
            // 15 dp on each side.
            LinearLayout.LayoutParams fullParsm
                    = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            fullParsm.bottomMargin = (int) DimensUtils.dip2Px(activity, 8.0F);

            LinearLayout.LayoutParams fullMarginParsm =
                    new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            fullMarginParsm.bottomMargin = (int) DimensUtils.dip2Px(activity, 8.0F);
            fullMarginParsm.topMargin = (int) DimensUtils.dip2Px(activity, 8.0F);
            fullMarginParsm.leftMargin = (int) DimensUtils.dip2Px(activity, 15.0F);
            fullMarginParsm.rightMargin = (int) DimensUtils.dip2Px(activity, 15.0F);

            // 详情页广告位
            AppAd adModel = adInfo.appAd;
            if (adModel != null && adModel.isValid()) {
                // When the app is installed and the ad asks to be hidden, only a hide event
                // carrying its log_extra is sent; no view is built and no track URLs are sent.
                if (AppUtils.isAppInstalled(activity, adModel.packageName)
                        && adModel.hideIfInstalled(activity)) {
                    // 应用已安装且广告要求隐藏时，只上报 hide 事件
                    JSONObject extra = new JSONObject();
                    try {
                        extra.put("log_extra", adModel.logExtra);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    AdEventLogger.onEvent(activity, "detail_ad", "hide", adModel.creativeId, 0L, extra, 1);
                } else {
                    // Subtype 0 builds an app layout with its own view holder, 1 a small picture
                    // view, 3 a large picture view, 4 a detail ad view, and 2 no view; any other
                    // subtype marks the model invalid.
                    switch (adModel.displaySubtype) {
                        case 0:
                            feedAdView = new AdAppLayout(activity);
                            feedAdView.setLayoutParams(fullMarginParsm);
                            adContainer.addView(feedAdView);

                            adPresenter = new AppAdViewHolder(activity);
                            adPresenter.bindView(feedAdView);
                            adPresenter.bind(adModel);
                            break;
                        case 1:
                            downloadAdView = new SmallPicAdView(activity, (byte) 0);
                            downloadAdView.bindAd(adModel);

                            downloadAdView.setLayoutParams(fullParsm);
                            adContainer.addView(downloadAdView);
                            break;
                        case 2:
                            break;
                        case 3:
                            landingAdView = new LargePicAdView(activity, (byte) 0);
                            landingAdView.bindAd(adModel);
                            landingAdView.setLayoutParams(fullParsm);
                            adContainer.addView(landingAdView);
                            break;
                        case 4:
                            actionAdView = new DetailAdView(activity, (byte) 0);
                            actionAdView.bindAd(adModel);
                            actionAdView.setLayoutParams(fullParsm);

                            adContainer.addView(actionAdView);
                            break;
                        default:
                            adModel.valid = false;
                            break;
                    }
                    // Track URLs are sent after the switch for every subtype, including 2 and the
                    // invalid case.
                    AdUrlHandler.sendTrackUrls(adModel.trackUrls, activity);
                }
            }

            // For mixed ads, subtype 3 is split by isTongtouAd into a large picture view or a mix
            // banner, while subtypes 1 and 4 bind articleInfo.mixedAdModel; articleInfo is info
            // here because it was set at the top.
            if (adInfo.mixedAd != null && adInfo.mixedAd.isValid()) {
                AdCellVideo adModel2 = adInfo.mixedAd;
                if (adModel2.displaySubtype == 3) {
                    if (adModel2.isTongtouAd) {
                        landingAdView = new LargePicAdView(activity, (byte) 0);
                        landingAdView.bindAd(adInfo.mixedAd);
                        landingAdView.setLayoutParams(fullParsm);
                        adContainer.addView(landingAdView);
                    } else {
                        appAdView = new AdMixBannerLayout(activity);
                        appAdView.setLayoutParams(fullMarginParsm);
                        adContainer.addView(appAdView);

                        appAdView.bind(adInfo.mixedAd);
                        appAdView.setImage(adInfo.mixedAd.imageUrl, adInfo.mixedAd.imageWidth,
                                adInfo.mixedAd.imageHeight);

                        appAdView.setVisibility(View.VISIBLE);
                        // The banner's tap goes through DownloadAdClickListener, which opens
                        // articleInfo.mixedAdModel when tapped.
                        appAdView.setOnClickListener(new DownloadAdClickListener(this));
                    }
                } else if (adModel2.displaySubtype == 1) {
                    downloadAdView = new SmallPicAdView(activity, (byte) 0);
                    downloadAdView.bindAd(articleInfo.mixedAdModel);

                    downloadAdView.setLayoutParams(fullParsm);
                    adContainer.addView(downloadAdView);
                } else if (adModel2.displaySubtype == 2) {
                } else if (adModel2.displaySubtype == 4) {
                    actionAdView = new DetailAdView(activity, (byte) 0);
                    actionAdView.bindAd(articleInfo.mixedAdModel);
                    actionAdView.setLayoutParams(fullParsm);
                    adContainer.addView(actionAdView);
                } else {
                    // Unknown subtypes mark the mixed ad invalid; subtype 2 adds nothing.
                    adInfo.mixedAd.valid = false;
                }
            }

            // Call ads use the same subtype mapping as mixed ads, except that subtype 3 always
            // builds a large picture view; all of them bind articleInfo.cellAdModel.
            if (adInfo.callAd != null && adInfo.callAd.isValid()) {
                AdCellCall callAdModel = adInfo.callAd;
                if (callAdModel.displaySubtype == 1) {
                    downloadAdView = new SmallPicAdView(activity, (byte) 0);
                    downloadAdView.bindAd(articleInfo.cellAdModel);
                    downloadAdView.setLayoutParams(fullParsm);
                    adContainer.addView(downloadAdView);
                } else if (callAdModel.displaySubtype == 2) {
                } else if (callAdModel.displaySubtype == 3) {
                    landingAdView = new LargePicAdView(activity, (byte) 0);
                    landingAdView.bindAd(articleInfo.cellAdModel);
                    landingAdView.setLayoutParams(fullParsm);
                    adContainer.addView(landingAdView);
                } else if (callAdModel.displaySubtype == 4) {
                    actionAdView = new DetailAdView(activity, (byte) 0);
                    actionAdView.bindAd(articleInfo.cellAdModel);
                    actionAdView.setLayoutParams(fullParsm);
                    adContainer.addView(actionAdView);
                } else {
                    adInfo.callAd.valid = false;
                }
            }

            // The image ad view opens articleInfo.imageAdModel through ActionAdClickListener when
            // tapped.
            if (adInfo.imageAd != null && adInfo.imageAd.isValid()) {
                textAdView = new AdImageLayout(activity);
                textAdView.setLayoutParams(fullMarginParsm);
                adContainer.addView(textAdView);

                textAdView.setImage(adInfo.imageAd.image,
                        adInfo.imageAd.imageWidth,
                        adInfo.imageAd.imageHeight);

                textAdView.setText(adInfo.imageAd.title);

                textAdView.setVisibility(View.VISIBLE);
                textAdView.setOnClickListener(new ActionAdClickListener(this));
            }

            // The banner ad view opens articleInfo.bannerAdModel through TextAdClickListener when
            // tapped.
            if (adInfo.bannerAd != null && adInfo.bannerAd.isValid()) {
                titleAdView = new AdBannerLayout(activity);
                titleAdView.setLayoutParams(fullMarginParsm);
                adContainer.addView(titleAdView);

                titleAdView.setImage(adInfo.bannerAd.image,
                        adInfo.bannerAd.imageWidth,
                        adInfo.bannerAd.imageHeight);

                titleAdView.setTitleText(adInfo.bannerAd.title);
                titleAdView.setDescText(adInfo.bannerAd.description);
                titleAdView.setLabelText(adInfo.bannerAd.label);

                titleAdView.setVisibility(View.VISIBLE);
                titleAdView.setOnClickListener(new TextAdClickListener(this));
            }
        } else if (adContainer != null) {
            // Only detached; the container and its old views are kept for the next bind with ads.
            rootContainer.removeView(adContainer);
        }

        if (info.webLink != null) {
            // The previous link view is removed before a new one is created, so rootContainer
            // holds at most one link view, placed after the ad container.
            rootContainer.removeView(albumView);
            albumView = new AdTextLinkLayout(activity);

            LinearLayout.LayoutParams fullParam = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            fullParam.bottomMargin = (int) DimensUtils.dip2Px(activity, 8.0F);
            fullParam.topMargin = (int) DimensUtils.dip2Px(activity, 8.0F);
            fullParam.rightMargin = (int) DimensUtils.dip2Px(activity, 15.0F);
            fullParam.leftMargin = (int) DimensUtils.dip2Px(activity, 15.0F);
            albumView.setLayoutParams(fullParam);
            rootContainer.addView(albumView);

            albumView.setTitleText(info.webLink.title);
            albumView.setVisibility(View.VISIBLE);

            // Only the title is clickable, and the listener captures this bind's webLink.
            albumView.setTitleOnClickListener(new AlbumLinkClickListener(this, info.webLink));
        }
    }




    /**
     * Type 1 ads go through the download click handler with a download-confirm step, and type 2
     * ads open their app or web URL with a click event attached; any non-null model, whatever its
     * type, then logs a detail_selfad event with articleInfo's group id. A null model does
     * nothing.
     */
    protected final void openAdAction(Context context, AdModel adModel){
        if (adModel!=null) {
            if (adModel.type == 1) {
                AdClickHandler.handleAdClick(context,adModel.openUrl,adModel.packageName,adModel.downloadUrl,
                        adModel.webUrl,adModel.creativeId,
                        adModel.appName,"detail_ad",null,
                        "download_confirm",adModel.appName,"",adModel.buttonText,adModel.logExtra);
            } else if(adModel.type == 2){
                AdClickHandler.ClickAction action = new AdClickHandler.ClickAction(context,
                        "detail_ad","click",adModel.creativeId,adModel.logExtra,1);
                AdClickHandler.openUrl(context,adModel.openUrl,adModel.webUrl,adModel.webTitle,
                        adModel.orientation,action);
            }
            // articleInfo must be non-null here; the listeners in this package check it before
            // calling.
            EventLogger.onEventWithValue(context, "video", "detail_selfad", articleInfo.groupId, 0L);
        }
    }

}
