/*
 * Binds one feed row to the Article in a CellRef and resets that row so the holder can be reused.
 * updateDividerAndFilter first asks computeLayoutType for a layout: -1 none, 0 middle image beside
 * the title, 1 image strip, 2 large image or video, 3 text only, 4 gallery. For layout 2 it also
 * picks a sub-layout, viewType, from the video style. It then fills info rows, images, abstract,
 * comment and like bar, and registers bus callbacks. The click listeners, loadImages, setSelected
 * and refresh all read fields set during that bind (layoutType, viewType, itemType,
 * hasNewInfoLayout and others). refresh reverses each branch and unregisters the callbacks.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Layout;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ScreenUtils;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils;
import com.bytedance.common.utility.concurrent.AsyncTaskUtils;
import com.ss.android.action.ActionController;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.feed.FeedCardState;
import com.ss.android.article.base.feature.feed.FeedCellStyleConfig;
import com.ss.android.article.base.feature.favorite.FavoriteActivity;
import com.ss.android.article.base.feature.feed.FeedItemView;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.feed.activity.NewInfoLayout;
import com.ss.android.article.base.feature.feed.ad.DownloadAdInfo;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.CellRef;
import com.ss.android.article.base.feature.model.PgcUser;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.cache.VideoCacheController;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.ForeGroundImageView;
import com.ss.android.article.base.ui.GridImageLayout;
import com.ss.android.article.base.ui.IconSpan;
import com.ss.android.article.base.ui.LargeVideoGrayAreaLayout;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.download.DownloadManager;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.feed.R;
import com.ss.android.image.FeedLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.newmedia.widget.DateFormatter;
import com.ss.android.newmedia.widget.PopupToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Feed cell for video and image articles: updateDividerAndFilter (its bind hook) chooses a layout
 * from computeLayoutType and the video style, and refresh undoes what that hook set so the holder
 * can be reused for another item.
 */
public final class VideoFeedCell extends FeedCellHolder implements FeedItemView, FeedCardState {

    /**
     * Shared result of computeLayoutType: large image, image group, middle image.
     */
    private static boolean[] layoutFlags = new boolean[3];

    /**
     * Set on bind when bit 0x10 of cellFlag is on and the layout is 0. fillTopInfo then adds
     * nothing, the title is capped at two lines, and refresh restores three lines and the margins.
     */
    private boolean hasShortTitle;
    /**
     * True when feedItem.isLargeImageLayout(). Info then goes to newInfoLayout through
     * fillInfoLayoutExtras instead of topInfoLayout or rightInfoLayout, and titles get 18sp text,
     * bold from the setting and 2dp extra line spacing.
     */
    private boolean hasNewInfoLayout;
    /**
     * True only when bit 0x80 of cellFlag is set and the cell has no positive articleId. In that
     * case bindTopSource shows a source row above the title.
     */
    private boolean showAdLabel;
    /**
     * Copy of feedItem.hasPlayableVideo() taken at bind. refresh uses it to undo shadows, padding
     * and cover margins for the item that was actually bound.
     */
    private boolean hasPlayableVideo;
    /**
     * The cell's gallaryStyle. Only layout 4 reads it: 0 puts the title above the grid, 1 uses the
     * grid's own title view.
     */
    private int layoutStyle;
    /**
     * Pinned state of the bound article. refresh uses it with itemType 2 to hide the cover
     * duration and reset its drawable.
     */
    private boolean pinned;
    /**
     * True when articleId is positive. Cover sources then get the spread_video icon, and an empty
     * text if they were hidden.
     */
    private boolean hasArticleId;
    /**
     * Cleared at the start of each bindLayoutImages and set only after a playable-video cover
     * branch. When set, the cell tries to resume the controller's current video through
     * playVideoInCell.
     */
    private boolean playbackStarted;
    /**
     * Display height in pixels, read once the first time refresh has to decide whether to dismiss
     * the playing video.
     */
    private Integer screenHeight;

    /**
     * Data model
     */
    public Article videoItem;
    /**
     * Loader for avatars and source icons (loadImage, clearImage). Its companion placeholderLoader
     * is handed to any info layout that has no loader of its own.
     */
    public FeedLoader imageLoader;
    public FeedLoader placeholderLoader;
    /**
     * Sub-layout inside layout 2, from 0 to 6. It decides which footer is inflated, which views
     * diggEventCallback redraws and what refresh tears down.
     */
    int viewType;
    /**
     * Share and more-menu helper. favoriteEventCallback compares bus senders against this exact
     * instance.
     */
    public ArticleShareHelper actionHandler;
    /**
     * Layout chosen by computeLayoutType on each bind. It is first reset to -1, and refresh skips
     * all layout-specific undo work while it is -1.
     */
    int layoutType;
    /**
     * The feed item's videoStyle copied at bind. 5 means the comment-tag layout and 9 means the
     * switch-info panel.
     */
    int itemType;

    /**
     * True only when bindLayoutImages bound image info but skipped loadImages because the list was
     * scrolling. isLoaded exposes it so the caller can load images once scrolling stops.
     */
    private boolean imageLoaded = false;
    /**
     * Written by shortTitlePreDrawListener after the right title is measured. When true,
     * updateAbstractCommentLayout puts the comment in rightCommentText beside a one-line title
     * instead of below it.
     */
    boolean titleSingleLine = false;

    /**
     * Opens the cell's sourceOpenUrl when it is non-empty. bindTopSource attaches this listener
     * only when that URL exists, and newInfoLayout always gets it.
     */
    private View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (!AppHelpers.isEmpty(feedItem.sourceOpenUrl)) {
                AdUrlHandler.openAdUrl(context, feedItem.sourceOpenUrl);
            }
        }
    };

    /**
     * A positive videoSubjectId together with an open URL sends the tap to that URL. Otherwise, a
     * media user with a positive id opens that user's profile.
     */
    private View.OnClickListener pgcClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (videoItem.videoSubjectId > 0L && !AppHelpers.isEmpty(feedItem.sourceOpenUrl)) {
                AdUrlHandler.openAdUrl(context, feedItem.sourceOpenUrl);
            } else {
                PgcUser mediaUser = videoItem.mediaInfo;
                if (mediaUser != null && mediaUser.mediaId > 0L) {
                    // showSource starts true only for style 7. Styles 8 and 9 force it to false
                    // and then fall through into the style-7 case, so the logged pgc value is 0
                    // for style 7 and 1 for styles 8 and 9. Other styles log nothing but still
                    // open the profile.
                    boolean showSource = feedItem.videoStyle == 7;
                    switch (feedItem.videoStyle) {
                        case 8:
                        case 9:
                            showSource = false;
                        case 7: {
                            JSONObject jsonObj = new EnterParamsBuilder().put("pgc", showSource ? 0 : 1).params;
                            EventLogger.logEvent(context, "video", "feed_enter_pgc", videoItem.groupId, mediaUser.mediaId, jsonObj);
                            break;
                        }
                        default:
                            break;
                    }
                    PgcActivity.startProfile(context, mediaUser.mediaId, videoItem.itemId, "video_feed_author", 0);
                }
            }
        }
    };

    /**
     * Listens for item-state changes posted on the bus, including the one bindDigg posts from this
     * same cell. When the group id matches, it copies the new counts into the article and redraws
     * only the footer that the current viewType shows.
     */
    private ActionCallback diggEventCallback = new ActionCallback() {
        @Override
        public final Object onCallback(Object... args) {
            // bindDigg posts the event type, a Long group id and a StatsUpdater, so index 1 and
            // index 2 hold those values. Any other layout would throw here.
            long groupId = (Long) args[1];
            FeedItem.StatsUpdater updater = (FeedItem.StatsUpdater) args[2];
            if (videoItem != null && videoItem.groupId == groupId) {
                updater.applyTo(videoItem);
                // Only layout 2 has digg footers. Every other layout only receives the updated
                // counts in the model.
                if (layoutType == 2) {
                    switch (viewType) {
                        case 1:
                            if (videoFooterView != null && videoFooterView.getVisibility() != View.GONE) {
                                bindDiggText(videoDiggLayout, videoBuryLayout);
                            }
                            break;
                        // For viewType 4 the author digg and bury layouts show no count text, so
                        // only their selected state is refreshed.
                        case 3:
                            if (commentTagHolder.tagContainer != null
                                    && commentTagHolder.tagContainer.getVisibility() != View.GONE) {
                                bindDiggText(commentTagHolder.tagDiggLayout, commentTagHolder.tagBuryLayout);
                            }
                            break;
                        case 4:
                            if (authorVideoLayout != null && authorVideoLayout.getVisibility() != View.GONE) {
                                authorDiggLayout.setSelected(videoItem.userDigg);
                                authorBuryLayout.setSelected(videoItem.userBury);
                            }
                            break;
                        case 6:
                            if (switchInfosLayout != null) {
                                bindDiggText(switchDiggLayout, switchBuryLayout);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
            return null;
        }
    };

    /**
     * Handles feed-article bus events that the shared action handler posts. It reacts only when
     * args[2] is this cell's actionHandler and the target is this cell's article or media user,
     * compared by identity. Action 1 is favorite, 2 is unfavorite and 3 is the pgc button. A
     * matching event is logged and EventBus.abort is called.
     */
    private ActionCallback favoriteEventCallback = new ActionCallback() {
        @Override
        public final Object onCallback(Object... args) {
            if (args != null && args.length >= 3) {
                try {
                    int action = (Integer) args[0];
                    Object target = args[1];
                    if (args[2] == actionHandler) {
                        switch (action) {
                            case 1:
                                if (target == videoItem) {
                                    EventLogger.logEvent(context, "xiangping", "video_list_favorite");
                                    EventBus.abort();
                                }
                                break;
                            case 2:
                                if (target == videoItem) {
                                    EventLogger.logEvent(context, "xiangping", "video_list_unfavorite");
                                    EventBus.abort();
                                }
                                break;
                            case 3:
                                if (videoItem.mediaInfo == target) {
                                    EventLogger.logEvent(context, "xiangping", "video_list_pgc_button");
                                    EventBus.abort();
                                }
                                break;
                            default:
                                break;
                        }
                    }
                } catch (Exception e) {
                    if (Logger.isDebug()) {
                        e.printStackTrace();
                    }
                }
            }
            return null;
        }
    };

    private final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The comment tap is passed on with this row's position. The provider decides what
            // opens.
            categoryProvider.handleCommentClick(feedPosition, view);
        }
    };

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The read count only grows when it is already positive, so a hidden count of 0 stays
            // at 0. Read time and the custom entry are recorded before the provider opens the
            // item.
            if (feedItem.readCount > 0) {
                feedItem.readCount++;
            }
            FeedCellHolder.recordReadTime(context, feedItem);
            appConfig.putCustomEntry(feedItem.cellId);
            categoryProvider.handleItemClick(feedPosition, view);
        }
    };

    final View.OnClickListener dislikeClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            categoryProvider.handlePopIconClick(feedPosition, view, 0);
        }
    };

    final View.OnClickListener moreClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            categoryProvider.handleMoreActionClick(feedPosition, view);
        }
    };

    private final View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Tapping delete removes the favorite through deleteFavor.
            deleteFavor();
        }
    };

    private final View.OnClickListener followClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // Toggles between 0 and 1. Any non-zero value, even 2, becomes 0. The follow text and
            // the logged label follow the new value.
            videoItem.entityFollowed = videoItem.entityFollowed == 0 ? 1 : 0;
            boolean followed = videoItem.entityFollowed > 0;
            likeCountText.setSelected(followed);
            likeCountText.setText(followed ? R.string.topic_followed : R.string.topic_follow);
            EventLogger.logEvent(context, "like", followed ? "list_like" : "list_unlike", videoItem.groupId, 0L,
                    buildLikeParams());
        }
    };

    private final View.OnClickListener labelClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // The click is logged before opening entityScheme, so it is recorded even when there
            // is no scheme to open.
            EventLogger.logEvent(context, "like", "list_click", videoItem.groupId, 0L, buildLikeParams());
            String entityUrl = videoItem.entityScheme;
            if (!AppHelpers.isEmpty(entityUrl)) {
                AdUrlHandler.openAdUrl(context, entityUrl);
            }
        }
    };

    /**
     * One listener serves every footer variant and dispatches on view id. The switch digg and bury
     * ids are handled first. Then come the digg or bury ids of each footer, then comment ids,
     * which open comments, then the share and more ids. bindDigg takes the bury layout before the
     * digg layout.
     */
    private View.OnClickListener diggClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view != null) {
                int id = view.getId();
                if (id != R.id.switch_video_digg && id != R.id.switch_video_bury) {
                    if (id == R.id.bury_layout) {
                        bindDigg(false, videoBuryLayout, videoDiggLayout);
                    } else if (id == R.id.multi_video_bury_layout) {
                        bindDigg(false, commentTagHolder.tagBuryLayout, commentTagHolder.tagDiggLayout);
                    } else if (id == R.id.digg_layout) {
                        bindDigg(true, videoBuryLayout, videoDiggLayout);
                    } else if (id == R.id.multi_video_digg_layout) {
                        bindDigg(true, commentTagHolder.tagBuryLayout, commentTagHolder.tagDiggLayout);
                    } else if (id == R.id.author_video_digg_layout) {
                        bindDigg(true, authorBuryLayout, authorDiggLayout);
                    } else if (id == R.id.author_video_bury_layout) {
                        bindDigg(false, authorBuryLayout, authorDiggLayout);
                    } else if (id != R.id.cover_action_comment_count && id != R.id.video_comment_in_no_digg
                            && id != R.id.comment_wrapper && id != R.id.comments_wrapper
                            && id != R.id.author_video_comment_count && id != R.id.switch_video_comment_count) {
                        if (id == R.id.video_repost_in_no_digg) {
                            if (actionHandler != null && feedItem != null && feedItem.article != null) {
                                // The cell's articleId is sent as the share's id, or 0 when there
                                // is no feed item.
                                long adId = feedItem != null ? feedItem.articleId : 0L;
                                actionHandler.share(videoItem, adId, false);
                            }
                        } else if (id == R.id.author_video_action && viewType == 4 || id == R.id.switch_video_action) {
                            if (actionHandler != null && feedItem != null && feedItem.article != null) {
                                long adId = feedItem != null ? feedItem.articleId : 0L;
                                actionHandler.showVideoMore(videoItem, adId);
                            }
                        } else if (id != R.id.more && id != R.id.cover_action_repost) {
                            // Of the remaining ids, only the author action in viewType 5 opens the
                            // share dialog with digg controls. Any other id does nothing.
                            if (id == R.id.author_video_action && viewType == 5 && actionHandler != null
                                    && feedItem != null && feedItem.article != null) {
                                long adId = feedItem != null ? feedItem.articleId : 0L;
                                actionHandler.showShareDialog(videoItem, adId, false,
                                        BaseActionDialog.DisplayMode.VIDEO_MORE_WITH_DIGG, true,
                                        ArticleShareHelper.VIDEO_LIST_SHARE_BUTTON);
                            }
                        } else if (actionHandler != null && feedItem != null && feedItem.article != null) {
                            // The more button and the cover repost icon both open the video more
                            // menu.
                            long adId = feedItem != null ? feedItem.articleId : 0L;
                            actionHandler.showVideoMore(videoItem, adId);
                        }
                    } else {
                        FeedCellHolder.recordReadTime(context, feedItem);
                        appConfig.putCustomEntry(feedItem.cellId);
                        // A zero comment count adds a fourth true argument to the item-click call.
                        // A positive count uses the three-argument form.
                        if (videoItem != null && videoItem.commentCount == 0) {
                            categoryProvider.handleItemClick(feedPosition, view, true, true);
                        } else {
                            categoryProvider.handleItemClick(feedPosition, view, true);
                        }
                        sendEvent("video_list_enter_comment");
                    }
                } else {
                    boolean digg = id == R.id.switch_video_digg;
                    bindDigg(digg, switchBuryLayout, switchDiggLayout);
                }
            }
        }
    };

    private final View.OnClickListener videoClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            // A cell that cannot play in the feed behaves like a normal item tap. Otherwise, style
            // 9 reveals its switch panel and closes other rows' panels before playback starts.
            if (!feedItem.isPlayVideoInFeed()) {
                appConfig.putCustomEntry(feedItem.cellId);
                FeedCellHolder.recordReadTime(context, feedItem);
                categoryProvider.handleItemClick(feedPosition, view);
            } else {
                if (itemType == 9) {
                    DimensUtils.setViewVisibility(switchInfosLayout, View.VISIBLE);
                    dividerView.setVisibility(View.GONE);
                    updateAbstractCommentLayout();
                    hideSiblingInfo(rootLayout);
                }
                // Records this cell as the custom entry so bind can restore the switch panel on
                // rebind; see bindLayoutImages.
                appConfig.setCustomEntry(feedItem.cellId, feedItem.cellKey);
                showNetworkAlert();
            }
        }
    };

    /**
     * Runs once, before the first draw after bind, and removes itself first. A right title longer
     * than two lines moves the info row under the title with the given spacing, and the method
     * returns false so the current frame is redrawn with the new layout. A title of one line or
     * less, with a visible top source row, gets a minimum of two lines.
     */
    private ViewTreeObserver.OnPreDrawListener longTitlePreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public final boolean onPreDraw() {
            boolean proceed = true;
            rightTitleText.getViewTreeObserver().removeOnPreDrawListener(this);
            if (rightTitleText.getLineCount() > 2) {
                // long title: move the info below the title
                rightInfoLayout.setVisibility(View.GONE);
                rightInfoLayout.reset();
                topInfoLayout.setVisibility(View.VISIBLE);
                topInfoLayout.setDislikeOnClickListener(dislikeClickListener);
                topInfoLayout.setMoreActionClickListener(moreClickListener);
                // The info data is rebuilt here instead of reused from bind, because the top row
                // also carries time info that the right row did not.
                InfoLayout.InfoLayoutData tempData = InfoLayout.InfoLayoutData.obtain();
                fillCreativeFlag(tempData);
                fillTimeInfo(tempData);
                fillTopInfo(tempData);
                fillCommentInfo(tempData);
                fillAuthorInfo(tempData);
                fillReasonInfo(tempData);
                fillDiggInfo(tempData);
                topInfoLayout.bindData(tempData);
                alignBottomInfo();
                ((ViewGroup.MarginLayoutParams) rightTitleLayout.getLayoutParams()).bottomMargin = 0;
                ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                    if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                        lpShort.topMargin = (int) DimensUtils.dipToPx(context, 5.0F);
                    } else {
                        lpShort.topMargin = (int) DimensUtils.dipToPx(context, 6.0F);
                    }
                } else {
                    lpShort.topMargin = context.getResources().getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
                }
                proceed = false;
            } else if (rightTitleText.getLineCount() <= 1 && DimensUtils.isVisible(topSourceLayout)) {
                rightTitleText.setMinLines(2);
            }
            return proceed;
        }
    };

    /**
     * Runs once before the first draw of a title in the new info layout. A single-line title sets
     * titleSingleLine, updates the comment position and returns false so the frame is drawn again
     * with the comment beside the title.
     */
    private ViewTreeObserver.OnPreDrawListener shortTitlePreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public final boolean onPreDraw() {
            boolean proceed = false;
            rightTitleText.getViewTreeObserver().removeOnPreDrawListener(this);
            if (rightTitleText.getLineCount() == 1) {
                titleSingleLine = true;
                updateAbstractCommentLayout();
            } else {
                titleSingleLine = false;
                proceed = true;
            }
            return proceed;
        }
    };

    /**
     * Callbacks from the video controller after in-feed playback that playVideoNow started.
     * onShare shares with the flag true, and onReplay needs no cell work.
     */
    private IVideoController.IPlayCompleteListener playCompleteListener = new IVideoController.IPlayCompleteListener() {
        @Override
        public final void onShare() {
            Article article = videoItem;
            if (actionHandler != null && article != null) {
                long adId = feedItem.articleId;
                actionHandler.share(article, adId, true);
            }
        }

        @Override
        public final void onReplay() {
        }

        @Override
        public final void onItemShare(int channel) {
            // A non-positive channel is ignored. Otherwise the share carries list context and
            // whether the player was full screen at the time.
            if (channel > 0) {
                Article article = videoItem;
                IVideoController videoController = videoControllerContext.getVideoController();
                String fullscreen = "notfullscreen";
                if (videoController != null) {
                    fullscreen = videoController.isFullScreen() ? "fullscreen" : "notfullscreen";
                }
                if (actionHandler != null && article != null) {
                    JSONObject object = new JSONObject();
                    try {
                        object.put("source_type", "video");
                        object.put("section", "list_video_over");
                        object.put("fullscreen", fullscreen);
                        object.put("icon_seat", "exposed");
                    } catch (JSONException e) {
                    }
                    actionHandler.mergeExtra(object);
                    actionHandler.position = "list";
                    actionHandler.shareTo(channel, article);
                }
            }
        }
    };

    /**
     * List-wide scrolling flag supplied by the owner. bindLayoutImages reads it to defer image
     * loading.
     */
    private AtomicBoolean isScrolling;
    /**
     * May be null when passed in. showPadding then creates one on first use and keeps it.
     */
    private PopupToast popupToast;
    private DiggAnimationView diggAnimator;
    /**
     * Read once at construction from shouldShowListDigg. For video styles 3 and 6 it picks
     * viewType 1 (digg footer) over viewType 2 (footer without digg).
     */
    private boolean feedPgcEnabled;
    private int horizontalMargin;

    /**
     * The trailing byte only separates this signature from the public constructor, which forwards
     * here with 0.
     */
    private VideoFeedCell(Context context, NetworkMonitor networkMonitor, FeedActionHandler feedController,
                          ActionController interactAlertController, int cellType, DateFormatter timeFormatter,
                          int itemAlignment, int displayStyle, int imageWidth, int imageHeight,
                          AtomicBoolean isScrolling, PopupToast popupToast, DiggAnimationView diggAnimator, byte unused) {
        super(context, networkMonitor, feedController, interactAlertController, cellType, timeFormatter, itemAlignment,
                displayStyle, imageWidth, imageHeight);
        this.isScrolling = isScrolling;
        this.popupToast = popupToast;
        this.diggAnimator = diggAnimator;
        // With no appConfig, feedPgcEnabled stays false, so video styles 3 and 6 always use
        // viewType 2.
        if (appConfig != null) {
            this.feedPgcEnabled = appConfig.shouldShowListDigg();
        }
        this.horizontalMargin = this.context.getResources().getDimensionPixelSize(R.dimen.feed_item_horizontal_margin);
    }

    /**
     * Allows one vote per article. If userDigg or userBury is already set, it only shows a hint
     * toast. Otherwise it marks the vote and increments the count, posts a StatsUpdater that every
     * registered cell's diggEventCallback applies, sends the action (state 1 digg, 2 bury), then
     * updates the texts and animates. Example: diggCount 9 becomes 10 with userDigg true.
     */
    final void bindDigg(boolean digg, DiggLayout buryLayout, DiggLayout diggLayout) {
        DiggLayout targetLayout = digg ? diggLayout : buryLayout;
        if (this.videoItem.userDigg) {
            showPadding(targetLayout, R.drawable.close_popup_textpage, R.string.ss_hint_digg);
        } else if (this.videoItem.userBury) {
            showPadding(targetLayout, R.drawable.close_popup_textpage, R.string.ss_hint_bury);
        } else {
            sendEvent(digg ? "video_list_digg" : "video_list_bury");
            // The item id is sent only when the feed item's article is this same object. Otherwise
            // 0 is used.
            long itemId = 0L;
            if (feedItem != null && feedItem.article == this.videoItem) {
                itemId = feedItem.articleId;
            }
            Article diggArticle = this.videoItem;
            if (actionHelper != null && appConfig != null && diggArticle != null) {
                int state;
                if (digg) {
                    diggArticle.userDigg = true;
                    diggArticle.diggCount++;
                    state = 1;
                } else {
                    diggArticle.userBury = true;
                    diggArticle.buryCount++;
                    state = 2;
                }
                FeedItem.StatsUpdater updater = new FeedItem.StatsUpdater();
                updater.userDigg = diggArticle.userDigg ? 1 : 0;
                updater.diggCount = diggArticle.diggCount;
                updater.userBury = diggArticle.userBury ? 1 : 0;
                updater.buryCount = diggArticle.buryCount;
                EventBus.post(AbstractAppData.typeSpipeItemStateChanged, AbstractAppData.typeSpipeItemStateChanged,
                        Long.valueOf(diggArticle.groupId), updater);
                actionHelper.sendActionAt(state, diggArticle, itemId);
            }
            DiggLayout animLayout = digg ? diggLayout : buryLayout;
            if (this.videoItem != null && buryLayout != null && diggLayout != null && animLayout != null) {
                // Author layouts show no count text, so only the animation and the selected state
                // change for them.
                if (buryLayout != authorBuryLayout && diggLayout != authorDiggLayout) {
                    diggLayout.setText(AppHelpers.formatCount(this.videoItem.diggCount));
                    buryLayout.setText(AppHelpers.formatCount(this.videoItem.buryCount));
                    animLayout.playAnimation();
                } else {
                    animLayout.playAnimation();
                }
                diggLayout.setSelected(this.videoItem.userDigg);
                buryLayout.setSelected(this.videoItem.userBury);
            }
        }
    }

    /**
     * Despite its name, this shows the popup toast with the given icon and text. The view only has
     * to be non-null to allow that.
     */
    private void showPadding(View view, int iconResId, int textResId) {
        if (view != null && context != null) {
            if (popupToast == null) {
                popupToast = new PopupToast(context);
            }
            popupToast.show(iconResId, textResId);
        }
    }

    /**
     * Logs a list event under the fixed label. Calls without a context or with an empty type are
     * dropped.
     */
    final void sendEvent(String type) {
        if (context != null && !AppHelpers.isEmpty(type)) {
            EventLogger.logEvent(context, "xiangping", type);
        }
    }

    public VideoFeedCell(Context context, NetworkMonitor networkMonitor, FeedActionHandler feedController,
                         ActionController interactAlertController, int cellType, DateFormatter timeFormatter,
                         int itemAlignment, int displayStyle, int imageWidth, int imageHeight,
                         AtomicBoolean isScrolling, PopupToast popupToast, DiggAnimationView diggAnimator) {
        this(context, networkMonitor, feedController, interactAlertController, cellType, timeFormatter, itemAlignment,
                displayStyle, imageWidth, imageHeight, isScrolling, popupToast, diggAnimator, (byte) 0);
    }

    /**
     * Un-favorites the article locally and keeps repinCount at 0 or more (0 minus 1 goes back to
     * 0). Then it sends action 5 and tells the provider, which removes the row.
     */
    final void deleteFavor() {
        if (feedItem != null && videoItem != null) {
            videoItem.userRepin = false;
            videoItem.repinCount--;
            if (videoItem.repinCount < 0) {
                videoItem.repinCount = 0;
            }
            actionHelper.sendActionAt(5, videoItem, feedItem.articleId);
            categoryProvider.onDeleteFavorClick(feedItem);
        }
    }

    /**
     * Bind step, run after the base class binds feedItem. It fixes the layout, fills the views for
     * that layout and attaches listeners, then binds images, the abstract, the like bar and the
     * comment in that order. Later steps check the visibility set by earlier ones. Every view and
     * listener set here is reversed in refresh.
     */
    @Override
    protected final void updateDividerAndFilter() {
        super.updateDividerAndFilter();
        videoItem = feedItem.article;
        // Reset first so that refresh of an article-less cell skips all layout-specific undo work.
        layoutType = -1;
        if (videoItem != null) {
            // The favorite callback is registered only with a handler, and refresh unregisters it
            // under the same condition, so the two always pair up.
            if (this.actionHandler != null) {
                EventBus.register(AbstractAppData.typeFeedArticleUmeng, favoriteEventCallback);
            }
            EventBus.register(AbstractAppData.typeSpipeItemStateChanged, diggEventCallback);
            layoutType = computeLayoutType(feedItem, imageWidth, imageMargin, utilsHelper);
            deleteView.setOnClickListener(deleteClickListener);
            this.rootLayout.setOnClickListener(itemClickListener);
            hasPlayableVideo = feedItem.hasPlayableVideo();
            itemType = feedItem.videoStyle;
            layoutStyle = feedItem.gallaryStyle;
            pinned = videoItem.isPinnedFlagged();
            hasArticleId = feedItem.articleId > 0L;
            // Example: cellFlag 0x90 has both bits set. It shows the ad label only without an
            // article id, and counts as a short title only in layout 0.
            showAdLabel = (feedItem != null && (feedItem.cellFlag & 0x80) == 128) && !hasArticleId;
            hasShortTitle = (feedItem.cellFlag & 0x10) > 0 && layoutType == 0;
            if (topInfoLayout.imageLoader == null) {
                topInfoLayout.imageLoader = placeholderLoader;
            }
            // The stub is inflated at most once per holder and the inflated view is reused.
            // Spacing settings give a 5dp or 6dp top margin at that moment.
            if (feedItem.isLargeImageLayout()) {
                hasNewInfoLayout = true;
                infoStub = (ViewStub) this.rootLayout.findViewById(R.id.new_info_layout_stub);
                if (newInfoLayout == null) {
                    infoStub.inflate();
                    newInfoLayout = (NewInfoLayout) this.rootLayout.findViewById(R.id.new_info_layout_group);
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            DimensUtils.setLayoutMargins(newInfoLayout, -3,
                                    (int) DimensUtils.dipToPx(this.context, 5.0F), -3, -3);
                        } else {
                            DimensUtils.setLayoutMargins(newInfoLayout, -3,
                                    (int) DimensUtils.dipToPx(this.context, 6.0F), -3, -3);
                        }
                    }
                }
            } else {
                hasNewInfoLayout = false;
            }
            // Cleared on every bind, because only shortTitlePreDrawListener sets it after
            // measuring.
            titleSingleLine = false;
            if (layoutType == 4) {
                // Gallery style 0: title above a two-line cap, info row under the title, and a
                // thick divider. The divider is 11dp tall with 0.5dp padding, so its background
                // colour shows as thin lines above and below the image colour.
                if (layoutStyle == 0) {
                    DimensUtils.setLayoutMargins(titleText, -3, (int) DimensUtils.dipToPx(this.context, 13.0F), -3,
                            -3);
                    titleText.setMaxLines(2);
                    bindTitleText(titleText);
                    InfoLayout.InfoLayoutData tempData = InfoLayout.InfoLayoutData.obtain();
                    fillCreativeFlag(tempData);
                    fillAuthorInfo(tempData);
                    fillCommentInfo(tempData);
                    fillDiggInfo(tempData);
                    topInfoLayout.setVisibility(View.VISIBLE);
                    topInfoLayout.setDislikeOnClickListener(dislikeClickListener);
                    topInfoLayout.setMoreActionClickListener(moreClickListener);
                    ((ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams()).topMargin = this.context
                            .getResources().getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
                    topInfoLayout.bindData(tempData);
                    DimensUtils.setLayoutSize(dividerView, -3, (int) DimensUtils.dipToPx(this.context, 11.0F));
                    DimensUtils.setLayoutMargins(dividerView, 0, (int) DimensUtils.dipToPx(this.context, 14.0F), 0, -3);
                    dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
                    dividerView.setImageResource(AppHelpers.themedRes(R.color.ssxinmian3));
                    int padding = (int) DimensUtils.dipToPx(this.context, 0.5F);
                    dividerView.setPadding(0, padding, 0, padding);
                } else if (layoutStyle == 1) {
                    titleText.setVisibility(View.GONE);
                    inflateGridImage();
                    gridImageContainer.setVisibility(View.VISIBLE);
                    gridTitleText.setVisibility(View.VISIBLE);
                    bindTitleText(gridTitleText);
                    if (showAdLabel) {
                        inflateTopSource();
                        if (bindTopSource(topSourceLayout, topSourceIcon, topSourceIconText, topSourceText)) {
                            DimensUtils.setLayoutMargins(gridTitleText, -3, 0, -3, -3);
                        }
                    }
                    InfoLayout.InfoLayoutData tempData = InfoLayout.InfoLayoutData.obtain();
                    fillCreativeFlag(tempData);
                    fillCommentInfo(tempData);
                    fillAuthorInfo(tempData);
                    fillDiggInfo(tempData);
                    if (hasNewInfoLayout) {
                        fillTimeInfo(tempData);
                        fillSourceInfo(tempData);
                        fillInfoLayoutExtras(tempData);
                        DimensUtils.setLayoutMargins(dividerView, 0, (int) DimensUtils.dipToPx(this.context, 14.0F), 0,
                                -3);
                    } else {
                        topInfoLayout.setVisibility(View.VISIBLE);
                        topInfoLayout.setDislikeOnClickListener(dislikeClickListener);
                        topInfoLayout.setMoreActionClickListener(moreClickListener);
                        topInfoLayout.bindData(tempData);
                        DimensUtils.setLayoutMargins(dividerView, horizontalMargin,
                                (int) DimensUtils.dipToPx(this.context, 0.0F), horizontalMargin, -3);
                    }
                }
            } else if (layoutType == 2) {
                if (!feedItem.hasPlayableVideo() && itemType != 5) {
                    titleText.setVisibility(View.VISIBLE);
                    bindTitleText(titleText);
                    if (showAdLabel) {
                        inflateTopSource();
                        if (bindTopSource(topSourceLayout, topSourceIcon, topSourceIconText, topSourceText)) {
                            DimensUtils.setLayoutMargins(titleText, -3, 0, -3, -3);
                        }
                    }
                } else {
                    titleText.setVisibility(View.GONE);
                }
                // Example mapping: itemType 5 gives 3. Playable style 3 or 6 gives 1 with
                // feedPgcEnabled and 2 without it. Style 4 gives 2, 7 gives 4, 8 gives 5, 9 gives
                // 6. A non-playable item stays at 0.
                this.viewType = 0;
                if (itemType == 5) {
                    this.viewType = 3;
                } else if (feedItem.hasPlayableVideo()) {
                    if ((feedItem.videoStyle == 3 || feedItem.videoStyle == 6) && feedPgcEnabled) {
                        this.viewType = 1;
                    } else if ((feedItem.videoStyle == 3 || feedItem.videoStyle == 6) && !feedPgcEnabled
                            || feedItem.videoStyle == 4) {
                        this.viewType = 2;
                    } else if (feedItem.videoStyle == 7) {
                        this.viewType = 4;
                    } else if (feedItem.videoStyle == 8) {
                        this.viewType = 5;
                    } else if (feedItem.videoStyle == 9) {
                        this.viewType = 6;
                    }
                }
                // Plain large image: the standard info row, in the new info layout or in
                // topInfoLayout, with a top margin from the spacing settings.
                if (this.viewType == 0) {
                    InfoLayout.InfoLayoutData tempData = InfoLayout.InfoLayoutData.obtain();
                    fillCreativeFlag(tempData);
                    fillTimeInfo(tempData);
                    fillTopInfo(tempData);
                    fillCommentInfo(tempData);
                    fillAuthorInfo(tempData);
                    fillReasonInfo(tempData);
                    fillDiggInfo(tempData);
                    if (hasNewInfoLayout) {
                        fillInfoLayoutExtras(tempData);
                        DimensUtils.setLayoutMargins(dividerView, 0, (int) DimensUtils.dipToPx(this.context, 14.0F), 0,
                                -3);
                    } else {
                        topInfoLayout.setVisibility(View.VISIBLE);
                        topInfoLayout.bindData(tempData);
                        topInfoLayout.setDislikeOnClickListener(dislikeClickListener);
                        topInfoLayout.setMoreActionClickListener(moreClickListener);
                        DimensUtils.setLayoutMargins(dividerView, horizontalMargin, -3, horizontalMargin, -3);
                    }
                    ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 5.0F);
                        } else {
                            lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 6.0F);
                        }
                    } else {
                        lpShort.topMargin = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
                    }
                } else if (this.viewType == 1) {
                    // Inflated once per holder. Night colours are applied only right after
                    // inflation. Later binds just rewrite counts, selection and listeners.
                    if (videoFooterView == null) {
                        videoFooterView = ((ViewStub) this.rootLayout.findViewById(R.id.digg_info_layout_stub))
                                .inflate();
                        videoDiggLayout = (DiggLayout) videoFooterView.findViewById(R.id.digg_layout);
                        videoBuryLayout = (DiggLayout) videoFooterView.findViewById(R.id.bury_layout);
                        int diggWidth = DimensUtils.getDiggLayoutWidth(this.rootLayout.getContext());
                        videoDiggLayout.getLayoutParams().width = diggWidth;
                        videoBuryLayout.getLayoutParams().width = diggWidth;
                        videoCommentCountText = (TextView) videoFooterView.findViewById(R.id.cover_action_comment_count);
                        videoRepostIcon = (ImageView) videoFooterView.findViewById(R.id.cover_action_repost);
                        if (nightMode) {
                            super.updateVideoFooter();
                        }
                    }
                    videoFooterView.setVisibility(View.VISIBLE);
                    videoDiggLayout.setText(AppHelpers.formatCount(videoItem.diggCount));
                    videoBuryLayout.setText(AppHelpers.formatCount(videoItem.buryCount));
                    AppHelpers.showCount(videoCommentCountText, videoItem.commentCount);
                    videoDiggLayout.setSelected(videoItem.userDigg);
                    videoBuryLayout.setSelected(videoItem.userBury);
                    videoDiggLayout.setOnClickListener(diggClickListener);
                    videoBuryLayout.setOnClickListener(diggClickListener);
                    videoCommentCountText.setOnClickListener(diggClickListener);
                    videoRepostIcon.setOnClickListener(diggClickListener);
                } else if (this.viewType == 4) {
                    // Author bar with digg: the avatar is always hidden, the name comes from the
                    // media user or the source, the watch count is hidden, and the action icon is
                    // repost.
                    inflateAuthorVideo();
                    authorVideoLayout.setVisibility(View.VISIBLE);
                    PgcUser mediaInfo = videoItem.mediaInfo;
                    if (mediaInfo != null) {
                        DimensUtils.setViewVisibility(authorAvatar, View.GONE);
                        DimensUtils.setTextIfValid(authorNameText, mediaInfo.name);
                        if (authorNameText.getVisibility() == View.VISIBLE) {
                            authorNameText.setTextColor(AppHelpers.getColorStateList(this.context, R.color.ssxinzi2_selector));
                        }
                    } else {
                        DimensUtils.setViewVisibility(authorAvatar, View.GONE);
                        DimensUtils.setTextIfValid(authorNameText, videoItem.source);
                    }
                    DimensUtils.setViewVisibility(authorDiggLayout, View.VISIBLE);
                    DimensUtils.setViewVisibility(authorBuryLayout, View.VISIBLE);
                    DimensUtils.setViewVisibility(authorWatchCountText, View.GONE);
                    authorDiggLayout.setSelected(videoItem.userDigg);
                    authorBuryLayout.setSelected(videoItem.userBury);
                    AppHelpers.showCount(authorCommentCountText, videoItem.commentCount);
                    DimensUtils.setViewVisibility(authorDividerView, View.VISIBLE);
                    authorActionIcon.setImageResource(AppHelpers.themedRes(R.drawable.video_cover_comm_repost));
                    int iconPadding = DimensUtils.percentOfScreenWidth(this.context, 0.0375F);
                    authorActionIcon.setPadding(iconPadding, 0, iconPadding, 0);
                    DimensUtils.setLayoutMargins(authorActionIcon, 0, -3, -3, -3);
                    authorDiggLayout.setOnClickListener(diggClickListener);
                    authorBuryLayout.setOnClickListener(diggClickListener);
                    authorCommentCountText.setOnClickListener(diggClickListener);
                    authorActionIcon.setOnClickListener(diggClickListener);
                    authorAvatarWrapper.setOnClickListener(pgcClickListener);
                    authorNameText.setOnClickListener(pgcClickListener);
                    DimensUtils.setLayoutMargins(dividerView, 0, -3, 0, -3);
                    DimensUtils.setLayoutSize(dividerView, -3, (int) DimensUtils.dipToPx(this.context, 11.0F));
                    dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
                    dividerView.setImageResource(AppHelpers.themedRes(R.color.ssxinmian3));
                    int padding = (int) DimensUtils.dipToPx(this.context, 0.5F);
                    dividerView.setPadding(0, padding, 0, padding);
                } else if (this.viewType == 5) {
                    inflateAuthorVideo();
                    authorVideoLayout.setVisibility(View.VISIBLE);
                    PgcUser mediaInfo = videoItem.mediaInfo;
                    if (mediaInfo != null) {
                        String url = mediaInfo.avatarUrl;
                        if (!AppHelpers.isEmpty(url)) {
                            DimensUtils.setViewVisibility(authorAvatar, View.VISIBLE);
                            imageLoader.loadImage(authorAvatar, url);
                        } else {
                            DimensUtils.setViewVisibility(authorAvatar, View.GONE);
                        }
                        DimensUtils.setTextIfValid(authorNameText, mediaInfo.name);
                        if (authorNameText.getVisibility() == View.VISIBLE) {
                            authorNameText.setTextColor(AppHelpers.getColorStateList(this.context, R.color.ssxinzi1_selector));
                        }
                    } else {
                        DimensUtils.setViewVisibility(authorAvatar, View.GONE);
                        DimensUtils.setTextIfValid(authorNameText, videoItem.source);
                    }
                    // The watch count shows only when it is 0 or more and the config flag equals
                    // 1.
                    if (videoItem.videoWatchCount < 0 || appConfig.videoCellShowPlayCountEnabled != 1) {
                        DimensUtils.setViewVisibility(authorWatchCountText, View.GONE);
                    } else {
                        DimensUtils.setViewVisibility(authorWatchCountText, View.VISIBLE);
                        // Counts above 9999 use the ten-thousands string with integer division, so
                        // 123456 shows as 12. Live videos use the live variants.
                        boolean isWan = videoItem.videoWatchCount > 9999;
                        String str;
                        if (isWan) {
                            str = this.context.getString(videoItem.isLiveVideo() ? R.string.video_live_watch_count_wan
                                    : R.string.video_watch_count_wan, Integer.valueOf(videoItem.videoWatchCount / 10000));
                        } else {
                            str = this.context.getString(videoItem.isLiveVideo() ? R.string.video_live_watch_count
                                    : R.string.video_watch_count, Integer.valueOf(videoItem.videoWatchCount));
                        }
                        DimensUtils.setTextIfValid(authorWatchCountText, str);
                    }
                    DimensUtils.setViewVisibility(authorDiggLayout, View.GONE);
                    DimensUtils.setViewVisibility(authorBuryLayout, View.GONE);
                    AppHelpers.showCount(authorCommentCountText, videoItem.commentCount);
                    DimensUtils.setViewVisibility(authorDividerView, View.GONE);
                    authorActionIcon.setImageResource(AppHelpers.themedRes(R.drawable.more_video_selector));
                    int left = DimensUtils.percentOfScreenWidth(this.context, 0.015625F);
                    int right = DimensUtils.percentOfScreenWidth(this.context, 0.046875F);
                    authorActionIcon.setPadding(left, 0, right, 0);
                    DimensUtils.setLayoutMargins(authorActionIcon, (int) DimensUtils.dipToPx(this.context, 3.0F), -3, -3,
                            -3);
                    authorCommentCountText.setOnClickListener(diggClickListener);
                    authorActionIcon.setOnClickListener(diggClickListener);
                    authorAvatarWrapper.setOnClickListener(pgcClickListener);
                    authorNameText.setOnClickListener(pgcClickListener);
                    authorWatchCountText.setOnClickListener(itemClickListener);
                    DimensUtils.setLayoutMargins(dividerView, 0, -3, 0, -3);
                    DimensUtils.setLayoutSize(dividerView, -3, (int) DimensUtils.dipToPx(this.context, 11.0F));
                    dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
                    dividerView.setImageResource(AppHelpers.themedRes(R.color.ssxinmian3));
                    int padding = (int) DimensUtils.dipToPx(this.context, 0.5F);
                    dividerView.setPadding(0, padding, 0, padding);
                } else if (this.viewType == 2) {
                    // Footer without digg: source, duration, comment count and repost. The cover's
                    // own source and duration are hidden to avoid repeating them.
                    if (switchFooterView == null) {
                        switchFooterView = ((ViewStub) this.rootLayout
                                .findViewById(R.id.no_digg_info_layout_stub)).inflate();
                        footerText1 = (TextView) switchFooterView.findViewById(R.id.video_source_in_no_digg);
                        footerText2 = (TextView) switchFooterView.findViewById(R.id.video_duration_in_no_digg);
                        footerRepostButton = (ImageButton) switchFooterView.findViewById(R.id.video_repost_in_no_digg);
                        footerCommentCountText = (TextView) switchFooterView.findViewById(R.id.video_comment_in_no_digg);
                        if (nightMode) {
                            super.updateSwitchFooter();
                        }
                    }
                    switchFooterView.setVisibility(View.VISIBLE);
                    footerText1.setText(videoItem.source);
                    footerText2.setText(TimeFormatter.formatDuration(videoItem.videoDuration));
                    DimensUtils.setViewVisibility(coverSourceText, View.GONE);
                    DimensUtils.setViewVisibility(coverDuration, View.GONE);
                    AppHelpers.showCount(footerCommentCountText, videoItem.commentCount);
                    footerCommentCountText.setOnClickListener(diggClickListener);
                    footerRepostButton.setOnClickListener(diggClickListener);
                } else if (this.viewType == 3) {
                    // Comment-tag footer, built once per holder. Night colours are applied only on
                    // that first build.
                    if (this.commentTagHolder == null) {
                        ViewStub moreCommentDiggStub = (ViewStub) this.rootLayout
                                .findViewById(R.id.more_comments_digg_info_layout_stub);
                        this.commentTagHolder = new FeedCellHolder.CommentTagHolder();
                        FeedCellHolder.CommentTagHolder holder = this.commentTagHolder;
                        View commentView = moreCommentDiggStub.inflate();
                        holder.tagContainer = (ViewGroup) commentView;
                        holder.tagTitleText = (TextView) commentView.findViewById(R.id.video_title);
                        commentView.findViewById(R.id.actions);
                        holder.tagDiggLayout = (DiggLayout) commentView.findViewById(R.id.multi_video_digg_layout);
                        holder.tagBuryLayout = (DiggLayout) commentView.findViewById(R.id.multi_video_bury_layout);
                        int diggWidth = DimensUtils.getDiggLayoutWidth(commentView.getContext());
                        holder.tagDiggLayout.getLayoutParams().width = diggWidth;
                        holder.tagBuryLayout.getLayoutParams().width = diggWidth;
                        holder.tagCommentLayout = (ViewGroup) commentView.findViewById(R.id.comment_wrapper);
                        holder.tagCommentCountText = (TextView) commentView.findViewById(R.id.comment);
                        holder.tagActionIcon = (ImageView) commentView.findViewById(R.id.more);
                        holder.tagDividerView = commentView.findViewById(R.id.divider_line);
                        holder.tagFooterView = commentView.findViewById(R.id.divider_space);
                        holder.tagTextContainer = (LinearLayout) commentView.findViewById(R.id.comments_wrapper);
                        if (nightMode) {
                            super.updateCommentTags();
                        }
                    }
                    this.commentTagHolder.tagContainer.setVisibility(View.VISIBLE);
                    DimensUtils.setTextIfValid(this.commentTagHolder.tagTitleText, videoItem.title);
                    // The title stays enabled only while publishTime is 0 or less.
                    this.commentTagHolder.tagTitleText.setEnabled(videoItem.publishTime <= 0L);
                    this.commentTagHolder.tagDiggLayout.setText(AppHelpers.formatCount(videoItem.diggCount));
                    this.commentTagHolder.tagBuryLayout.setText(AppHelpers.formatCount(videoItem.buryCount));
                    AppHelpers.showCount(this.commentTagHolder.tagCommentCountText, videoItem.commentCount);
                    this.commentTagHolder.tagDiggLayout.setSelected(videoItem.userDigg);
                    this.commentTagHolder.tagBuryLayout.setSelected(videoItem.userBury);
                    this.commentTagHolder.tagDiggLayout.setOnClickListener(diggClickListener);
                    this.commentTagHolder.tagBuryLayout.setOnClickListener(diggClickListener);
                    this.commentTagHolder.tagCommentLayout.setOnClickListener(diggClickListener);
                    this.commentTagHolder.tagActionIcon.setOnClickListener(diggClickListener);
                    if (videoItem.comments != null && videoItem.comments.size() > 0) {
                        this.commentTagHolder.tagTextContainer.setVisibility(View.VISIBLE);
                        this.commentTagHolder.tagTextContainer.setOnClickListener(diggClickListener);
                        // Each comment with text gets a tag view from obtainTag. Adding it to
                        // tagTexts lets refresh hand it back through recycleTags. Comments that
                        // are null or have empty text are skipped.
                        for (CommentItem comment : videoItem.comments) {
                            if (comment != null && !AppHelpers.isEmpty(comment.text)) {
                                TextView commentTextView = FeedCellHolder.CommentTagHolder.obtainTag(this.context);
                                SpannableStringBuilder spanText = new SpannableStringBuilder();
                                if (!AppHelpers.isEmpty(comment.userName)) {
                                    String prevText = comment.userName + ":  ";
                                    spanText.append(prevText);
                                    if (commentUserSpan == null) {
                                        commentUserSpan = new ForegroundColorSpan(
                                                AppHelpers.getColor(this.context, R.color.ssxinzi5));
                                    }
                                    // 33 is Spanned.SPAN_EXCLUSIVE_EXCLUSIVE. One commentUserSpan
                                    // instance colours the "name:  " prefix of every comment.
                                    spanText.setSpan(commentUserSpan, 0, prevText.length(), 33);
                                }
                                spanText.append(comment.text);
                                commentTextView.setText(spanText);
                                this.commentTagHolder.tagTextContainer.addView(commentTextView);
                                this.commentTagHolder.tagTexts.add(commentTextView);
                            }
                        }
                    } else {
                        this.commentTagHolder.tagTextContainer.setVisibility(View.GONE);
                    }
                    if (feedItem.isNormalCell()) {
                        this.commentTagHolder.tagFooterView.setVisibility(View.GONE);
                        this.commentTagHolder.tagDividerView.setVisibility(View.GONE);
                    }
                } else if (this.viewType == 6) {
                    // Switch-info panel: it starts hidden and only opens on a play tap, or on
                    // rebind when this cell is the recorded custom entry. Its divider is 2dp.
                    inflateSwitchInfos();
                    PgcUser mediaInfo = videoItem.mediaInfo;
                    if (mediaInfo != null) {
                        String mediaAvatar = mediaInfo.avatarUrl;
                        if (!AppHelpers.isEmpty(mediaAvatar)) {
                            DimensUtils.setViewVisibility(switchAvatar, View.VISIBLE);
                            imageLoader.loadImage(switchAvatar, mediaAvatar);
                        } else {
                            DimensUtils.setViewVisibility(switchAvatar, View.GONE);
                        }
                        DimensUtils.setTextIfValid(switchNameText, mediaInfo.name);
                        switchHeadLayout.setOnClickListener(pgcClickListener);
                    } else {
                        DimensUtils.setViewVisibility(switchAvatar, View.GONE);
                        DimensUtils.setTextIfValid(switchNameText, videoItem.source);
                        switchHeadLayout.setOnClickListener(null);
                    }
                    switchDiggLayout.setSelected(videoItem.userDigg);
                    switchBuryLayout.setSelected(videoItem.userBury);
                    switchDiggLayout.setText(AppHelpers.formatCount(videoItem.diggCount));
                    switchBuryLayout.setText(AppHelpers.formatCount(videoItem.buryCount));
                    switchCommentButton.setButtonText(AppHelpers.formatCount(videoItem.commentCount), true);
                    switchDiggLayout.setOnClickListener(diggClickListener);
                    switchBuryLayout.setOnClickListener(diggClickListener);
                    switchCommentButton.setOnClickListener(diggClickListener);
                    switchActionButton.setOnClickListener(diggClickListener);
                    switchInfosLayout.setVisibility(View.GONE);
                    DimensUtils.setLayoutMargins(dividerView, 0, -3, 0, -3);
                    DimensUtils.setLayoutSize(dividerView, -3, (int) DimensUtils.dipToPx(this.context, 2.0F));
                    dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian4));
                }
                // true hides the divider. Example: a normal cell always hides it, while a
                // non-normal playable cell in viewType 4, 5 or 6 shows the thick divider set
                // above.
                boolean large = feedItem.isNormalCell() || feedItem.hasPlayableVideo() || itemType == 5;
                if (!feedItem.isNormalCell() && (this.viewType == 4 || this.viewType == 5 || this.viewType == 6)) {
                    large = false;
                }
                dividerView.setVisibility(large ? View.GONE : View.VISIBLE);
            } else if (layoutType == 0) {
                titleText.setVisibility(View.GONE);
                inflateRightTitle();
                rightTitleLayout.setVisibility(View.VISIBLE);
                if (showAdLabel) {
                    inflateTopSource();
                    if (bindTopSource(topSourceLayout, topSourceIcon, topSourceIconText, topSourceText)) {
                        DimensUtils.setLayoutMargins(rightTitleLayout, -3, 0, -3, -3);
                    }
                }
                InfoLayout.InfoLayoutData tempData = InfoLayout.InfoLayoutData.obtain();
                fillCreativeFlag(tempData);
                fillTopInfo(tempData);
                fillCommentInfo(tempData);
                fillDiggInfo(tempData);
                fillAuthorInfo(tempData);
                fillReasonInfo(tempData);
                // Line count of the title measured without drawing. It stays 0 when pre-draw
                // measuring is enabled and is 1 for an empty title.
                int titleLength = 0;
                // With pre-draw enabled, longTitlePreDrawListener measures the title later.
                // Otherwise it is laid out here with a StaticLayout.
                if (appConfig.getAbSettings().isFeedPreDrawEnable()) {
                    bindTitleText(rightTitleText);
                } else {
                    TextView titleView = rightTitleText;
                    String title = videoItem.title;
                    if (AppHelpers.isEmpty(title)) {
                        DimensUtils.setViewVisibility(titleView, View.GONE);
                        titleLength = 1;
                    } else {
                        if (hasNewInfoLayout) {
                            if (layoutType != 4 || layoutStyle != 0) {
                                titleView.setTextSize(18.0F);
                                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleView
                                        .getLayoutParams();
                                if (layoutType != 0) {
                                    layoutParams.setMargins(layoutParams.leftMargin,
                                            (int) DimensUtils.dipToPx(this.context, 10.0F), layoutParams.rightMargin,
                                            layoutParams.bottomMargin);
                                } else {
                                    layoutParams.setMargins(layoutParams.leftMargin,
                                            (int) DimensUtils.dipToPx(this.context, 0.0F), layoutParams.rightMargin,
                                            layoutParams.bottomMargin);
                                }
                                TextPaint textPaint = titleView.getPaint();
                                if (appConfig.getAbSettings().isTitleBold()) {
                                    textPaint.setFakeBoldText(true);
                                } else {
                                    textPaint.setFakeBoldText(false);
                                }
                                titleView.setLineSpacing(DimensUtils.dipToPx(this.context, 2.0F), 1.0F);
                            }
                        } else {
                            titleView.getPaint().setFakeBoldText(false);
                        }
                        applyTextSizes();
                        AppData.isGuardPassed();
                        titleView.setText(highlightKeywords(this.context, title, feedItem.adSizes));
                        titleView.setEnabled(videoItem.publishTime <= 0L);
                        titleView.requestLayout();
                        // Title width is the screen width less both horizontal margins, the image
                        // and the gap. Example: 1080 - 2*30 - 330 - 24 gives 666 px.
                        int rightImageWidth = AppHelpers.isWideScreen(this.context) ? FeedDimens.itemImageWidth
                                : this.imageWidth;
                        int imageOffset = appConfig.getCellSpacingSettings().isSingleImageGravityChange()
                                ? (int) DimensUtils.dipToPx(this.context, 10.0F)
                                : (int) DimensUtils.dipToPx(this.context, 8.0F);
                        int titleWidth = ScreenUtils.getScreenWidth(this.context) - (this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_item_horizontal_margin) << 1) - rightImageWidth
                                - imageOffset;
                        StaticLayout textLayout;
                        // Line spacing getters exist only from Jelly Bean. Older versions assume a
                        // multiplier of 1 and no extra spacing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            textLayout = new StaticLayout(title, titleView.getPaint(), titleWidth,
                                    Layout.Alignment.ALIGN_NORMAL, titleView.getLineSpacingMultiplier(),
                                    titleView.getLineSpacingExtra(), true);
                        } else {
                            textLayout = new StaticLayout(title, titleView.getPaint(), titleWidth,
                                    Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                        }
                        titleLength = textLayout.getLineCount();
                    }
                }
                // A short title drops the divider, adds time info and caps the title at two lines
                // with 10dp above and below.
                if (hasShortTitle) {
                    dividerView.setVisibility(View.GONE);
                    fillTimeInfo(tempData);
                    rightTitleText.setMaxLines(2);
                    DimensUtils.setLayoutMargins(rightTitleLayout, -3, (int) DimensUtils.dipToPx(this.context, 10.0F), -3,
                            -3);
                    DimensUtils.setLayoutMargins(rightTitleLayout, -3, -3, -3,
                            (int) DimensUtils.dipToPx(this.context, 10.0F));
                }
                // The info placement checks run in order: new info layout, then pre-draw
                // measuring, then more than two measured lines (info moves under the title), and
                // finally info beside the title, which is centred vertically.
                if (hasNewInfoLayout) {
                    // The short-title listener later decides whether the comment goes beside a
                    // single-line title.
                    rightTitleText.getViewTreeObserver().addOnPreDrawListener(shortTitlePreDrawListener);
                    fillTimeInfo(tempData);
                    fillInfoLayoutExtras(tempData);
                    DimensUtils.setLayoutMargins(dividerView, 0, (int) DimensUtils.dipToPx(this.context, 0.0F), 0, -3);
                    RelativeLayout.LayoutParams shortLP = (RelativeLayout.LayoutParams) rightContentsWrapper
                            .getLayoutParams();
                    shortLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    rightContentsWrapper.setLayoutParams(shortLP);
                } else if (appConfig.getAbSettings().isFeedPreDrawEnable()) {
                    rightTitleText.getViewTreeObserver().addOnPreDrawListener(longTitlePreDrawListener);
                    RelativeLayout.LayoutParams shortLP = (RelativeLayout.LayoutParams) rightContentsWrapper
                            .getLayoutParams();
                    shortLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    rightContentsWrapper.setLayoutParams(shortLP);
                    rightInfoLayout.setVisibility(View.VISIBLE);
                    rightInfoLayout.setDislikeOnClickListener(dislikeClickListener);
                    rightInfoLayout.setMoreActionClickListener(moreClickListener);
                    rightInfoLayout.bindData(tempData);
                    DimensUtils.setLayoutMargins(dividerView, horizontalMargin,
                            (int) DimensUtils.dipToPx(this.context, 0.0F), horizontalMargin, -3);
                } else if (titleLength > 2) {
                    rightInfoLayout.setVisibility(View.GONE);
                    rightInfoLayout.reset();
                    topInfoLayout.setVisibility(View.VISIBLE);
                    topInfoLayout.setDislikeOnClickListener(dislikeClickListener);
                    topInfoLayout.setMoreActionClickListener(moreClickListener);
                    fillTimeInfo(tempData);
                    topInfoLayout.bindData(tempData);
                    alignBottomInfo();
                    ((ViewGroup.MarginLayoutParams) rightTitleLayout.getLayoutParams()).bottomMargin = 0;
                    ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 5.0F);
                        } else {
                            lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 6.0F);
                        }
                    } else {
                        lpShort.topMargin = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
                    }
                } else {
                    topInfoLayout.setVisibility(View.GONE);
                    topInfoLayout.reset();
                    RelativeLayout.LayoutParams shortLP = (RelativeLayout.LayoutParams) rightContentsWrapper
                            .getLayoutParams();
                    shortLP.addRule(RelativeLayout.CENTER_VERTICAL);
                    rightContentsWrapper.setLayoutParams(shortLP);
                    rightInfoLayout.setVisibility(View.VISIBLE);
                    rightInfoLayout.setDislikeOnClickListener(dislikeClickListener);
                    rightInfoLayout.setMoreActionClickListener(moreClickListener);
                    rightInfoLayout.bindData(tempData);
                    DimensUtils.setLayoutMargins(dividerView, horizontalMargin,
                            (int) DimensUtils.dipToPx(this.context, 0.0F), horizontalMargin, -3);
                    // getLineCount reflects the view's last layout. The two-line minimum keeps the
                    // title height when a source row sits above it.
                    if (rightTitleText.getLineCount() <= 1 && DimensUtils.isVisible(topSourceLayout)) {
                        rightTitleText.setMinLines(2);
                    }
                }
                // With cell spacing enabled, topInfoLayout margins are 5/6dp (maximum spacing) or
                // 6/7dp, whichever branch placed the info.
                if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                    if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                        DimensUtils.setLayoutMargins(topInfoLayout, -3, (int) DimensUtils.dipToPx(this.context, 5.0F),
                                -3, (int) DimensUtils.dipToPx(this.context, 6.0F));
                    } else {
                        DimensUtils.setLayoutMargins(topInfoLayout, -3, (int) DimensUtils.dipToPx(this.context, 6.0F),
                                -3, (int) DimensUtils.dipToPx(this.context, 7.0F));
                    }
                }
            } else {
                // Covers layouts 1 and 3, and also -1 when the article is present but
                // computeLayoutType rejected the cell.
                InfoLayout.InfoLayoutData tempData = InfoLayout.InfoLayoutData.obtain();
                bindTitleText(titleText);
                if (showAdLabel) {
                    inflateTopSource();
                    if (bindTopSource(topSourceLayout, topSourceIcon, topSourceIconText, topSourceText)) {
                        DimensUtils.setLayoutMargins(titleText, -3, 0, -3, -3);
                    }
                }
                fillCreativeFlag(tempData);
                fillTimeInfo(tempData);
                fillTopInfo(tempData);
                fillCommentInfo(tempData);
                fillAuthorInfo(tempData);
                fillReasonInfo(tempData);
                fillDiggInfo(tempData);
                if (hasNewInfoLayout) {
                    fillInfoLayoutExtras(tempData);
                    DimensUtils.setLayoutMargins(dividerView, 0, (int) DimensUtils.dipToPx(this.context, 14.0F), 0, -3);
                } else {
                    topInfoLayout.setVisibility(View.VISIBLE);
                    topInfoLayout.setDislikeOnClickListener(dislikeClickListener);
                    topInfoLayout.setMoreActionClickListener(moreClickListener);
                    topInfoLayout.bindData(tempData);
                    DimensUtils.setLayoutMargins(dividerView, horizontalMargin,
                            (int) DimensUtils.dipToPx(this.context, 0.0F), horizontalMargin, -3);
                }
                // Text-only layout 3 has a 30dp minimum height under the spacing settings and a
                // two-line title.
                if (layoutType == 3) {
                    ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        contentsWrapper.setMinimumHeight((int) DimensUtils.dipToPx(this.context, 30.0F));
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            lpShort.bottomMargin = (int) DimensUtils.dipToPx(this.context, 6.0F);
                        } else {
                            lpShort.bottomMargin = (int) DimensUtils.dipToPx(this.context, 7.0F);
                        }
                    } else {
                        lpShort.bottomMargin = (int) DimensUtils.dipToPx(this.context, 16.0F);
                    }
                    titleText.setMaxLines(2);
                } else if (layoutType == 1) {
                    ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 5.0F);
                        } else {
                            lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 6.0F);
                        }
                    } else {
                        lpShort.topMargin = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
                    }
                }
            }
            // Runs after all stubs may have been inflated, so every digg layout that now exists
            // gets the shared animation view.
            updateVideoCoverAndTitle();
            bindLayoutImages();
            // An abstract is considered only for style-one cells that are not galleries, not
            // playable and not style 5.
            if (videoItem != null && isStyleOne() && layoutType != 4 && !feedItem.hasPlayableVideo()
                    && feedItem.videoStyle != 5) {
                // true only when adSizes is null or empty and adImageSizes has at least one entry.
                // Example: adSizes null with adImageSizes of length 2 gives true.
                boolean hasAbstractHighlight = !(feedItem.adSizes != null && feedItem.adSizes.length != 0
                        || feedItem.adImageSizes == null || feedItem.adImageSizes.length <= 0);
                AppData.checkAbstractState();
                String description;
                if (!hasAbstractHighlight && !feedItem.showAbstract()) {
                    description = null;
                } else {
                    description = videoItem.abstractText;
                }
                if (!AppHelpers.isEmpty(description)) {
                    inflateAbstractComment();
                    abstractCommentLayout.setVisibility(View.VISIBLE);
                    AppData.isGuardPassed();
                    itemAbstractText.setText(highlightKeywords(this.context, description, feedItem.adImageSizes));
                    itemAbstractText.setEnabled(videoItem.publishTime <= 0L);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) abstractCommentLayout
                            .getLayoutParams();
                    // The abstract sits 14dp below the title in the new info layout, except in
                    // layout 0, where the 14dp goes below it instead.
                    if (hasNewInfoLayout) {
                        if (layoutType != 0) {
                            layoutParams.setMargins(layoutParams.leftMargin,
                                    (int) DimensUtils.dipToPx(this.context, 14.0F), layoutParams.rightMargin, 0);
                        } else {
                            layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin,
                                    (int) DimensUtils.dipToPx(this.context, 14.0F));
                        }
                    } else {
                        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin,
                                (int) DimensUtils.dipToPx(this.context, 14.0F));
                    }
                    DimensUtils.setViewVisibility(itemAbstractText, View.VISIBLE);
                } else {
                    DimensUtils.setViewVisibility(itemAbstractText, View.GONE);
                }
            } else {
                DimensUtils.setViewVisibility(itemAbstractText, View.GONE);
            }
            // The like bar appears for entityStyle 1 or 2, never on galleries, and on layout 2
            // only for plain viewType 0.
            if (videoItem.entityStyle > 0 && videoItem.entityStyle <= 2 && layoutType != 4
                    && (layoutType != 2 || this.viewType == 0)) {
                if (likeBarLayout == null) {
                    likeBarLayout = (ViewGroup) ((ViewStub) this.rootLayout.findViewById(R.id.entity_layout_stub))
                            .inflate();
                    likeText = (TextView) likeBarLayout.findViewById(R.id.desc);
                    likeDividerView = likeBarLayout.findViewById(R.id.divider);
                    likeCountText = (TextView) likeBarLayout.findViewById(R.id.like);
                    likeArrowIcon = (ImageView) likeBarLayout.findViewById(R.id.arrow);
                    if (nightMode) {
                        super.applyLikeBar();
                    }
                }
                likeBarLayout.setVisibility(View.VISIBLE);
                // Style 1 shows only an arrow. Style 2 shows a follow toggle whose text follows
                // entityFollowed.
                switch (videoItem.entityStyle) {
                    case 1:
                        likeDividerView.setVisibility(View.GONE);
                        likeCountText.setVisibility(View.GONE);
                        likeArrowIcon.setVisibility(View.VISIBLE);
                        break;
                    case 2: {
                        likeDividerView.setVisibility(View.VISIBLE);
                        likeCountText.setVisibility(View.VISIBLE);
                        likeArrowIcon.setVisibility(View.GONE);
                        boolean followed = videoItem.entityFollowed > 0;
                        likeCountText.setSelected(followed);
                        likeCountText.setText(followed ? R.string.label_entry_followed : R.string.label_entry_follow);
                        likeCountText.setOnClickListener(followClickListener);
                        break;
                    }
                    default:
                        break;
                }
                // The show event is sent once per feed item, tracked by the provider under action
                // 1.
                if (!categoryProvider.hasSendAction(1, feedItem)) {
                    EventLogger.logEvent(this.context, "like", "list_show", videoItem.groupId, 0L, buildLikeParams());
                    categoryProvider.setSendActionState(1, feedItem, true);
                }
                AppData.isGuardPassed();
                CharSequence value = highlightKeywordsWithColor(this.context, videoItem.entityWord, videoItem.entityMark,
                        R.color.ssxinzi5);
                likeText.setText(value);
                likeBarLayout.setOnClickListener(labelClickListener);
            }
            // Runs after the like bar is decided, because both this and the comment step check
            // whether it is visible.
            alignBottomInfo();
            updateAbstractCommentLayout();
            // When only a comment shows, without an abstract, the title and info rows above it
            // lose their bottom margin. refresh restores the margins under the same condition.
            if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() != View.GONE
                    && itemAbstractText.getVisibility() == View.GONE
                    && commentContentText.getVisibility() == View.VISIBLE) {
                if (rightTitleLayout != null) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightTitleLayout.getLayoutParams();
                    lp.bottomMargin = 0;
                    rightTitleLayout.setLayoutParams(lp);
                }
                if (topInfoLayout.getVisibility() == View.VISIBLE) {
                    ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                    lp.bottomMargin = 0;
                    topInfoLayout.setLayoutParams(lp);
                }
            }
        }
    }

    /**
     * Writes formatted counts and selection from the model. Either layout may be null and is then
     * skipped.
     */
    public final void bindDiggText(DiggLayout diggLayout, DiggLayout buryLayout) {
        if (diggLayout != null) {
            diggLayout.setText(AppHelpers.formatCount(videoItem.diggCount));
            diggLayout.setSelected(videoItem.userDigg);
        }
        if (buryLayout != null) {
            buryLayout.setText(AppHelpers.formatCount(videoItem.buryCount));
            buryLayout.setSelected(videoItem.userBury);
        }
    }

    /**
     * Only download ads carry a reason, marked with flag 4.
     */
    final void fillReasonInfo(InfoLayout.InfoLayoutData tempData) {
        if (feedItem.isDownloadAd()) {
            tempData.flags |= 4;
            tempData.reason = videoItem.reason;
        }
    }

    @Override
    protected final void inflateRightTitle() {
        super.inflateRightTitle();
        // The right info row inherits the placeholder loader only if it has none.
        if (rightInfoLayout != null && rightInfoLayout.imageLoader == null) {
            rightInfoLayout.imageLoader = placeholderLoader;
        }
    }

    @Override
    protected final void fillTopInfo(InfoLayout.InfoLayoutData tempData) {
        // Short titles show no top info. Download ads show only their source icon (flag 0x10).
        // Everything else uses the base behaviour.
        if (!hasShortTitle) {
            if (feedItem.isDownloadAd()) {
                tempData.flags |= 0x10;
                tempData.sourceIcon = feedItem.sourceIcon;
            } else {
                super.fillTopInfo(tempData);
            }
        }
    }

    /**
     * Binds image info for the current layout, then either loads now or marks the load as deferred
     * while scrolling. Layouts 3 and -1 bind nothing.
     */
    private void bindLayoutImages() {
        playbackStarted = false;
        if (this.layoutType == 4) {
            inflateGridImage();
            gridImageContainer.setVisibility(View.VISIBLE);
            // The count label uses the larger of the declared count and the list size. Example:
            // declared 2 with 3 listed shows 3.
            int imageCount = videoItem.gallaryImageCount;
            if (imageCount < videoItem.imageList.size()) {
                imageCount = videoItem.imageList.size();
            }
            if (this.feedItem.gallaryStyle == 1) {
                DimensUtils.setLayoutMargins(this.gridImage, horizontalMargin, -3, horizontalMargin, -3);
            }
            GridImageLayout gridImage = this.gridImage;
            List<ImageInfo> images = videoItem.imageList;
            int gallaryFlag = videoItem.gallaryFlag;
            int style = this.layoutStyle;
            gridImage.images.clear();
            if (images != null && images.size() > 0) {
                gridImage.images.addAll(images);
            }
            gridImage.layoutMode = gallaryFlag;
            gridImage.style = style;
            // Fewer than three images, or a mode outside 1 to 3, means single-image mode 1.
            // Example: mode 2 with two images becomes 1. Mode 1 reads images.get(0), which layout
            // 4 guarantees because computeLayoutType requires a non-empty list.
            if (gridImage.images.size() < 3 && gridImage.layoutMode != 1) {
                gridImage.layoutMode = 1;
            }
            if (gridImage.layoutMode <= 0 || gridImage.layoutMode > 3) {
                gridImage.layoutMode = 1;
            }
            String countText = String.format(gridImage.countFormat, Integer.valueOf(imageCount));
            gridImage.countText.setText(countText);
            switch (gridImage.layoutMode) {
                case 1:
                    gridImage.secondImage.setVisibility(View.GONE);
                    gridImage.thirdImage.setVisibility(View.GONE);
                    TimeFormatter.bindImage(gridImage.firstImage, gridImage.images.get(0));
                    break;
                case 2:
                    gridImage.secondImage.setVisibility(View.VISIBLE);
                    gridImage.thirdImage.setVisibility(View.VISIBLE);
                    TimeFormatter.bindImage(gridImage.firstImage, gridImage.images.get(0));
                    TimeFormatter.bindImage(gridImage.secondImage, gridImage.images.get(1));
                    TimeFormatter.bindImage(gridImage.thirdImage, gridImage.images.get(2));
                    break;
                // Mode 3 puts the first image in the second slot and the second image in the first
                // slot.
                case 3:
                    gridImage.secondImage.setVisibility(View.VISIBLE);
                    gridImage.thirdImage.setVisibility(View.VISIBLE);
                    TimeFormatter.bindImage(gridImage.secondImage, gridImage.images.get(0));
                    TimeFormatter.bindImage(gridImage.firstImage, gridImage.images.get(1));
                    TimeFormatter.bindImage(gridImage.thirdImage, gridImage.images.get(2));
                    break;
                default:
                    break;
            }
            if (!isScrolling.get()) {
                loadImages();
                imageLoaded = false;
            } else {
                imageLoaded = true;
            }
        } else if (this.layoutType == 1) {
            if (videoItem.imageList != null && !videoItem.imageList.isEmpty()) {
                inflateMultiImage();
                DimensUtils.setViewVisibility(multiImageAdLayout, View.VISIBLE);
                int imageCount = videoItem.imageList.size();
                ImageInfo img0 = videoItem.imageList.get(0);
                ImageInfo img1;
                // Each following image is taken only if the previous one was present and the list
                // is long enough, so a null first image leaves all three slots empty.
                if (img0 != null && imageCount > 1) {
                    img1 = videoItem.imageList.get(1);
                } else {
                    img1 = null;
                }
                ImageInfo img2 = img1 != null && imageCount > 2 ? videoItem.imageList.get(2) : null;
                TimeFormatter.bindImage(multiImageItem0, img0);
                TimeFormatter.bindImage(multiImageItem1, img1);
                TimeFormatter.bindImage(multiImageItem2, img2);
                if (!isScrolling.get()) {
                    loadImages();
                    imageLoaded = false;
                } else {
                    imageLoaded = true;
                }
            } else {
                DimensUtils.setViewVisibility(multiImageAdLayout, View.GONE);
            }
        } else if (this.layoutType == 0) {
            // Large middle image. The wide-screen size comes from FeedDimens, otherwise from the
            // holder's image size. The image falls back to the first list image when middleImage
            // is absent, which is what computeLayoutType's mobile fallback expects.
            boolean scrolling = isScrolling.get();
            ViewGroup.LayoutParams lp = largeImage.getLayoutParams();
            boolean load4GStyle = AppData.getInstance().getAbSettings().isLoadImage4G();
            NetworkUtils.NetworkType networkType = utilsHelper.networkType;
            boolean current4GStyle = load4GStyle && networkType == NetworkUtils.NetworkType.MOBILE_4G;
            if (AppHelpers.isWideScreen(context)) {
                lp.width = FeedDimens.itemImageWidth;
                lp.height = FeedDimens.itemImageHeight;
            } else {
                lp.width = imageWidth;
                lp.height = imageHeight;
            }
            FeedCellStyleConfig.resetImage(largeImage);
            largeImage.setLayoutParams(lp);
            ImageInfo imageUrl = videoItem.middleImage;
            if (imageUrl == null && videoItem.imageList != null && !videoItem.imageList.isEmpty()) {
                imageUrl = videoItem.imageList.get(0);
            }
            if (videoItem.isVideoArticle()) {
                DimensUtils.setViewVisibility(largeVideoTime, View.VISIBLE);
                if (!videoItem.isLiveVideo()) {
                    largeVideoTime.setDrawable(resources.getDrawable(R.drawable.palyicon_video_textpage), false);
                    if (videoItem.videoDuration > 0) {
                        largeVideoTime.setButtonText(TimeFormatter.formatDuration(videoItem.videoDuration), true);
                    } else {
                        largeVideoTime.setButtonText("", false);
                        largeVideoTime.setMinWidth(FeedDimens.dp20Px, true);
                    }
                } else {
                    largeVideoTime.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                    largeVideoTime.setButtonText(context.getString(R.string.live_video_tip), true);
                }
            } else if (videoItem.gallaryImageCount > 1 && utilsHelper != null && !utilsHelper.isWifi()
                    && !current4GStyle) {
                DimensUtils.setViewVisibility(largeVideoTime, View.VISIBLE);
                largeVideoTime.setDrawable((Drawable) null, false);
                String text = resources.getString(R.string.image_count_str,
                        Integer.valueOf(videoItem.gallaryImageCount));
                largeVideoTime.setButtonText(text, true);
            } else {
                DimensUtils.setViewVisibility(largeVideoTime, View.GONE);
            }
            if (imageUrl != null) {
                TimeFormatter.bindImage(largeImage, imageUrl);
                DimensUtils.setViewVisibility(largeImage, View.VISIBLE);
            } else {
                DimensUtils.setViewVisibility(largeImage, View.GONE);
            }
            if (!scrolling) {
                loadImages();
                imageLoaded = false;
            } else {
                imageLoaded = true;
            }
        } else if (this.layoutType == 2) {
            // Large cover. Each playable style sets the cover views and may fix the height from
            // the screen width. -1 means compute it from imageWidth afterwards.
            boolean scrolling = isScrolling.get();
            boolean isAdItem = this.feedItem.articleId > 0L;
            inflateLargeImage();
            videoCoverLayout.setVisibility(View.VISIBLE);
            videoCoverLayout.setClickable(false);
            int imgHeight;
            // Playable videos set the cover per style; imgHeight of -1 means compute from
            // imageWidth below.
            if (this.feedItem.isPlayableVideo()) {
                boolean playIconClickable = this.feedItem.isPlayVideoInFeed();
                videoCoverLayout.setOnClickListener(videoClickListener);
                switch (this.feedItem.videoStyle) {
                    // Style 2 cover with a download-ad strip. uiType 0 uses the large ad button,
                    // anything else uses the gray area.
                    case 2: {
                        DimensUtils.setViewVisibility(this.largeImageVideoPlay, View.VISIBLE);
                        if (this.feedItem.article != null && this.feedItem.article.adTrackInfo != null
                                && this.feedItem.article.adTrackInfo instanceof DownloadAdInfo) {
                            if (((DownloadAdInfo) this.feedItem.article.adTrackInfo).uiType == 0) {
                                largeButtonAd.bindFeedItem(this.feedItem);
                            } else {
                                DimensUtils.setViewVisibility(this.largeImageGrayArea, View.VISIBLE);
                                DimensUtils.setViewVisibility(largeButtonAd, View.GONE);
                            }
                        }
                        LargeVideoGrayAreaLayout grayArea = this.largeImageGrayArea;
                        CellRef cellRef = this.feedItem;
                        if (cellRef != null && cellRef.article != null) {
                            grayArea.feedItem = cellRef;
                            AdModel adModel = cellRef.article.adTrackInfo;
                            if (adModel != null && adModel instanceof DownloadAdInfo && adModel.adId > 0L) {
                                grayArea.ad = (DownloadAdInfo) adModel;
                                // An ad without button text gets a default by type: app, action or
                                // web. Other types keep the empty text.
                                if (AppHelpers.isEmpty(grayArea.ad.buttonText)) {
                                    if ("app".equals(grayArea.ad.type)) {
                                        grayArea.ad.buttonText = grayArea.mContext.getResources()
                                                .getString(com.ss.android.article.base.R.string.download_now);
                                    } else if ("action".equals(grayArea.ad.type)) {
                                        grayArea.ad.buttonText = grayArea.mContext.getResources()
                                                .getString(com.ss.android.article.base.R.string.call_now);
                                    } else if ("web".equals(grayArea.ad.type)) {
                                        grayArea.ad.buttonText = grayArea.mContext.getResources()
                                                .getString(com.ss.android.article.base.R.string.ad_label_detail);
                                    }
                                }
                                if ("app".equals(grayArea.ad.type)) {
                                    if (AppData.getInstance().isAppAdDownloadEnabled()) {
                                        // The old listener is unregistered and any unfinished task
                                        // cancelled before a new info task starts, so a reused
                                        // holder does not keep updating for a previous ad.
                                        if (grayArea.downloadInfo != null) {
                                            DownloadManager.getInstance().unregisterDownloadListener(grayArea.mContext,
                                                    grayArea.downloadInfo.id, grayArea.downloadListener);
                                        }
                                        if (grayArea.downloadTask != null
                                                && grayArea.downloadTask.getStatus() != AsyncTask.Status.FINISHED) {
                                            grayArea.downloadTask.cancel(true);
                                        }
                                        grayArea.downloadTask = grayArea.new DownloadInfoTask();
                                        AsyncTaskUtils.executeAsyncTask(grayArea.downloadTask,
                                                new String[]{grayArea.ad.downloadUrl});
                                    }
                                } else {
                                    grayArea.updateAdViews();
                                }
                            }
                        }
                        playIconClickable = this.feedItem.isPlayVideoInFeed();
                        this.largeImageVideoPlay.setOnClickListener(videoClickListener);
                        if (videoItem.videoDuration > 0) {
                            DimensUtils.setViewVisibility(coverDuration, View.VISIBLE);
                            coverDuration.setButtonText(TimeFormatter.formatDuration(videoItem.videoDuration), false);
                            coverDuration.setDrawable((Drawable) null, true);
                        }
                        // Live videos replace the duration with the live tip and icon, whatever
                        // the duration.
                        if (videoItem.isLiveVideo()) {
                            coverDuration.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                            coverDuration.setButtonText(context.getString(R.string.live_video_tip), true);
                            this.largeImageVideoPlay
                                    .setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                            imgHeight = -1;
                            break;
                        }
                        if (DimensUtils.isVisible(coverDuration)) {
                            coverDuration.setDrawable((Drawable) null, true);
                        }
                        this.largeImageVideoPlay.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
                        imgHeight = -1;
                        break;
                    }
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9: {
                        inflateRightImageCreativity();
                        DimensUtils.setViewVisibility(rightImageAdImageLayout, View.VISIBLE);
                        DimensUtils.setTextIfValid(coverTitleText, videoItem.title);
                        // Styles 4 and 5 get a 16sp title in a fixed colour, style 6 gets 15sp
                        // with 6dp spacing, and other styles keep their size.
                        if (viewType != 5 && viewType != 4) {
                            if (viewType == 6) {
                                coverTitleText.setTextSize(15.0F);
                                coverTitleText.setLineSpacing(DimensUtils.dipToPx(context, 6.0F), 1.0F);
                            }
                        } else {
                            coverTitleText.setTextSize(16.0F);
                            coverTitleText.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi10));
                        }
                        // Only viewTypes 1, 4 and 5 show the cover duration and ad button. A zero
                        // duration hides the duration.
                        if (viewType != 1 && viewType != 4 && viewType != 5) {
                            DimensUtils.setViewVisibility(coverSourceText, View.GONE);
                            DimensUtils.setViewVisibility(coverDuration, View.GONE);
                        } else {
                            String durationText = TimeFormatter.formatDuration(videoItem.videoDuration);
                            if (videoItem.videoDuration == 0) {
                                coverDuration.setVisibility(View.GONE);
                            } else {
                                coverDuration.setVisibility(View.VISIBLE);
                                coverDuration.setButtonText(durationText, true);
                            }
                            cover_button_ad.bindFeedItem(this.feedItem);
                        }
                        if (viewType == 6) {
                            // Inflated once per holder. The middle text reads count, play prefix,
                            // two spaces, comment count, comment prefix, for example "12" + prefix
                            // + "  3" + prefix.
                            if (switchSourceInfosLayout == null) {
                                switchSourceInfosLayout = (ViewGroup) ((ViewStub) rightImageAdImageLayout
                                        .findViewById(R.id.video_switch_source_infos_stub)).inflate();
                                switchSourceText1 = (TextView) switchSourceInfosLayout.findViewById(R.id.switch_source);
                                switchSourceText2 = (TextView) switchSourceInfosLayout
                                        .findViewById(R.id.comment_count);
                                switchSourceText3 = (TextView) switchSourceInfosLayout.findViewById(R.id.video_duration);
                                if (nightMode) {
                                    super.applySwitchSourceInfos();
                                }
                            }
                            switchSourceInfosLayout.setVisibility(View.VISIBLE);
                            String durationText = TimeFormatter.formatDuration(videoItem.videoDuration);
                            if (videoItem.videoDuration == 0) {
                                switchSourceText3.setVisibility(View.GONE);
                            } else {
                                switchSourceText3.setVisibility(View.VISIBLE);
                                switchSourceText3.setText(durationText);
                            }
                            String watchCount = AppHelpers.formatCount(videoItem.videoWatchCount);
                            String playPrefix = context.getString(R.string.video_play_prefix);
                            String commentCount = AppHelpers.formatCount(videoItem.commentCount);
                            String commentPrefix = context.getString(R.string.comment_prefix);
                            switchSourceText2.setText(watchCount + playPrefix + "  " + commentCount + commentPrefix);
                            DimensUtils.setTextIfValid(switchSourceText1, videoItem.source);
                        }
                        // Outside context type 1 the cover background becomes transparent. refresh
                        // restores the colour.
                        if (categoryProvider.contextType() != 1) {
                            rightImageAdImageLayout.setBackgroundColor(0);
                        }
                        if (videoItem.isLiveVideo()) {
                            DimensUtils.setViewVisibility(coverDuration, View.VISIBLE);
                            coverDuration.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                            coverDuration.setButtonText(context.getString(R.string.live_video_tip), true);
                            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                        } else {
                            if (DimensUtils.isVisible(coverDuration)) {
                                coverDuration.setDrawable((Drawable) null, true);
                            }
                            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
                        }
                        playIconClickable = this.feedItem.isPlayVideoInFeed();
                        coverPlayIcon.setOnClickListener(videoClickListener);
                        // These styles size the cover from the full screen width, not imageWidth.
                        imgHeight = TimeFormatter.calcImageHeight(videoItem.largeImageList,
                                DimensUtils.getScreenWidth(context), isAdItem, imageMargin);
                        // Cells with an article id show the spread icon on the source. viewType 6
                        // puts it on its own source text and breaks before coverSourceText.
                        if (hasArticleId) {
                            if (viewType == 6) {
                                if (switchSourceText1.getVisibility() == View.GONE) {
                                    switchSourceText1.setVisibility(View.VISIBLE);
                                    switchSourceText1.setText("");
                                }
                                switchSourceText1.setCompoundDrawablesWithIntrinsicBounds(
                                        AppHelpers.themedRes(R.drawable.spread_video), 0, 0, 0);
                                break;
                            }
                            if (coverSourceText.getVisibility() == View.GONE) {
                                coverSourceText.setVisibility(View.VISIBLE);
                                coverSourceText.setText("");
                            }
                            coverSourceText.setCompoundDrawablesWithIntrinsicBounds(
                                    AppHelpers.themedRes(R.drawable.spread_video), 0, 0, 0);
                        }
                        break;
                    }
                    // Style 5 hides the cover title. A source with the spread icon shows only for
                    // cells with an article id.
                    case 5: {
                        inflateRightImageCreativity();
                        DimensUtils.setViewVisibility(rightImageAdImageLayout, View.VISIBLE);
                        if (categoryProvider.contextType() != 1) {
                            rightImageAdImageLayout.setBackgroundColor(0);
                        }
                        coverTitleText.setVisibility(View.GONE);
                        String durationText = TimeFormatter.formatDuration(videoItem.videoDuration);
                        if (videoItem.videoDuration == 0) {
                            coverDuration.setVisibility(View.GONE);
                        } else {
                            coverDuration.setVisibility(View.VISIBLE);
                            coverDuration.setButtonText(durationText, true);
                        }
                        cover_button_ad.bindFeedItem(this.feedItem);
                        if (videoItem.isLiveVideo()) {
                            DimensUtils.setViewVisibility(coverDuration, View.VISIBLE);
                            coverDuration.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                            coverDuration.setButtonText(context.getString(R.string.live_video_tip), true);
                            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                        } else {
                            if (DimensUtils.isVisible(coverDuration)) {
                                coverDuration.setDrawable((Drawable) null, true);
                            }
                            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
                        }
                        imgHeight = TimeFormatter.calcImageHeight(videoItem.largeImageList,
                                DimensUtils.getScreenWidth(context), isAdItem, imageMargin);
                        if (hasArticleId) {
                            coverSourceText.setVisibility(View.VISIBLE);
                            coverSourceText.setText("");
                            coverSourceText.setCompoundDrawablesWithIntrinsicBounds(
                                    AppHelpers.themedRes(R.drawable.spread_video), 0, 0, 0);
                            break;
                        }
                        coverSourceText.setVisibility(View.GONE);
                        break;
                    }
                    default:
                        imgHeight = -1;
                        break;
                }
                // Reached for any playable style, including unknown ones, so the cell then tries
                // to resume the current video.
                playbackStarted = true;
            } else if (videoItem.isVideoArticle()) {
                DimensUtils.setViewVisibility(coverDuration, View.VISIBLE);
                if (videoItem.videoDuration > 0) {
                    coverDuration.setButtonText(TimeFormatter.formatDuration(videoItem.videoDuration), true);
                } else {
                    coverDuration.setButtonText("", false);
                    coverDuration.setMinWidth(FeedDimens.dp20Px, true);
                }
                largeButtonAd.bindFeedItem(this.feedItem);
                if (videoItem.isLiveVideo()) {
                    coverDuration.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                    coverDuration.setButtonText(context.getString(R.string.live_video_tip), true);
                    this.largeImageVideoPlay
                            .setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                    imgHeight = -1;
                } else {
                    if (DimensUtils.isVisible(coverDuration)) {
                        coverDuration.setDrawable((Drawable) null, true);
                    }
                    this.largeImageVideoPlay.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
                    imgHeight = -1;
                }
            } else {
                imgHeight = -1;
            }
            // Negative height means no style chose one, so it is derived from imageWidth.
            if (imgHeight < 0) {
                imgHeight = TimeFormatter.calcImageHeight(videoItem.largeImageList, imageWidth, isAdItem, imageMargin);
            }
            // The image, the player container and any visible cover overlay all get the same
            // height.
            DimensUtils.setLayoutSize(largeImage, -3, imgHeight);
            DimensUtils.setLayoutSize(relatedVideoContainer, -3, imgHeight);
            if (rightImageAdImageLayout != null && rightImageAdImageLayout.getVisibility() == View.VISIBLE) {
                DimensUtils.setLayoutSize(rightImageAdImageLayout, -3, imgHeight);
            }
            if (playbackStarted) {
                playVideoInCell();
                // On rebind, a style-9 cell that is the recorded custom entry reopens its switch
                // panel and closes other rows' panels.
                if (AppHelpers.equal(appConfig.getCustomEntry(this.feedItem.cellId), this.feedItem.cellKey)
                        && itemType == 9) {
                    DimensUtils.setViewVisibility(switchInfosLayout, View.VISIBLE);
                    updateAbstractCommentLayout();
                    dividerView.setVisibility(View.GONE);
                    hideSiblingInfo(this.rootLayout);
                }
            }
            ImageInfo coverImage = videoItem.largeImageList;
            TimeFormatter.bindImage(largeImage, coverImage);
            // Playable and style-5 covers go edge to edge with zero margins. refresh puts the
            // margins back.
            if (this.feedItem.hasPlayableVideo() || itemType == 5) {
                ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) videoCoverLayout.getLayoutParams();
                mlp.leftMargin = 0;
                mlp.rightMargin = 0;
                mlp.topMargin = 0;
            }
            if (!scrolling) {
                loadImages();
                imageLoaded = false;
            } else {
                imageLoaded = true;
            }
        }
    }

    /**
     * Loads images whose info bind stored on the views, then clears the tag so a second call does
     * not load them again. It then posts a video preload for this cell to run after the current
     * frame.
     */
    @Override
    public final void loadImages() {
        if (layoutType == 4) {
            GridImageLayout gridImage = this.gridImage;
            // Mode 1 shows only the first slot. Modes 2 and 3 fill all three.
            switch (gridImage.layoutMode) {
                case 1:
                    GridImageLayout.loadDeferredImage(gridImage.firstImage);
                    break;
                default:
                    GridImageLayout.loadDeferredImage(gridImage.firstImage);
                    GridImageLayout.loadDeferredImage(gridImage.secondImage);
                    GridImageLayout.loadDeferredImage(gridImage.thirdImage);
                    break;
            }
        } else if (layoutType == 1) {
            if (multiImageAdLayout != null && multiImageAdLayout.getVisibility() == View.VISIBLE
                    && multiImages != null) {
                // Indexes 0 to 2 assume multiImages holds three views.
                for (int i = 0; i < 3; i++) {
                    ImageInfo imageInfo = TimeFormatter.getImageInfo(multiImages[i]);
                    if (imageInfo != null) {
                        AppHelpers.showImage(multiImages[i], imageInfo);
                        multiImages[i].setTag(R.id.tag_image_info, null);
                    }
                }
            }
        } else if (layoutType == 0) {
            ImageInfo info = TimeFormatter.getImageInfo(largeImage);
            if (info != null) {
                AppHelpers.showImage(largeImage, info);
                largeImage.setTag(R.id.tag_image_info, null);
            }
        } else if (layoutType == 2) {
            ImageInfo info = TimeFormatter.getImageInfo(largeImage);
            if (info != null) {
                // The top cover shadow appears only once a playable cover's image is actually
                // requested.
                if (feedItem.hasPlayableVideo()) {
                    cover_top_shaow.setVisibility(View.VISIBLE);
                }
                AppHelpers.showImage(largeImage, info);
                largeImage.setTag(R.id.tag_image_info, null);
            }
        }
        if (rootLayout != null) {
            rootLayout.post(new Runnable() {
                @Override
                public final void run() {
                    VideoCacheController.getInstance().tryPreLoadVideoInCell(feedItem);
                }
            });
        }
    }

    /**
     * Attaches the shared animation view to every digg and bury layout that has been inflated.
     * Bury layouts also get the down-vote drawables.
     */
    private void updateVideoCoverAndTitle() {
        if (commentTagHolder != null && commentTagHolder.tagDiggLayout != null) {
            commentTagHolder.tagDiggLayout.setDiggAnimationView(diggAnimator);
        }
        if (commentTagHolder != null && commentTagHolder.tagBuryLayout != null) {
            commentTagHolder.tagBuryLayout.setDiggAnimationView(diggAnimator);
            commentTagHolder.tagBuryLayout.setAnimationDrawables(R.drawable.digdown_video_pressed,
                    R.drawable.digdown_video_normal, AppData.isGuardPassed());
        }
        if (videoDiggLayout != null) {
            videoDiggLayout.setDiggAnimationView(diggAnimator);
        }
        if (videoBuryLayout != null) {
            videoBuryLayout.setDiggAnimationView(diggAnimator);
            videoBuryLayout.setAnimationDrawables(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal,
                    AppData.isGuardPassed());
        }
        if (authorDiggLayout != null) {
            authorDiggLayout.setDiggAnimationView(diggAnimator);
        }
        if (authorBuryLayout != null) {
            authorBuryLayout.setDiggAnimationView(diggAnimator);
            authorBuryLayout.setAnimationDrawables(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal,
                    AppData.isGuardPassed());
        }
        if (switchDiggLayout != null) {
            switchDiggLayout.setDiggAnimationView(diggAnimator);
        }
        if (switchBuryLayout != null) {
            switchBuryLayout.setDiggAnimationView(diggAnimator);
            switchBuryLayout.setAnimationDrawables(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal,
                    AppData.isGuardPassed());
        }
    }

    @Override
    protected final void copyFields(FeedCellHolder itemHolder) {
        // Called again after the base copy because the copied holder's views need the shared
        // animation view too.
        super.copyFields(itemHolder);
        updateVideoCoverAndTitle();
    }

    /**
     * When the like bar is visible, the first visible view among abstract, top info and right
     * title (when its info row shows) loses its bottom margin. refresh restores it in the same
     * order.
     */
    final void alignBottomInfo() {
        if (likeBarLayout != null && likeBarLayout.getVisibility() != View.GONE) {
            if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() == View.VISIBLE) {
                DimensUtils.setLayoutMargins(abstractCommentLayout, -3, -3, -3, 0);
            } else if (topInfoLayout != null && topInfoLayout.getVisibility() == View.VISIBLE) {
                DimensUtils.setLayoutMargins(topInfoLayout, -3, -3, -3, 0);
            } else if (rightTitleLayout != null && rightTitleLayout.getVisibility() == View.VISIBLE
                    && rightInfoLayout != null && rightInfoLayout.getVisibility() == View.VISIBLE) {
                DimensUtils.setLayoutMargins(rightTitleLayout, -3, -3, -3, 0);
            }
        }
    }

    /**
     * Favorited items get the collected tag (style 12). Otherwise the base source info applies. A
     * compact style-one cell whose base call set no label then gets recommended (11) or hot (10).
     */
    @Override
    protected final void fillSourceInfo(InfoLayout.InfoLayoutData tempData) {
        // The favorites screen gets no tag; elsewhere favorited items are tagged as collected.
        if (!(context instanceof FavoriteActivity)) {
            String tagTxt = null;
            int tagId = 0;
            if (videoItem != null && videoItem.userRepin) {
                tagTxt = context.getResources().getString(R.string.collected_article);
                tagId = 12;
            } else {
                super.fillSourceInfo(tempData);
                if ((tempData.flags & 0x20) > 0 || !isStyleOneCompact()) {
                    return;
                }
                if (feedItem.isRecommended()) {
                    tagTxt = context.getResources().getString(R.string.recommend_article);
                    tagId = 11;
                } else if (feedItem.isPinned()) {
                    tagTxt = context.getResources().getString(R.string.hot_article);
                    tagId = 10;
                }
            }
            if (!AppHelpers.isEmpty(tagTxt)) {
                tempData.flags |= 0x20;
                tempData.label = tagTxt;
                tempData.labelStyle = tagId;
            }
        }
    }

    /**
     * Shows a comment only for style-one large cells outside style 5 and galleries, when no like
     * bar is visible. Style 9 also needs its switch panel open. A featured comment wins over the
     * plain one. The text is built as name, optional "v", separator and text, then placed beside
     * or below the title.
     */
    final void updateAbstractCommentLayout() {
        if (isStyleOneLarge() && itemType != 5 && layoutType != 4
                && (itemType != 9 || switchInfosLayout != null && switchInfosLayout.getVisibility() != View.GONE)
                && (likeBarLayout == null || likeBarLayout.getVisibility() != View.VISIBLE)) {
            AppData.isGuardPassed();
            boolean hasPinComment = videoItem.featuredComments != null && !videoItem.featuredComments.isEmpty();
            boolean hasComment = videoItem.comment != null;
            if (!hasPinComment && !hasComment) {
                DimensUtils.setViewVisibility(commentContentText, View.GONE);
            } else {
                if (titleSingleLine) {
                    rightCommentText.setVisibility(View.VISIBLE);
                    rightCommentText.setOnClickListener(commentClickListener);
                    if (commentContentText.getVisibility() == View.VISIBLE) {
                        DimensUtils.setViewVisibility(commentContentText, View.GONE);
                    }
                } else {
                    inflateAbstractComment();
                    DimensUtils.setViewVisibility(rightCommentText, View.GONE);
                    commentContentText.setOnClickListener(commentClickListener);
                    abstractCommentLayout.setVisibility(View.VISIBLE);
                    DimensUtils.setViewVisibility(commentContentText, View.VISIBLE);
                }
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) abstractCommentLayout
                        .getLayoutParams();
                if (hasNewInfoLayout) {
                    if (layoutType != 0) {
                        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin,
                                layoutParams.rightMargin, 0);
                    } else {
                        layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin,
                                (int) DimensUtils.dipToPx(context, 14.0F));
                    }
                } else {
                    layoutParams.setMargins(layoutParams.leftMargin, 0, layoutParams.rightMargin,
                            (int) DimensUtils.dipToPx(context, 14.0F));
                }
                CommentItem comment;
                if (hasPinComment) {
                    comment = videoItem.featuredComments.get(0);
                } else {
                    if (!hasComment) {
                        return;
                    }
                    comment = videoItem.comment;
                }
                StringBuilder commentBuilder = new StringBuilder();
                int entryLength;
                int contentLength;
                // Example: media name "abc", verified. The text is "abcv" + forward tag + text,
                // entryLength is 3, and the "v" at index 3 is later covered by an icon span.
                if (hasPinComment && !TextUtils.isEmpty(comment.mediaName)) {
                    commentBuilder.append(comment.mediaName);
                    entryLength = commentBuilder.length();
                    if (comment.userVerified) {
                        commentBuilder.append("v");
                    }
                    commentBuilder.append(context.getString(R.string.list_comment_foward_tag));
                    contentLength = commentBuilder.length();
                } else if (!AppHelpers.isEmpty(comment.userName)) {
                    commentBuilder.append(comment.userName);
                    entryLength = commentBuilder.length();
                    if (comment.userVerified) {
                        commentBuilder.append("v");
                    }
                    commentBuilder.append(": ");
                    contentLength = commentBuilder.length();
                } else {
                    contentLength = 0;
                    entryLength = 0;
                }
                if (comment.text != null) {
                    commentBuilder.append(comment.text);
                }
                // Without a name, the text is set plainly in the secondary colour, with no spans.
                if (entryLength > 0) {
                    SpannableString commentSpann = new SpannableString(commentBuilder.toString());
                    // The new info layout colours the name part and the body separately. Otherwise
                    // the whole view gets one colour.
                    if (hasNewInfoLayout) {
                        commentSpann.setSpan(
                                new ForegroundColorSpan(resources.getColor(AppHelpers.themedRes(R.color.ssxinzi1))), 0,
                                contentLength, 33);
                        commentSpann.setSpan(
                                new ForegroundColorSpan(resources.getColor(AppHelpers.themedRes(R.color.ssxinzi3))),
                                contentLength, commentBuilder.length(), 33);
                    } else {
                        commentContentText.setTextColor(resources.getColor(R.color.ssxinzi2));
                    }
                    if (comment.userVerified) {
                        commentSpann.setSpan(new IconSpan(context,
                                AppHelpers.themedRes(R.drawable.vicon_review_textpage)), entryLength, entryLength + 1, 33);
                    }
                    // A single-line right title in layout 0 with the new info layout puts the
                    // comment beside the title.
                    if (hasNewInfoLayout && layoutType == 0 && rightTitleText != null
                            && rightTitleText.getLineCount() == 1) {
                        if (rightCommentText != null) {
                            rightCommentText.setText(commentSpann);
                        }
                    } else {
                        commentContentText.setText(commentSpann);
                    }
                } else if (hasNewInfoLayout && layoutType == 0 && rightTitleText != null
                        && rightTitleText.getLineCount() == 1) {
                    if (rightCommentText != null) {
                        rightCommentText.setTextColor(resources.getColor(R.color.ssxinzi2));
                        rightCommentText.setText(commentBuilder.toString());
                    }
                } else {
                    commentContentText.setTextColor(resources.getColor(R.color.ssxinzi2));
                    commentContentText.setText(commentBuilder.toString());
                }
                // Playable covers move the comment under the video. They pad the footer, drop the
                // comment background and remove the bottom margin, all of which refresh restores.
                if (layoutType == 2 && feedItem.hasPlayableVideo()) {
                    setDiggPadding(viewType, true);
                    int videoPadding = context.getResources()
                            .getDimensionPixelSize(R.dimen.feed_comment_video_padding_bottom);
                    commentContentText.setPadding(0, 0, 0, videoPadding);
                    commentContentText.setBackgroundResource(0);
                    ((ViewGroup.MarginLayoutParams) abstractCommentLayout.getLayoutParams()).bottomMargin = 0;
                }
            }
        } else {
            DimensUtils.setViewVisibility(commentContentText, View.GONE);
        }
    }

    /**
     * Event parameters for like-bar events. like is 1 only for entityStyle 2. A JSON failure is
     * logged and the partial object is still returned.
     */
    final JSONObject buildLikeParams() {
        JSONObject object = new JSONObject();
        try {
            object.put("source", categoryProvider.getCategoryName());
            object.put("like", videoItem.entityStyle == 2 ? 1 : 0);
            object.put("item_id", videoItem.itemId);
            object.put("keyword", videoItem.keywords);
        } catch (JSONException e) {
            Logger.logException(e);
        }
        return object;
    }

    /**
     * Only viewTypes 1 and 2 have footer views to pad. The bottom padding grows when a comment
     * sits below.
     */
    private void setDiggPadding(int viewType, boolean hasComment) {
        View[] leftViews;
        if (viewType == 1) {
            leftViews = new View[]{videoDiggLayout, videoBuryLayout};
        } else if (viewType == 2) {
            leftViews = new View[]{footerText1, footerText2, footerCommentCountText, footerRepostButton};
        } else {
            leftViews = null;
        }
        if (leftViews != null) {
            int bottomPadding = hasComment
                    ? context.getResources().getDimensionPixelSize(R.dimen.video_digg_padding_bottom_with_comment)
                    : context.getResources().getDimensionPixelSize(R.dimen.video_digg_padding_bottom_normal);
            for (View leftView : leftViews) {
                if (leftView != null) {
                    leftView.setPadding(leftView.getPaddingLeft(), leftView.getPaddingTop(),
                            leftView.getPaddingRight(), bottomPadding);
                }
            }
        }
    }

    /**
     * Fills author info only for non-playable normal cells without a top source row. Non-ad cells
     * prefer the media user's avatar and name. Otherwise the source name is used, blanked for
     * download ads with a non-zero uiType outside the new info layout. displayStyle 4 replaces it
     * with the read count, for example prefix + "25".
     */
    final void fillAuthorInfo(InfoLayout.InfoLayoutData tempData) {
        if (!feedItem.hasPlayableVideo() && feedItem.isNormalCell() && !DimensUtils.isVisible(topSourceLayout)) {
            String authUserName = "";
            if (feedItem.isShowAvatar()) {
                PgcUser pgc = videoItem.mediaInfo;
                if (pgc != null && !AppHelpers.isEmpty(pgc.avatarUrl) && feedItem.articleId <= 0L) {
                    tempData.avatarUrl = AppHelpers.nullToEmpty(pgc.avatarUrl);
                } else if (!AppHelpers.isEmpty(feedItem.sourceAvatar)) {
                    tempData.avatarUrl = AppHelpers.nullToEmpty(feedItem.sourceAvatar);
                }
                tempData.flags |= 0x80;
                tempData.sourceIconStyle = feedItem.sourceIconStyle;
                if (pgc != null) {
                    authUserName = pgc.name;
                }
            }
            if (!AppHelpers.isEmpty(authUserName) && feedItem.articleId <= 0L) {
                tempData.flags |= 1;
                tempData.sourceName = authUserName;
            } else {
                String source = AppHelpers.nullToEmpty(videoItem.source);
                if (feedItem.article != null && feedItem.article.adTrackInfo != null
                        && feedItem.article.adTrackInfo instanceof DownloadAdInfo
                        && ((DownloadAdInfo) feedItem.article.adTrackInfo).uiType != 0 && !hasNewInfoLayout) {
                    source = "";
                }
                if (displayStyle == 4) {
                    source = context.getString(R.string.pgc_detail_count_prefix) + String.valueOf(feedItem.readCount);
                }
                if (source != null && !AppHelpers.isEmpty(source.trim())) {
                    tempData.flags |= 1;
                    tempData.sourceName = source;
                }
            }
        }
    }

    /**
     * Fills the source row above the title. The name falls back to the media user, and the avatar
     * to the cell's source avatar. A missing avatar shows the name's first character instead.
     * Returns true only when a non-empty name was shown.
     */
    private boolean bindTopSource(ViewGroup topSourceLayout, ForeGroundImageView topSourceIcon,
                                  TextView topSourceIconText, TextView topSourceText) {
        boolean bound;
        if (topSourceIcon != null && topSourceIconText != null && topSourceText != null && topSourceLayout != null) {
            String source = AppHelpers.nullToEmpty(videoItem.source);
            PgcUser pgcUser = videoItem.mediaInfo;
            String sourceAvatar;
            if (pgcUser != null) {
                sourceAvatar = AppHelpers.nullToEmpty(pgcUser.avatarUrl);
                if (AppHelpers.isEmpty(source)) {
                    source = AppHelpers.nullToEmpty(pgcUser.name);
                }
            } else {
                sourceAvatar = null;
            }
            if (AppHelpers.isEmpty(source)) {
                topSourceLayout.setVisibility(View.GONE);
                bound = false;
            } else {
                if (AppHelpers.isEmpty(sourceAvatar)) {
                    sourceAvatar = AppHelpers.nullToEmpty(feedItem.sourceAvatar);
                }
                topSourceLayout.setVisibility(View.VISIBLE);
                boolean clickable = !AppHelpers.isEmpty(feedItem.sourceOpenUrl);
                topSourceLayout.setOnClickListener(clickable ? sourceClickListener : null);
                topSourceLayout.setClickable(clickable);
                if (!AppHelpers.isEmpty(sourceAvatar)) {
                    topSourceIcon.setVisibility(View.VISIBLE);
                    topSourceIconText.setVisibility(View.GONE);
                    imageLoader.loadImage(topSourceIcon, sourceAvatar);
                } else {
                    topSourceIcon.setVisibility(View.GONE);
                    topSourceIconText.setVisibility(View.VISIBLE);
                    // substring(0, 1) is reached only after the emptiness check above, so the name
                    // has at least one character.
                    topSourceIconText.setText(source.substring(0, 1));
                }
                topSourceText.setText(source);
                bound = true;
            }
        } else {
            bound = false;
        }
        return bound;
    }

    /**
     * A digg count shows only on single-image cells, only when positive, and never for
     * displayStyle 4 (flag 0x200).
     */
    final void fillDiggInfo(InfoLayout.InfoLayoutData tempData) {
        if (feedItem.isShowSingleImage()) {
            int diggCount = videoItem.diggCount;
            if (diggCount > 0 && displayStyle != 4) {
                String digg = context.getString(R.string.update_digg);
                tempData.diggText = AppHelpers.formatCount(diggCount) + digg;
                tempData.flags |= 0x200;
            }
        }
    }

    /**
     * For group-image cells, infoDesc wins. Otherwise a positive comment count gives the repin
     * text (displayStyle 4), the live watch count, or the comment count. A comment count of 0
     * shows nothing, even for live videos.
     */
    final void fillCommentInfo(InfoLayout.InfoLayoutData tempData) {
        if (feedItem.isShowGroupImages()) {
            String infoDesc = feedItem.infoDesc;
            if (!AppHelpers.isEmpty(infoDesc)) {
                tempData.infoDesc = infoDesc;
                tempData.flags |= 2;
            } else {
                int commentCount = videoItem.commentCount;
                if (commentCount > 0) {
                    if (displayStyle == 4) {
                        int pinCount = videoItem.repinCount;
                        tempData.infoDesc = context.getString(R.string.pgc_repin) + AppHelpers.formatCount(pinCount);
                        tempData.flags |= 2;
                    } else if (videoItem.isLiveVideo()) {
                        tempData.infoDesc = String.format(context.getString(R.string.video_live_watch_count),
                                AppHelpers.formatCount(videoItem.videoWatchCount));
                        tempData.flags |= 2;
                    } else {
                        String prefix = context.getString(R.string.comment_prefix);
                        tempData.infoDesc = AppHelpers.formatCount(commentCount) + prefix;
                        tempData.flags |= 2;
                    }
                }
            }
        }
    }

    /**
     * An empty title hides the view. In the new info layout every title except the style-0 gallery
     * gets 18sp, a 10dp top margin (0 in layout 0), bold from the setting and 2dp spacing.
     */
    private void bindTitleText(TextView titleText) {
        String title = videoItem.title;
        if (AppHelpers.isEmpty(title)) {
            DimensUtils.setViewVisibility(titleText, View.GONE);
        } else {
            if (hasNewInfoLayout) {
                if (layoutType != 4 || layoutStyle != 0) {
                    titleText.setTextSize(18.0F);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) titleText.getLayoutParams();
                    if (layoutType != 0) {
                        layoutParams.setMargins(layoutParams.leftMargin, (int) DimensUtils.dipToPx(this.context, 10.0F),
                                layoutParams.rightMargin, layoutParams.bottomMargin);
                    } else {
                        layoutParams.setMargins(layoutParams.leftMargin, (int) DimensUtils.dipToPx(this.context, 0.0F),
                                layoutParams.rightMargin, layoutParams.bottomMargin);
                    }
                    TextPaint textPaint = titleText.getPaint();
                    if (appConfig.getAbSettings().isTitleBold()) {
                        textPaint.setFakeBoldText(true);
                    } else {
                        textPaint.setFakeBoldText(false);
                    }
                    titleText.setLineSpacing(DimensUtils.dipToPx(this.context, 2.0F), 1.0F);
                }
            } else {
                titleText.getPaint().setFakeBoldText(false);
            }
            AppData.isGuardPassed();
            titleText.setText(highlightKeywords(this.context, title, feedItem.adSizes));
            titleText.setEnabled(videoItem.publishTime <= 0L);
            titleText.requestLayout();
        }
    }

    /**
     * Undoes this cell's last bind before reuse: it clears listeners and unregisters both bus
     * callbacks. Unless layoutType is -1, it also reverses each layout branch's visibility,
     * margins, sizes and images.
     */
    @Override
    public final void refresh() {
        super.refresh();
        rootLayout.setOnClickListener(null);
        if (actionHandler != null) {
            EventBus.unregister(AbstractAppData.typeFeedArticleUmeng, favoriteEventCallback);
        }
        EventBus.unregister(AbstractAppData.typeSpipeItemStateChanged, diggEventCallback);
        if (videoItem != null && videoItem.hasPlayableVideo()) {
            utilsHelper.isConnected();
        }
        imageLoaded = false;
        // 0x10 is Paint.STRIKE_THRU_TEXT_FLAG. Deleted items have it cleared in titleText,
        // starting from the flags of the title view the layout used.
        if (videoItem != null && videoItem.deleted) {
            int paintFlags = (layoutType == 0 ? rightTitleText : titleText).getPaintFlags();
            titleText.setPaintFlags(paintFlags & ~0x10);
        }
        DimensUtils.setViewVisibility(titleText, View.VISIBLE);
        if (layoutType != -1) {
            // Gives back the bottom margin that alignBottomInfo removed, checking views in the
            // same priority order.
            if (likeBarLayout != null && likeBarLayout.getVisibility() != View.GONE) {
                if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() == View.VISIBLE) {
                    DimensUtils.setLayoutMargins(abstractCommentLayout, -3, -3, -3,
                            this.context.getResources().getDimensionPixelSize(R.dimen.feed_item_vertical_margin));
                } else if (topInfoLayout != null && topInfoLayout.getVisibility() == View.VISIBLE) {
                    DimensUtils.setLayoutMargins(topInfoLayout, -3, -3, -3,
                            this.context.getResources().getDimensionPixelOffset(R.dimen.feed_info_layout_margin_bottom));
                } else if (rightTitleLayout != null && rightTitleLayout.getVisibility() == View.VISIBLE
                        && rightInfoLayout != null && rightInfoLayout.getVisibility() == View.VISIBLE) {
                    DimensUtils.setLayoutMargins(rightTitleLayout, -3, -3, -3,
                            this.context.getResources().getDimensionPixelOffset(R.dimen.feed_info_layout_margin_bottom));
                }
            }
            // Restores the title and info bottom margins removed for comment-only rows, using the
            // same spacing settings.
            if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() != View.GONE) {
                if (itemAbstractText.getVisibility() == View.GONE && commentContentText.getVisibility() == View.VISIBLE) {
                    if (rightTitleLayout != null) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightTitleLayout.getLayoutParams();
                        if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                            if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                                lp.bottomMargin = (int) DimensUtils.dipToPx(this.context, 8.0F);
                            } else {
                                lp.bottomMargin = (int) DimensUtils.dipToPx(this.context, 10.0F);
                            }
                        } else {
                            lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.feed_item_vertical_margin);
                        }
                        rightTitleLayout.setLayoutParams(lp);
                    }
                    if (topInfoLayout.getVisibility() == View.VISIBLE) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                        if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                            if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                                lp.bottomMargin = (int) DimensUtils.dipToPx(this.context, 6.0F);
                            } else {
                                lp.bottomMargin = (int) DimensUtils.dipToPx(this.context, 7.0F);
                            }
                        } else {
                            lp.bottomMargin = resources.getDimensionPixelSize(R.dimen.feed_info_layout_margin_bottom);
                        }
                        topInfoLayout.setLayoutParams(lp);
                    }
                }
                abstractCommentLayout.setVisibility(View.GONE);
                commentContentText.setOnClickListener(null);
            }
            if (rightCommentText != null && rightCommentText.getVisibility() == View.VISIBLE) {
                rightCommentText.setVisibility(View.GONE);
            }
            // Style-0 galleries go back to three-line titles, the title gap and the thin 0.5dp
            // divider. Then the grid is cleared and hidden.
            if (layoutType == 4) {
                if (layoutStyle == 0) {
                    DimensUtils.setLayoutMargins(titleText, -3,
                            this.context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top), -3, -3);
                    titleText.setMaxLines(3);
                    topInfoLayout.reset();
                    topInfoLayout.setVisibility(View.GONE);
                    ((ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams()).topMargin = this.context
                            .getResources().getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
                    DimensUtils.setLayoutSize(dividerView, -3, (int) DimensUtils.dipToPx(this.context, 0.5F));
                    dividerView.setPadding(0, 0, 0, 0);
                    dividerView.setImageDrawable(null);
                    dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.divider));
                    alignTitleMargins();
                    if (gridImage != null) {
                        gridImage.reset();
                    }
                    gridImageContainer.setVisibility(View.GONE);
                } else if (layoutStyle == 1) {
                    if (DimensUtils.isVisible(topSourceLayout)) {
                        DimensUtils.setViewVisibility(topSourceLayout, View.GONE);
                        topSourceLayout.setOnClickListener(null);
                        imageLoader.clearImage(topSourceIcon);
                        if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                            if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                                DimensUtils.setLayoutMargins(gridTitleText, -3,
                                        (int) DimensUtils.dipToPx(this.context, 10.0F), -3, -3);
                            } else {
                                DimensUtils.setLayoutMargins(gridTitleText, -3,
                                        (int) DimensUtils.dipToPx(this.context, 12.0F), -3, -3);
                            }
                        } else {
                            DimensUtils.setLayoutMargins(gridTitleText, -3,
                                    this.context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top),
                                    -3, -3);
                        }
                    }
                    gridTitleText.setVisibility(View.GONE);
                    topInfoLayout.reset();
                    topInfoLayout.setVisibility(View.GONE);
                    DimensUtils.setLayoutMargins(gridImage, 0, -3, 0, -3);
                    DimensUtils.setLayoutMargins(dividerView, horizontalMargin, -3, horizontalMargin, -3);
                    alignTitleMargins();
                    gridImage.reset();
                    gridImageContainer.setVisibility(View.GONE);
                }
            } else if (layoutType == 2) {
                if (DimensUtils.isVisible(topSourceLayout)) {
                    DimensUtils.setViewVisibility(topSourceLayout, View.GONE);
                    topSourceLayout.setOnClickListener(null);
                    imageLoader.clearImage(topSourceIcon);
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            DimensUtils.setLayoutMargins(titleText, -3,
                                    (int) DimensUtils.dipToPx(this.context, 10.0F), -3, -3);
                        } else {
                            DimensUtils.setLayoutMargins(titleText, -3,
                                    (int) DimensUtils.dipToPx(this.context, 12.0F), -3, -3);
                        }
                    } else {
                        DimensUtils.setLayoutMargins(titleText, -3,
                                this.context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top), -3,
                                -3);
                    }
                }
                if (rightImageAdImageLayout != null && rightImageAdImageLayout.getVisibility() == View.VISIBLE) {
                    rightImageAdImageLayout.setVisibility(View.GONE);
                    rightImageAdImageLayout.setBackgroundColor(
                            AppHelpers.getColor(this.context, R.color.video_cover_layout_background));
                }
                if (coverSourceText != null) {
                    coverSourceText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
                // Style-5 cells hide the tag footer, drop its listeners and return the comment tag
                // views for reuse.
                if (itemType == 5) {
                    this.commentTagHolder.tagContainer.setVisibility(View.GONE);
                    coverTitleText.setVisibility(View.VISIBLE);
                    FeedCellHolder.CommentTagHolder holder = this.commentTagHolder;
                    holder.tagDiggLayout.setOnClickListener(null);
                    holder.tagCommentLayout.setOnClickListener(null);
                    holder.tagActionIcon.setOnClickListener(null);
                    holder.tagBuryLayout.setOnClickListener(null);
                    holder.tagFooterView.setVisibility(View.VISIBLE);
                    holder.tagDividerView.setVisibility(View.VISIBLE);
                    FeedCellHolder.CommentTagHolder.recycleTags(holder);
                }
                // If the controller plays this cell's video, it is dismissed when the cover is
                // mostly off-screen. Example with a height of 1920: a top at 1400 leaves 520 <
                // 600, dismiss; -300 is past -250, dismiss; 500 keeps it; -100 or 0 dismiss.
                if (videoControllerContext != null) {
                    IVideoController videoController = videoControllerContext.getVideoController();
                    if (videoController != null && !AppHelpers.isEmpty(videoItem.videoId)
                            && videoItem.videoId.equals(videoController.getVideoId())) {
                        boolean shouldDismiss;
                        if (videoCoverLayout != null) {
                            int[] position = new int[2];
                            videoCoverLayout.getLocationOnScreen(position);
                            if (screenHeight == null) {
                                screenHeight = this.context.getResources().getDisplayMetrics().heightPixels;
                            }
                            if (screenHeight.intValue() - position[1] < 600 || position[1] < -250) {
                                shouldDismiss = true;
                            } else if (position[1] > 0) {
                                shouldDismiss = false;
                            } else {
                                shouldDismiss = true;
                            }
                        } else {
                            shouldDismiss = true;
                        }
                        if (shouldDismiss) {
                            videoController.dismiss(true);
                        }
                    }
                }
                if (videoCoverLayout != null) {
                    if (hasPlayableVideo || itemType == 5) {
                        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) videoCoverLayout
                                .getLayoutParams();
                        lp.leftMargin = horizontalMargin;
                        lp.rightMargin = horizontalMargin;
                        lp.topMargin = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_large_image_margin_top);
                    }
                    videoCoverLayout.setVisibility(View.GONE);
                    videoCoverLayout.setOnClickListener(null);
                    videoCoverLayout.setClickable(false);
                    relatedVideoContainer.setVisibility(View.GONE);
                }
                // Undo per viewType. 0 resets the info row margin, 1 and 2 hide their footers, 6
                // closes the switch panel. 4 and 5 share the author-bar reset in the last branch,
                // and 3 needs nothing here.
                if (viewType == 0) {
                    topInfoLayout.reset();
                    topInfoLayout.setVisibility(View.GONE);
                    ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 5.0F);
                        } else {
                            lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 6.0F);
                        }
                    } else {
                        lpShort.topMargin = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
                    }
                } else if (viewType == 1) {
                    if (videoFooterView != null) {
                        videoFooterView.setVisibility(View.GONE);
                        videoDiggLayout.setOnClickListener(null);
                        videoBuryLayout.setOnClickListener(null);
                        videoCommentCountText.setOnClickListener(null);
                        videoRepostIcon.setOnClickListener(null);
                    }
                } else if (viewType == 2) {
                    switchFooterView.setVisibility(View.GONE);
                    footerCommentCountText.setOnClickListener(null);
                    footerRepostButton.setOnClickListener(null);
                } else if (viewType != 5 && viewType != 4) {
                    if (viewType == 6) {
                        switchInfosLayout.setVisibility(View.GONE);
                        imageLoader.clearImage(switchAvatar);
                        dividerView.setVisibility(View.VISIBLE);
                        DimensUtils.setLayoutMargins(dividerView, horizontalMargin, -3, horizontalMargin, -3);
                        alignTitleMargins();
                        DimensUtils.setLayoutSize(dividerView, -3, (int) DimensUtils.dipToPx(this.context, 0.5F));
                        dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.divider));
                        switchSourceInfosLayout.setVisibility(View.GONE);
                        coverTitleText.setTextSize(17.0F);
                        coverTitleText.setLineSpacing(0.0F, 1.0F);
                        switchSourceText1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    }
                } else {
                    authorVideoLayout.setVisibility(View.GONE);
                    authorActionIcon.setOnClickListener(null);
                    authorCommentCountText.setOnClickListener(null);
                    authorBuryLayout.setOnClickListener(null);
                    authorDiggLayout.setOnClickListener(null);
                    authorAvatarWrapper.setOnClickListener(null);
                    authorNameText.setOnClickListener(null);
                    authorWatchCountText.setOnClickListener(null);
                    coverTitleText.setTextSize(17.0F);
                    coverTitleText.setTextColor(AppHelpers.getColorStateList(this.context, R.color.article_video_cover_txt_color));
                    DimensUtils.setLayoutMargins(dividerView, horizontalMargin, -3, horizontalMargin, -3);
                    alignTitleMargins();
                    DimensUtils.setLayoutSize(dividerView, -3, (int) DimensUtils.dipToPx(this.context, 0.5F));
                    dividerView.setPadding(0, 0, 0, 0);
                    dividerView.setImageDrawable(null);
                    dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.divider));
                }
                alignTitleMargins();
                DimensUtils.setViewVisibility(largeImageVideoPlay, View.GONE);
                // Pinned style-2 covers hide the duration and restore the play drawable. Others
                // restore the 44dp minimum of an empty badge before hiding it.
                if (pinned && itemType == 2) {
                    if (coverDuration != null && coverDuration.getVisibility() == View.VISIBLE) {
                        DimensUtils.setViewVisibility(coverDuration, View.GONE);
                        AppData.isGuardPassed();
                        coverDuration.setDrawable(
                                AppHelpers.getDrawable(this.context, R.drawable.palyicon_video_textpage), false);
                    }
                } else if (coverDuration != null && coverDuration.getVisibility() == View.VISIBLE) {
                    CharSequence value = coverDuration.getText();
                    if (value == null || value.length() == 0) {
                        coverDuration.setMinWidth(FeedDimens.dp44Px, false);
                    }
                    DimensUtils.setViewVisibility(coverDuration, View.GONE);
                }
                if (largeButtonAd != null && largeButtonAd.getVisibility() == View.VISIBLE) {
                    largeButtonAd.hideAdButton();
                }
                if (cover_button_ad != null && cover_button_ad.getVisibility() == View.VISIBLE) {
                    cover_button_ad.hideAdButton();
                }
                // Reverses the playable-video comment placement: footer padding, bottom margin,
                // comment padding and background.
                if (hasPlayableVideo) {
                    setDiggPadding(viewType, false);
                    if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() == View.VISIBLE) {
                        ((ViewGroup.MarginLayoutParams) abstractCommentLayout.getLayoutParams()).bottomMargin = this.context
                                .getResources().getDimensionPixelSize(R.dimen.feed_item_vertical_margin);
                    }
                    if (commentContentText != null && commentContentText.getVisibility() == View.VISIBLE) {
                        int padding = this.context.getResources().getDimensionPixelSize(R.dimen.feed_comment_padding);
                        int bottomPadding = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_comment_padding_bottom);
                        commentContentText.setPadding(padding, padding, padding, bottomPadding);
                        AppData.isGuardPassed();
                        commentContentText.setBackgroundResource(AppHelpers.themedRes(R.drawable.comment_content_bg));
                    }
                }
            } else if (layoutType == 0) {
                // Layout 0: clears the source row and its margins and resets both info rows. Short
                // titles get back three lines.
                if (DimensUtils.isVisible(topSourceLayout)) {
                    DimensUtils.setViewVisibility(topSourceLayout, View.GONE);
                    topSourceLayout.setOnClickListener(null);
                    imageLoader.clearImage(topSourceIcon);
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            DimensUtils.setLayoutMargins(rightTitleLayout, -3,
                                    (int) DimensUtils.dipToPx(this.context, 8.0F), -3, -3);
                        } else {
                            DimensUtils.setLayoutMargins(rightTitleLayout, -3,
                                    (int) DimensUtils.dipToPx(this.context, 10.0F), -3, -3);
                        }
                    } else {
                        DimensUtils.setLayoutMargins(rightTitleLayout, -3,
                                this.context.getResources().getDimensionPixelSize(R.dimen.feed_item_vertical_margin),
                                -3, -3);
                    }
                    if (rightTitleText != null) {
                        rightTitleText.setMinLines(0);
                    }
                }
                if (rightTitleLayout != null) {
                    if (rightInfoLayout != null && rightInfoLayout.getVisibility() == View.VISIBLE) {
                        rightInfoLayout.reset();
                        rightInfoLayout.setVisibility(View.GONE);
                    }
                    if (topInfoLayout != null) {
                        topInfoLayout.reset();
                        topInfoLayout.setVisibility(View.GONE);
                    }
                    if (largeVideoTime.getVisibility() == View.VISIBLE) {
                        CharSequence value = largeVideoTime.getText();
                        if (value == null || value.length() == 0) {
                            largeVideoTime.setMinWidth(FeedDimens.dp44Px, false);
                        }
                    }
                    if (hasShortTitle) {
                        rightTitleText.setMaxLines(3);
                        int bottomMargin = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_info_layout_margin_bottom);
                        if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                            if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                                DimensUtils.setLayoutMargins(rightTitleLayout, -3,
                                        (int) DimensUtils.dipToPx(this.context, 10.0F), -3, -3);
                            } else {
                                DimensUtils.setLayoutMargins(rightTitleLayout, -3,
                                        (int) DimensUtils.dipToPx(this.context, 12.0F), -3, -3);
                            }
                        } else {
                            DimensUtils.setLayoutMargins(rightTitleLayout, -3, bottomMargin, -3, bottomMargin);
                        }
                    }
                    rightTitleLayout.setVisibility(View.GONE);
                    rightTitleText.setVisibility(View.VISIBLE);
                    // Removes the long-title listener in case it never fired, for example when the
                    // row was not drawn before reuse.
                    rightTitleText.getViewTreeObserver().removeOnPreDrawListener(longTitlePreDrawListener);
                    alignTitleMargins();
                    // A title that was long enough to move the info under it has the related
                    // margins reset.
                    if (rightTitleText.getLineCount() > 2 && topInfoLayout != null) {
                        topInfoLayout.reset();
                        topInfoLayout.setVisibility(View.GONE);
                        ViewGroup.MarginLayoutParams rlp = (ViewGroup.MarginLayoutParams) rightTitleLayout
                                .getLayoutParams();
                        ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout
                                .getLayoutParams();
                        if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                            if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                                rlp.bottomMargin = (int) DimensUtils.dipToPx(this.context, 8.0F);
                                lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 5.0F);
                            } else {
                                rlp.bottomMargin = (int) DimensUtils.dipToPx(this.context, 10.0F);
                                lpShort.topMargin = (int) DimensUtils.dipToPx(this.context, 6.0F);
                            }
                        } else {
                            rlp.bottomMargin = this.context.getResources()
                                    .getDimensionPixelSize(R.dimen.feed_item_vertical_margin);
                            lpShort.topMargin = this.context.getResources()
                                    .getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
                        }
                    }
                    if (rightContentsWrapper != null) {
                        RelativeLayout.LayoutParams shortLP = (RelativeLayout.LayoutParams) rightContentsWrapper
                                .getLayoutParams();
                        // RelativeLayout.LayoutParams.removeRule exists only from API 17. Older
                        // devices keep the centring rule.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                            try {
                                shortLP.removeRule(RelativeLayout.CENTER_VERTICAL);
                            } catch (Throwable e) {
                            }
                        }
                        rightContentsWrapper.setLayoutParams(shortLP);
                    }
                }
            } else {
                // Layouts 1 and 3: clear the source row and reset the info row and its margins
                // from the spacing settings.
                if (DimensUtils.isVisible(topSourceLayout)) {
                    DimensUtils.setViewVisibility(topSourceLayout, View.GONE);
                    topSourceLayout.setOnClickListener(null);
                    imageLoader.clearImage(topSourceIcon);
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            DimensUtils.setLayoutMargins(titleText, -3,
                                    (int) DimensUtils.dipToPx(this.context, 10.0F), -3, -3);
                        } else {
                            DimensUtils.setLayoutMargins(titleText, -3,
                                    (int) DimensUtils.dipToPx(this.context, 12.0F), -3, -3);
                        }
                    } else {
                        DimensUtils.setLayoutMargins(titleText, -3,
                                this.context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top), -3,
                                -3);
                    }
                }
                topInfoLayout.reset();
                topInfoLayout.setVisibility(View.GONE);
                alignTitleMargins();
                if (layoutType == 3) {
                    ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            DimensUtils.setLayoutMargins(topInfoLayout, -3,
                                    (int) DimensUtils.dipToPx(this.context, 5.0F), -3,
                                    (int) DimensUtils.dipToPx(this.context, 6.0F));
                        } else {
                            DimensUtils.setLayoutMargins(topInfoLayout, -3,
                                    (int) DimensUtils.dipToPx(this.context, 6.0F), -3,
                                    (int) DimensUtils.dipToPx(this.context, 7.0F));
                        }
                    } else {
                        lpShort.bottomMargin = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_info_layout_margin_bottom);
                    }
                    if (titleText != null) {
                        titleText.setMaxLines(3);
                    }
                } else if (layoutType == 1) {
                    ViewGroup.MarginLayoutParams lpShort = (ViewGroup.MarginLayoutParams) topInfoLayout.getLayoutParams();
                    if (appConfig.getCellSpacingSettings().isFeedCellSpacingChange()) {
                        if (appConfig.getCellSpacingSettings().isMaxCellSpacingChange()) {
                            DimensUtils.setLayoutMargins(topInfoLayout, -3,
                                    (int) DimensUtils.dipToPx(this.context, 5.0F), -3,
                                    (int) DimensUtils.dipToPx(this.context, 6.0F));
                        } else {
                            DimensUtils.setLayoutMargins(topInfoLayout, -3,
                                    (int) DimensUtils.dipToPx(this.context, 6.0F), -3,
                                    (int) DimensUtils.dipToPx(this.context, 7.0F));
                        }
                    } else {
                        lpShort.topMargin = this.context.getResources()
                                .getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
                    }
                }
            }
            if (likeBarLayout != null && likeBarLayout.getVisibility() != View.GONE) {
                likeBarLayout.setOnClickListener(null);
                likeCountText.setOnClickListener(null);
                likeBarLayout.setVisibility(View.GONE);
            }
            if (layoutType == 1) {
                DimensUtils.setViewVisibility(multiImageAdLayout, View.GONE);
                if (multiImageAdLayout != null && multiImageAdLayout.getVisibility() == View.VISIBLE
                        && multiImages != null) {
                    for (int i = 0; i < 3; i++) {
                        TimeFormatter.recycleImage(multiImages[i]);
                    }
                }
            } else if (layoutType == 0) {
                // Releases the bound large image for layouts 0 and 2. Layout 2 also hides the
                // shadows and the ad gray area.
                TimeFormatter.recycleImage(largeImage);
            } else if (layoutType == 2) {
                if (hasPlayableVideo) {
                    DimensUtils.setViewVisibility(cover_top_shaow, View.GONE);
                    DimensUtils.setViewVisibility(cover_bottom_shaow, View.GONE);
                }
                TimeFormatter.recycleImage(largeImage);
                DimensUtils.setViewVisibility(largeImageGrayArea, View.GONE);
            }
            alignTitleMargins();
        }
    }

    /**
     * Returns the deferred-load flag set by bindLayoutImages: true means images still wait for
     * loadImages.
     */
    @Override
    public final boolean isLoaded() {
        return imageLoaded;
    }

    @Override
    public final void resetLoaded() {
        imageLoaded = false;
    }

    /**
     * Closes the switch-info panel of every other visible row whose tag is a VideoFeedCell,
     * restoring its 2dp divider. It only acts when the row's parent is a ListView with more than
     * one child.
     */
    static void hideSiblingInfo(View itemView) {
        if (itemView != null && itemView.getParent() instanceof ListView) {
            ListView listView = (ListView) itemView.getParent();
            if (listView.getChildCount() > 1) {
                int childCount = listView.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = listView.getChildAt(i);
                    if (child != itemView && child != null && child.getTag() instanceof VideoFeedCell) {
                        VideoFeedCell siblingHolder = (VideoFeedCell) child.getTag();
                        if (siblingHolder.switchInfosLayout != null
                                && siblingHolder.switchInfosLayout.getVisibility() == View.VISIBLE) {
                            siblingHolder.switchInfosLayout.setVisibility(View.GONE);
                            siblingHolder.dividerView.setVisibility(View.VISIBLE);
                            DimensUtils.setLayoutMargins(siblingHolder.dividerView, 0, -3, 0, -3);
                            DimensUtils.setLayoutSize(siblingHolder.dividerView, -3,
                                    (int) DimensUtils.dipToPx(siblingHolder.context, 2.0F));
                            siblingHolder.dividerView.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian4));
                        }
                    }
                }
            }
        }
    }

    /**
     * Chooses the layout for a cell. Only cellType 0 with no article id, or adKind 0, gets one;
     * otherwise the result is -1. Galleries with images get 4. Other cells get flags for large,
     * group and middle images from what exists and the network. The order of preference is large
     * 2, group 1, middle 0, none 3. The shared static array is overwritten on each call.
     */
    public static int computeLayoutType(CellRef itemCell, int imgWidth, int imgMargin, NetworkMonitor networkMonitor) {
        int layoutType;
        if (itemCell != null && itemCell.article != null) {
            if (itemCell.cellType == 0 && (itemCell.articleId <= 0L || itemCell.adKind == 0)) {
                if (itemCell.article != null && itemCell.article.gallaryFlag > 0 && itemCell.article.imageList != null
                        && itemCell.article.imageList.size() != 0) {
                    layoutType = 4;
                } else {
                    Arrays.fill(VideoFeedCell.layoutFlags, false);
                    boolean[] blockFlag = VideoFeedCell.layoutFlags;
                    if (itemCell != null && itemCell.article != null && blockFlag != null && blockFlag.length >= 3) {
                        boolean isPreloadItem = itemCell.articleId > 0L;
                        Article itemData = itemCell.article;
                        int flowMode = AppData.getInstance().flowMode;
                        boolean loadImage4G = AppData.getInstance().getAbSettings().isLoadImage4G();
                        NetworkUtils.NetworkType networkType = networkMonitor.networkType;
                        boolean wifiNetwork = networkMonitor.isWifi();
                        boolean hasNetwork = networkMonitor.isConnected();
                        boolean hasLargeImage = true;
                        boolean hasGroupImage = true;
                        boolean hasMiddleImage = true;
                        // A large image whose computed height is 0 or less counts as absent.
                        if (TimeFormatter.calcImageHeight(itemData.largeImageList, imgWidth, isPreloadItem, imgMargin) <= 0) {
                            hasLargeImage = false;
                        }
                        if (itemData.imageList == null || itemData.imageList.isEmpty()) {
                            hasGroupImage = false;
                        }
                        if (itemData.middleImage == null) {
                            hasMiddleImage = false;
                        }
                        // Video articles with videoStyle 0 never use the large image.
                        if (itemCell != null && itemCell.videoStyle == 0 && itemData.isVideoArticle()) {
                            hasLargeImage = false;
                        }
                        // Data-saving branch: not Wi-Fi, no network or flowMode other than 1, not
                        // a preload item or flowMode 2, not covered by the 4G image setting, and
                        // not playable. Offline prefers group over middle. Online prefers middle
                        // and turns a group into middle, so a cell with only a group gets layout 0
                        // and bindLayoutImages uses its first list image.
                        if (!wifiNetwork && (!hasNetwork || flowMode != 1) && (!isPreloadItem || flowMode == 2)
                                && (!loadImage4G || networkType != NetworkUtils.NetworkType.MOBILE_4G)
                                && !itemCell.isPlayableVideo()) {
                            if (!hasNetwork) {
                                hasLargeImage = false;
                                if (hasGroupImage) {
                                    hasMiddleImage = false;
                                }
                            } else {
                                hasLargeImage = false;
                                if (hasMiddleImage) {
                                    hasGroupImage = false;
                                } else if (hasGroupImage) {
                                    hasMiddleImage = true;
                                    hasGroupImage = false;
                                }
                            }
                        } else if (hasLargeImage) {
                            hasGroupImage = false;
                            hasMiddleImage = false;
                        } else if (hasGroupImage) {
                            hasMiddleImage = false;
                        }
                        blockFlag[0] = hasLargeImage;
                        blockFlag[1] = hasGroupImage;
                        blockFlag[2] = hasMiddleImage;
                    }
                    layoutType = VideoFeedCell.layoutFlags[0] ? 2
                            : VideoFeedCell.layoutFlags[1] ? 1 : VideoFeedCell.layoutFlags[2] ? 0 : 3;
                }
            } else {
                layoutType = -1;
            }
        } else {
            layoutType = -1;
        }
        return layoutType;
    }

    /**
     * Plays only with a controller and an article. With no network it shows a toast. On mobile
     * data without permission it asks in a dialog that cannot be cancelled, logging show, play and
     * stop events. Otherwise it plays at once.
     */
    public final void showNetworkAlert() {
        if (videoControllerContext != null && videoControllerContext.getVideoController() != null && videoItem != null) {
            if (!com.ss.android.common.util.NetworkUtils.isNetworkAvailable(this.context)) {
                DimensUtils.showToast(this.context, R.drawable.close_popup_textpage, R.string.network_unavailable);
            } else if (!com.ss.android.common.util.NetworkUtils.isWifi(this.context) && !appConfig.allowMobilePlay) {
                AlertDialogBuilder builder = DialogFactory.createDialog(this.context);
                long itemId = -1L;
                long groupId = -1L;
                if (feedItem != null) {
                    itemId = feedItem.getArticleId();
                    Article article = feedItem.article;
                    if (article != null) {
                        groupId = article.groupId;
                    }
                }
                final Context dialogContext = this.context;
                final long finalGroupId = groupId;
                final long finalItemId = itemId;
                builder.setMessage(R.string.video_mobile_play_dlg_content);
                builder.setPositiveButton(R.string.video_mobile_play, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        EventLogger.logEvent(dialogContext, "video", "net_alert_play", finalGroupId, finalItemId);
                        playVideoNow();
                    }
                });
                builder.setNegativeButton(R.string.video_mobile_stop, new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        EventLogger.logEvent(dialogContext, "video", "net_alert_stop", finalGroupId, finalItemId);
                    }
                });
                EventLogger.logEvent(dialogContext, "video", "net_alert_show", groupId, itemId);
                builder.setCancelable(false);
                builder.show();
            } else {
                playVideoNow();
            }
        }
    }

    @Override
    public final CellRef getItem() {
        return feedItem;
    }

    @Override
    public final View getItemView() {
        // The cover layout is the view the player attaches to.
        return videoCoverLayout;
    }

    /**
     * Selecting this row releases its media if the controller plays this video in the stream tab.
     * Deselecting starts autoplay when connected, autoplay is enabled and not mode 2, nothing is
     * playing, and either mobile playback is allowed with mode 0 or the device is on Wi-Fi.
     */
    @Override
    public final void setSelected(boolean isSelected) {
        if (isSelected) {
            if (videoControllerContext != null) {
                IVideoController videoController = videoControllerContext.getVideoController();
                if (videoController != null && videoItem != null && !AppHelpers.isEmpty(videoItem.videoId)
                        && videoControllerContext.isStreamTab() && videoItem.videoId.equals(videoController.getVideoId())) {
                    videoController.releaseMedia();
                }
            }
        } else if (videoControllerContext != null && utilsHelper.isConnected() && appConfig.autoPlayMode != 2
                && appConfig.isAutoPlayEnabled()) {
            IVideoController videoController = videoControllerContext.getVideoController();
            if (videoController != null && videoItem != null && !AppHelpers.isEmpty(videoItem.videoId)
                    && videoControllerContext.isStreamTab() && !videoController.isVideoPlaying()
                    && (appConfig.allowMobilePlay && appConfig.autoPlayMode == 0 || com.ss.android.common.util.NetworkUtils.isWifi(context))) {
                videoControllerContext.initVideoView();
                appConfig.currentFeedItem = videoItem;
                int width = this.imageWidth;
                int height = largeImage.getHeight();
                if (videoItem.videoId.equals(videoController.getVideoId())) {
                    // Continue mode 1 resumes a video that was paused from the list. Any other
                    // mode releases it.
                    if (appConfig.continuePlayMode == 1) {
                        if (videoController.isPauseFromList()) {
                            appConfig.currentFeedItem = videoItem;
                            videoController.resumeMedia(largeImage, relatedVideoContainer);
                            videoController.continuePlay(true);
                        }
                    } else {
                        videoController.releaseMedia();
                    }
                } else {
                    videoController.play(feedItem, width, height, largeImage, relatedVideoContainer, true);
                }
            }
        }
    }

    /**
     * Starts this cell's video in the stream tab. If the controller already holds it, the cell
     * resumes it in place. Otherwise it starts fresh with the end-of-play listener.
     */
    final void playVideoNow() {
        if (videoControllerContext != null) {
            IVideoController videoController = videoControllerContext.getVideoController();
            if (videoController != null && videoItem != null && !AppHelpers.isEmpty(videoItem.videoId)
                    && videoControllerContext.isStreamTab()) {
                videoControllerContext.initVideoView();
                appConfig.currentFeedItem = videoItem;
                int width = this.imageWidth;
                int height = largeImage.getHeight();
                if (videoItem.videoId.equals(videoController.getVideoId())) {
                    playVideoInCell();
                } else {
                    videoController.play(feedItem, width, height, largeImage, relatedVideoContainer, false);
                    videoController.setPlayCompleteListener(playCompleteListener);
                }
            }
        }
    }

    /**
     * Returns true only when the controller already holds this video and it was moved into this
     * cell. Large-image playable style 2 is excluded and never resumes here.
     */
    private boolean playVideoInCell() {
        boolean alreadyPlay = true;
        if (videoControllerContext != null && !(feedItem != null && feedItem.isShowLargeImage()
                && feedItem.isPlayableVideo() && feedItem.videoStyle == 2)) {
            IVideoController videoController = videoControllerContext.getVideoController();
            if (videoController != null && videoItem != null && !AppHelpers.isEmpty(videoItem.videoId)) {
                if (videoItem.videoId.equals(videoController.getVideoId())) {
                    appConfig.currentFeedItem = videoItem;
                    videoController.resumeMedia(largeImage, relatedVideoContainer);
                } else {
                    alreadyPlay = false;
                }
            } else {
                alreadyPlay = false;
            }
        } else {
            alreadyPlay = false;
        }
        return alreadyPlay;
    }

    /**
     * Builds the extra fields of the new info layout: count (0x4000), verified user (0x800),
     * verified text (0x1000), keyword (0x2000) and extra text (0x10000). Once inflated, the new
     * layout replaces the top and right info rows.
     */
    private void fillInfoLayoutExtras(InfoLayout.InfoLayoutData data) {
        if (feedItem.readCount > 0) {
            int videoCount = feedItem.readCount;
            String videoTxt = videoItem.isVideoArticle() ? context.getString(R.string.feed_video_count)
                    : context.getString(R.string.pgc_detail_count_prefix);
            data.countText = AppHelpers.formatCount(videoCount) + videoTxt;
            data.flags |= 0x4000;
        }
        if (feedItem.userVerified == 1) {
            data.flags |= 0x800;
        }
        String verified = feedItem.verifiedContent;
        if (!AppHelpers.isEmpty(verified)) {
            data.verifiedText = verified;
            data.flags |= 0x1000;
        }
        if (!AppHelpers.isEmpty(videoItem.keywords)) {
            data.flags |= 0x2000;
            data.keyword = videoItem.keywords;
        }
        if (!AppHelpers.isEmpty(videoItem.tinyToutiaoUrl)) {
            data.extraText = videoItem.tinyToutiaoUrl;
            data.flags |= 0x10000;
        }
        if (newInfoLayout != null) {
            newInfoLayout.setVisibility(View.VISIBLE);
            if (topInfoLayout != null) {
                topInfoLayout.setVisibility(View.GONE);
            }
            if (rightInfoLayout != null) {
                rightInfoLayout.setVisibility(View.GONE);
            }
            newInfoLayout.setDislikeOnClickListener(dislikeClickListener);
            newInfoLayout.setSourceOnClickListener(sourceClickListener);
            newInfoLayout.bindInfo(data);
        }
    }

    /**
     * The style-0 gallery divider spans the full width. Every other layout indents it by the
     * horizontal margin.
     */
    private void alignTitleMargins() {
        if (layoutType == 4 && layoutStyle == 0) {
            DimensUtils.setLayoutMargins(dividerView, 0, (int) DimensUtils.dipToPx(context, 0.0F), 0, -3);
        } else {
            DimensUtils.setLayoutMargins(dividerView, horizontalMargin, (int) DimensUtils.dipToPx(context, 0.0F),
                    horizontalMargin, -3);
        }
    }

    /**
     * Created on first use and shared by every comment tag to colour the user name.
     */
    ForegroundColorSpan commentUserSpan;
}
