/*
 * Binds rows of a feed list for one category. init reads a ListConfig, works out the image sizes
 * and builds image loaders that share one network client and one request cache. getView then sends
 * each CellRef, chosen by its cellType, to a bind method that reuses or rebuilds the holder kept
 * in the row's tag, fills it and logs show events. Those events are skipped when the same cell is
 * rebound while still on screen, unless preload counting is enabled. Binding also queues
 * article-detail loads through articleDetailCache, which is shared with DetailLoadCallback and the
 * recycle hooks. init must run with a non-null config before any other method, since the list, the
 * sizes and the loaders are all set there.
 */
package com.ss.android.article.base.feature.feed.presenter;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.action.ActionController;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.image.ImageManager;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.feed.FeedCardState;
import com.ss.android.article.base.feature.feed.FeedCellStyleConfig;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.feature.feed.video.ActionAdCell;
import com.ss.android.article.base.feature.feed.video.AppAdCell;
import com.ss.android.article.base.feature.feed.video.ImageAdCell;
import com.ss.android.article.base.feature.feed.video.EmbeddedAdCard;
import com.ss.android.article.base.feature.feed.video.FeedCellHolder;
import com.ss.android.article.base.feature.feed.video.FeedItemHolder;
import com.ss.android.article.base.feature.feed.video.FeedVideoCell;
import com.ss.android.article.base.feature.feed.video.LastReadViewHolder;
import com.ss.android.article.base.feature.feed.video.FeedAdViewHolder;
import com.ss.android.article.base.feature.feed.video.PlaceholderHolder;
import com.ss.android.article.base.feature.feed.video.RefreshHistoryEntryHolder;
import com.ss.android.article.base.feature.feed.video.VideoFeedCell;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.list.FeedPresenter;
import com.ss.android.article.base.feature.list.ListConfig;
import com.ss.android.article.base.feature.main.MainPageHost;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.IVideoControllerContext;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DuplicatePressedRelativeLayout;
import com.ss.android.article.common.FeedFlashMaskView;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.loader.DetailLoader;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.feed.R;
import com.ss.android.image.FeedLoader;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.loader.LoadImagePolicy;
import com.ss.android.newmedia.jsbridge.PagePreloader;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.DateFormatter;
import com.ss.android.newmedia.widget.PopupToast;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.theme.NightModeHelper;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedListAdapter implements FeedPresenter {
    private TaskInfo networkClient;
    /**
     * Width handed to the holders and to computeLayoutType. It equals contentWidth for the __all__
     * category and is derived from the getScreenHeight value for every other category (see init).
     */
    private int multiImageWidth;
    private BaseImageLoader clipImageLoader;
    private BaseImageLoader coverImageLoader;
    FeedLoader pgcImageLoader;
    FeedLoader pgcPlaceholderLoader;
    private FeedLoader avatarLoader;
    private FeedLoader adImageLoader;
    private int appadWidth;
    /**
     * Set through setPaused and read by the binders to show or hide each holder's deleteView. It
     * is false until setPaused is called.
     */
    private boolean showDivider = false;
    private AppData appConfig;
    private NetworkMonitor networkMonitor;
    private PagePreloader preloadManager;
    /**
     * Keyed by Article.getItemKey. onDestroy sets it to null, which is why every caller checks it
     * first.
     */
    private DetailLoader<String, Article, Void, Void, ArticleDetailModel> detailLoader;
    /**
     * A single AtomicBoolean passed by reference to every holder built here, so a change made by
     * setScrollingState reaches rows already on screen without rebinding them.
     */
    private AtomicBoolean isFlinging;
    private DateFormatter downloadManager;
    private int categoryType;
    private FeedActionHandler feedCallback;
    private DiggAnimationView feedStyleHelper;
    private ActionController actionListener;
    private IVideoControllerContext videoControllerContext;
    private int contentWidth;
    private ArticleShareHelper itemMonitor;
    private LayoutInflater layoutInflater;
    String category;
    /**
     * The row just above the last-read notice, chosen by onDataChanged. The notice's click handler
     * dereferences it, so onDataChanged must have found a notice before the notice can be clicked.
     */
    CellRef lastNormalItem;
    private CellRef lastReadItem;
    private int singleImageHeight;
    Context context;
    /**
     * Registered on DialogFactory.eventKey in init and unregistered in onDestroy. On each event it
     * copies the current AppData.isGuardPassed value into the nightMode field of both pgc loaders.
     */
    private ActionCallback settingsChangeListener = new ActionCallback() {
        @Override
        public Object onCallback(Object... params) {
            pgcImageLoader.nightMode = AppData.isGuardPassed();
            pgcPlaceholderLoader.nightMode = AppData.isGuardPassed();
            return null;
        }
    };
    /**
     * Keyed by Article.getItemKey. A key mapped to null means a load was requested.
     * DetailLoadCallback stores a result only for keys still present, and onRecycle removes keys,
     * so results that arrive late for recycled rows are dropped.
     */
    Map<String, ArticleDetailModel> articleDetailCache;
    private WebArticlePreloadHelper webPreloadHelper;
    private List<CellRef> itemList;
    private ImageManager imageRequestCache;
    private int singleImageWidth;
    private Resources resources;
    private PopupToast adManager;
    View.OnClickListener externalClickListener;
    /**
     * Logs a click event before calling the external listener and a refresh event after it. Both
     * use the label new_tab for __all__ and category otherwise, and the refresh event name gets
     * the category as a suffix: category video logs refresh_last_read_video.
     */
    private View.OnClickListener lastReadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            if ("__all__".equals(category)) {
                EventLogger.logEvent(context, "new_tab", "last_read_click");
            } else {
                EventLogger.logEvent(context, "category", "last_read_click");
            }
            // isLocal is cleared before the external listener runs, so that listener already sees
            // the updated flag on the row above the notice.
            lastNormalItem.isLocal = false;

            if (externalClickListener != null) {
                externalClickListener.onClick(v);
            }
            if ("__all__".equals(category)) {
                EventLogger.logEvent(context, "new_tab", "refresh_last_read");
            } else {
                EventLogger.logEvent(context, "category", "refresh_last_read_" + category);
            }
        }
    };
    private View.OnClickListener favoriteClickListener = new FavoriteClickListener();

    public FeedListAdapter() {}

    @Override
    public void init(ListConfig config) {
        if (config != null) {
            this.context = config.context;
            this.resources = this.context.getResources();
            this.layoutInflater = LayoutInflater.from(this.context);

            // initiate fields from config
            appConfig = AppData.getInstance3();
            itemList = config.items;
            category = config.categoryName;
            categoryType = config.type;
            networkMonitor = config.commonUtil;

            preloadManager = PagePreloader.getInstance();
            // The callback holds this adapter only weakly; see DetailLoadCallback.
            detailLoader = new DetailLoader<>(32, 1, new DetailLoadCallback(this));
            articleDetailCache = new HashMap<>();
            // webPreloadHelper and videoControllerContext come from the context only when it
            // implements the matching interface, and stay null otherwise. reportItemShowDetailed,
            // setIdle and releaseVideoMedia then skip their work.
            if (this.context instanceof MainPageHost) {
                webPreloadHelper = ((MainPageHost) this.context).getPreloadHelper();
            }
            isFlinging = new AtomicBoolean(false);
            actionListener = config.actionManager;
            feedCallback = config.actionHandler;

            // instances
            if (this.context instanceof IVideoControllerContext)
                videoControllerContext = (IVideoControllerContext) this.context;
            downloadManager = new DateFormatter(this.context);
            adManager = config.adapterHelper;
            feedStyleHelper = config.dialogHelper;

            // predefined sizes
            final int authorIconSize = this.resources.getDimensionPixelSize(R.dimen.video_digg_author_size);
            final int verifiedIconSize = (int) DimensUtils.dipToPx(this.context, 16.0F);

            // member variables
            itemMonitor = config.menuController;
            int imageHeight = this.resources.getDimensionPixelSize(R.dimen.item_image_height);
            int imageWidth = this.resources.getDimensionPixelSize(R.dimen.item_image_width);
            int screenWidth = ErrorCodeResolver.getScreenWidth(this.context);
            int listWidth = ErrorCodeResolver.getScreenHeight(this.context);
            int imageTotalPadding = this.resources.getDimensionPixelOffset(R.dimen.item_image_total_padding);
            // The margin is doubled with a left shift, so contentWidth takes it off twice: a 1080
            // px screen with a 30 px margin gives 1080 - 60 = 1020.
            int listPaddingHorizontal = this.resources.getDimensionPixelOffset(R.dimen.feed_item_horizontal_margin) << 1;
            // One third of the width left after padding: screenWidth 1080 with a total padding of
            // 60 gives (1080 - 60) / 3 = 340.
            singleImageWidth = (screenWidth - imageTotalPadding) / 3;
            // Keeps the item_image aspect ratio and multiplies before dividing so integer division
            // loses less. Height 150 and width 200 with singleImageWidth 340 give 150 * 340 / 200
            // = 255.
            singleImageHeight = imageHeight * singleImageWidth / imageWidth;
            contentWidth = screenWidth - listPaddingHorizontal;
            // Screen width minus the ad pager's left and right margins; it is passed to the ad
            // card holders.
            appadWidth = (screenWidth - this.resources.getDimensionPixelOffset(R.dimen.feed_appad_pager_margin_left)
                    - this.resources.getDimensionPixelOffset(R.dimen.feed_appad_pager_margin_right));
            // __all__ uses contentWidth. Any other category uses twice the getScreenHeight value,
            // so 1920 gives 3840. If that value is zero or negative, twice the screen width is
            // used instead.
            if ("__all__".equals(category)) {
                multiImageWidth = contentWidth;
            } else {
                multiImageWidth = (listWidth > 0 ? listWidth : screenWidth) * 2;
            }
            // This TaskInfo and the ImageManager below are shared by every loader built
            // afterwards; onDestroy cancels the TaskInfo.
            networkClient = new TaskInfo();
            imageRequestCache = new ImageManager(this.context);
            // The cover loader is sized to one thumbnail, singleImageWidth by singleImageHeight.
            // The clip loader below is sized from contentWidth and multiImageWidth.
            coverImageLoader = new BaseImageLoader(
                    this.context, this.networkClient,
                    16, 20, 2,
                    imageRequestCache, singleImageWidth, singleImageHeight);
            clipImageLoader = new BaseImageLoader(
                    this.context, this.networkClient,
                    8, 2,
                    imageRequestCache,
                    this.contentWidth, this.multiImageWidth, R.drawable.clip_progress_listpage);
            // Both pgc loaders get a size pair of twice an icon size and that icon size: the
            // author icon dimension here, and 16 dp for the placeholder loader. Each takes its
            // first night-mode flag here and later updates from settingsChangeListener.
            pgcImageLoader = new FeedLoader(
                    R.drawable.video_pgc_placeholder,
                    this.networkClient, imageRequestCache,
                    authorIconSize << 1, authorIconSize,
                    32, 4);
            pgcImageLoader.nightMode = AppData.isGuardPassed();
            pgcPlaceholderLoader = new FeedLoader(
                    R.drawable.video_pgc_placeholder,
                    this.networkClient, imageRequestCache,
                    verifiedIconSize << 1, verifiedIconSize,
                    16, 2);
            pgcPlaceholderLoader.nightMode = AppData.isGuardPassed();
            final int authorSize = this.resources.getDimensionPixelSize(R.dimen.feed_user_avatar_size);
            avatarLoader = new FeedLoader(R.drawable.feed_user,
                    this.networkClient, imageRequestCache,
                    authorSize, authorSize, true);
            // Built with the same arguments as pgcPlaceholderLoader but as a separate instance; it
            // is handed only to ad holders created in bindAdItem.
            adImageLoader = new FeedLoader(
                    R.drawable.video_pgc_placeholder,
                    this.networkClient, imageRequestCache,
                    verifiedIconSize << 1, verifiedIconSize,
                    16, 2);

            // global listener
            EventBus.register(DialogFactory.eventKey, settingsChangeListener);
        }
    }

    @Override
    public void onStart() {
        // do nothing
    }

    @Override
    public void onStop() {
    }

    /**
     * ListView requires every value returned by getItemViewTypeFor to be below this count; the
     * mapping below returns only 0, 1, 2, 5, 7, 8 and 9.
     */
    @Override
    public int getViewTypeCount() {
        return 12;
    }

    @Override
    public int getItemViewTypeFor(CellRef cell) {
        int type;
        switch (cell.cellType) {
            case -1:
                // last read notice
                type = 5;
                break;

            case 0:
                // The cellType 0 tests run in the same order as in getView. First a positive
                // articleId with a nonzero adKind, then stickStyle 2, then a computed layout of 2
                // with videoStyle above 2. For example, articleId 5 with adKind 3 gives type 1,
                // and articleId 0 with stickStyle 2 gives type 7.
                if (cell.articleId > 0L && cell.adKind != 0) {
                    if (cell.adKind == 3) {
                        type = 1;
                    } else {
                        type = 0;
                    }
                } else if (cell.stickStyle == 2) {
                    type = 7;
                } else if (VideoFeedCell.computeLayoutType(cell, contentWidth, multiImageWidth, networkMonitor) == 2
                        && cell.videoStyle > 2) {
                    type = 8;
                } else {
                    type = 1;
                }
                break;

            case 1:
            case 10:
            case 16:
            case 30:
                type = 1;
                break;

            case 3:
                type = 2;
                break;

            case 32:
                type = 9;
                break;

            // Any cellType without a case here, including -11, -10 and 9, falls back to type 0.
            default:
                type = 0;
        }
        return type;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = null;
        if (!AppHelpers.isEmpty((Collection) itemList)) {
            itemView = null;
            CellRef cell = itemList.get(position);
            switch (cell.cellType) {
                case -11: {
                    // entry of the refresh history
                    if (convertView == null || !(convertView.getTag() instanceof RefreshHistoryEntryHolder)) {
                        convertView = LayoutInflater.from(context).inflate(R.layout.feed_refresh_history_entry, parent, false);
                        RefreshHistoryEntryHolder holder = new RefreshHistoryEntryHolder();
                        holder.iconView = (ImageView) convertView.findViewById(R.id.feed_refresh_history_entry_icon);
                        holder.iconView.setBackgroundDrawable(AppHelpers.getDrawable(context, R.drawable.ic_ask_mine_arrow));
                        convertView.setTag(holder);
                    }

                    AbsListView.LayoutParams entryLayoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                    // It is reset on every bind because recycled rows may
                    // carry a different height.
                    entryLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    convertView.setLayoutParams(entryLayoutParams);
                    convertView.setOnClickListener(favoriteClickListener);
                    convertView.setClickable(true);
                    itemView = convertView;
                    break;
                }

                // Keeps the recycled view only when its tag is a PlaceholderHolder, so the lookup
                // below finds the existing holder and skips findViewById.
                case -10: {
                    convertView = convertView != null && convertView.getTag() instanceof PlaceholderHolder
                            ? convertView : LayoutInflater.from(context).inflate(R.layout.feed_place_holder, parent, false);
                    PlaceholderHolder holder;
                    if (convertView.getTag() instanceof PlaceholderHolder) {
                        holder = (PlaceholderHolder) convertView.getTag();
                    } else {
                        holder = new PlaceholderHolder();

                        holder.firstLine = (FeedFlashMaskView) convertView.findViewById(R.id.feed_place_holder_first_line);
                        holder.secondLine = (FeedFlashMaskView) convertView.findViewById(R.id.feed_place_holder_second_line);
                        convertView.setTag(holder);
                    }

                    AbsListView.LayoutParams adLayoutParams = (AbsListView.LayoutParams) convertView.getLayoutParams();
                    adLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    convertView.setLayoutParams(adLayoutParams);

                    // Both shimmer lines are started on every bind, whether the holder is new or
                    // reused. The null checks cover a layout in which findViewById finds no such
                    // line.
                    if (holder.firstLine != null) {
                        holder.firstLine.startShining();
                    }

                    if (holder.secondLine != null) {
                        holder.secondLine.startShining();
                    }
                    itemView = convertView;
                    break;
                }

                case -1:
                    itemView = bindLastReadItem(position, convertView, parent);
                    break;

                case 0:
                case 1:
                case 9:
                case 10:
                case 16:
                case 30: {
                    CellRef item = itemList.get(position);
                    switch (item.cellType) {
                        case 0:
                            // When articleId is positive and adKind is nonzero but not 3, no
                            // binder runs and convertView is returned exactly as received, which
                            // may be null.
                            if (cell.articleId > 0L && cell.adKind != 0) {
                                if (cell.adKind == 3) {
                                    if (cell.videoChannelAdType == 1) {
                                        convertView = bindAdItem(position, cell, convertView, parent);
                                    } else {
                                        convertView = bindGroupImageItem(position, cell, convertView, parent);
                                    }
                                }
                            } else if (cell.stickStyle == 2) {
                                convertView = bindStickItem(position, item, convertView, parent);
                            } else if (VideoFeedCell.computeLayoutType(cell, contentWidth, multiImageWidth, networkMonitor) == 2
                                    && cell.videoStyle > 2) {
                                convertView = bindVideoItem(position, cell, convertView, parent);
                            } else if (cell.videoChannelAdType == 1) {
                                convertView = bindAdItem(position, cell, convertView, parent);
                            } else {
                                convertView = bindArticleItem(position, cell, convertView, parent);
                            }
                            break;

                        case 1:
                            convertView = bindCommentItem(position, item, convertView, parent);
                            break;

                        case 9:
                            // A hidden placeholder View is created only when nothing was recycled;
                            // a recycled view is returned unchanged.
                            if (convertView == null) {
                                convertView = new View(context);
                                convertView.setVisibility(View.GONE);
                            }
                            new StringBuilder("empty view is loaded.position:").append(position).append(";ref:")
                                    .append(item.cellType).append(";key:").append(item.cellKey);
                            break;

                        case 10:
                            // Reads videoChannelAdType from cell, which is the same object as item
                            // because both come from the same position.
                            if (cell.videoChannelAdType == 1) {
                                convertView = bindAdItem(position, item, convertView, parent);
                            } else {
                                convertView = bindLargeImageItem(position, item, convertView, parent);
                            }
                            break;

                        case 16:
                            convertView = bindGroupImageItem(position, item, convertView, parent);
                            break;

                        case 30:
                            convertView = bindRichItem(position, item, convertView, parent);
                            break;

                        default:
                            break;
                    }
                    itemView = convertView;
                    break;
                }

                default:
                    break;
            }

            // Last-read rows keep the themed background set in bindLastReadItem. Every other bound
            // row gets the shared background, and every bound row has its reuse tag reset to
            // FALSE.
            if (itemView != null) {
                if (itemList.get(position).cellType != -1) {
                    FeedCellStyleConfig.applyBackgroundDrawable(itemView);
                }
                itemView.setTag(R.id.item_reuse_tag, Boolean.FALSE);
            }

            // Pages are preloaded only on Wi-Fi and only when preloadWeb is 3. For cellType 0 the
            // article URL is preloaded, and for cellType 10 the app ad's web URL, each with a
            // preload header.
            if (cell.cellType == 0) {
                if (cell.article != null && cell.article.preloadWeb == 3 && networkMonitor.isWifi()) {
                    Map<String, String> preloadHeaders = new HashMap<>();
                    preloadHeaders.put("TOUTIAO-PRELOAD", "*");
                    preloadManager.preload(cell.article.articleUrl, preloadHeaders);
                }
            } else if (cell.cellType == 10) {
                if (cell.appAdCell != null && cell.appAdCell.preloadWeb == 3 && networkMonitor.isWifi()) {
                    Map<String, String> preloadHeaders = new HashMap<>();
                    preloadHeaders.put("TOUTIAO-PRELOAD", "*");
                    preloadManager.preload(cell.appAdCell.webUrl, preloadHeaders);
                }
            }
        }
        return itemView;
    }

    @Override
    public void onDataChanged() {
        int index = 0;
        // Stops at the first cellType -1 row, so only the first notice counts: for [A, B, notice,
        // C] the index stops at 2 and lastNormalItem becomes B. lastReadItem is never cleared
        // here. If one was found earlier and the list now has no notice, index ends at the list
        // size and the last row becomes lastNormalItem. An empty list changes nothing.
        for (int size = itemList.size(); index < size; ++index) {
            CellRef cell = itemList.get(index);
            if (cell.cellType == -1) {
                lastReadItem = cell;
                break;
            }
        }
        // Needs at least one row above the notice; with the notice at index 0,
        // lastNormalItem is left unchanged.
        if (lastReadItem != null && index > 0) {
            lastNormalItem = itemList.get(index - 1);
        }
    }

    /**
     * Reuses a recycled row only when its tag is already a FeedAdViewHolder. Otherwise it inflates
     * the ad layout and builds a holder that uses adImageLoader and has long-press turned off.
     */
    private View bindAdItem(int position, CellRef cell, View convertView, ViewGroup parent) {
        FeedAdViewHolder holder;
        View itemView;
        // The null check inside the parentheses can never be true here; the condition comes down
        // to "non-null with a FeedAdViewHolder tag".
        if (convertView != null && (convertView == null || convertView.getTag() instanceof FeedAdViewHolder)) {
            FeedAdViewHolder oldHolder = (FeedAdViewHolder) convertView.getTag();
            if (!(oldHolder instanceof FeedAdViewHolder)) {
                holder = new FeedAdViewHolder(context, feedCallback, contentWidth, multiImageWidth, isFlinging);

                holder.largeImageLayout = oldHolder.largeImageLayout;
                holder.rootLayout = oldHolder.rootLayout;
                holder.container = oldHolder.container;
                holder.deleteView = oldHolder.deleteView;
                holder.spacerView = oldHolder.spacerView;
                holder.bottomLayout = oldHolder.bottomLayout;
                holder.btnLayout = oldHolder.btnLayout;
                holder.adTitle = oldHolder.adTitle;
                holder.progressBar = oldHolder.progressBar;
                holder.sourceNameView = oldHolder.sourceNameView;
                holder.actionText = oldHolder.actionText;
                holder.avatarView = oldHolder.avatarView;
                holder.imageWidth = oldHolder.imageWidth;
                holder.imageHeight = oldHolder.imageHeight;
                holder.avatarText = oldHolder.avatarText;
                holder.coverTopView = oldHolder.coverTopView;
                holder.labelView = oldHolder.labelView;
                holder.infoLayout = oldHolder.infoLayout;
                convertView.setTag(holder);
                itemView = convertView;
            } else {
                holder = (FeedAdViewHolder) convertView.getTag();
                itemView = convertView;
            }
        } else {
            itemView = layoutInflater.inflate(R.layout.new_ad_item_in_video_feed, parent, false);
            holder = new FeedAdViewHolder(context, feedCallback, contentWidth, multiImageWidth, isFlinging);
            holder.imageLoader = adImageLoader;
            holder.rootLayout = (DuplicatePressedRelativeLayout) itemView.findViewById(R.id.root);
            holder.container = (ViewGroup) itemView.findViewById(R.id.contents_wrapper);
            holder.spacerView = (ImageView) itemView.findViewById(R.id.divider);
            holder.deleteView = itemView.findViewById(R.id.delete);
            holder.rootLayout.setOnLongClickListener(null);
            itemView.setTag(holder);
        }

        if (cell != null) {
            // True when this holder last showed the same cell and the row is still shown, so this
            // bind is a rebind rather than a new appearance. The show events below fire only when
            // it is false or preload counting is enabled.
            boolean visited = holder.feedItem == cell && AppHelpers.isShown(itemView);
            // Handles three cases. A cellType 0 cell with adKind 0 is bound and reported like an
            // article. A cellType 10 cell, or a cellType 0 cell with adKind 3, logs ad show
            // events. Any other cell only has its deleteView toggled.
            if (cell.cellType == 0 && cell.adKind == 0) {
                try {
                    cell.needsRefresh = visited;
                    holder.bindFeedItem(cell, position);
                } catch (Exception e) {
                    Logger.handleException(e);
                }

                Article article = cell.article;
                reportItemShow(visited, appConfig.isPreloadCountEnabled(), cell, article, holder);
            } else if (cell.cellType == 10) {
                if (!visited) {
                    holder.itemView = null;
                }

                try {
                    holder.bindFeedItem(cell, position);
                } catch (Exception e) {
                    Logger.handleException(e);
                }

                // object stays null unless logExtra is non-empty, so the show events below may be
                // logged with a null extra.
                JSONObject object = null;
                try {
                    if (!AppHelpers.isEmpty(cell.appAdCell.logExtra)) {
                        object = new JSONObject();
                        object.put("log_extra", cell.appAdCell.logExtra);
                        holder.logExtra = cell.appAdCell.logExtra;
                    }
                } catch (Exception e) {
                    object = null;
                }

                // The download card_show event is logged first, then the app ad's tracking URLs
                // are fired, then the embeded_ad show event is logged.
                if ((appConfig.isPreloadCountEnabled() || !visited) && cell.appAdCell != null) {
                    AdEventLogger.logEvent(context, "feed_download_ad", "card_show", cell.appAdCell.adId, 0, object, 2);
                    if (cell != null && cell.appAdCell != null)
                        AdUrlHandler.handleUrls(cell.appAdCell.trackUrls, context);
                    AdEventLogger.logEvent(context, "embeded_ad", "show", cell.appAdCell.adId, 0, object, 2);
                }

                String adId = "";
                if (cell.appAdCell != null) {
                    if (!AppHelpers.isEmpty((String) null)) {
                        adId = null;
                    } else if (cell.appAdCell.adId > 0L) {
                        adId = String.valueOf(cell.appAdCell.adId);
                    }
                }

                // bindLogInfo gets the cell's articleId as text together with the derived adId;
                // adIdText keeps the same string on the holder.
                holder.bindLogInfo(2, String.valueOf(cell.articleId), adId, cell.logExtra);
                holder.adIdText = adId;
            } else if (cell.cellType == 0 && cell.adKind == 3) {
                try {
                    holder.bindFeedItem(cell, position);
                } catch (Exception e) {
                    Logger.handleException(e);
                }

                JSONObject object = new JSONObject();

                try {
                    if (!AppHelpers.isEmpty(cell.actionAdCell.logExtra)) {
                        object.put("log_extra", cell.actionAdCell.logExtra);
                        holder.logExtra = cell.actionAdCell.logExtra;
                    }
                } catch (Exception e) {
                }

                // Logs the show event, passes card_show to the ad cell's onCallClick, then fires
                // the ad cell's tracking URLs.
                if ((appConfig.isPreloadCountEnabled() || !visited) && cell.actionAdCell != null) {
                    EventLogger.logEvent(context, "embeded_ad", "show", cell.actionAdCell.adId, 0, object);
                    cell.actionAdCell.onCallClick(context, "card_show");
                    AdUrlHandler.handleUrls(cell.actionAdCell.trackUrls, context);
                }

                String adId = "";
                if (cell.actionAdCell != null) {
                    // Unlike the app ad path, any adId, including 0, is turned into text here.
                    adId = String.valueOf(cell.actionAdCell.adId);
                }

                holder.bindLogInfo(2, String.valueOf(cell.articleId), adId, cell.logExtra);
                holder.adIdText = adId;
            } else {
                // For every other cell only the delete view is toggled, using the flag set by
                // setPaused.
                holder.deleteView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
            }
        }
        return itemView;
    }

    /**
     * Casts the tag of any non-null convertView to FeedVideoCell without a check. Only this method
     * builds views for view type 8, and ListView reuses a view only within its own type, so a
     * recycled view here comes from an earlier call.
     */
    private View bindVideoItem(int position, CellRef cell, View convertView, ViewGroup parent) {
        FeedVideoCell videoHoloder;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.feed_video_layout, parent, false);
            videoHoloder = new FeedVideoCell(
                    context, networkMonitor, feedCallback, actionListener,
                    categoryType, downloadManager, contentWidth, multiImageWidth, isFlinging,
                    adManager, feedStyleHelper);
            videoHoloder.videoActionHelper = itemMonitor;
            videoHoloder.imageLoader = pgcImageLoader;
            videoHoloder.infoAvatarLoader = pgcPlaceholderLoader;
            videoHoloder.bindViews(convertView);
            convertView.setTag(videoHoloder);
        } else {
            videoHoloder = (FeedVideoCell)convertView.getTag();
        }

        boolean visited = videoHoloder.feedItem == cell && AppHelpers.isShown(convertView);
        // The share entry animation is replayed only when the same on-screen cell is rebound with
        // shareState 2 and the list-share AB setting is on.
        if (appConfig.getAbSettings().isVideoListShare()
                && visited && videoHoloder.shareState == 2) {
            videoHoloder.startEntryAnimation(0);
            videoHoloder.isShareOpened = true;
        }

        try {
            cell.needsRefresh = visited;
            videoHoloder.bind(cell, position);
        } catch (Exception e) {
            Logger.handleException(e);
        }

        videoHoloder.deleteView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        Article article = cell.article;
        // Passes forceRefresh true to initImpression; the other binders go through reportItemShow,
        // which passes false.
        reportItemShowDetailed(visited, appConfig.isPreloadCountEnabled(), cell, article, videoHoloder, true);
        return convertView;
    }

    /**
     * Drops a recycled view whose tag is not a FeedCellHolder. A FeedCellHolder of another
     * subclass keeps its views: a new VideoFeedCell copies them with bindFrom, then gets the
     * action handler and loaders set.
     */
    private View bindArticleItem(int position, CellRef cell, View convertView, ViewGroup parent) {
        VideoFeedCell feedHolder;
        convertView = (convertView != null && !(convertView.getTag() instanceof FeedCellHolder)) ? null : convertView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.feed_item, parent, false);
            feedHolder = new VideoFeedCell(
                    context, networkMonitor, feedCallback,
                    actionListener, categoryType, downloadManager,
                    singleImageWidth, singleImageHeight,
                    contentWidth, multiImageWidth, isFlinging,
                    adManager, feedStyleHelper);
            feedHolder.actionHandler = itemMonitor;
            feedHolder.imageLoader = pgcImageLoader;
            feedHolder.placeholderLoader = pgcPlaceholderLoader;
            feedHolder.bindView(convertView);
            convertView.setTag(feedHolder);
        } else {
            FeedCellHolder holder = (FeedCellHolder) convertView.getTag();
            if (!(holder instanceof VideoFeedCell)) {
                feedHolder = new VideoFeedCell(context, networkMonitor, feedCallback,
                        actionListener, categoryType, downloadManager, singleImageWidth, singleImageHeight,
                        contentWidth, multiImageWidth, isFlinging, adManager, feedStyleHelper);

                feedHolder.bindFrom(holder);
                convertView.setTag(feedHolder);
                feedHolder.actionHandler = itemMonitor;
                feedHolder.imageLoader = pgcImageLoader;
                feedHolder.placeholderLoader = pgcPlaceholderLoader;
            }
        }

        // Read back from the tag so that all three branches, including an existing VideoFeedCell,
        // reach the same holder.
        VideoFeedCell cellHolder = (VideoFeedCell) convertView.getTag();
        boolean isSameCell = cellHolder.feedItem == cell && AppHelpers.isShown(convertView);
        try {
            // needsRefresh is set to the rebind flag before bindData, so the holder sees that flag
            // during the bind.
            cell.needsRefresh = isSameCell;
            cellHolder.bindData(cell, position);
        } catch (Exception e) {
            Logger.handleException(e);
        }
        cellHolder.deleteView.setVisibility(showDivider ? View.VISIBLE : View.GONE);
        final Article article = cell.article;

        reportItemShow(isSameCell, appConfig.isPreloadCountEnabled(), cell, article, cellHolder);
        return convertView;
    }

    /**
     * Follows the same reuse pattern as bindArticleItem, using an ActionAdCell. Reading logExtra
     * sits inside the try, so a null actionAdCell there only skips the extra.
     */
    private View bindGroupImageItem(int position, CellRef cell, View convertView, ViewGroup parent) {
        FeedCellHolder holder;
        ActionAdCell feedHolder;
        convertView = convertView != null && !(convertView.getTag() instanceof FeedCellHolder) ? null : convertView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.feed_item, parent, false);
            feedHolder = new ActionAdCell(
                    context, networkMonitor,
                    feedCallback, actionListener, categoryType,
                    downloadManager, singleImageWidth, singleImageHeight,
                    contentWidth, multiImageWidth, appadWidth,
                    isFlinging);
            feedHolder.bindView(convertView);
            convertView.setTag(feedHolder);
        } else {
            holder = (FeedCellHolder) convertView.getTag();
            if (!(holder instanceof ActionAdCell)) {
                feedHolder = new ActionAdCell(context, networkMonitor, feedCallback,
                        actionListener, categoryType, downloadManager, singleImageWidth,
                        singleImageHeight, contentWidth, multiImageWidth, appadWidth,
                        isFlinging);
                feedHolder.bindFrom(holder);
                convertView.setTag(feedHolder);
            } else {
                feedHolder = (ActionAdCell) convertView.getTag();
            }
        }
        boolean visited = feedHolder.feedItem == cell && AppHelpers.isShown(convertView);
        try {
            feedHolder.bindData(cell, position);
        } catch (Exception e) {
            Logger.handleException(e);
        }

        JSONObject object = new JSONObject();
        try {
            if (!AppHelpers.isEmpty(cell.actionAdCell.logExtra)) {
                object.put("log_extra", cell.actionAdCell.logExtra);
                feedHolder.logExtra = cell.actionAdCell.logExtra;
            }
        } catch (Exception e) {
        }
        // The ad show event, the card_show action and the tracking URLs fire on a new appearance,
        // or on every bind when preload counting is enabled. A null actionAdCell skips them all
        // and leaves adId empty.
        if ((appConfig.isPreloadCountEnabled() || !visited) && cell.actionAdCell != null) {
            AdEventLogger.logEvent(context, "embeded_ad", "show", cell.actionAdCell.adId, 0, object, 2);
            cell.actionAdCell.onCallClick(context, "card_show");
            AdUrlHandler.handleUrls(cell.actionAdCell.trackUrls, context);
        }
        String adId = "";
        if (cell.actionAdCell != null) {
            adId = String.valueOf(cell.actionAdCell.adId);
        }
        feedHolder.bindLogInfo(2, String.valueOf(cell.articleId), adId, cell.logExtra);
        feedHolder.adIdText = adId;
        return convertView;
    }

    /**
     * Follows the same reuse pattern, using an AppAdCell. When the cell is not being rebound,
     * commentLeftTip is cleared before binding.
     */
    private View bindLargeImageItem(int position, CellRef cell, View convertView, ViewGroup parent) {
        FeedCellHolder holder;
        AppAdCell feedHolder;
        convertView = (convertView != null && !(convertView.getTag() instanceof FeedCellHolder)) ? null : convertView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.feed_item, parent, false);
            feedHolder = new AppAdCell(
                    context, networkMonitor, feedCallback,
                    actionListener, categoryType, downloadManager,
                    singleImageWidth, singleImageHeight,
                    contentWidth, multiImageWidth, appadWidth,
                    isFlinging);
            feedHolder.bindView(convertView);
            convertView.setTag(feedHolder);
        } else {
            holder = (FeedCellHolder) convertView.getTag();
            if (!(holder instanceof AppAdCell)) {
                feedHolder = new AppAdCell(context, networkMonitor, feedCallback,
                        actionListener, categoryType, downloadManager, singleImageWidth,
                        singleImageHeight, contentWidth, multiImageWidth, appadWidth,
                        isFlinging);
                feedHolder.bindFrom(holder);
                convertView.setTag(feedHolder);
            } else {
                feedHolder = (AppAdCell) holder;
            }
        }

        // A null cell returns the prepared view without binding it or logging anything.
        if (cell != null) {
            boolean visited = feedHolder.feedItem == cell && AppHelpers.isShown(convertView);
            if (!visited) {
                feedHolder.commentLeftTip = null;
            }
            try {
                feedHolder.bindData(cell, position);
            } catch (Exception e) {
                Logger.handleException(e);
            }

            // A null appAdCell throws inside this try and leaves object null; the show events
            // below are then skipped by their own null check.
            JSONObject object = null;
            try {
                if (!AppHelpers.isEmpty(cell.appAdCell.logExtra)) {
                    object = new JSONObject();
                    object.put("log_extra", cell.appAdCell.logExtra);
                    feedHolder.logExtra = cell.appAdCell.logExtra;
                }
            } catch (Exception e) {
                object = null;
            }

            if ((appConfig.isPreloadCountEnabled() || !visited) && cell.appAdCell != null) {
                AdEventLogger.logEvent(context, "feed_download_ad", "card_show",
                        cell.appAdCell.adId, 0, object, 2);
                if (cell != null && cell.appAdCell != null)
                    AdUrlHandler.handleUrls(cell.appAdCell.trackUrls, context);
                AdEventLogger.logEvent(context, "embeded_ad", "show",
                        cell.appAdCell.adId, 0, object, 2);
            }

            String adId = "";
            if (cell.appAdCell != null) {
                if (!AppHelpers.isEmpty((String) null)) {
                    adId = null;
                } else if (cell.appAdCell.adId > 0L) {
                    adId = String.valueOf(cell.appAdCell.adId);
                }
            }

            feedHolder.bindLogInfo(2, String.valueOf(cell.articleId), adId, cell.logExtra);
            feedHolder.adIdText = adId;
        }
        return convertView;
    }

    /**
     * Follows the same reuse pattern, using an EmbeddedAdCard. Its ad data comes from
     * cell.lbsAdCell and is reported through AdModel.reportShow under the embeded_ad label.
     */
    private View bindRichItem(int position, CellRef cell, View convertView, ViewGroup parent) {
        FeedCellHolder holder;
        EmbeddedAdCard feedHolder;
        convertView = convertView != null && !(convertView.getTag() instanceof FeedCellHolder) ? null : convertView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.feed_item, parent, false);
            feedHolder = new EmbeddedAdCard(
                    context, networkMonitor, feedCallback,
                    actionListener, categoryType, downloadManager,
                    singleImageWidth, singleImageHeight,
                    contentWidth, multiImageWidth, appadWidth,
                    isFlinging);
            feedHolder.bindView(convertView);
            convertView.setTag(feedHolder);
        } else {
            holder = (FeedCellHolder) convertView.getTag();
            if (!(holder instanceof EmbeddedAdCard)) {
                feedHolder = new EmbeddedAdCard(context, networkMonitor, feedCallback,
                        actionListener, categoryType, downloadManager, singleImageWidth,
                        singleImageHeight, contentWidth, multiImageWidth, appadWidth,
                        isFlinging);
                feedHolder.bindFrom(holder);
                convertView.setTag(feedHolder);
            } else {
                feedHolder = (EmbeddedAdCard) holder;
            }
        }
        boolean visited = feedHolder.feedItem == cell && AppHelpers.isShown(convertView);
        try {
            feedHolder.bindData(cell, position);
        } catch (Exception e) {
            Logger.handleException(e);
        }

        if (cell.lbsAdCell != null) {
            feedHolder.logExtra = cell.lbsAdCell.logExtra;
        }
        if ((appConfig.isPreloadCountEnabled() || !visited) && cell.lbsAdCell != null) {
            AdModel.reportShow(context, "embeded_ad", cell.lbsAdCell, 0);
        }
        String adId = "";
        if (cell.lbsAdCell != null) {
            adId = String.valueOf(cell.lbsAdCell.adId);
        }

        feedHolder.bindLogInfo(2, String.valueOf(cell.articleId), adId, cell.logExtra);
        feedHolder.adIdText = adId;
        return convertView;
    }

    /**
     * Follows the same reuse pattern, using an ImageAdCell. Unlike the other ad binders it logs no
     * show event and always binds an empty adId.
     */
    private View bindCommentItem(int position, CellRef cell, View convertView, ViewGroup parent) {
        FeedCellHolder holder;
        ImageAdCell commentCell;
        convertView = convertView != null && !(convertView.getTag() instanceof FeedCellHolder) ? null : convertView;
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.feed_item, parent, false);
            commentCell = new ImageAdCell(context, networkMonitor,
                    feedCallback, actionListener, categoryType,
                    downloadManager, singleImageWidth, singleImageHeight,
                    contentWidth, multiImageWidth, isFlinging);
            commentCell.bindView(convertView);
            convertView.setTag(commentCell);
        } else {
            holder = (FeedCellHolder) convertView.getTag();
            if (!(holder instanceof ImageAdCell)) {
                commentCell = new ImageAdCell(context, networkMonitor, feedCallback,
                        actionListener, categoryType, downloadManager, singleImageWidth,
                        singleImageHeight, contentWidth, multiImageWidth, isFlinging);
                commentCell.bindFrom(holder);
                convertView.setTag(commentCell);
            } else {
                commentCell = (ImageAdCell) holder;
            }
        }

        if (commentCell.feedItem == cell) {
            AppHelpers.isShown(convertView);
        }
        try {
            commentCell.bindData(cell, position);
        } catch (Exception e) {
            Logger.handleException(e);
        }

        try {
            if (!AppHelpers.isEmpty((String) null)) {
                new JSONObject().put("log_extra", null);
                commentCell.logExtra = null;
            }
        } catch (Exception e) {
        }
        appConfig.isPreloadCountEnabled();

        commentCell.bindLogInfo(2, String.valueOf(cell.articleId), "", cell.logExtra);
        commentCell.adIdText = "";
        return convertView;
    }

    /**
     * Drops a recycled view whose tag is not a FeedItemHolder. A new holder takes its title, icon
     * and divider views and its click listeners from the stick layout.
     */
    private View bindStickItem(int position, CellRef cell, View holderView, ViewGroup parent) {
        holderView = holderView != null && !(holderView.getTag() instanceof FeedItemHolder) ? null : holderView;
        FeedItemHolder holder;

        if (holderView == null) {
            holderView = layoutInflater.inflate(R.layout.feed_stick_layout, parent, false);
            holder = new FeedItemHolder(context, feedCallback);
            if (holderView != null) {
                holder.contentView = holderView;
                holder.titleView = (TextView) holderView.findViewById(R.id.feed_stick_content_title);
                holder.iconView = (ImageView) holderView.findViewById(R.id.feed_stick_pop_icon);
                holder.imageView = (ImageView) holderView.findViewById(R.id.feed_stick_divider);
                holder.contentView.setOnClickListener(holder.itemClickListener);
                holder.iconView.setOnClickListener(holder.popIconClickListener);
            }
            holderView.setTag(holder);
        } else {
            holder = (FeedItemHolder) holderView.getTag();
        }

        // Computed before holder.cellRef is overwritten below, so it compares against the cell
        // this holder showed last time.
        boolean visited = holder.cellRef == cell && AppHelpers.isShown(holderView);
        if (cell != null) {
            try {
                holder.position = position;
                holder.cellRef = cell;
                boolean nightMode = AppData.isGuardPassed();
                // Theme colors and drawables are applied again only when the night-mode flag
                // differs from the one stored in the holder, so a plain rebind skips the resource
                // lookups.
                if (nightMode != holder.guardPassed) {
                    holder.guardPassed = nightMode;
                    holder.titleView.setTextColor(holder.resources.getColorStateList(AppHelpers.themedRes(R.color.item_text)));
                    holder.imageView.setBackgroundColor(AppHelpers.getColor(holder.context, R.color.divider));
                    holder.iconView.setImageDrawable(AppHelpers.getDrawable(holder.context, R.drawable.add_textpage_normal));
                    NightModeHelper.applyNightMode(holder.contentView, holder.guardPassed);
                }
                if (cell.article != null && !AppHelpers.isEmpty(cell.article.title)) {
                    // The title gets an icon span from createIconSpan. An article with no title
                    // keeps whatever text the recycled view already had.
                    holder.titleView.setText(holder.createIconSpan(cell.article.title, R.drawable.zhiding_top));
                }
            } catch (Exception e) {
                Logger.handleException(e);
            }
        }

        // reportItemShow dereferences the article, so a stick cell needs a non-null article.
        Article article = cell.article;
        reportItemShow(visited, appConfig.isPreloadCountEnabled(), cell, article, holder);
        return holderView;
    }

    /**
     * Uses a separate layout for the question_and_answer category. A new holder reads its time
     * strings from resources once, and later binds reuse them.
     */
    private View bindLastReadItem(int position, View convertView, ViewGroup push) {
        LastReadViewHolder holder;
        if (convertView == null || !(convertView.getTag() instanceof LastReadViewHolder)) {
            if (TextUtils.equals("question_and_answer", category)) {
                convertView = LayoutInflater.from(context).inflate(R.layout.last_read_notify_wenda_layout, push, false);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.last_read_notify_layout, push, false);
            }

            holder = new LastReadViewHolder();
            holder.container = (ViewGroup) convertView;
            holder.divider = holder.container.findViewById(R.id.top_divider);
            holder.actionArea = holder.container.findViewById(R.id.bottom_divider);
            holder.lastReadText = (TextView) holder.container.findViewById(R.id.desc);
            holder.lastReadLabel = (TextView) holder.container.findViewById(R.id.refresh);
            holder.iconView = (ImageView) holder.container.findViewById(R.id.last_read_refresh_icon);
            AppData.getInstance3();
            holder.context = context;
            holder.titleText = context.getString(R.string.ss_time_minute);
            holder.sourceText = context.getString(R.string.ss_time_hour);
            holder.timeText = context.getString(R.string.feed_last_read_recent);
            holder.dateText = holder.context.getString(R.string.feed_last_read_desc_time_suffix);
            holder.summaryText = holder.context.getString(R.string.feed_last_read_desc_too_early);
            holder.linkUrl = holder.context.getString(R.string.feed_last_read_refresh);
            holder.tagText = holder.context.getString(R.string.feed_last_read_refresh_too_early);
            convertView.setTag(holder);
            convertView.setOnClickListener(lastReadClickListener);
        } else {
            holder = (LastReadViewHolder)convertView.getTag();
            // A reused view gets its height set back to wrap content, as the placeholder and
            // history rows do.
            AbsListView.LayoutParams emptyLayoutParams = (AbsListView.LayoutParams)convertView.getLayoutParams();
            emptyLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            convertView.setLayoutParams(emptyLayoutParams);
        }
        CellRef item = itemList.get(position);
        // The notice is clickable only when its cell is selected or deleted. Otherwise its
        // listener and clickability are removed on every bind.
        if (!item.selected && !item.isDeleted) {
            convertView.setOnClickListener(null);
            convertView.setClickable(false);
        } else {
            convertView.setOnClickListener(lastReadClickListener);
            convertView.setClickable(true);
        }

        boolean isSameCell = item == null && AppHelpers.isShown(convertView);

        if (item != null) {
            try {
                if (item.cellType == -1) {
                    boolean nightMode = AppData.isGuardPassed();
                    // Restyles only when the night-mode flag differs from holder.visible, which
                    // then stores the new flag.
                    if (nightMode != holder.visible) {
                        holder.container.setBackgroundResource(AppHelpers.themedRes(R.drawable.last_read_notify_bg));
                        if (holder.divider != null) {
                            holder.divider.setBackgroundColor(
                                    AppHelpers.getColor(holder.context, R.color.feed_last_read_divider));
                        }
                        if (holder.actionArea != null) {
                            holder.actionArea.setBackgroundColor(
                                    AppHelpers.getColor(holder.context, R.color.feed_last_read_divider));
                        }
                        holder.lastReadText.setTextColor(
                                AppHelpers.getColor(holder.context, R.color.feed_last_read_des));
                        holder.lastReadLabel.setTextColor(
                                AppHelpers.getColor(holder.context, R.color.feed_last_read_refresh));
                        holder.iconView.setBackgroundDrawable(
                                AppHelpers.getDrawable(holder.context, R.drawable.refresh_lasttime_textpage));
                        holder.visible = nightMode;
                    }

                    // A selected cell shows the too-early description formatted with 24, and the
                    // too-early refresh label.
                    if (item.selected) {
                        holder.lastReadText.setText(String.format(holder.summaryText, 24));
                        holder.lastReadLabel.setText(holder.tagText);
                    } else {
                        TextView lastReadText = holder.lastReadText;
                        String s;
                        long timeStamp = item.timeStamp;
                        long timeDiff = System.currentTimeMillis() - timeStamp;
                        // The elapsed time picks the text. Under 10 minutes it is the recent
                        // string. Under an hour it is whole minutes, so 25 minutes gives 25
                        // followed by the minute and suffix strings. Otherwise it is whole hours
                        // capped at 23, so 30 hours shows 23.
                        if (timeDiff < 10 * 60 * 1000) {
                            s = holder.timeText;
                        } else if (timeDiff < 60 * 60 * 1000) {
                            s = String.valueOf(timeDiff / 60 / 1000) + holder.titleText + holder.dateText;
                        } else {
                            long time = timeDiff / (60 * 60 * 1000);
                            s = String.valueOf(time >= 24 ? 23 : time) + holder.sourceText + holder.dateText;
                        }

                        lastReadText.setText(s);
                        holder.lastReadLabel.setText(holder.linkUrl);
                        // When the cell is not deleted, the refresh label and icon are hidden and
                        // the description is recolored, so only the time text shows.
                        if (!item.isDeleted) {
                            holder.lastReadLabel.setVisibility(View.GONE);
                            holder.lastReadText.setTextColor(
                                    AppHelpers.getColor(holder.context, R.color.ssxinzi3));
                            holder.iconView.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception ex) {
                Logger.handleException(ex);
            }
        }

        // The show event fires unless isSameCell is true and preload counting is off.
        boolean preloadCountEnabled = appConfig.isPreloadCountEnabled();
        if (!isSameCell || preloadCountEnabled) {
            if ("__all__".equals(category)) {
                EventLogger.logEvent(context, "new_tab", "last_read_show");
            } else {
                EventLogger.logEvent(context, "category", "last_read_show");
            }
        }
        return convertView;
    }

    /**
     * Forwards with forceRefresh false; bindVideoItem calls the detailed form directly with true.
     */
    private void reportItemShow(boolean isSameCell, boolean isPreloadCountEnabled, CellRef item, Article article, ActionBaseFragment actionBaseFragment) {
        reportItemShowDetailed(isSameCell, isPreloadCountEnabled, item, article, actionBaseFragment, false);
    }

    /**
     * Needs non-null cell, article, holder and category. The log events are gated on a new
     * appearance or on preload counting. Impression stamping, detail loading and web preloading
     * are not gated by that flag.
     */
    private void reportItemShowDetailed(boolean isSameCell, boolean isPreloadCountEnabled, CellRef cell, Article article, ActionBaseFragment holder, boolean forceRefresh) {
        JSONObject jsonObject;
        if ((!isSameCell || isPreloadCountEnabled) && cell.statUrlList != null && cell.statUrlList.size() > 0) {
            // Stat URLs are sent only when the list is non-empty.
            AdUrlHandler.handleUrls(cell.statUrlList, context, false, 1);
        }

        jsonObject = new JSONObject();
        try {
            if (!AppHelpers.isEmpty(cell.logExtra)) {
                jsonObject.put("log_extra", cell.logExtra);
                holder.logExtra = cell.logExtra;
            }
        } catch (Exception e) {
            // If adding log_extra fails, jsonObject is left null and the show event below is
            // logged with a null extra.
            jsonObject = null;
        }
        // A positive articleId drives the embeded_ad show event and the ad tracking URLs, and it
        // also becomes the adId text further down.
        if (cell.articleId > 0 && (!isSameCell || isPreloadCountEnabled)) {
            AdEventLogger.logEvent(context, "embeded_ad", "show", cell.articleId, 0, jsonObject, 2);
            AdUrlHandler.handleUrls(cell.adTrackUrls, context);
        }

        boolean hasFeaturedComments = (article.featuredComments != null) && !article.featuredComments.isEmpty();
        if ((article.comment != null || hasFeaturedComments) && (!isSameCell || isPreloadCountEnabled)) {
            // The first featured comment takes priority over article.comment, both for the comment
            // id and for the mid field. has_zz_comment records which one was used, as 1 or 0.
            long commentId = hasFeaturedComments ? article.featuredComments.get(0).commentId : article.comment.commentId;
            JSONObject commentJSON = new JSONObject();
            try {
                commentJSON.put("has_zz_comment", hasFeaturedComments ? 1 : 0);
                commentJSON.put("gid", article.groupId);
                commentJSON.put("item_id", article.itemId);
                if (hasFeaturedComments)
                    commentJSON.put("mid", article.featuredComments.get(0).mediaId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // __all__ logs headline_comment_show. __favor__, __pgc__ and __search__ log nothing.
            // Any other category logs its own name followed by _comment_show, for example
            // video_comment_show.
            if (category.equals("__all__")) {
                EventLogger.logEvent(context, "click_list_comment", "headline_comment_show", cell.articleId, commentId, commentJSON);
            } else if (!category.equals("__favor__") && !category.equals("__pgc__")
                    && !category.equals("__search__")) {
                EventLogger.logEvent(context, "click_list_comment", category
                        + "_comment_show", cell.articleId, commentId, commentJSON);
            }
        }
        String adId = "";
        if (cell.articleId > 0)
            adId = String.valueOf(cell.articleId);
        String refer = article.getItemKey();

        // initImpression receives the layout type computed from the current widths and the network
        // monitor.
        AppHelpers.initImpression(cell, holder, forceRefresh,
                VideoFeedCell.computeLayoutType(cell, contentWidth, multiImageWidth, networkMonitor));
        holder.bindLogInfo(1, refer, String.valueOf(article.groupId), adId, "item_id", article.itemId, "aggr_type", article.aggrType, cell.logExtra);
        holder.adIdText = adId;
        // The first time an article is bound, fetchTime is set to now and written to ArticleCache
        // together with the group id. Later binds find a positive fetchTime and take the
        // debug-only branch instead.
        if (article.fetchTime <= 0) {
            long currentTs = System.currentTimeMillis();
            if (currentTs > 0) {
                if (Logger.isDebug()) {
                    new StringBuilder("set impression : gid = ").append(article.groupId).append(", iid = ")
                            .append(article.itemId).append(", aggr_type = ").append(article.aggrType)
                            .append(", title = ").append(article.title).append(", ts = ").append(currentTs);
                }
                article.fetchTime = currentTs;
            }

            ArticleCache cache = ArticleCache.getInstance(context);
            if (cache != null && article != null) {
                ContentValues values = new ContentValues();
                values.put("ss_op_key", Integer.valueOf(115));
                values.put("impression_timestamp", article.fetchTime);
                values.put("group_id", article.groupId);
                cache.postContentValues(values);
            }
        } else if (Logger.isDebug())
            new StringBuilder("has impression : gid = ").append(article.groupId).append(", title = ").append(article.title).append(", ts = ").append(article.fetchTime);

        // A detail load is queued when the article is non-web visible and the network is
        // connected, or otherwise when the list is not flinging. The null placeholder is put first
        // so that DetailLoadCallback will store the result.
        if (article.isNonWebVisible() && networkMonitor.isConnected() && detailLoader != null) {
            String itemKey = article.getItemKey();
            articleDetailCache.put(itemKey, null);
            detailLoader.load(itemKey, article, null, null);
        } else if (!isFlinging.get()) {
            if (detailLoader != null) {
                String itemKey = article.getItemKey();
                articleDetailCache.put(itemKey, null);
                detailLoader.load(itemKey, article, null, null);
            }
        }

        // Only cells whose articleId is zero or less feed the web preloader. preloadNext runs
        // whether or not this article was queued.
        if (webPreloadHelper != null && cell.articleId <= 0) {
            WebArticlePreloadHelper helper = webPreloadHelper;
            // queue the article again so it moves to the end of the pending ones
            if (article != null && article.isWebArticle() && article.shouldPreloadWeb(helper.networkInfo.networkType)
                    && article != helper.currentItem) {
                helper.preloadQueue.remove(Long.valueOf(article.groupId));
                helper.preloadQueue.put(article.groupId, article);
            }
            helper.preloadNext();
        }
    }

    @Override
    public void onPause() {
        // Pauses the detail loader and the pgc, avatar and placeholder loaders.
        if (detailLoader != null) {
            detailLoader.pause();
        }
        if (coverImageLoader != null) {
            coverImageLoader.resume();
        }
        if (clipImageLoader != null) {
            clipImageLoader.resume();
        }
        if (pgcImageLoader != null) {
            pgcImageLoader.pause();
        }
        if (avatarLoader != null) {
            avatarLoader.pause();
        }
        if (pgcPlaceholderLoader != null) {
            pgcPlaceholderLoader.pause();
        }
    }

    @Override
    public void onResume() {
        if (detailLoader != null) {
            detailLoader.resume();
        }
        if (coverImageLoader != null) {
            coverImageLoader.clearMemory();
        }
        if (clipImageLoader != null) {
            clipImageLoader.clearMemory();
        }
        if (pgcImageLoader != null) {
            pgcImageLoader.resume();
        }
        if (avatarLoader != null) {
            avatarLoader.resume();
        }
        if (pgcPlaceholderLoader != null) {
            pgcPlaceholderLoader.resume();
        }
    }

    /**
     * Cancels pending work, releases the loaders and sets them to null. The null guards elsewhere
     * then make later calls on those members do nothing.
     */
    @Override
    public void onDestroy() {
        if (adManager != null) {
            adManager.cancel();
        }
        if (detailLoader != null) {
            detailLoader.clear();
        }
        if (networkClient != null) {
            networkClient.cancel();
        }
        if (coverImageLoader != null) {
            coverImageLoader.destroy();
        }
        if (clipImageLoader != null) {
            clipImageLoader.destroy();
        }
        if (pgcImageLoader != null) {
            pgcImageLoader.release();
        }
        if (avatarLoader != null) {
            avatarLoader.release();
        }
        if (pgcPlaceholderLoader != null) {
            pgcPlaceholderLoader.release();
        }

        detailLoader = null;
        coverImageLoader = null;
        clipImageLoader = null;
        pgcImageLoader = null;
        avatarLoader = null;
        pgcPlaceholderLoader = null;
        releaseVideoMedia();
        if (settingsChangeListener != null) {
            EventBus.unregister(DialogFactory.eventKey, settingsChangeListener);
        }
    }

    @Override
    public void onViewRecycled(View itemView) {
        if (itemView != null) {
            Object holder = itemView.getTag();
            if (holder instanceof FeedCardState) {
                FeedCardState cardState = (FeedCardState)holder;
                if (cardState.isLoaded()) {
                    cardState.loadImages();
                    cardState.resetLoaded();
                }
            }
            if (holder instanceof VideoFeedCell) {
                if (detailLoader != null) {
                    CellRef item = ((VideoFeedCell)holder).feedItem;
                    if (item != null && item.article != null) {
                        String itemKey = item.article.getItemKey();
                        if (articleDetailCache.get(itemKey) == null
                                && !detailLoader.isLoading(itemKey)) {
                            articleDetailCache.put(itemKey, null);
                            detailLoader.load(itemKey, item.article, null, null);
                        }
                    }
                }
            }
        }
    }

    @Override
    public boolean isItemSupported(CellRef item) {
        boolean ret = false;
        if (item != null && item.cellType == 0
                && item.article != null) {
            Article article = item.article;
            if (article.isNonWebVisible() && detailLoader != null) {
                articleDetailCache.put(article.getItemKey(), null);
                detailLoader.load(article.getItemKey(), article, null, null);
                ret = true;
            }
        }
        return ret;
    }

    @Override
    public void setScrollingState(boolean isFlinging) {
        if (this.isFlinging.get() != isFlinging) {
            if (!AppData.getInstance3().getAbSettings().shouldLoadImageWhenFling() || !isFlinging) {
                this.isFlinging.set(isFlinging);
            }
        }
    }

    @Override
    public void onRecycle(View view) {
        if (view != null) {
            Object holder = view.getTag();
            if (holder instanceof Refreshable) {
                try {
                    ((Refreshable) holder).refresh();
                } catch (Exception ex) {
                    Logger.handleException(ex);
                }
            }
            if (holder instanceof VideoFeedCell) {
                CellRef item = ((VideoFeedCell)holder).feedItem;
                if (item != null && item.article != null) {
                    String itemKey = item.article.getItemKey();
                    articleDetailCache.remove(itemKey);
                }
            }
        }
    }

    @Override
    public void setPaused(boolean showDivider) {
        this.showDivider = showDivider;
    }

    @Override
    public int getSortOrder() {
        return 5;
    }

    @Override
    public void setLoadImagePolicy(LoadImagePolicy policy) {
        if (coverImageLoader != null) {
            coverImageLoader.setLoadPolicy(policy);
        }
        if (clipImageLoader != null) {
            clipImageLoader.setLoadPolicy(policy);
        }

        if (avatarLoader != null) {
            avatarLoader.loadImages = policy != LoadImagePolicy.NEVER;
        }
        if (pgcImageLoader != null) {
            pgcImageLoader.loadImages = policy != LoadImagePolicy.NEVER;
        }
        if (pgcPlaceholderLoader != null) {
            pgcPlaceholderLoader.loadImages = policy != LoadImagePolicy.NEVER;
        }
    }

    @Override
    public void setOnItemClickListener(View.OnClickListener listener) {
        externalClickListener = listener;
    }

    @Override
    public void setIdle(boolean idle) {
        if (videoControllerContext != null) {
            IVideoController videoController = videoControllerContext.getVideoController();
            if (videoController != null) {
                Article currentFeedItem = appConfig.currentFeedItem;
                if (currentFeedItem != null && AppHelpers.equal(currentFeedItem.videoId, videoController.getVideoId())) {
                    videoController.syncPosition(idle);
                }
            }
        }
    }

    /**
     * Releases media only for a controller that is not full screen and whose category is non-empty
     * and equal to this adapter's category.
     */
    private void releaseVideoMedia() {
        if (videoControllerContext != null) {
            IVideoController videoController = videoControllerContext.getVideoController();
            if (videoController != null
                    && !videoController.isFullScreen()
                    && !AppHelpers.isEmpty(videoController.getCategory())
                    && videoController.getCategory().equals(category)) {
                videoController.releaseMedia();
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            AppHelpers.setDetailCache(articleDetailCache);
        } else {
            releaseVideoMedia();
        }
    }

    /**
     * Holds the adapter in a WeakReference, so a pending load does not keep it reachable;
     * onDetailLoaded returns early once the adapter is gone.
     */
    static final class DetailLoadCallback implements DetailLoader.LoadCallback {
        private WeakReference<FeedListAdapter> presenterRef;

        @Override
        public Object createDetail(final Object key, final Object refer, Object extra) {
            // Builds the detail with loadArticleDetail; key and extra are ignored.
            return loadArticleDetail((Article) refer);
        }

        @Override
        public void onDetailLoaded(final Object key, final Object refer, final Object extra, final Object detail) {
            final Article article = (Article) refer;
            final ArticleDetailModel articleDetail = (ArticleDetailModel) detail;
            if (presenterRef == null || presenterRef.get() == null) {
                return;
            }

            FeedListAdapter presenter = presenterRef.get();
            // A detail counts only if its sourceUrl is non-empty. It then marks the article
            // dismissed, and it is stored only when the key is still in the cache, meaning it was
            // requested and not removed by onRecycle.
            if (articleDetail != null && !AppHelpers.isEmpty(articleDetail.sourceUrl) && article != null) {
                article.dismissed = true;
                String itemKey = article.getItemKey();
                if (presenter.articleDetailCache.containsKey(itemKey)) {
                    presenter.articleDetailCache.put(itemKey, articleDetail);
                    if (Logger.isDebug()) {
                        new StringBuilder("onDetailLoaded: key = ").append(itemKey).append(", detail = ").append(articleDetail).append(" ArticleDetailCache Size = ").append(presenter.articleDetailCache.size());
                    }
                }
            }
        }

        public DetailLoadCallback(FeedListAdapter adapterRef) {
            this.presenterRef = new WeakReference<>(adapterRef);
        }
    }

    /**
     * Tries the local cache first and goes to the network only when there is no detail or its
     * content is empty; errors are swallowed and return null.
     */
    static ArticleDetailModel loadArticleDetail(Article article) {
        ArticleDetailModel detailModel = null;
        if (article != null) {
            try {
                // Uses the application instance because this static method has no adapter context.
                ArticleCache cache = ArticleCache.getInstance(ArticleBaseApplication.getInstance());
                if (cache != null) {
                    detailModel = cache.loadArticleDetail(article, false);
                }

                if (detailModel == null || AppHelpers.isEmpty(detailModel.sourceUrl)) {
                    detailModel = FeedLoadTask.fetchArticleDetail(cache, article, false, null);
                }
            } catch (Throwable t) {
                new StringBuilder("get article detail exception: ").append(t);
            }
        }
        return detailModel;
    }
}
