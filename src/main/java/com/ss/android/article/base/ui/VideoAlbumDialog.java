/*
 * Shows a video album as a bottom panel that lists the album's articles and highlights the one
 * being read. The constructor only stores image settings and the album, and registers the dialog
 * with a DetailView activity so a fullscreen change closes it. bindViews builds the title and
 * list, then starts AlbumFetchTask on a named thread. The task posts the JSON array back through
 * handler, and handleMsg parses it into items and attaches or refreshes AlbumAdapter. getView
 * binds each row through an AlbumItemViewHolder and picks a large, group or right image by network
 * state. The close button, a drag on the list and going fullscreen each dismiss the panel.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.concurrent.NamedThread;
import com.bytedance.common.utility.collection.WeakHandler;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.detail2.DetailView;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.ArticleInfo2;
import com.ss.android.article.base.feature.video.IVideoFullscreen;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.dialog.BaseDialog;
import com.ss.android.common.dialog.WindowDialog;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.json.JsonArticleParser;
import com.ss.android.theme.NightModeHelper;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.newmedia.NewMediaApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class VideoAlbumDialog extends BaseDialog implements IVideoFullscreen,
    DragDismissListView.OnDragDismissListener {
    /**
     * Bound to the main looper with this dialog as its target. AlbumFetchTask posts here, so
     * handleMsg and every change to items and the adapter run on the UI thread.
     */
    WeakHandler handler = new WeakHandler(Looper.getMainLooper(), this);
    private ImageView closeButton;
    private TextView albumTitleView;
    private TextView emptyView;
    private ImageView dividerView;
    private DragDismissListView listView;
    /**
     * 专辑文章列表
     */
    final List<Article> items = new ArrayList<Article>();
    /**
     * The activity passed to the constructor; it is used for strings and for the adapter's
     * inflater.
     */
    Context context;
    Resources resources;
    /**
     * 当前的详情文章id
     */
    long currentItemId;
    /**
     * 当前文章对应专辑的序号
     */
    public int panelHeight;
    /** The window the album opens in; its layout params may be set before showAlbum. */
    public final AlbumWindowDialog albumPanel;
    /**
     * 专辑信息
     */
    final ArticleInfo2 album;

    /**
     * Created the first time data arrives in handleMsg and null until then, which is why bindViews
     * checks it before refreshing.
     */
    private AlbumAdapter albumAdapter;
    public BaseImageLoader coverImageLoader;
    public BaseImageLoader largeImageLoader;
    /**
     * These image settings are passed unchanged to every AlbumItemViewHolder the adapter creates.
     */
    public final NetworkMonitor imageConfig;
    public final int imageWidth;
    public final int imageHeight;
    public final int imageQuality;
    public final int imageStyle;

    /**
     * Only stores its arguments. Views are found later in bindViews, and nothing is fetched until
     * then.
     */
    public VideoAlbumDialog(final Activity activity, final NetworkMonitor imageConfig,
            final BaseImageLoader coverImageLoader, final BaseImageLoader largeImageLoader,
            final int imageWidth, final int imageHeight, final int imageQuality, final int imageStyle,
            final long currentItemId, final int panelHeight, final ArticleInfo2 album) {
        super(activity);
        context = activity;
        resources = activity.getResources();
        AppData.getInstance3();
        this.imageConfig = imageConfig;
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
        this.imageQuality = imageQuality;
        this.imageStyle = imageStyle;
        this.coverImageLoader = coverImageLoader;
        this.largeImageLoader = largeImageLoader;
        this.currentItemId = currentItemId;
        this.panelHeight = panelHeight;
        // The album window is built on the application context, not the activity, and createDialog
        // later returns it as this dialog's window.
        this.albumPanel = new AlbumWindowDialog(NewMediaApplication.getInstance());
        this.album = album;
        // Lets a DetailView activity call onFullscreen, which dismisses this panel.
        if (activity instanceof DetailView) {
            ((DetailView) activity).setVideoFullscreen(this);
        }

    }

    @Override
    public ViewGroup createContentView() {
        // Inflated once from the application context and cached in contentView, so later calls
        // return the same view tree.
        if (contentView == null) {
            contentView = (ViewGroup) LayoutInflater.from(ArticleBaseApplication.getInstance()).inflate(
                    R.layout.video_album_dialog, null);
        }
        return contentView;
    }

    @Override
    protected final void bindViews(final Bundle savedInstanceState) {
        super.bindViews(savedInstanceState);

        // 标题
        albumTitleView = (TextView) findView(R.id.video_album_title);
        // 关闭按钮
        closeButton = (ImageView) findView(R.id.video_album_close);
        dividerView = (ImageView) findView(R.id.video_album_title_devider);
        listView = (DragDismissListView) findView(R.id.video_album_contents);
        emptyView = (TextView) findView(R.id.empty);

        // The empty view shows whenever items is empty, including while the fetch is still
        // running.
        listView.setEmptyView(emptyView);
        // Registers onDragDismiss as the list's drag callback.
        listView.setOnDrag(this);
        // 设置关闭按钮点击事件
        closeButton.setOnClickListener(new CloseClickListener(this));

        // Builds the title as the formatted album title plus a space, followed by the source.
        // Either part is left out when it is empty.
        SpannableStringBuilder title = new SpannableStringBuilder();
        if (album != null && !AppHelpers.isEmpty(album.title)) {
            title.append(context.getString(R.string.album_title_prefix, album.title));
            title.append(" ");
        }
        if (album != null && !AppHelpers.isEmpty(album.source)) {
            int sourceStart = title.length();
            title.append(album.source);
            // The source is drawn 5px smaller than the title view's text size, which is in pixels.
            // For example, a 45px title gives a 40px source.
            int sourceSize = (int) (albumTitleView.getTextSize() - 5.0F);
            title.setSpan(new AbsoluteSizeSpan(sourceSize), sourceStart, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            Resources res = resources;
            int sourceColorId = R.color.ssxinzi3;
            AppData.isGuardPassed();
            // The source color is resolved through themedRes, so it follows the current theme.
            title.setSpan(new ForegroundColorSpan(res.getColor(AppHelpers.themedRes(sourceColorId))),
                      sourceStart, title.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        albumTitleView.setText(title, TextView.BufferType.SPANNABLE);
        // isGuardPassed is the same flag getView passes as night mode. When it is true, the panel,
        // title, close button and divider take their themed resources, and an existing adapter is
        // asked to redraw.
        if (AppData.isGuardPassed()) {
            contentView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian2));
            albumTitleView.setTextColor(resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi3)));
            closeButton.setBackgroundResource(AppHelpers.themedRes(R.drawable.close_video_details));
            dividerView.setImageResource(AppHelpers.themedRes(R.color.detail_devider_line_bg));
            if (albumAdapter != null) {
                albumAdapter.notifyDataSetChanged();
            }
        }
        
        // With no album or no url there is nothing to fetch, so the dialog dismisses itself right
        // after binding and no thread is started.
        if (album == null || AppHelpers.isEmpty(album.url)) {
            dismiss();
            return;
        }
        AlbumFetchTask albumFetchTask = new AlbumFetchTask(this);
        // The task reads album.url and handler from this dialog and reports back only through
        // handler.
        new NamedThread(albumFetchTask, "video_album,", true).start();
    }

    @Override
    public WindowDialog createDialog() {
        // The album window made in the constructor becomes this dialog's window on first request,
        // so its layoutParams are the ones used.
        if (windowDialog == null) {
            windowDialog = albumPanel;
        }
        return windowDialog;
    }

    @Override
    public void handleMsg(Message msg) {
        super.handleMsg(msg);
        switch (msg.what) {

            case AlbumFetchTask.CALLBACK_DATA_GETTED:
                // Only a JSONArray is handled; any other object sent under the same code is
                // ignored.
                if (msg.obj instanceof JSONArray) {
                    JSONArray data = (JSONArray) msg.obj;
                    if (data != null && data.length() >= 0) {
                        int len = data.length();
                        // The list is replaced, not appended to, so a repeated fetch shows only
                        // the latest data.
                        items.clear();
                        Article item;
                        // 条目的 group id
                        long selectedId;
                        // Stays -1 when no entry matches currentItemId; then no scroll is done.
                        int selectedIndex = -1;
                        for (int i = 0; i < len; i++) {
                            try {
                                JSONObject obj = data.getJSONObject(i);
                                // Entries without a positive group_id are skipped but still use up
                                // their index i. selectedIndex therefore holds the JSON position,
                                // which equals the list position only when no earlier entry was
                                // skipped.
                                selectedId = obj.optLong("group_id");
                                if (selectedId <= 0) {
                                    continue;
                                }
                                // The Article is built from group_id, item_id and aggr_type, then
                                // JsonArticleParser fills in the rest of its fields from the same
                                // object.
                                item = new Article(selectedId, obj.optLong("item_id"), obj
                                        .optInt("aggr_type"));
                                JsonArticleParser.parse(obj, item);
                                // Matching on group id marks the entry the list should scroll to.
                                if (selectedId == currentItemId) {
                                    selectedIndex = i;
                                }
                                items.add(item);
                            } catch (Exception e) {
                                // 解析出错时停止解析后续条目
                                break;
                            }
                        }
                        // The adapter is created on the first data message; later messages only
                        // notify it.
                        if (albumAdapter == null) {
                            albumAdapter = new AlbumAdapter();
                            listView.setAdapter(albumAdapter);
                        } else {
                            albumAdapter.notifyDataSetChanged();
                        }
                        // The list scrolls only when the current entry is past position 3 and
                        // inside items; otherwise it stays at the top. For example, with 20 items
                        // and selectedIndex 10, the selection becomes 8, leaving two rows above
                        // the current one. With selectedIndex 18, which is past 20 minus 3, no
                        // offset is taken and the final selection is 18.
                        if (selectedIndex > 3 && selectedIndex < items.size()) {
                            if (selectedIndex > items.size() - 3) {
                                listView.setSelection(listView.getBottom());
                            } else if (selectedIndex > 3) {
                                selectedIndex -= 2;
                            }
                            listView.setSelection(selectedIndex);
                            albumAdapter.notifyDataSetInvalidated();
                        }
                    }
                    // The error text is set after every array message, but the empty view only
                    // appears when items is still empty.
                    emptyView.setText(R.string.ss_error_unknown);
                }
                break;
        }
    }

    /**
     * 适配器，缓存使用ViewHolder
     */
    final class AlbumAdapter extends BaseAdapter {
        /**
         * Made from the dialog's context once, when the adapter is constructed.
         */
        private LayoutInflater inflater;
        private VideoAlbumDialog outerDialog;

        public AlbumAdapter() {
            inflater = LayoutInflater.from(context);
            outerDialog = VideoAlbumDialog.this;
        }

        @Override
        public int getCount() {
            // Reads the dialog's items list directly, so every change to it must be followed by a
            // notify call, as handleMsg does.
            return outerDialog.items.size();
        }

        @Override
        public Object getItem(int position) {
            return outerDialog.items.get(position);
        }

        /**
         * Ids are plain positions, so they do not stay tied to an article across a new fetch.
         */
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        /**
         * Creates or reuses a row and binds the article at position to it. A new view gets a fresh
         * AlbumItemViewHolder with every sub-view and image loader wired in and stored as its tag;
         * a recycled view reuses that tag. Positions outside items, or a null article, return
         * null.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            boolean isNightMode = AppData.isGuardPassed();
            View itemView = null;
            if (position >= 0 && position < outerDialog.items.size()) {
                Article item = outerDialog.items.get(position);
                if (item == null)
                    return null;
                AlbumItemViewHolder tagHolder = null;
                if (convertView == null) {
                    itemView = inflater.inflate(R.layout.related_videos_item, parent, false);
                    tagHolder = new AlbumItemViewHolder(context, outerDialog.imageConfig,
                              outerDialog.coverImageLoader, outerDialog.largeImageLoader,
                              outerDialog.imageWidth, outerDialog.imageHeight, outerDialog.imageQuality, outerDialog.imageStyle);
                    tagHolder.rootView = itemView.findViewById(R.id.root);
                    tagHolder.dividerView = (ImageView) itemView.findViewById(R.id.divider);
                    tagHolder.titleView = (TextView) itemView.findViewById(R.id.title);
                    tagHolder.largeImageLayout = (ViewGroup) itemView.findViewById(R.id.large_image_layout);
                    tagHolder.largeImage = (NightModeAsyncImageView) itemView.findViewById(R.id.large_image);

                    tagHolder.rightImage = (NightModeAsyncImageView) itemView.findViewById(R.id.right_image);
                    tagHolder.rightVideoTime = (DrawableButton) itemView.findViewById(R.id.right_video_time);
                    tagHolder.largeVideoTime = (DrawableButton) itemView.findViewById(R.id.large_video_time);
                    tagHolder.videoSource = (TextView) itemView.findViewById(R.id.video_source);
                    tagHolder.commentCount = (TextView) itemView.findViewById(R.id.comment_count);
                    tagHolder.rightVideoIcon = (ImageView) itemView.findViewById(R.id.right_video_icon);

                    tagHolder.multiImageLayout = itemView.findViewById(R.id.multi_image_layout);
                    tagHolder.itemImage0 = (NightModeAsyncImageView)itemView.findViewById(R.id.item_image_0);
                    tagHolder.itemImage1 = (NightModeAsyncImageView)itemView.findViewById(R.id.item_image_1);
                    tagHolder.itemImage2 = (NightModeAsyncImageView)itemView.findViewById(R.id.item_image_2);
                    // The three group thumbnails and the right image each get both loaders before
                    // their first bind.
                    AlbumItemViewHolder.setImageLoaders(tagHolder.itemImage0, tagHolder.coverImageLoader, tagHolder.largeImageLoader);
                    AlbumItemViewHolder.setImageLoaders(tagHolder.itemImage1, tagHolder.coverImageLoader, tagHolder.largeImageLoader);
                    AlbumItemViewHolder.setImageLoaders(tagHolder.itemImage2, tagHolder.coverImageLoader, tagHolder.largeImageLoader);
                    AlbumItemViewHolder.setImageLoaders(tagHolder.rightImage, tagHolder.coverImageLoader, tagHolder.largeImageLoader);
                    tagHolder.itemImages = new ImageView[] {tagHolder.itemImage0, tagHolder.itemImage1, tagHolder.itemImage2};

                    // The click goes to the holder's own listener, so a tap acts on whatever
                    // article the holder is bound to at that moment.
                    tagHolder.rootView.setOnClickListener(tagHolder.clickListener);
                    itemView.setTag(tagHolder);
                    
                } else {
                    tagHolder = (AlbumItemViewHolder) convertView.getTag();
                    itemView = convertView;
                }
                // A recycled view without a holder tag is returned as it is, unbound.
                if (tagHolder == null) {
                    return itemView;
                }
                NightModeHelper.applyNightMode(itemView, isNightMode);
                long selectedId = outerDialog.currentItemId;
                // colNo is read from album on every bind and passed to the holder together with
                // the current id.
                int colNo = outerDialog.album.colNo;
                
                if (item != null && item.groupId > 0) {
                    tagHolder.article = item;
                    tagHolder.currentItemId = selectedId;
                    tagHolder.colNo = colNo;
                    if (tagHolder.article != null) {
                        if (tagHolder.article.keywords != null && !tagHolder.article.keywords.isEmpty()) {
                            int highlightColor = tagHolder.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi5));
                            tagHolder.titleView.setText(AppHelpers.highlightKeyword(tagHolder.article.title,
                                    tagHolder.article.keywords, highlightColor));
                        } else {
                            tagHolder.titleView.setText(tagHolder.article.title);
                        }
                        // Items with publishTime above 0 get the pressed color and are disabled;
                        // all others stay enabled with the normal color.
                        tagHolder.titleView.setTextColor(tagHolder.resources.getColorStateList(AppHelpers.themedRes(
                                tagHolder.article.publishTime > 0 ? R.color.ssxinzi2_press : R.color.ssxinzi2)));
                        tagHolder.titleView.setEnabled(tagHolder.article.publishTime <= 0);
                    }
                    // Every image area is hidden at the start of each bind, so a recycled row
                    // never keeps the previous article's layout.
                    DimensUtils.setViewVisibility(tagHolder.largeImageLayout, View.GONE);
                    DimensUtils.setViewVisibility(tagHolder.multiImageLayout, View.GONE);
                    DimensUtils.setViewVisibility(tagHolder.rightImage, View.GONE);
                    DimensUtils.setViewVisibility(tagHolder.rightVideoTime, View.GONE);
                    DimensUtils.setViewVisibility(tagHolder.largeVideoTime, View.GONE);
                    // Image areas are chosen only when isSpecialGroup is true; other articles keep
                    // all image areas hidden and show text only.
                    if (tagHolder.article != null && tagHolder.article.isSpecialGroup()) {
                        AppData.isGuardPassed();
                        boolean[] images = new boolean[3];
                        Article article = tagHolder.article;
                        // Later, a flowMode of 1 on any connection is treated the same as WiFi.
                        int networkType = tagHolder.appData.flowMode;
                        boolean isWiFiConnected = tagHolder.networkMonitor.isWifi();
                        boolean isNetConnected = tagHolder.networkMonitor.isConnected();
                        
                        int largeImageHeight = 0;
                        boolean hasLargeImage;
                        boolean hasGroupImages;
                        boolean hasRightImage;
                        if (article.largeImageList != null && article.largeImageList.mWidth != 0) {
                            // The large image height keeps the source aspect ratio at imageWidth,
                            // capped at imageHeight. For example, a width of 600 with a 400x300
                            // source gives 450. A zero mWidth leaves no large image.
                            largeImageHeight = tagHolder.imageWidth * article.largeImageList.mHeight
                                    / article.largeImageList.mWidth;
                            if (largeImageHeight > tagHolder.imageHeight) {
                                largeImageHeight = tagHolder.imageHeight;
                            }
                        }
                        // After the branches below, at most one of the three flags is true. Order
                        // of preference: on WiFi, or connected with flowMode 1, large beats group
                        // beats right. On other connections right is preferred and group images
                        // become a single right thumbnail. With no connection group beats right,
                        // and large is never shown.
                        hasLargeImage = largeImageHeight > 0;
                        hasGroupImages = article.imageList != null && !article.imageList.isEmpty();
                        hasRightImage = article.middleImage != null;
                        if (isWiFiConnected || isNetConnected && networkType == 1) {
                            // 有WiFi或者流量不节省，优先大图
                            if (hasLargeImage) {
                                hasGroupImages = hasRightImage = false;
                            } else if (hasGroupImages) {
                                hasRightImage = false;
                            }
                        } else if (isNetConnected) {
                            if (hasRightImage) {
                                // 无WiFi但有网络，非流量不节省，优先缩略图
                                hasGroupImages = hasLargeImage = false;
                            } else if (hasGroupImages) {
                                // 无WiFi但有网络，非流量不节省，组图改为缩略图显示
                                hasRightImage = true;
                                hasGroupImages = false;
                                hasLargeImage = false;
                            } else {
                                hasLargeImage = false;
                            }
                        } else {
                            // 无网络，优先组图
                            if (hasGroupImages) {
                                hasRightImage = hasLargeImage = false;
                            } else {
                                hasLargeImage = false;
                            }
                        }
                        
                        images[0] = hasLargeImage;
                        images[1] = hasGroupImages;
                        images[2] = hasRightImage;
                        
                        boolean isLargeImage = images[0];
                        boolean isGroupImages = images[1];
                        boolean isRightImage = images[2];

                        if (isLargeImage) {
                            DimensUtils.setViewVisibility(tagHolder.largeImageLayout, View.VISIBLE);
                            NightModeAsyncImageView imageView = tagHolder.largeImage;
                            // Only the height is taken from the aspect-ratio calculation above.
                            AlbumItemViewHolder.setImageSize(imageView, 0, largeImageHeight);
                            ImageInfo mLargeImg = tagHolder.article.largeImageList;
                            // Shows the themed progress drawable, stores the ImageInfo under
                            // tag_image_info, and resets the background drawable's level to 0.
                            tagHolder.largeImage.setImageResource(AppHelpers.themedRes(R.drawable.clip_progress_listpage));
                            tagHolder.largeImage.setTag(R.id.tag_image_info, mLargeImg);
                            Drawable d = tagHolder.largeImage.getBackground();
                            if (d != null) {
                                d.setLevel(0);
                            }
                        }
                        if (isGroupImages && tagHolder.article.imageList != null && !tagHolder.article.imageList.isEmpty()) {
                            DimensUtils.setViewVisibility(tagHolder.multiImageLayout, View.VISIBLE);
                            int imageCount = tagHolder.article.imageList.size();
                            // Fills up to three slots, each later one only if the slot before it
                            // is non-null and the list is long enough. For example, with two
                            // images info[2] stays null, and a null first image leaves all three
                            // null.
                            ImageInfo info[] = new ImageInfo[3];
                            info[0] = tagHolder.article.imageList.get(0);
                            info[1] = info[0] != null && imageCount > 1 ? tagHolder.article.imageList.get(1) : null;
                            info[2] = info[1] != null && imageCount > 2 ? tagHolder.article.imageList.get(2) : null;
                            AlbumItemViewHolder.loadImage(tagHolder.itemImage0, info[0]);
                            AlbumItemViewHolder.loadImage(tagHolder.itemImage1, info[1]);
                            AlbumItemViewHolder.loadImage(tagHolder.itemImage2, info[2]);
                        }

                        // Falls back to the first group image when there is no middle image. The
                        // mobile-data branch relies on this when it turns group images into a
                        // right thumbnail.
                        ImageInfo rightImageInfo = tagHolder.article.middleImage;
                        if (rightImageInfo == null && tagHolder.article.imageList != null
                                && !tagHolder.article.imageList.isEmpty()) {
                            rightImageInfo = tagHolder.article.imageList.get(0);
                        }
                        if (isRightImage && rightImageInfo != null) {
                            DimensUtils.setViewVisibility(tagHolder.rightImage, View.VISIBLE);
                            // Video articles also show the duration badge, the play count and the
                            // source next to the right image.
                            if (tagHolder.article.isVideoArticle()) {
                                DimensUtils.setViewVisibility(tagHolder.rightVideoTime, View.VISIBLE);
                                DimensUtils.setViewVisibility(tagHolder.rightVideoIcon, View.GONE);
                                DimensUtils.setViewVisibility(tagHolder.commentCount, View.VISIBLE);
                                // A zero or negative duration shows no text and only sets the icon
                                // spacing.
                                if (tagHolder.article.videoDuration > 0) {
                                    tagHolder.rightVideoTime.setText(
                                            TimeFormatter.formatDuration(tagHolder.article.videoDuration), true);
                                } else {
                                    tagHolder.rightVideoTime.setText("", false);
                                    tagHolder.rightVideoTime.setIconSpacing(FeedDimens.dp20Px, true);
                                }
                                tagHolder.commentCount.setText(
                                        DimensUtils.formatCount(tagHolder.article.videoWatchCount) + tagHolder.context.getString(R.string.video_play_prefix));
                               
                                tagHolder.videoSource.setText(tagHolder.article.source);
                                
                            }
                            AlbumItemViewHolder.loadImage(tagHolder.rightImage, rightImageInfo);
                            // hasPopIcon decides the title's right padding further down.
                            tagHolder.hasPopIcon = true;
                        } else {
                            // Without a right image, a video shown with a large image gets its
                            // duration badge on the large image instead.
                            if (tagHolder.article.isVideoArticle() && isLargeImage) {
                                DimensUtils.setViewVisibility(tagHolder.largeVideoTime, View.VISIBLE);
                                if (tagHolder.article.videoDuration > 0) {
                                    tagHolder.largeVideoTime.setText(TimeFormatter
                                            .formatDuration(tagHolder.article.videoDuration),
                                            true);
                                } else {
                                    tagHolder.largeVideoTime.setText("", false);
                                    tagHolder.largeVideoTime.setIconSpacing(FeedDimens.dp20Px, true);
                                }
                            }
                            tagHolder.hasPopIcon = false;
                        }
                        tagHolder.bindContent();
                    }
                    
                    // fontSize indexes TEXT_SIZES, so any value outside 0 to 3 falls back to 0.
                    int textSizeLevel = tagHolder.appData.fontSize;
                    if (textSizeLevel < 0 || textSizeLevel > 3) {
                        textSizeLevel = 0;
                    }
                    tagHolder.titleView.setTextSize(AlbumItemViewHolder.TEXT_SIZES[textSizeLevel]);
                    int rightPadding = 0;
                    if (tagHolder.hasPopIcon) {
                        rightPadding = (int)tagHolder.resources.getDimension(R.dimen.list_item_left_popicon_padding);
                    }
                    tagHolder.titleView.setPadding(0, 0, rightPadding, 0);
                    
                    // Theme resources are reapplied only when the holder's stored nightMode
                    // differs from the current flag, so a recycled row restyles once per theme
                    // change, not on every bind.
                    if (tagHolder.nightMode != AppData.isGuardPassed()) {
                        tagHolder.nightMode = AppData.isGuardPassed();
                        isNightMode = tagHolder.nightMode;
                        NightModeHelper.applyNightMode(tagHolder.rootView, isNightMode);
                        if (tagHolder.article.publishTime > 0) {
                            tagHolder.titleView.setTextColor(tagHolder.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2_press)));
                        } else {
                            tagHolder.titleView.setTextColor(tagHolder.resources.getColor(AppHelpers.themedRes(R.color.ssxinzi2)));
                        }
                        tagHolder.dividerView.setImageResource(AppHelpers.themedRes(R.color.detail_devider_line_bg));
                        tagHolder.videoSource.setTextColor(tagHolder.resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi3)));
                        tagHolder.commentCount.setTextColor(tagHolder.resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi3)));
                        DimensUtils.setImageResource(tagHolder.rightVideoIcon,
                                AppHelpers.themedRes(R.drawable.detail_related_video_small_icon));
                        DimensUtils.setImageResource(tagHolder.largeImage, AppHelpers.themedRes(R.drawable.simple_image_holder_listpage));
                        
                        int id = AppHelpers.themedRes(R.color.ssxinmian1);
                        DimensUtils.setImageResource(tagHolder.itemImage0, id);
                        DimensUtils.setImageResource(tagHolder.itemImage1, id);
                        DimensUtils.setImageResource(tagHolder.itemImage2, id);
                        DimensUtils.setImageResource(tagHolder.rightImage, id);
                        
                        tagHolder.rightVideoTime.setTextColor(AppHelpers.getColorStateList(tagHolder.context, R.color.ssxinzi8), false);
                        tagHolder.rightVideoTime.setIcon(AppHelpers.getDrawable(tagHolder.context, R.drawable.palyicon_video_textpage), true);
                        tagHolder.rightVideoTime.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));

                        tagHolder.largeVideoTime.setTextColor(AppHelpers.getColorStateList(tagHolder.context, R.color.ssxinzi8), false);
                        tagHolder.largeVideoTime.setIcon(AppHelpers.getDrawable(tagHolder.context, R.drawable.palyicon_video_textpage), true);
                        tagHolder.largeVideoTime.setBackgroundResource(AppHelpers.themedRes(R.drawable.video_time_length_bg));
                        // In night mode every image view gets the shared night color filter;
                        // otherwise the filter is cleared with null.
                        ColorFilter filter = isNightMode ? ErrorCodeResolver.getNightColorFilter() : null;
                        tagHolder.largeImage.setColorFilter(filter);
                        tagHolder.rightImage.setColorFilter(filter);
                        
                        tagHolder.itemImage0.setColorFilter(filter);
                        tagHolder.itemImage1.setColorFilter(filter);
                        tagHolder.itemImage2.setColorFilter(filter);
                    }
                    
                    // The horizontal padding is reset to 0 while the top and bottom padding are
                    // kept.
                    tagHolder.rootView.setPadding(0, tagHolder.rootView.getPaddingTop(), 0, tagHolder.rootView.getPaddingBottom());
                    tagHolder.rightVideoTime.setIcon((Drawable)null, false);
                }
                
                // The divider is hidden for every row in this list.
                tagHolder.dividerView.setVisibility(View.GONE);
                // The current article's title takes the highlight color, overriding the colors set
                // above; every other row goes back to the normal color.
                if (item.groupId == outerDialog.currentItemId) {
                    tagHolder.titleView.setTextColor(outerDialog.resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi5)));
                } else {
                    tagHolder.titleView.setTextColor(outerDialog.resources.getColorStateList(AppHelpers.themedRes(R.color.ssxinzi2)));
                }
            }
            return itemView;
        }
    }
    
    /**
     * Shows the dialog; bindViews then runs the fetch.
     */
    public void showAlbum() {
        show();
    }

    @Override
    public void onFullscreen(boolean isFullscreen) {
        dismiss();
    }

    @Override
    public void onDragDismiss() {
        dismiss();
        
    }
}
