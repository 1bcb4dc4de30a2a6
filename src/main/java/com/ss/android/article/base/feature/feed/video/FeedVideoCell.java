/*
 * Binds one feed entry and its Article into a video list row, picks one of several card layouts
 * from the entry's video style, and wires the row's handlers for play, digg/bury, comments,
 * sharing and author or source navigation. updateDivider is the bind step: it caches the article
 * in feedItem2, sets bindState to 2, registers the digg and favorite callbacks on EventBus and
 * chooses cellType2. refresh is the unbind step: it unregisters those callbacks, closes the share
 * row, calls applySwitchSourceTheme to put every layout back to its default and clears the large
 * image. The click handlers read feedItem2, cellType2 and bindState, so they rely on a bind having
 * happened first. Playback runs from playClickListener through applyCoverThemeIfVisible, which
 * checks the network and may show a dialog, to playVideo, which hands this row's image and
 * container to the shared video controller.
 */
package com.ss.android.article.base.feature.feed.video;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.v4.view.animation.PathInterpolatorCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.helper.ViewAnimator;
import com.ss.android.action.ActionController;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.cache.ArticleCache;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.favorite.FavoriteActivity;
import com.ss.android.article.base.feature.feed.FeedCardState;
import com.ss.android.article.base.feature.feed.FeedItemHolder;
import com.ss.android.article.base.feature.feed.activity.InfoLayout;
import com.ss.android.article.base.feature.list.FeedActionHandler;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.PgcUser;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.feature.share.ArticleShareHelper;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.feature.video.cache.VideoCacheController;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.ui.ForeGroundImageView;
import com.ss.android.article.base.ui.IconSpan;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.article.base.utils.TimeFormatter;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.feed.R;
import com.ss.android.image.FeedLoader;
import com.ss.android.image.model.ImageInfo;
import com.ss.android.model.FeedItem;
import com.ss.android.model.PendingRequest;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.BatchActionService;
import com.ss.android.newmedia.widget.SchemeRouteActivity;
import com.ss.android.newmedia.widget.DateFormatter;
import com.ss.android.newmedia.widget.PopupToast;

import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also serves as the row's FeedCardState: isLoaded and resetLoaded expose the deferred-image flag
 * that bind sets when the shared auto-play flag is on, so the owner can load images later through
 * loadImages.
 */
@SuppressWarnings("DuplicateStringLiteralInspection")
public final class FeedVideoCell extends VideoFeedViewHolder implements FeedCardState {
    /**
     * Article of the currently bound entry, copied from feedItem.article at bind. Every handler
     * reads it; when the entry has no article it is null and bindState stays -1, so the layout
     * steps are skipped.
     */
    public Article feedItem2;
    /**
     * Loads avatars and source icons during bind; applySwitchSourceTheme uses it again to clear
     * the top source icon and the switch-row avatar.
     */
    public FeedLoader imageLoader;
    /**
     * Handed to infoLayout at bind, but only when that layout has no loader yet, so the first
     * bound loader stays for the life of the row.
     */
    public FeedLoader infoAvatarLoader;
    /**
     * Card layout chosen at bind: 0 info row, 1 digg row, 2 no-digg row, 3 more-comments block, 4
     * author row for style 7, 5 author row for styles 8 and 12, 6 switch row for style 9. Unbind
     * reads it to know which layout to undo, so it must not change between bind and refresh.
     */
    int cellType2;
    /**
     * Share and action helper; not assigned in this class. The favorite callback is registered and
     * unregistered only when it is non-null, so it must hold the same nullness between bind and
     * refresh.
     */
    public ArticleShareHelper videoActionHelper;
    /**
     * -1 once bind starts, 2 after a bind that found an article. The value 2 gates the digg
     * callback's redraw, loadImages, applySwitchSourceTheme and the image clearing in refresh.
     */
    int bindState;
    /**
     * Copy of feedItem.videoStyle taken at bind; styles 5 and 9 get special handling in bind, play
     * and unbind.
     */
    int itemType;
    /**
     * True when bit 0x80 of cellFlag is set and articleId is not positive; it makes a non-playable
     * title row show the top source row. Example: cellFlag 0x81 with articleId 0 gives true, with
     * articleId 5 gives false.
     */
    private boolean hasAdId;
    /**
     * hasPlayableVideo() at bind time; unbind uses it to restore the non-video margins, paddings
     * and comment background.
     */
    private boolean isGroupCell;
    /**
     * Pinned flag of the article; on unbind a pinned style-2 row gets its large-time badge icon
     * restored.
     */
    private boolean isPinned;
    /**
     * True when articleId is positive. It blocks hasAdId and, for the switch row, adds the spread
     * icon to the source label.
     */
    private boolean showDuration;
    /**
     * Left edge of authorVideoDigg captured when the share row opens; refresh needs it to build
     * the closing animation and then resets it to 0.
     */
    private int digBaseLeft;
    /**
     * Left edge of authorVideoCommentCount captured together with digBaseLeft and reset the same
     * way.
     */
    private int repostBaseLeft;
    /**
     * Set when a bind happens while autoPlayFlag is on. The owner reads it through isLoaded
     * and clears it with resetLoaded. refresh always resets it.
     */
    private boolean playPending = false;

    /**
     * Set after the play click opens the share row, so it opens at most once per bind; refresh
     * closes the row and clears it.
     */
    public boolean isShareOpened = false;
    /**
     * Written only by refresh: 1 when the share row was already closed, 2 when refresh had to
     * close it; starts at 0.
     */
    public int shareState = 0;

    /**
     * Opens the entry's sourceOpenUrl through the scheme router. Bind attaches it only when that
     * URL is non-empty, and the click checks again, so an empty URL does nothing.
     */
    private View.OnClickListener openLinkListener = new View.OnClickListener() {

        @Override
        public final void onClick(final View v) {
            // feedItem here is the superclass entry, not feedItem2; the URL lives on the entry.
            if (!AppHelpers.isEmpty(feedItem.sourceOpenUrl)) {
                SchemeRouteActivity.openUrl(context, feedItem.sourceOpenUrl, null);
            }
        }
    };

    /**
     * Author tap handler with two paths. A video-subject article with an open URL logs
     * feed_enter_pgc with pgc 0 and opens the URL; anything else needs a media user with a
     * positive id and opens that profile.
     */
    private View.OnClickListener pgcClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Example: videoSubjectId 12 with an empty sourceOpenUrl fails this test and falls
            // through to the profile path.
            if (feedItem2.videoSubjectId > 0L && !AppHelpers.isEmpty(feedItem.sourceOpenUrl)) {
                JSONObject enterParams = new EnterParamsBuilder()
                        .put("pgc", 0)
                        .put("video_subject_id", feedItem2.videoSubjectId)
                        .params;
                EventLogger.onEvent(context, "video", "feed_enter_pgc", feedItem2.groupId, 0L, enterParams);
                SchemeRouteActivity.openUrl(context, feedItem.sourceOpenUrl, null);
            } else {
                PgcUser pgcUser = feedItem2.mediaInfo;
                // Without mediaInfo or with mediaId 0 the tap does nothing at all.
                if (pgcUser != null && pgcUser.mediaId > 0L) {
                    int displayType = feedItem.videoStyle;
                    // Only styles 7, 8, 9 and 12 log the event; pgc is 0 for style 7 and 1 for the
                    // other three. Other styles open the profile without logging.
                    switch (displayType) {
                        case 7:
                        case 8:
                        case 9:
                        case 12:
                            JSONObject enterParams = new EnterParamsBuilder()
                                    .put("pgc", displayType == 7 ? 0 : 1)
                                    .put("video_subject_id", feedItem2.videoSubjectId)
                                    .params;
                            EventLogger.onEvent(context, "video", "feed_enter_pgc", feedItem2.groupId, pgcUser.mediaId, enterParams);
                            break;
                        default:
                            break;
                    }
                    // Reached for every style once the media id is positive, so logging and
                    // navigation are independent.
                    PgcActivity.startProfile(context, pgcUser.mediaId, feedItem2.itemId, "video_feed_author", 0);
                }
            }
        }
    };

    /**
     * Press feedback for the author avatar wrapper; attached together with pgcClickListener in
     * layouts 4 and 5.
     */
    private View.OnTouchListener touchListener = new PressAlphaTouchListener();

    /**
     * EventBus handler for item state changes. It expects the argument layout posted by
     * onDiggOrBury: a type, the group id as a Long and a StatsUpdater. Every bound row with the
     * same group, including the row that posted, applies the new counts, which keeps duplicate
     * rows in sync.
     */
    private ActionCallback diggCallback = new ActionCallback() {

        @Override
        public final Object onCallback(Object... args) {
            long groupId = (Long) args[1];
            FeedItem.StatsUpdater updater = (FeedItem.StatsUpdater) args[2];
            // The article model is updated even when the row is not in the bound state; only the
            // redraw below needs bindState 2.
            if (feedItem2 != null && feedItem2.groupId == groupId) {
                updater.applyTo(feedItem2);
                if (bindState == 2) {
                    // Which views are redrawn depends on the layout. Layout 4 only refreshes
                    // selection because its buttons show no counts there; layouts 0, 2 and 5 have
                    // no case and are not redrawn.
                    switch (cellType2) {
                        case 1:
                            if (diggInfoLayout != null && diggInfoLayout.getVisibility() != View.GONE) {
                                updateDiggText(diggLayout, buryLayout);
                            }
                            break;
                        case 3:
                            if (moreCommentsHolder.mRoot != null && moreCommentsHolder.mRoot.getVisibility() != View.GONE) {
                                updateDiggText(moreCommentsHolder.mDigg, moreCommentsHolder.mBury);
                            }
                            break;
                        case 4:
                            if (authorVideoLayout != null && authorVideoLayout.getVisibility() != View.GONE) {
                                authorVideoDigg.setSelected(feedItem2.userDigg);
                                authorVideoBury.setSelected(feedItem2.userBury);
                            }
                            break;
                        case 6:
                            if (switchInfosLayout != null) {
                                updateDiggText(switchVideoDigg, switchVideoBury);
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
     * Handles favorite and media-button notifications from the share helper. It reacts only when
     * the sender in args[2] is this row's helper, logs a list event and aborts further delivery of
     * that event; any exception from the casts is swallowed and printed only in debug builds.
     */
    private ActionCallback favoriteCallback = new ActionCallback() {
        @Override
        public final Object onCallback(Object... args) {
            if (args != null && args.length >= 3) {
                try {
                    int type = (Integer) args[0];
                    Object itemModel = args[1];
                    // Identity comparison: another row's helper never matches, so only the
                    // originating row logs.
                    if (args[2] == videoActionHelper) {
                        switch (type) {
                            case 1:
                                if (itemModel == feedItem2) {
                                    EventLogger.onEvent(context, "xiangping", "video_list_favorite");
                                    // Stops the bus from handing this event to later subscribers
                                    // once this row has logged it.
                                    EventBus.abort();
                                }
                                break;
                            case 2:
                                if (itemModel == feedItem2) {
                                    EventLogger.onEvent(context, "xiangping", "video_list_unfavorite");
                                    EventBus.abort();
                                }
                                break;
                            case 3:
                                // Type 3 carries the media user, so it is compared with the
                                // article's mediaInfo rather than the article.
                                if (feedItem2.mediaInfo == itemModel) {
                                    EventLogger.onEvent(context, "xiangping", "video_list_pgc_button");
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
    /**
     * Comment preview tap; the feed owner opens the comment view for this position.
     */
    private final View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            feedConfig.handleCommentClick(position, v);
        }
    };
    /**
     * Whole-row tap: records the read state and the custom entry for this cell id before
     * delegating, so the row looks read when the list redraws after returning.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            VideoFeedViewHolder.recordRead(context, feedItem);
            appConfig.putCustomEntry(feedItem.cellId);
            feedConfig.handleItemClick(position, v);
        }
    };
    /**
     * Wrapper around this row that the share dialog receives as popIconHelper after it opens in
     * layout 5.
     */
    final FeedItemHolder feedActionHandler;
    /**
     * Dislike button on the info row; the feed owner handles it with mode 0.
     */
    private final View.OnClickListener dislikeListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            feedConfig.handlePopIconClick(position, v, 0);
        }
    };
    private final View.OnClickListener moreActionListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            feedConfig.handleMoreActionClick(position, v);
        }
    };
    /**
     * Delete button on a favorites row; see deleteFavorite.
     */
    private final View.OnClickListener deleteFavorListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            deleteFavorite();
        }
    };
    /**
     * Toggles the entity like button: any non-zero follow state becomes 0 and 0 becomes 1. The new
     * state is shown at once and queued as a pending request for the batch service, so the network
     * call happens later and independently of the UI.
     */
    private final View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            // Example: entityFollowed 2 becomes 0 (unliked), 0 becomes 1 (liked).
            feedItem2.entityFollowed = feedItem2.entityFollowed == 0 ? 1 : 0;
            boolean selected = feedItem2.entityFollowed > 0;
            entityLike.setSelected(selected);
            entityLike.setText(selected ? R.string.liked : R.string.like);
            Context context = FeedVideoCell.this.context;
            Article article = feedItem2;
            AccountManager2 accountData = AccountManager2.getInstance();
            if (context != null && article != null) {
                JSONObject object = new JSONObject();
                try {
                    // Logged-in users are identified by user id with uid_type 12, guests by device
                    // id with uid_type 14.
                    if (accountData.isLogin) {
                        object.put("uid_type", "12");
                        object.put("uid", String.valueOf(accountData.userId));
                    } else {
                        object.put("uid_type", "14");
                        object.put("uid", String.valueOf(AppLog.getDeviceId()));
                    }
                    object.put("entity_id", String.valueOf(article.entityId));
                    object.put("entity_full_name", article.entityWord);
                    object.put("entity_name", article.entityWord);
                    // like_status carries the already toggled value, so the server receives the
                    // state the user now sees.
                    object.put("like_status", String.valueOf(article.entityFollowed));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Pending request of type 1 keyed by the entity id and stamped with the current
                // time; its body, method and target URL are set below.
                PendingRequest request = new PendingRequest(1, String.valueOf(article.entityId),
                        System.currentTimeMillis());
                request.entityJson = object.toString();
                request.requestMethod = 1;
                request.url = ApiUrls.EntityLikeUrl;
                // The article with its new follow state goes to the cache before the request is
                // queued.
                ArticleCache.getInstance(context).saveArticle(article);
                AppData.getInstance().addPendingRequest(request);
                // Starting the batch service flushes the queue; any failure to start it is ignored
                // and the request stays queued.
                try {
                    context.startService(new Intent(context, BatchActionService.class));
                } catch (Throwable e) {
                }
            }
            // Logged after the toggle, so the event name reflects the new state: list_like after
            // liking, list_unlike after unliking.
            EventLogger.onEvent(FeedVideoCell.this.context, "like", selected ? "list_like" : "list_unlike",
                    feedItem2.groupId, 0L, applyAuthorVideoTheme());
        }
    };

    /**
     * Entity row tap: logs list_click with the entity params and opens the entity scheme when one
     * is set.
     */
    private final View.OnClickListener openInfoListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            EventLogger.onEvent(context, "like", "list_click", feedItem2.groupId, 0L, applyAuthorVideoTheme());
            String openUrl2 = feedItem2.entityScheme;
            if (!AppHelpers.isEmpty(openUrl2)) {
                SchemeRouteActivity.openUrl(context, openUrl2, null);
            }
        }
    };

    /**
     * Handles the three exposed share buttons in the author row. It tags the share as list_share
     * with exposed icons and maps the button to a target: moment 1, wechat 2, qq 3. Other ids only
     * merge the extra params.
     */
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view != null && videoActionHelper != null && feedItem2 != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("source_type", "video");
                    jsonObject.put("section", "list_share");
                    jsonObject.put("fullscreen", "notfullscreen");
                    jsonObject.put("icon_seat", "exposed");
                } catch (JSONException e) {
                }
                videoActionHelper.position = "list";
                videoActionHelper.mergeExtra(jsonObject);
                int id = view.getId();
                if (id == R.id.feed_share_moment) {
                    videoActionHelper.shareTo(1, feedItem2);
                } else if (id == R.id.feed_share_qq) {
                    videoActionHelper.shareTo(3, feedItem2);
                } else if (id == R.id.feed_share_wechat) {
                    videoActionHelper.shareTo(2, feedItem2);
                }
            }
        }
    };

    /**
     * Single click listener for every action button across the layouts, dispatching on view id.
     * Digg and bury pairs go to onDiggOrBury with the bury view first and the digg view second;
     * comment ids open the detail at the comments; repost and more ids open share or more dialogs.
     */
    private View.OnClickListener diggBuryListener = new View.OnClickListener() {
        @Override
        public final void onClick(View view) {
            if (view != null) {
                int id = view.getId();
                if (id == R.id.switch_video_digg || id == R.id.switch_video_bury) {
                    // The two switch-row ids share one branch; the flag is true only for the digg
                    // id.
                    onDiggOrBury(id == R.id.switch_video_digg, switchVideoBury, switchVideoDigg);
                } else if (id == R.id.bury_layout) {
                    onDiggOrBury(false, buryLayout, diggLayout);
                } else if (id == R.id.multi_video_bury_layout) {
                    onDiggOrBury(false, moreCommentsHolder.mBury, moreCommentsHolder.mDigg);
                } else if (id == R.id.digg_layout) {
                    onDiggOrBury(true, buryLayout, diggLayout);
                } else if (id == R.id.multi_video_digg_layout) {
                    onDiggOrBury(true, moreCommentsHolder.mBury, moreCommentsHolder.mDigg);
                } else if (id == R.id.author_video_digg_layout) {
                    onDiggOrBury(true, authorVideoBury, authorVideoDigg);
                } else if (id == R.id.author_video_bury_layout) {
                    onDiggOrBury(false, authorVideoBury, authorVideoDigg);
                } else if (id == R.id.cover_action_comment_count || id == R.id.video_comment_in_no_digg
                        || id == R.id.comment_wrapper || id == R.id.comments_wrapper
                        || id == R.id.author_video_comment_count || id == R.id.switch_video_comment_count) {
                    // Same read-marking as a row tap before opening the comments.
                    VideoFeedViewHolder.recordRead(context, feedItem);
                    appConfig.putCustomEntry(feedItem.cellId);
                    // With zero comments the four-argument call is used, passing an extra true
                    // flag to the owner.
                    if (feedItem2 != null && feedItem2.commentCount == 0) {
                        feedConfig.handleItemClick(position, view, true, true);
                    } else {
                        feedConfig.handleItemClick(position, view, true);
                    }
                    sendVideoEvent("video_list_enter_comment");
                } else if (id == R.id.video_repost_in_no_digg) {
                    if (videoActionHelper != null && feedItem != null && feedItem.article != null) {
                        long adId = feedItem != null ? feedItem.articleId : 0L;
                        videoActionHelper.share(feedItem2, adId, false);
                    }
                } else if (id == R.id.author_video_action && cellType2 == 4 || id == R.id.switch_video_action) {
                    if (videoActionHelper != null && feedItem != null && feedItem.article != null) {
                        long adId = feedItem != null ? feedItem.articleId : 0L;
                        videoActionHelper.showVideoMore(feedItem2, adId);
                    }
                } else if (id == R.id.more || id == R.id.cover_action_repost) {
                    if (videoActionHelper != null && feedItem != null && feedItem.article != null) {
                        long adId = feedItem != null ? feedItem.articleId : 0L;
                        videoActionHelper.showVideoMore(feedItem2, adId);
                    }
                } else if (id == R.id.author_video_action && cellType2 == 5 && videoActionHelper != null
                        && feedItem != null && feedItem.article != null) {
                    long adId;
                    if (feedItem != null) {
                        adId = feedItem.articleId;
                    } else {
                        adId = 0L;
                    }
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("source_type", "video");
                        jsonObject.put("section", "list_more");
                        jsonObject.put("fullscreen", "notfullscreen");
                        jsonObject.put("icon_seat", "inside");
                    } catch (JSONException e) {
                    }
                    videoActionHelper.position = "list";
                    videoActionHelper.mergeExtra(jsonObject);
                    // Video-subject articles get the subject dialog mode; others get the more
                    // dialog that includes digg buttons.
                    if (feedItem != null && feedItem.article != null && feedItem.article.videoSubjectId > 0L) {
                        ArticleShareHelper helper = videoActionHelper;
                        Article article = feedItem2;
                        FeedItemHolder holder = feedActionHandler;
                        helper.position = "list";
                        helper.showShareDialog(article, adId, false, BaseActionDialog.DisplayMode.VIDEO_SUBJECT, true,
                                ArticleShareHelper.VIDEO_LIST_SHARE_BUTTON);
                        // The holder is attached after the dialog is shown, on the same helper
                        // instance.
                        helper.popIconHelper = holder;
                    } else {
                        ArticleShareHelper helper = videoActionHelper;
                        Article article = feedItem2;
                        FeedItemHolder holder = feedActionHandler;
                        helper.position = "list";
                        helper.showShareDialog(article, adId, false, BaseActionDialog.DisplayMode.VIDEO_MORE_WITH_DIGG,
                                true, ArticleShareHelper.VIDEO_LIST_SHARE_BUTTON);
                        helper.popIconHelper = holder;
                    }
                }
            }
        }
    };

    /**
     * Play tap on the cover or play icon. With a live video controller and an entry that is not
     * deleted, it may reveal the switch row, records this entry as the current one and hands off
     * to applyCoverThemeIfVisible; otherwise it behaves like a row tap and opens the detail.
     */
    private final View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public final void onClick(View v) {
            if (!feedItem.isDeleted && videoContext != null && videoContext.getVideoController() != null) {
                // Style 9 shows its switch row only once play is pressed; the comment block is
                // then re-evaluated because applyCoverTheme only shows it for style 9 when that
                // row is visible, and other rows' footers are collapsed.
                if (itemType == 9) {
                    DimensUtils.setViewVisibility(switchInfosLayout, View.VISIBLE);
                    divider.setVisibility(View.GONE);
                    applyCoverTheme();
                    hideOtherListBury(rootLayout);
                }
                // The playing item must be recorded before applyCoverThemeIfVisible starts
                // playback, because rebinding checks getCustomEntry to restore the switch row.
                appConfig.setCustomEntry(feedItem.cellId, feedItem.cellKey);
                applyCoverThemeIfVisible();
                // Opens the share row only with the share setting on, in author layouts 4 and 5,
                // and only once per bind; 300 is the animation length in milliseconds.
                if (appConfig.getAbSettings().isVideoListShare() && !isShareOpened
                        && (cellType2 == 4 || cellType2 == 5)) {
                    startEntryAnimation(300);
                    isShareOpened = true;
                }
            } else {
                // Fallback when the entry is deleted or no controller exists: same steps as
                // itemClickListener.
                appConfig.putCustomEntry(feedItem.cellId);
                VideoFeedViewHolder.recordRead(context, feedItem);
                feedConfig.handleItemClick(position, v);
            }
        }
    };

    /**
     * Callbacks from the player once a video ends. onShare opens the non-fullscreen share,
     * onReplay needs nothing here, and onItemShare shares to a chosen target.
     */
    private IVideoController.IPlayCompleteListener playCompleteListener = new IVideoController.IPlayCompleteListener() {
        @Override
        public final void onShare() {
            sendShareAction(false);
        }

        @Override
        public final void onReplay() {
        }

        @Override
        public final void onItemShare(int position1) {
            // Targets of 0 or less are ignored; positive values go straight to shareTo as the
            // target code.
            if (position1 > 0) {
                Article article = feedItem2;

                IVideoController iVideoController = videoContext.getVideoController();
                String fullScreenMode = "notfullscreen";
                if (iVideoController != null) {
                    // The fullscreen flag is read at the moment of sharing, since the user may
                    // have left fullscreen after playback ended.
                    fullScreenMode = iVideoController.isFullScreen() ? "fullscreen" : "notfullscreen";
                }
                if (videoActionHelper != null && article != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("source_type", "video");
                        jsonObject.put("section", "list_video_over");
                        jsonObject.put("fullscreen", fullScreenMode);
                        jsonObject.put("icon_seat", "exposed");
                    } catch (JSONException e) {
                    }

                    videoActionHelper.mergeExtra(jsonObject);
                    videoActionHelper.position = "list";
                    videoActionHelper.shareTo(position1, article);
                }
            }
        }
    };

    /**
     * Player more-button callbacks: the top button does nothing, the fullscreen one tags the share
     * as player_more and opens the full action sheet.
     */
    private IVideoController.IShareListener playerShareListener = new IVideoController.IShareListener() {
        @Override
        public final void onTopMoreClick() {
        }

        @Override
        public final void onFullScreenMoreClick() {
            if (videoActionHelper != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("source_type", "video");
                    jsonObject.put("section", "player_more");
                    jsonObject.put("fullscreen", "fullscreen");
                    jsonObject.put("icon_seat", "inside");
                } catch (JSONException e) {
                }

                videoActionHelper.mergeExtra(jsonObject);
                videoActionHelper.position = "list";
                sendShareAction(true);
            }
        }
    };

    /**
     * Shared auto-play switch read once per bind: when it is on, bind defers image loading and
     * marks the row pending.
     */
    private AtomicBoolean autoPlayFlag;
    /**
     * Popup used for the "already voted" hint; created on first use if the constructor got none.
     */
    private PopupToast animationHelper;
    /**
     * Shared animation overlay handed to every inflated digg and bury layout at bind.
     */
    private DiggAnimationView diggAnimationHelper;
    /**
     * From appConfig.shouldShowListDigg at construction and fixed for the row's life; it decides
     * between layout 1 and layout 2 for styles 3 and 6.
     */
    private boolean isPgcEnabled;
    /**
     * Feed item side margin, re-applied on unbind to the large image and to the divider of layouts
     * 4 to 6.
     */
    private int horizontalMargin;

    /**
     * The constructor that does the work; the public one forwards here with a zero guard byte.
     * When appConfig is null isPgcEnabled stays false, so styles 3 and 6 then always use layout 2.
     */
    private FeedVideoCell(Context context, NetworkMonitor networkMonitor, FeedActionHandler feedConfig,
                          ActionController actionController, int viewItemType, final DateFormatter dateFormatter,
                          int displayWidthPixels, int displayHeightPixels, AtomicBoolean autoPlayFlag,
                          PopupToast animationHelper, DiggAnimationView diggHelper, byte guard) {
        super(context, networkMonitor, feedConfig, actionController, viewItemType, dateFormatter,
                displayWidthPixels, displayHeightPixels);
        // Built after super so the holder wraps a fully constructed base.
        feedActionHandler = new FeedItemHolder(this);

        this.autoPlayFlag = autoPlayFlag;
        this.animationHelper = animationHelper;
        this.diggAnimationHelper = diggHelper;

        if (appConfig != null) {
            isPgcEnabled = appConfig.shouldShowListDigg();
        }
        horizontalMargin = this.context.getResources().getDimensionPixelSize(R.dimen.feed_item_horizontal_margin);
    }

    /**
     * Casts one digg or bury for the bound article. An article already dug or buried only shows a
     * hint and changes nothing, so each article takes at most one vote. Otherwise it logs, updates
     * the counts, broadcasts them on EventBus so diggCallback in every row showing the group
     * applies them, sends the action and animates. Example: diggCount 9 with no vote, digg tap:
     * userDigg true, count 10, broadcast {userDigg 1, diggCount 10}, label "10".
     */
    final void onDiggOrBury(boolean isDigg, DiggLayout otherBury, DiggLayout userDiggLayout) {
        // The hint is chosen by the existing vote, not by the button pressed: a row already dug
        // shows the digg hint even when bury is tapped.
        DiggLayout hintLayout = isDigg ? userDiggLayout : otherBury;

        if (feedItem2.userDigg) {
            animateViewOffset(hintLayout, R.drawable.close_popup_textpage, R.string.ss_hint_digg);
        } else if (feedItem2.userBury) {
            animateViewOffset(hintLayout, R.drawable.close_popup_textpage, R.string.ss_hint_bury);
        } else {
            sendVideoEvent(isDigg ? "video_list_digg" : "video_list_bury");

            // The ad id is sent only when the entry's article is this same object; otherwise 0.
            long adId = 0L;
            if (feedItem != null && feedItem.article == feedItem2) {
                adId = feedItem.articleId;
            }

            // Without an action helper or app config the vote is neither recorded nor sent, but
            // the animation below still plays.
            if (actionHelper != null && appConfig != null && feedItem2 != null) {
                int actionType;
                if (isDigg) {
                    feedItem2.userDigg = true;
                    feedItem2.diggCount++;
                    // Action codes sent below: 1 for digg, 2 for bury.
                    actionType = 1;
                } else {
                    feedItem2.userBury = true;
                    feedItem2.buryCount++;
                    actionType = 2;
                }
                FeedItem.StatsUpdater updater = new FeedItem.StatsUpdater();
                updater.userDigg = feedItem2.userDigg ? 1 : 0;
                updater.diggCount = feedItem2.diggCount;
                updater.userBury = feedItem2.userBury ? 1 : 0;
                updater.buryCount = feedItem2.buryCount;
                // The bus type is passed twice; diggCallback reads the group id from the second
                // slot and the updater from the third.
                EventBus.post(AbstractAppData.typeSpipeItemStateChanged, AbstractAppData.typeSpipeItemStateChanged,
                        Long.valueOf(feedItem2.groupId), updater);
                actionHelper.sendActionAt(actionType, feedItem2, adId);
            }
            DiggLayout animLayout = isDigg ? userDiggLayout : otherBury;
            if (feedItem2 != null && otherBury != null && userDiggLayout != null && animLayout != null) {
                // The author-row buttons keep their text and only animate; the other layouts also
                // get the new formatted counts.
                if (otherBury != authorVideoBury && userDiggLayout != authorVideoDigg) {
                    userDiggLayout.setText(AppHelpers.formatCount(feedItem2.diggCount));
                    otherBury.setText(AppHelpers.formatCount(feedItem2.buryCount));
                    animLayout.playAnimation();
                } else {
                    animLayout.playAnimation();
                }
                // Selection follows the model, so both buttons reflect the single vote after the
                // tap.
                userDiggLayout.setSelected(feedItem2.userDigg);
                otherBury.setSelected(feedItem2.userBury);
            }
        }
    }

    @SuppressWarnings("SameParameterValue")
    private void animateViewOffset(View v, int toX, int toY) {
        if (v != null && context != null) {
            if (animationHelper == null) {
                animationHelper = new PopupToast(context);
            }
            animationHelper.show(toX, toY);
        }
    }

    /**
     * Logs a list event under the xiangping category. Articles with a video subject also carry
     * video_subject_id with zero ids; an empty name or missing context logs nothing.
     */
    final void sendVideoEvent(String eventName) {
        if (context != null && !AppHelpers.isEmpty(eventName)) {
            if (feedItem2 != null && feedItem2.videoSubjectId > 0L) {
                JSONObject params = new EnterParamsBuilder().put("video_subject_id", feedItem2.videoSubjectId).params;
                EventLogger.onEvent(context, "xiangping", eventName, 0L, 0L, params);
            } else {
                EventLogger.onEvent(context, "xiangping", eventName);
            }
        }
    }

    /**
     * Opens the author-row share strip: avatar and name fade out while the title and share buttons
     * fade and slide in, and the digg and comment-count buttons slide left. Offsets are dp values
     * that shrink by 39 when the qq package is absent and its button is hidden, e.g. wechat 82
     * becomes 43. All twelve animators run together with the given duration.
     */
    public final void startEntryAnimation(int duration) {
        boolean isQqInstalled = AppUtils.isAppInstalled(context, "com.tencent.mobileqq");
        DimensUtils.setViewVisibility(feedShareQq, isQqInstalled ? View.VISIBLE : View.GONE);
        // Example at density 2 with the package installed: wechat moves by -164 px, moment by -86,
        // title by -228, qq by -8.
        int wechatOffset = isQqInstalled ? 82 : 43;
        int momentOffset = isQqInstalled ? 43 : 4;
        int titleOffset = isQqInstalled ? 114 : 75;
        int qqOffset = isQqInstalled ? 4 : 0;

        // The share buttons must be visible before the fade-in starts, otherwise the animation
        // runs on gone views.
        DimensUtils.setViewVisibility(feedShareWechat, View.VISIBLE);
        DimensUtils.setViewVisibility(feedShareTv, View.VISIBLE);
        DimensUtils.setViewVisibility(feedShareMoment, View.VISIBLE);

        Animator avatarFadeOut = ViewAnimator.fadeOut(authorAvatar);
        Animator nameFadeOut = ViewAnimator.fadeOut(authorName);

        Animator titleFadeIn = ViewAnimator.fadeIn(feedShareTv);
        Animator qqFadeIn = ViewAnimator.fadeIn(feedShareQq);
        Animator wechatFadeIn = ViewAnimator.fadeIn(feedShareWechat);
        Animator momentFadeIn = ViewAnimator.fadeIn(feedShareMoment);

        Animator titleTranslate = ViewAnimator.translateX(feedShareTv, 0, -(int) DimensUtils.dip2Px(context, titleOffset));
        Animator qqTranslate = ViewAnimator.translateX(feedShareQq, 0, -(int) DimensUtils.dip2Px(context, qqOffset));
        Animator wechatTranslate = ViewAnimator.translateX(feedShareWechat, 0, -(int) DimensUtils.dip2Px(context, wechatOffset));
        Animator momentTranslate = ViewAnimator.translateX(feedShareMoment, 0, -(int) DimensUtils.dip2Px(context, momentOffset));

        // Current left edges are stored before animating so refresh can build the reverse move;
        // they are only meaningful after layout.
        digBaseLeft = authorVideoDigg.getLeft();
        repostBaseLeft = authorVideoCommentCount.getLeft();

        // The end offset places the button at 15 dp from the parent's left. Example: left 300 px
        // at density 2 gives 30 - 300 = -270 px.
        Animator diggTranslate = ViewAnimator.translateX(authorVideoDigg, 0,
                (int) DimensUtils.dip2Px(context, 15.0F) - digBaseLeft);
        Animator repostTranslate = ViewAnimator.translateX(authorVideoCommentCount, 0,
                (int) DimensUtils.dip2Px(context, 76.0F) - repostBaseLeft);

        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(avatarFadeOut, nameFadeOut,
                titleFadeIn, qqFadeIn, wechatFadeIn, momentFadeIn,
                titleTranslate, qqTranslate, wechatTranslate, momentTranslate,
                diggTranslate, repostTranslate);
        // Same curve as the closing animation in refresh.
        animatorSet.setInterpolator(PathInterpolatorCompat.create(0.32F, 0.94F, 0.6F, 1.0F));
        animatorSet.setDuration(duration);
        animatorSet.start();
    }

    public FeedVideoCell(Context context, NetworkMonitor networkMonitor, FeedActionHandler feedConfig,
                         ActionController actionController, int viewItemType, final DateFormatter dateFormatter,
                         int displayWidthPixels, int displayHeightPixels, AtomicBoolean autoPlayFlag,
                         PopupToast animationHelper, DiggAnimationView diggHelper) {
        this(context, networkMonitor, feedConfig, actionController, viewItemType, dateFormatter,
                displayWidthPixels, displayHeightPixels, autoPlayFlag, animationHelper, diggHelper, (byte) 0);
    }

    /**
     * Removes the entry from favorites: clears the repin flag, decrements the count without going
     * below 0, sends action 5 with the entry's article id and lets the owner drop the row.
     * Example: repinCount 0 becomes -1 and is clamped back to 0.
     */
    final void deleteFavorite() {
        if (feedItem != null && feedItem2 != null) {
            feedItem2.userRepin = false;
            feedItem2.repinCount--;
            if (feedItem2.repinCount < 0) {
                feedItem2.repinCount = 0;
            }
            actionHelper.sendActionAt(5, feedItem2, feedItem.articleId);
            feedConfig.onDeleteFavorClick(feedItem);
        }
    }

    @Override
    protected final void updateDivider() {
        // The base bind runs first so feedItem is current before feedItem2 is read from it.
        super.updateDivider();
        feedItem2 = feedItem.article;
        // Set to -1 before the article check: a bind without an article stops here, and refresh
        // then returns early after its common cleanup.
        bindState = -1;

        if (feedItem2 != null) {
            if (videoActionHelper != null) {
                // Registration mirrors refresh, which unregisters under the same helper check.
                EventBus.register(AbstractAppData.typeFeedArticleUmeng, favoriteCallback);
            }
            EventBus.register(AbstractAppData.typeSpipeItemStateChanged, diggCallback);
            bindState = 2;
            deleteView.setOnClickListener(deleteFavorListener);
            rootLayout.setOnClickListener(itemClickListener);

            // These cached values are read again at unbind, so they describe the entry as it was
            // bound.
            isGroupCell = feedItem.hasPlayableVideo();
            itemType = feedItem.videoStyle;
            isPinned = feedItem2.isPinnedFlagged();
            showDuration = feedItem.articleId > 0L;
            // The feedItem null check cannot fail here because feedItem was already dereferenced
            // above.
            hasAdId = feedItem != null && (feedItem.cellFlag & 0x80) == 128 && !showDuration;
            if (infoLayout.imageLoader == null) {
                infoLayout.imageLoader = infoAvatarLoader;
            }
            // A title row is used only for entries without a playable video and not of style 5;
            // playable entries show their title on the cover instead.
            if (!feedItem.hasPlayableVideo() && itemType != 5) {
                titleView.setVisibility(View.VISIBLE);
                TextView textView = titleView;
                String targetText = feedItem2.title;

                if (AppHelpers.isEmpty(targetText)) {
                    DimensUtils.setViewVisibility(textView, View.GONE);
                } else {
                    Context context = this.context;
                    int[] indices = feedItem.adSizes;

                    AppData.isGuardPassed();
                    // feedItem.adSizes is passed as the index array for highlighting the title
                    // text.
                    textView.setText(highlightKeywords(context, targetText, indices));
                    int flags = textView.getPaintFlags();
                    // Strike-through is added for deleted articles; refresh removes it so a
                    // recycled row does not keep it.
                    if (feedItem2.deleted) {
                        textView.setPaintFlags(flags | Paint.STRIKE_THRU_TEXT_FLAG);
                    }
                    // Items already read (a positive read mark) are drawn disabled.
                    boolean visible = feedItem2.publishTime <= 0L;
                    textView.setEnabled(visible);
                    textView.requestLayout();
                }
                // The top source row is shown only for the hasAdId case.
                if (hasAdId) {
                    inflateTopSource();
                    ViewGroup avatarSourceLayout = topSourceLayout;
                    ForeGroundImageView avatarView = topSourceIcon;
                    TextView avatarNick = topSourceIconTv;
                    TextView avatarNickName = topSourceText;
                    boolean sourceShown;
                    if (avatarView != null && avatarNick != null && avatarNickName != null && avatarSourceLayout != null) {
                        String avatarUrl = null;
                        // Source text falls back to the media user's name; the avatar comes from
                        // the media user first and from sourceAvatar second.
                        String source = AppHelpers.nullToEmpty(feedItem2.source);
                        PgcUser pgcUser = feedItem2.mediaInfo;
                        if (pgcUser != null) {
                            avatarUrl = AppHelpers.nullToEmpty(pgcUser.avatarUrl);
                            if (AppHelpers.isEmpty(source)) {
                                source = AppHelpers.nullToEmpty(pgcUser.name);
                            }
                        }
                        // With no source text at all the source row is hidden and the title margin
                        // below is left alone.
                        if (AppHelpers.isEmpty(source)) {
                            avatarSourceLayout.setVisibility(View.GONE);
                            sourceShown = false;
                        } else {
                            if (AppHelpers.isEmpty(avatarUrl)) {
                                avatarUrl = AppHelpers.nullToEmpty(feedItem.sourceAvatar);
                            }
                            avatarSourceLayout.setVisibility(View.VISIBLE);
                            boolean clickable = !AppHelpers.isEmpty(feedItem.sourceOpenUrl);
                            // The row is clickable only when there is an open URL to follow.
                            avatarSourceLayout.setOnClickListener(clickable ? openLinkListener : null);
                            avatarSourceLayout.setClickable(clickable);

                            boolean notemoji = !AppHelpers.isEmpty(avatarUrl);

                            if (notemoji) {
                                avatarView.setVisibility(View.VISIBLE);
                                avatarNick.setVisibility(View.GONE);
                                imageLoader.loadImage(avatarView, avatarUrl);
                            } else {
                                avatarView.setVisibility(View.GONE);
                                avatarNick.setVisibility(View.VISIBLE);
                                // With no avatar, the first character of the source acts as a
                                // letter badge; source is non-empty here, so substring is in
                                // range.
                                avatarNick.setText(source.substring(0, 1));
                            }
                            avatarNickName.setText(source);
                            sourceShown = true;
                        }
                    } else {
                        sourceShown = false;
                    }
                    // The title margins are changed only when the source row is actually shown
                    // above it.
                    if (sourceShown) {
                        DimensUtils.updateLayoutMargin(titleView, -3, 0, -3, -3);
                    }
                }
            } else {
                titleView.setVisibility(View.GONE);
            }

            // 根据展示类型选择卡片样式
            cellType2 = 0;
            // Example: style 8 gives layout 5, style 3 with isPgcEnabled false gives layout 2,
            // style 2 stays layout 0 because none of these tests match.
            if (itemType == 5) {
                cellType2 = 3;
            } else if (feedItem.hasPlayableVideo()) {
                int displayType = feedItem.videoStyle;
                if ((displayType == 3 || displayType == 6) && isPgcEnabled) {
                    cellType2 = 1;
                } else if (((displayType == 3 || displayType == 6) && !isPgcEnabled) || displayType == 4) {
                    cellType2 = 2;
                } else if (displayType == 7) {
                    cellType2 = 4;
                } else if (displayType == 8 || displayType == 12) {
                    cellType2 = 5;
                } else if (displayType == 9) {
                    cellType2 = 6;
                }
            }
            // Layout 0 fills an InfoLayoutData. Flag bits set here: 2 info text, 1 source name,
            // 0x80 avatar, 4 reason, 0x200 digg text; the fill helpers add their own bits first.
            if (cellType2 == 0) {
                infoLayout.setVisibility(View.VISIBLE);
                InfoLayout.InfoLayoutData data = InfoLayout.InfoLayoutData.obtain();
                infoLayout.setDislikeOnClickListener(dislikeListener);
                infoLayout.setMoreActionClickListener(moreActionListener);

                fillVideoFlag(data);
                fillDuration(data);
                fillTitleInfo(data);

                // Info text priority: the entry's own infoDesc, else the repin count when the
                // superclass cellType is 4, else the comment count with its suffix.
                if (feedItem.isShowGroupImages()) {
                    String cellSubtitle = feedItem.infoDesc;
                    if (!AppHelpers.isEmpty(cellSubtitle)) {
                        data.infoDesc = cellSubtitle;
                        data.flags |= 2;
                    } else {
                        int commentCount = feedItem2.commentCount;
                        if (cellType == 4) {
                            int rePinCount = feedItem2.repinCount;
                            data.infoDesc = context.getString(R.string.pgc_repin) + AppHelpers.formatCount(rePinCount);
                            data.flags |= 2;
                        } else {
                            String comment = context.getString(R.string.comment_prefix);
                            data.infoDesc = AppHelpers.formatCount(commentCount) + comment;
                            data.flags |= 2;
                        }
                    }
                }

                // A source name is shown only for non-playable normal rows whose top source row is
                // hidden, so the source never appears twice.
                if (!feedItem.hasPlayableVideo() && feedItem.isNormalCell() && !DimensUtils.isViewVisible(topSourceLayout)) {
                    String source = AppHelpers.nullToEmpty(feedItem2.source);
                    if (cellType == 4) {
                        // In cellType 4 the source slot shows the read count instead of the source
                        // name.
                        source = context.getString(R.string.pgc_detail_count_prefix) + String.valueOf(feedItem.readCount);
                    }
                    if (source != null && !AppHelpers.isEmpty(source.trim())) {
                        if (feedItem.isShowAvatar()) {
                            PgcUser pgcUser = feedItem2.mediaInfo;
                            if (pgcUser != null && !AppHelpers.isEmpty(pgcUser.avatarUrl)) {
                                data.avatarUrl = AppHelpers.nullToEmpty(pgcUser.avatarUrl);
                            } else if (!AppHelpers.isEmpty(feedItem.sourceAvatar)) {
                                data.avatarUrl = AppHelpers.nullToEmpty(feedItem.sourceAvatar);
                            }
                            data.sourceIconStyle = feedItem.sourceIconStyle;
                            data.flags |= 0x80;
                        }
                        data.flags |= 1;
                        data.sourceName = source;
                    }
                }
                if (feedItem.hasReason()) {
                    data.flags |= 4;
                    data.reason = feedItem2.reason;
                }
                if (feedItem.isShowSingleImage()) {
                    int updateDiggCount = feedItem2.diggCount;
                    // A digg count is shown only when positive and not in cellType 4.
                    if (updateDiggCount > 0 && cellType != 4) {
                        String updateBury = context.getString(R.string.update_digg);
                        data.diggText = AppHelpers.formatCount(updateDiggCount) + updateBury;
                        data.flags |= 0x200;
                    }
                }
                // The top margin set here is reset to the title gap at unbind.
                infoLayout.bindData(data);
                ((ViewGroup.MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context.getResources()
                        .getDimensionPixelSize(R.dimen.feed_info_layout_image_gap);
            } else if (cellType2 == 1) {
                // Layout 1 shows digg, bury, comment and repost buttons under the cover.
                inflateDiggInfo();
                diggInfoLayout.setVisibility(View.VISIBLE);
                diggLayout.setText(AppHelpers.formatCount(feedItem2.diggCount));
                buryLayout.setText(AppHelpers.formatCount(feedItem2.buryCount));
                AppHelpers.showCount(coverActionCommentCount, feedItem2.commentCount);
                // Live videos hide their comment count in every layout that shows one.
                DimensUtils.setViewVisibility(coverActionCommentCount, feedItem2.isLiveVideo() ? View.GONE : View.VISIBLE);
                diggLayout.setSelected(feedItem2.userDigg);
                buryLayout.setSelected(feedItem2.userBury);
                diggLayout.setOnClickListener(diggBuryListener);
                buryLayout.setOnClickListener(diggBuryListener);
                coverActionCommentCount.setOnClickListener(diggBuryListener);
                coverActionRepost.setOnClickListener(diggBuryListener);
            } else if (cellType2 == 4) {
                // Layout 4 name source: the media user's name (avatar hidden), else sourceAvatar
                // with the source name, else the source name alone.
                inflateAuthorVideo();
                authorVideoLayout.setVisibility(View.VISIBLE);
                PgcUser pgcUser = feedItem2.mediaInfo;
                String avatarUrl = feedItem.sourceAvatar;
                if (pgcUser != null) {
                    DimensUtils.setViewVisibility(authorAvatar, View.GONE);
                    DimensUtils.setTextOrHide(authorName, pgcUser.name);
                    if (authorName.getVisibility() == View.VISIBLE) {
                        authorName.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi2_selector));
                    }
                } else if (!AppHelpers.isEmpty(avatarUrl)) {
                    DimensUtils.setViewVisibility(authorAvatar, View.VISIBLE);
                    imageLoader.loadImage(authorAvatar, avatarUrl);
                    DimensUtils.setTextOrHide(authorName, feedItem2.source);
                    if (authorName.getVisibility() == View.VISIBLE) {
                        authorName.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi1_selector));
                    }
                } else {
                    DimensUtils.setViewVisibility(authorAvatar, View.GONE);
                    DimensUtils.setTextOrHide(authorName, feedItem2.source);
                    if (authorName.getVisibility() == View.VISIBLE) {
                        authorName.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi1_selector));
                    }
                }
                // When the ad button binds, it replaces the digg, bury, comment and action
                // buttons; otherwise those buttons are shown and wired.
                if (!feedVideoButtonAd.bindAdWithItem(feedItem, feedItem2.adTrackInfo, true)) {
                    DimensUtils.setViewVisibility(authorVideoDigg, View.VISIBLE);
                    DimensUtils.setViewVisibility(authorVideoBury, View.VISIBLE);
                    DimensUtils.setViewVisibility(authorVideoWatchCount, View.GONE);
                    DimensUtils.setViewVisibility(feedVideoButtonAd, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoCommentCount, View.VISIBLE);
                    DimensUtils.setViewVisibility(authorVideoAction, View.VISIBLE);
                    authorVideoDigg.setSelected(feedItem2.userDigg);
                    DimensUtils.updateLayoutMargin(authorVideoDigg, 0, 0, (int) DimensUtils.dip2Px(context, 20.0F), 0);
                    authorVideoBury.setSelected(feedItem2.userBury);
                    AppHelpers.showCount(authorVideoCommentCount, feedItem2.commentCount);
                    DimensUtils.setViewVisibility(authorVideoCommentCount, feedItem2.isLiveVideo() ? View.GONE : View.VISIBLE);
                    DimensUtils.setViewVisibility(authorDivider, View.VISIBLE);
                    authorVideoAction.setImageResource(AppHelpers.themedRes(R.drawable.video_cover_comm_repost));
                    int horizontalPadding = DimensUtils.getScreenWidthPercent(context, 0.0375F);
                    authorVideoAction.setPadding(horizontalPadding, 0, horizontalPadding, 0);
                    DimensUtils.updateLayoutMargin(authorVideoAction, 0, -3, -3, -3);
                    authorVideoDigg.setOnClickListener(diggBuryListener);
                    authorVideoBury.setOnClickListener(diggBuryListener);
                    authorVideoCommentCount.setOnClickListener(diggBuryListener);
                    authorVideoAction.setOnClickListener(diggBuryListener);
                } else {
                    DimensUtils.setViewVisibility(authorVideoDigg, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoBury, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoWatchCount, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoCommentCount, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoAction, View.GONE);
                    DimensUtils.setViewVisibility(feedVideoButtonAd, View.VISIBLE);
                    // An ad without media user or avatar URL but with a source gets a letter badge
                    // from the source's first character.
                    if (pgcUser == null && feedItem2 != null && !AppHelpers.isEmpty(feedItem2.source) && AppHelpers.isEmpty(avatarUrl)) {
                        DimensUtils.setViewVisibility(adAvatarTv, View.VISIBLE);
                        DimensUtils.setText(adAvatarTv, feedItem2.source.substring(0, 1));
                        AppHelpers.roundCorners(adAvatarTv, feedItem.sourceIconStyle);
                    }
                }
                // Author navigation and share buttons are wired whether or not the ad button took
                // over.
                authorAvatarWrapper.setOnClickListener(pgcClickListener);
                authorAvatarWrapper.setOnTouchListener(touchListener);
                authorName.setOnClickListener(pgcClickListener);
                feedShareMoment.setOnClickListener(shareClickListener);
                feedShareQq.setOnClickListener(shareClickListener);
                feedShareWechat.setOnClickListener(shareClickListener);
                DimensUtils.updateLayoutMargin(divider, 0, -3, 0, -3);
                // Divider height is 5 dp or 11 dp depending on the video cell setting; unbind sets
                // it back to 0.5 dp.
                if (appConfig.getVideoSettings().isVideoCellChange()) {
                    DimensUtils.updateLayout(divider, -3, (int) DimensUtils.dip2Px(context, 5.0F));
                } else {
                    DimensUtils.updateLayout(divider, -3, (int) DimensUtils.dip2Px(context, 11.0F));
                }
                divider.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
                divider.setImageResource(AppHelpers.themedRes(R.color.ssxinmian3));
                int horizonPadding = (int) DimensUtils.dip2Px(context, 0.5F);
                divider.setPadding(0, horizonPadding, 0, horizonPadding);
            } else if (cellType2 == 5) {
                inflateAuthorVideo();
                authorVideoLayout.setVisibility(View.VISIBLE);
                PgcUser pgcUser = feedItem2.mediaInfo;
                String avatarUrl = feedItem.sourceAvatar;
                if (!AppHelpers.isEmpty(avatarUrl)) {
                    DimensUtils.setViewVisibility(authorAvatar, View.VISIBLE);
                    imageLoader.loadImage(authorAvatar, avatarUrl);
                    DimensUtils.setTextOrHide(authorName, feedItem2.source);
                    if (authorName.getVisibility() == View.VISIBLE) {
                        authorName.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi1_selector));
                    }
                } else if (pgcUser != null) {
                    String pgcAvatarUrl = pgcUser.avatarUrl;
                    if (!AppHelpers.isEmpty(pgcAvatarUrl)) {
                        DimensUtils.setViewVisibility(authorAvatar, View.VISIBLE);
                        imageLoader.loadImage(authorAvatar, pgcAvatarUrl);
                    } else {
                        DimensUtils.setViewVisibility(authorAvatar, View.GONE);
                    }
                    DimensUtils.setTextOrHide(authorName, pgcUser.name);
                    if (authorName.getVisibility() == View.VISIBLE) {
                        authorName.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi1_selector));
                    }
                } else {
                    DimensUtils.setViewVisibility(authorAvatar, View.GONE);
                    DimensUtils.setTextOrHide(authorName, feedItem2.source);
                    if (authorName.getVisibility() == View.VISIBLE) {
                        authorName.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi1_selector));
                    }
                }
                // The label is taken from feedItem.label first, then from adLabel; while a label
                // shows, the name is capped at 85 dp so both fit.
                if (!AppHelpers.isEmpty(feedItem.label)) {
                    authorName.setMaxWidth((int) DimensUtils.dip2Px(context, 85.0F));
                    DimensUtils.setViewVisibility(videoType, View.VISIBLE);
                    AppHelpers.showLabel(context, videoType, feedItem.labelStyle, feedItem.label, R.drawable.label_bg);
                } else if (!AppHelpers.isEmpty(feedItem.adLabel)) {
                    authorName.setMaxWidth((int) DimensUtils.dip2Px(context, 85.0F));
                    DimensUtils.setViewVisibility(videoType, View.VISIBLE);
                    AppHelpers.showLabel(context, videoType, feedItem.labelStyle, feedItem.adLabel, R.drawable.label_bg);
                } else {
                    DimensUtils.setViewVisibility(videoType, View.GONE);
                }
                // The non-ad layout 5 hides bury and shows the digg count as a raw number rather
                // than a formatted one.
                if (!feedVideoButtonAd.bindAdWithItem(feedItem, feedItem2.adTrackInfo, true)) {
                    DimensUtils.setViewVisibility(authorVideoWatchCount, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoDigg, View.VISIBLE);
                    DimensUtils.setViewVisibility(authorVideoBury, View.GONE);
                    AppHelpers.showCount(authorVideoCommentCount, feedItem2.commentCount);
                    DimensUtils.setViewVisibility(authorVideoCommentCount, feedItem2.isLiveVideo() ? View.GONE : View.VISIBLE);
                    DimensUtils.setViewVisibility(authorDivider, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoCommentCount, View.VISIBLE);
                    DimensUtils.setViewVisibility(authorVideoAction, View.VISIBLE);
                    DimensUtils.setViewVisibility(feedVideoButtonAd, View.GONE);
                    authorVideoAction.setImageResource(AppHelpers.themedRes(R.drawable.more_video_selector));
                    int paddingLeft = DimensUtils.getScreenWidthPercent(context, 0.015625F);
                    int paddingRight = DimensUtils.getScreenWidthPercent(context, 0.046875F);
                    authorVideoAction.setPadding(paddingLeft, 0, paddingRight, 0);
                    DimensUtils.updateLayoutMargin(authorVideoAction, (int) DimensUtils.dip2Px(context, 3.0F), -3, -3, -3);
                    authorVideoCommentCount.setOnClickListener(diggBuryListener);
                    authorVideoAction.setOnClickListener(diggBuryListener);
                    authorAvatarWrapper.setOnClickListener(pgcClickListener);
                    authorAvatarWrapper.setOnTouchListener(touchListener);
                    authorName.setOnClickListener(pgcClickListener);
                    authorVideoDigg.setSelected(feedItem2.userDigg);
                    authorVideoDigg.setText(String.valueOf(feedItem2.diggCount));
                    DimensUtils.updateLayoutMargin(authorVideoDigg, 0, 0, (int) DimensUtils.dip2Px(context, 12.0F), 0);
                    authorVideoDigg.setOnClickListener(diggBuryListener);
                    feedShareMoment.setOnClickListener(shareClickListener);
                    feedShareQq.setOnClickListener(shareClickListener);
                    feedShareWechat.setOnClickListener(shareClickListener);
                } else {
                    if (pgcUser == null && feedItem2 != null && !AppHelpers.isEmpty(feedItem2.source) && AppHelpers.isEmpty(avatarUrl)) {
                        DimensUtils.setViewVisibility(adAvatarTv, View.VISIBLE);
                        DimensUtils.setText(adAvatarTv, feedItem2.source.substring(0, 1));
                        AppHelpers.roundCorners(adAvatarTv, feedItem.sourceIconStyle);
                    }
                    if (AppHelpers.isEmpty(feedItem.adLabel)) {
                        DimensUtils.setViewVisibility(videoType, View.VISIBLE);
                        AppHelpers.showLabel(context, videoType, feedItem.labelStyle, "\u5e7f\u544a", R.drawable.label_bg);
                    }
                    authorName.setMaxWidth((int) DimensUtils.dip2Px(context, 150.0F));
                    DimensUtils.setViewVisibility(authorVideoWatchCount, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoDigg, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoBury, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoCommentCount, View.GONE);
                    DimensUtils.setViewVisibility(authorDivider, View.GONE);
                    DimensUtils.setViewVisibility(authorVideoAction, View.GONE);
                    DimensUtils.setViewVisibility(feedVideoButtonAd, View.VISIBLE);
                    authorAvatarWrapper.setOnClickListener(itemClickListener);
                    authorName.setOnClickListener(itemClickListener);
                }
                DimensUtils.updateLayoutMargin(divider, 0, -3, 0, -3);
                if (appConfig.getVideoSettings().isVideoCellChange()) {
                    DimensUtils.updateLayout(divider, -3, (int) DimensUtils.dip2Px(context, 5.0F));
                } else {
                    DimensUtils.updateLayout(divider, -3, (int) DimensUtils.dip2Px(context, 11.0F));
                }
                divider.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinxian1));
                divider.setImageResource(AppHelpers.themedRes(R.color.ssxinmian3));
                int horizonPadding = (int) DimensUtils.dip2Px(context, 0.5F);
                divider.setPadding(0, horizonPadding, 0, horizonPadding);
            } else if (cellType2 == 2) {
                // Layout 2 shows source, duration, comment and repost in a row without digg
                // buttons.
                inflateNoDiggInfo();
                noDiggInfoLayout.setVisibility(View.VISIBLE);
                videoSourceInNoDigg.setText(feedItem2.source);
                videoDurationInNoDigg.setText(TimeFormatter.formatDuration(feedItem2.videoDuration));
                DimensUtils.setViewVisibility(coverSource, View.GONE);
                DimensUtils.setViewVisibility(coverDuration, View.GONE);
                AppHelpers.showCount(videoCommentInNoDigg, feedItem2.commentCount);
                DimensUtils.setViewVisibility(videoCommentInNoDigg, feedItem2.isLiveVideo() ? View.GONE : View.VISIBLE);
                videoCommentInNoDigg.setOnClickListener(diggBuryListener);
                videoRepostInNoDigg.setOnClickListener(diggBuryListener);
            } else if (cellType2 == 3) {
                // Layout 3 shows a title, digg and bury buttons and up to all of the article's
                // comments as pooled text views.
                inflateMoreComments();
                moreCommentsHolder.mRoot.setVisibility(View.VISIBLE);
                DimensUtils.setTextOrHide(moreCommentsHolder.mVideoTitle, feedItem2.title);
                moreCommentsHolder.mVideoTitle.setEnabled(feedItem2.publishTime <= 0L);
                moreCommentsHolder.mDigg.setText(AppHelpers.formatCount(feedItem2.diggCount));
                moreCommentsHolder.mBury.setText(AppHelpers.formatCount(feedItem2.buryCount));
                AppHelpers.showCount(moreCommentsHolder.mCommentView, feedItem2.commentCount);
                DimensUtils.setViewVisibility(moreCommentsHolder.mCommentView, feedItem2.isLiveVideo() ? View.GONE : View.VISIBLE);
                moreCommentsHolder.mDigg.setSelected(feedItem2.userDigg);
                moreCommentsHolder.mBury.setSelected(feedItem2.userBury);
                moreCommentsHolder.mDigg.setOnClickListener(diggBuryListener);
                moreCommentsHolder.mBury.setOnClickListener(diggBuryListener);
                moreCommentsHolder.mCommentWrapper.setOnClickListener(diggBuryListener);
                moreCommentsHolder.mCommentMore.setOnClickListener(diggBuryListener);
                if (feedItem2.comments != null && feedItem2.comments.size() > 0) {
                    moreCommentsHolder.mCommentsWrapper.setVisibility(View.VISIBLE);
                    moreCommentsHolder.mCommentsWrapper.setOnClickListener(diggBuryListener);
                    // Each comment with non-empty text gets a view from CommentViewPool;
                    // applySwitchSourceTheme removes these views and recycles them into
                    // MoreCommentsHolder.pool at unbind.
                    for (CommentItem comment : feedItem2.comments) {
                        if (comment != null && !AppHelpers.isEmpty(comment.text)) {
                            TextView commentView = CommentViewPool.INSTANCE.obtain(context);
                            SpannableStringBuilder builder = new SpannableStringBuilder();
                            if (!AppHelpers.isEmpty(comment.userName)) {
                                String userName = comment.userName + ":  ";
                                builder.append(userName);
                                // One color span is created on first use and reused for every
                                // comment name of this row.
                                if (commentNameSpan == null) {
                                    commentNameSpan = new ForegroundColorSpan(AppHelpers.getColor(context, R.color.ssxinzi5));
                                }
                                builder.setSpan(commentNameSpan, 0, userName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            builder.append(comment.text);
                            commentView.setText(builder);
                            moreCommentsHolder.mCommentsWrapper.addView(commentView);
                            moreCommentsHolder.mCommentViews.add(commentView);
                        }
                    }
                } else {
                    moreCommentsHolder.mCommentsWrapper.setVisibility(View.GONE);
                }
                // Local entries hide the dividers; unbind shows them again.
                if (feedItem.isLocal) {
                    moreCommentsHolder.mDividerSpace.setVisibility(View.GONE);
                    moreCommentsHolder.mBottomDivider.setVisibility(View.GONE);
                }
            } else if (cellType2 == 6) {
                // Layout 6 hides its switch row at bind; the play tap reveals it, or the
                // custom-entry check further down does so when this row is the current entry.
                inflateSwitchInfos();
                PgcUser pgcUser = feedItem2.mediaInfo;
                if (pgcUser != null) {
                    String avatarUrl = pgcUser.avatarUrl;
                    if (!AppHelpers.isEmpty(avatarUrl)) {
                        DimensUtils.setViewVisibility(switchAvatar, View.VISIBLE);
                        imageLoader.loadImage(switchAvatar, avatarUrl);
                    } else {
                        DimensUtils.setViewVisibility(switchAvatar, View.GONE);
                    }
                    DimensUtils.setTextOrHide(switchName, pgcUser.name);
                    headNameInfos.setOnClickListener(pgcClickListener);
                } else {
                    DimensUtils.setViewVisibility(switchAvatar, View.GONE);
                    DimensUtils.setTextOrHide(switchName, feedItem2.source);
                    headNameInfos.setOnClickListener(null);
                }
                switchVideoDigg.setSelected(feedItem2.userDigg);
                switchVideoBury.setSelected(feedItem2.userBury);
                switchVideoDigg.setText(AppHelpers.formatCount(feedItem2.diggCount));
                switchVideoBury.setText(AppHelpers.formatCount(feedItem2.buryCount));
                switchVideoCommentCount.setText(AppHelpers.formatCount(feedItem2.commentCount), true);
                DimensUtils.setViewVisibility(switchVideoCommentCount, feedItem2.isLiveVideo() ? View.GONE : View.VISIBLE);
                switchVideoDigg.setOnClickListener(diggBuryListener);
                switchVideoBury.setOnClickListener(diggBuryListener);
                switchVideoCommentCount.setOnClickListener(diggBuryListener);
                switchVideoAction.setOnClickListener(diggBuryListener);
                switchInfosLayout.setVisibility(View.GONE);
                DimensUtils.updateLayoutMargin(divider, 0, -3, 0, -3);
                DimensUtils.updateLayout(divider, -3, (int) DimensUtils.dip2Px(context, 2.0F));
                divider.setBackgroundResource(AppHelpers.themedRes(R.color.ssxinmian4));
            }

            // Divider rules: hidden for local, playable or style 5 entries, but forced visible for
            // layouts 4 to 6 unless local. Example: non-local style 7 shows it, local style 7
            // hides it.
            boolean dividerNotVisible = feedItem.isLocal
                    || feedItem.hasPlayableVideo()
                    || itemType == 5;
            if (!feedItem.isLocal && (cellType2 == 4
                    || cellType2 == 5
                    || cellType2 == 6)) {
                dividerNotVisible = false;
            }

            divider.setVisibility(dividerNotVisible ? View.GONE : View.VISIBLE);
            // The animation overlay goes to every digg and bury layout inflated so far, including
            // ones inflated during earlier binds of this row.
            if (moreCommentsHolder != null && moreCommentsHolder.mDigg != null) {
                moreCommentsHolder.mDigg.setDiggAnimationView(diggAnimationHelper);
            }
            if (moreCommentsHolder != null && moreCommentsHolder.mBury != null) {
                moreCommentsHolder.mBury.setDiggAnimationView(diggAnimationHelper);
                moreCommentsHolder.mBury.setAnimationDrawables(
                        R.drawable.digdown_video_pressed,
                        R.drawable.digdown_video_normal, AppData.isGuardPassed());
            }

            if (diggLayout != null) {
                diggLayout.setDiggAnimationView(diggAnimationHelper);
            }

            if (buryLayout != null) {
                buryLayout.setDiggAnimationView(diggAnimationHelper);
                buryLayout.setAnimationDrawables(
                        R.drawable.digdown_video_pressed,
                        R.drawable.digdown_video_normal, AppData.isGuardPassed());
            }

            if (authorVideoDigg != null) {
                authorVideoDigg.setDiggAnimationView(diggAnimationHelper);
            }
            if (authorVideoBury != null) {
                authorVideoBury.setDiggAnimationView(diggAnimationHelper);
                authorVideoBury.setAnimationDrawables(
                        R.drawable.digdown_video_pressed,
                        R.drawable.digdown_video_normal, AppData.isGuardPassed());
            }
            if (switchVideoDigg != null) {
                switchVideoDigg.setDiggAnimationView(diggAnimationHelper);
            }
            if (switchVideoBury != null) {
                switchVideoBury.setDiggAnimationView(diggAnimationHelper);
                switchVideoBury.setAnimationDrawables(
                        R.drawable.digdown_video_pressed,
                        R.drawable.digdown_video_normal, AppData.isGuardPassed());
            }

            // The auto-play flag is read once per bind. It decides whether the image is loaded now
            // (loadImages) or later, with the cell marked as pending.
            final boolean shouldAutoPlay = autoPlayFlag.get();
            // A positive article id counts as an ad video for the height calculation.
            final boolean isAdVideo = feedItem.articleId > 0L;
            inflateLargeImage();
            largeImageLayout.setVisibility(View.VISIBLE);
            largeImageLayout.setClickable(false);

            int layoutHeight = -1;
            boolean needPlayingArrow;
            // Playable entries: style 2 uses the plain large image with a play button, the cover
            // styles draw a cover with a title, and style 5 draws a cover without a title.
            if (feedItem.isPlayableVideo()) {
                largeImageLayout.setOnClickListener(playClickListener);
                switch (feedItem.videoStyle) {
                    case 2:
                        DimensUtils.setViewVisibility(largeImageVideoPlay, View.VISIBLE);
                        largeImageVideoPlay.setOnClickListener(playClickListener);
                        if (feedItem2.isLiveVideo()) {
                            DimensUtils.setViewVisibility(largeVideoTime, View.VISIBLE);
                            largeVideoTime.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                            largeVideoTime.setText(context.getString(R.string.live_video_tip), true);
                            largeImageVideoPlay.setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                        } else {
                            // A known duration clears the badge drawable; a live badge set on an
                            // earlier bind is also cleared when the badge is visible.
                            if (feedItem2.videoDuration > 0) {
                                largeVideoTime.setText(TimeFormatter.formatDuration(feedItem2.videoDuration), false);
                                largeVideoTime.setDrawable((Drawable) null, true);
                            }
                            if (DimensUtils.isViewVisible(largeVideoTime) && largeVideoTime != null) {
                                largeVideoTime.setDrawable((Drawable) null, true);
                            }
                            largeImageVideoPlay.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
                        }
                        largeButtonAd.bindFeedItem(feedItem);
                        break;
                    case 3:
                    case 4:
                    case 6:
                    case 7:
                    case 8:
                    case 9:
                    case 12:
                        inflateVideoCover();
                        DimensUtils.setViewVisibility(videoCoverLayout, View.VISIBLE);
                        DimensUtils.setTextOrHide(coverTitle, feedItem2.title);
                        // Layouts 4 and 5 use a 16 sp colored cover title, layout 6 uses 15 sp
                        // with extra line spacing; unbind sets the size back to 17.
                        if (cellType2 != 5 && cellType2 != 4) {
                            if (cellType2 == 6) {
                                coverTitle.setTextSize(15.0F);
                                coverTitle.setLineSpacing(DimensUtils.dip2Px(context, 6.0F), 1.0F);
                            }
                        } else {
                            coverTitle.setTextSize(16.0F);
                            coverTitle.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi10));
                        }
                        // Only layouts 1, 4 and 5 show the duration on the cover; a zero duration
                        // hides it.
                        if (cellType2 != 1 && cellType2 != 4 && cellType2 != 5) {
                            DimensUtils.setViewVisibility(coverSource, View.GONE);
                            DimensUtils.setViewVisibility(coverDuration, View.GONE);
                        } else {
                            String duration = TimeFormatter.formatDuration(feedItem2.videoDuration);
                            if (feedItem2.videoDuration == 0) {
                                coverDuration.setVisibility(View.GONE);
                            } else {
                                coverDuration.setVisibility(View.VISIBLE);
                                coverDuration.setText(duration, true);
                            }
                            coverButtonAd.bindFeedItem(feedItem);
                        }
                        // The switch row shows duration, watch and comment counts and the source
                        // under the cover.
                        if (cellType2 == 6) {
                            inflateSwitchSourceInfos();
                            switchSourceInfos.setVisibility(View.VISIBLE);
                            String duration = TimeFormatter.formatDuration(feedItem2.videoDuration);
                            if (feedItem2.videoDuration == 0) {
                                switchVideoDuration.setVisibility(View.GONE);
                            } else {
                                switchVideoDuration.setVisibility(View.VISIBLE);
                                switchVideoDuration.setText(duration);
                            }
                            String count = AppHelpers.formatCount(feedItem2.videoWatchCount);
                            String playText = context.getString(R.string.video_play_prefix);
                            String commentCount = AppHelpers.formatCount(feedItem2.commentCount);
                            String commentText = context.getString(R.string.comment_prefix);
                            // Example: 1200 watches and 35 comments give the two formatted counts
                            // each followed by its suffix, separated by two spaces.
                            switchCommentCount.setText(count + playText + "  " + commentCount + commentText);
                            DimensUtils.setTextOrHide(switchSource, feedItem2.source);
                        }
                        // The cover background is cleared except in context type 1; unbind
                        // restores it.
                        if (feedConfig.contextType() != 1) {
                            videoCoverLayout.setBackgroundColor(0);
                        }
                        if (feedItem2.isLiveVideo()) {
                            DimensUtils.setViewVisibility(coverDuration, View.VISIBLE);
                            coverDuration.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                            coverDuration.setText(context.getString(R.string.live_video_tip), true);
                            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                        } else {
                            if (DimensUtils.isViewVisible(coverDuration)) {
                                coverDuration.setDrawable((Drawable) null, true);
                            }
                            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
                        }

                        coverPlayIcon.setOnClickListener(playClickListener);

                        // Cover heights are computed from the screen width; other cases use
                        // viewMode below.
                        layoutHeight = TimeFormatter.calcImageHeight(feedItem2.largeImageList,
                                DimensUtils.getScreenWidth(context), isAdVideo, categoryId);
                        // For switch rows of ad entries a hidden source label is shown with empty
                        // text so it can hold the spread icon.
                        if (showDuration && cellType2 == 6) {
                            if (switchSource.getVisibility() == View.GONE) {
                                switchSource.setVisibility(View.VISIBLE);
                                switchSource.setText("");
                            }
                            switchSource.setCompoundDrawablesWithIntrinsicBounds(AppHelpers.themedRes(R.drawable.spread_video), 0, 0, 0);
                        }
                        break;
                    case 5: {
                        inflateVideoCover();
                        DimensUtils.setViewVisibility(videoCoverLayout, View.VISIBLE);

                        if (feedConfig.contextType() != 1) {
                            videoCoverLayout.setBackgroundColor(0);
                        }
                        coverTitle.setVisibility(View.GONE);

                        String duration = TimeFormatter.formatDuration(feedItem2.videoDuration);
                        if (feedItem2.videoDuration == 0) {
                            coverDuration.setVisibility(View.GONE);
                        } else {
                            coverDuration.setVisibility(View.VISIBLE);
                            coverDuration.setText(duration, true);
                        }
                        if (feedItem2.isLiveVideo()) {
                            DimensUtils.setViewVisibility(coverDuration, View.VISIBLE);
                            coverDuration.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                            coverDuration.setText(context.getString(R.string.live_video_tip), true);
                            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                        } else {
                            if (DimensUtils.isViewVisible(coverDuration)) {
                                coverDuration.setDrawable((Drawable) null, true);
                            }
                            coverPlayIcon.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
                        }
                        layoutHeight = TimeFormatter.calcImageHeight(feedItem2.largeImageList,
                                DimensUtils.getScreenWidth(context), isAdVideo, categoryId);
                        coverSource.setVisibility(View.GONE);
                        coverButtonAd.bindFeedItem(feedItem);
                        break;
                    }
                    default:
                        break;
                }
                // Every playable entry may be re-attached to a running player below.
                needPlayingArrow = true;
            } else if (feedItem2.isVideoArticle()) {
                DimensUtils.setViewVisibility(largeVideoTime, View.VISIBLE);
                if (feedItem2.videoDuration > 0) {
                    largeVideoTime.setText(TimeFormatter.formatDuration(feedItem2.videoDuration), true);
                } else {
                    largeVideoTime.setText("", false);
                    largeVideoTime.setMinWidth(FeedDimens.dp20Px, true);
                }
                largeButtonAd.bindFeedItem(feedItem);
                if (feedItem2.isLiveVideo()) {
                    largeVideoTime.setDrawable(AppHelpers.getDrawable(context, R.drawable.live_video_tip), true);
                    largeVideoTime.setText(context.getString(R.string.live_video_tip), true);
                    largeImageVideoPlay.setImageResource(AppHelpers.themedRes(R.drawable.playicon_volcanolivw_selector));
                    needPlayingArrow = false;
                } else {
                    if (DimensUtils.isViewVisible(largeVideoTime)) {
                        largeVideoTime.setDrawable((Drawable) null, true);
                    }
                    largeImageVideoPlay.setImageResource(AppHelpers.themedRes(R.drawable.playicon_video_selector));
                    needPlayingArrow = false;
                }
            } else {
                needPlayingArrow = false;
            }

            // No cover height was set, so the height comes from viewMode.
            if (layoutHeight < 0) {
                layoutHeight = TimeFormatter.calcImageHeight(feedItem2.largeImageList, viewMode, isAdVideo, categoryId);
            }

            // Image, player container and visible cover share one height so the player overlays
            // the cover exactly.
            DimensUtils.updateLayout(largeImage, -3, layoutHeight);
            DimensUtils.updateLayout(relatedVideoContainer, -3, layoutHeight);
            if (videoCoverLayout != null && videoCoverLayout.getVisibility() == View.VISIBLE) {
                DimensUtils.updateLayout(videoCoverLayout, -3, layoutHeight);
            }

            // If the shared player is bound to this same article object and playing in this cell
            // id's category, the player moves into this row's views, and a list-paused playback
            // continues.
            if (needPlayingArrow) {
                if (videoContext != null) {
                    IVideoController iVideoController = videoContext.getVideoController();
                    if (iVideoController != null && feedItem2 != null && iVideoController.getBindedTag() == feedItem2
                            && !AppHelpers.isEmpty(feedItem.cellId)
                            && feedItem.cellId.equals(iVideoController.getCategory())) {
                        appConfig.currentFeedItem = feedItem2;
                        iVideoController.resumeMedia(largeImage, relatedVideoContainer);
                        if (iVideoController.isPauseFromList()) {
                            iVideoController.continuePlay(false);
                        }
                    }
                }

                // A style-9 row that is still the current custom entry gets its switch row back
                // after rebinding, matching the play tap.
                if (AppHelpers.equal(appConfig.getCustomEntry(feedItem.cellId), feedItem.cellKey)
                        && itemType == 9) {
                    DimensUtils.setViewVisibility(switchInfosLayout, View.VISIBLE);
                    applyCoverTheme();
                    divider.setVisibility(View.GONE);
                    hideOtherListBury(rootLayout);
                }
            }
            final ImageInfo imageInfo = feedItem2.largeImageList;
            // Image info is stored on the view here and read back by loadImages.
            TimeFormatter.setImageInfo(largeImage, imageInfo);

            // Playable and style-5 entries draw the image edge to edge; unbind restores the side
            // margins.
            if (feedItem.hasPlayableVideo() || itemType == 5) {
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) largeImageLayout.getLayoutParams();
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                layoutParams.topMargin = 0;
            }
            if (!shouldAutoPlay) {
                loadImages();
                playPending = false;
            } else {
                playPending = true;
            }

            // Abstracts appear only for type-one rows without a playable video and not of style 5,
            // either in the search case (no adSizes but adImageSizes present) or when the entry
            // asks for an abstract.
            if (feedItem2 != null && isTypeOneOther() && !feedItem.hasPlayableVideo() && feedItem.videoStyle != 5) {
                boolean hasSearchAbstract = (feedItem.adSizes == null || feedItem.adSizes.length == 0)
                        && feedItem.adImageSizes != null && feedItem.adImageSizes.length > 0;
                AppData.isDebugEnabled();
                String itemAbstractSource;
                if (!hasSearchAbstract && !feedItem.showAbstract()) {
                    itemAbstractSource = null;
                } else {
                    itemAbstractSource = feedItem2.abstractText;
                }
                if (!AppHelpers.isEmpty(itemAbstractSource)) {
                    inflateAbstractComment();
                    abstractCommentLayout.setVisibility(View.VISIBLE);
                    TextView abstractView = itemAbstract;
                    Context context = this.context;
                    int[] indices = feedItem.adImageSizes;
                    AppData.isGuardPassed();
                    abstractView.setText(highlightKeywords(context, itemAbstractSource, indices));
                    boolean valid = feedItem2.publishTime <= 0L;
                    itemAbstract.setEnabled(valid);
                    DimensUtils.setViewVisibility(itemAbstract, View.VISIBLE);
                } else {
                    DimensUtils.setViewVisibility(itemAbstract, View.GONE);
                }
            } else {
                DimensUtils.setViewVisibility(itemAbstract, View.GONE);
            }
            // Entity row first, because the margin step and applyCoverTheme both check whether it
            // is visible.
            applySwitchInfosTheme();
            // With an entity row visible, the block above it loses its bottom margin; refresh
            // restores it.
            if (entityLayout != null && entityLayout.getVisibility() != View.GONE) {
                if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() == View.VISIBLE) {
                    DimensUtils.updateLayoutMargin(abstractCommentLayout, -3, -3, -3, 0);
                } else if (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE) {
                    DimensUtils.updateLayoutMargin(infoLayout, -3, -3, -3, 0);
                }
            }

            // Runs after the entity row is decided, since the comment block is suppressed while
            // that row is visible.
            applyCoverTheme();
            // Without an abstract, the comment has no top gap; refresh puts the gap back.
            if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() != View.GONE
                    && itemAbstract.getVisibility() == View.GONE && commentContent.getVisibility() == View.VISIBLE) {
                ((ViewGroup.MarginLayoutParams) commentContent.getLayoutParams()).topMargin = 0;
            }
        }
    }

    /**
     * 用于更新digg,bury等的text.
     */
    public final void updateDiggText(DiggLayout digg, DiggLayout buryLayout) {
        // Also used by diggCallback to redraw after a count change; a null layout is skipped, so
        // it works for layouts that lack one side.
        if (digg != null) {
            digg.setText(AppHelpers.formatCount(feedItem2.diggCount));
            digg.setSelected(feedItem2.userDigg);
        }
        if (buryLayout != null) {
            buryLayout.setText(AppHelpers.formatCount(feedItem2.buryCount));
            buryLayout.setSelected(feedItem2.userBury);
        }
    }

    @Override
    protected final void fillTitleInfo(InfoLayout.InfoLayoutData data) {
        // A reason replaces the normal title info and sets flag 0x10.
        if (feedItem.hasReason()) {
            data.flags |= 0x10;
            data.bottomInfo = feedItem.reason;
        } else {
            super.fillTitleInfo(data);
        }
    }

    /**
     * Undoes the layout work of bind; it runs from refresh and only for a completed bind. Shared
     * views are restored first, then the player is dismissed when needed, then the layout-specific
     * views of cellType2 are reset.
     */
    private void applySwitchSourceTheme() {
        if (bindState == 2) {
            if (DimensUtils.isViewVisible(topSourceLayout)) {
                DimensUtils.setViewVisibility(topSourceLayout, View.GONE);
                topSourceLayout.setOnClickListener(null);
                imageLoader.clearImage(topSourceIcon);
                // The title top margin goes back to 10 dp or the default dimension, depending on
                // the same setting bind checked.
                if (appConfig.getVideoSettings().isVideoCellChange()) {
                    DimensUtils.updateLayoutMargin(titleView, -3, (int) DimensUtils.dip2Px(context, 10.0F), -3, -3);
                } else {
                    DimensUtils.updateLayoutMargin(titleView, -3,
                            context.getResources().getDimensionPixelSize(R.dimen.feed_title_margin_top), -3, -3);
                }
            }

            if (videoCoverLayout != null && videoCoverLayout.getVisibility() == View.VISIBLE) {
                videoCoverLayout.setVisibility(View.GONE);
                videoCoverLayout.setBackgroundColor(AppHelpers.getColor(context, R.color.video_cover_layout_background));
            }

            if (coverSource != null) {
                coverSource.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }

            // Style-5 rows drop their comment views from the last index to the first so removal
            // does not shift the remaining indices.
            if (itemType == 5) {
                moreCommentsHolder.mRoot.setVisibility(View.GONE);
                coverTitle.setVisibility(View.VISIBLE);
                VideoFeedViewHolder.MoreCommentsHolder holder = moreCommentsHolder;
                holder.mDigg.setOnClickListener(null);
                holder.mCommentWrapper.setOnClickListener(null);
                holder.mCommentMore.setOnClickListener(null);
                holder.mBury.setOnClickListener(null);
                holder.mDividerSpace.setVisibility(View.VISIBLE);
                holder.mBottomDivider.setVisibility(View.VISIBLE);
                int childCount = holder.mCommentsWrapper.getChildCount();
                if (childCount > 0) {
                    for (int i = childCount - 1; i >= 0; i--) {
                        TextView child = (TextView) holder.mCommentsWrapper.getChildAt(i);
                        holder.mCommentsWrapper.removeViewAt(i);
                        VideoFeedViewHolder.MoreCommentsHolder.pool.recycle(child);
                    }
                    holder.mCommentViews.clear();
                }
            }

            // When the player is bound to this article it is normally dismissed. With the
            // load-more setting on, it survives only if another row of the same parent list shows
            // this article fully within the list's top and bottom, and it is still dismissed when
            // the first child is a visible row of another kind.
            if (videoContext != null) {
                IVideoController iVideoController = videoContext.getVideoController();
                if (iVideoController != null) {
                    Object bindedTag = iVideoController.getBindedTag();
                    if (bindedTag instanceof Article && ((Article) bindedTag) == feedItem2) {
                        if (AppData.getInstance().getAbSettings().isFixLoadMore()) {
                            boolean shouldDismiss;
                            // 当前卡片仍完整显示在列表中时不关闭播放
                            if (rootLayout != null && rootLayout.getParent() != null) {
                                // The parent is cast directly to ListView, so this row must live
                                // in a ListView here.
                                ListView listView = (ListView) rootLayout.getParent();
                                int childCount = listView.getChildCount();
                                int top = listView.getTop();
                                int bottom = listView.getBottom();
                                shouldDismiss = true;
                                for (int i = 0; i < childCount; i++) {
                                    View child = listView.getChildAt(i);
                                    if (child != null && child.getTag() != null && child.getTag() instanceof FeedVideoCell
                                            && ((FeedVideoCell) child.getTag()).feedItem2 == feedItem2
                                            && child.getTop() >= top && child.getBottom() <= bottom) {
                                        shouldDismiss = false;
                                    }
                                }
                            } else {
                                shouldDismiss = true;
                            }
                            if (rootLayout != null && rootLayout.getParent() != null) {
                                View topItem = ((ListView) rootLayout.getParent()).getChildAt(0);
                                if (topItem != null && !(topItem.getTag() instanceof FeedVideoCell)
                                        && topItem.getVisibility() == View.VISIBLE) {
                                    shouldDismiss = true;
                                }
                            }
                            if (shouldDismiss) {
                                iVideoController.dismiss(true);
                            }
                        } else {
                            // With the setting off the player is always dismissed when it is bound
                            // to this article.
                            iVideoController.dismiss(true);
                        }
                    }
                }
            }

            if (largeImageLayout != null) {
                // Margins removed at bind for playable or style-5 entries are restored here.
                if (isGroupCell || itemType == 5) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) largeImageLayout.getLayoutParams();
                    layoutParams.leftMargin = horizontalMargin;
                    layoutParams.rightMargin = horizontalMargin;
                    layoutParams.topMargin = context.getResources().getDimensionPixelSize(R.dimen.feed_large_image_margin_top);
                }
                largeImageLayout.setVisibility(View.GONE);
                largeImageLayout.setOnClickListener(null);
                largeImageLayout.setClickable(false);
                relatedVideoContainer.setVisibility(View.GONE);
            }

            // Each branch clears what its layout's bind step set, including the click listeners,
            // so a recycled row cannot act on stale handlers.
            if (cellType2 == 0) {
                infoLayout.reset();
                infoLayout.setVisibility(View.GONE);
                ((ViewGroup.MarginLayoutParams) infoLayout.getLayoutParams()).topMargin = context
                        .getResources().getDimensionPixelSize(R.dimen.feed_info_layout_title_gap);
            } else if (cellType2 == 1) {
                if (diggInfoLayout != null) {
                    diggInfoLayout.setVisibility(View.GONE);
                    diggLayout.setOnClickListener(null);
                    buryLayout.setOnClickListener(null);
                    coverActionCommentCount.setOnClickListener(null);
                    coverActionRepost.setOnClickListener(null);
                }
            } else if (cellType2 == 2) {
                noDiggInfoLayout.setVisibility(View.GONE);
                videoCommentInNoDigg.setOnClickListener(null);
                videoRepostInNoDigg.setOnClickListener(null);
            } else if (cellType2 != 5 && cellType2 != 4) {
                // Layout 6 restores the standard divider, hides the switch infos, sets the title
                // back to 17 sp and clears the spread icon.
                if (cellType2 == 6) {
                    switchInfosLayout.setVisibility(View.GONE);
                    imageLoader.clearImage(switchAvatar);
                    divider.setVisibility(View.VISIBLE);
                    DimensUtils.updateLayoutMargin(divider, horizontalMargin, -3, horizontalMargin, -3);
                    DimensUtils.updateLayout(divider, -3, (int) DimensUtils.dip2Px(context, 0.5F));
                    divider.setBackgroundResource(AppHelpers.themedRes(R.color.divider));
                    switchSourceInfos.setVisibility(View.GONE);
                    coverTitle.setTextSize(17.0F);
                    coverTitle.setLineSpacing(0.0F, 1.0F);
                    switchSource.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                }
            } else {
                // Layouts 4 and 5 share this cleanup; the divider goes back to a 0.5 dp line inset
                // by the side margin.
                authorVideoLayout.setVisibility(View.GONE);
                authorVideoAction.setOnClickListener(null);
                authorVideoCommentCount.setOnClickListener(null);
                authorVideoBury.setOnClickListener(null);
                authorVideoDigg.setOnClickListener(null);
                authorAvatarWrapper.setOnClickListener(null);
                authorName.setOnClickListener(null);
                authorVideoWatchCount.setOnClickListener(null);
                feedShareMoment.setOnClickListener(null);
                feedShareQq.setOnClickListener(null);
                feedShareWechat.setOnClickListener(null);

                coverTitle.setTextSize(17.0F);
                coverTitle.setTextColor(AppHelpers.getColorStateList(context, R.color.article_video_cover_txt_color));
                DimensUtils.updateLayoutMargin(divider, horizontalMargin, -3, horizontalMargin, -3);
                DimensUtils.updateLayout(divider, -3, (int) DimensUtils.dip2Px(context, 0.5F));
                divider.setPadding(0, 0, 0, 0);
                divider.setImageDrawable(null);
                divider.setBackgroundResource(AppHelpers.themedRes(R.color.divider));
            }
            DimensUtils.setViewVisibility(largeImageVideoPlay, View.GONE);

            // Pinned style-2 rows hide the time badge and restore its play icon; other rows give
            // an empty visible badge a 44 dp minimum width before hiding it.
            if (isPinned && itemType == 2) {
                if (largeVideoTime != null && largeVideoTime.getVisibility() == View.VISIBLE) {
                    DimensUtils.setViewVisibility(largeVideoTime, View.GONE);
                    DrawableButton button = largeVideoTime;
                    Context context = this.context;
                    int iconRes = R.drawable.palyicon_video_textpage;
                    AppData.isGuardPassed();
                    button.setDrawable(AppHelpers.getDrawable(context, iconRes), false);
                }
            } else if (largeVideoTime != null && largeVideoTime.getVisibility() == View.VISIBLE) {
                CharSequence cs = largeVideoTime.getText();
                if (cs == null || cs.length() == 0) {
                    largeVideoTime.setMinWidth(FeedDimens.dp44Px, false);
                }
                DimensUtils.setViewVisibility(largeVideoTime, View.GONE);
            }

            // Ad buttons are hidden only when visible.
            if (largeButtonAd != null && largeButtonAd.getVisibility() == View.VISIBLE) {
                largeButtonAd.hideAdButton();
            }
            if (coverButtonAd != null && coverButtonAd.getVisibility() == View.VISIBLE) {
                coverButtonAd.hideAdButton();
            }
            if (adAvatarTv != null && adAvatarTv.getVisibility() == View.VISIBLE) {
                DimensUtils.setViewVisibility(adAvatarTv, View.GONE);
            }
            if (feedVideoButtonAd != null && feedVideoButtonAd.getVisibility() == View.VISIBLE) {
                feedVideoButtonAd.hideAdButton();
            }

            // Playable rows get the normal digg padding back, along with the abstract margin and
            // the boxed comment background that bind removed.
            if (isGroupCell) {
                setDiggBottomPadding(cellType2, false);
                if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() == View.VISIBLE) {
                    ((ViewGroup.MarginLayoutParams) abstractCommentLayout.getLayoutParams()).bottomMargin = context
                            .getResources().getDimensionPixelSize(R.dimen.feed_item_vertical_margin);
                }
                if (commentContent != null && commentContent.getVisibility() == View.VISIBLE) {
                    int padding = context.getResources().getDimensionPixelSize(R.dimen.feed_comment_padding);
                    int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.feed_comment_padding_bottom);
                    commentContent.setPadding(padding, padding, padding, bottomPadding);
                    TextView view = commentContent;
                    int backgroundRes = R.drawable.comment_content_bg;
                    AppData.isGuardPassed();
                    view.setBackgroundResource(AppHelpers.themedRes(backgroundRes));
                }
            }
        }
    }

    @Override
    public final void loadImages() {
        // Only a bound row with stored image info loads the image; the stored info is cleared from
        // the view once it is shown.
        if (bindState == 2) {
            ImageInfo imageInfo = TimeFormatter.getImageInfo(largeImage);
            if (imageInfo != null) {
                if (feedItem.hasPlayableVideo()) {
                    largeVideoTime.setVisibility(View.VISIBLE);
                }
                AppHelpers.showImage(largeImage, imageInfo);
                largeImage.setTag(R.id.tag_image_info, null);
            }
        }
        if (largeImage != null) {
            // The cache preload is posted after the current frame and runs even when the row is
            // not bound.
            largeImage.post(new Runnable() {
                @Override
                public final void run() {
                    VideoCacheController.getInstance().tryPreLoadVideoInCell(feedItem);
                }
            });
        }
    }

    private void applySwitchInfosTheme() {
        boolean selected = false;
        // Runs during bind after bindState is 2, so the entity row appears only for entity styles
        // 1 and 2 in layout 0.
        if (feedItem2.entityStyle > 0 && feedItem2.entityStyle <= 2 && (bindState != 2 || cellType2 == 0)) {
            inflateEntity();
            entityLayout.setVisibility(View.VISIBLE);
            // Style 1 shows an arrow; style 2 shows a like button whose label follows the follow
            // state.
            switch (feedItem2.entityStyle) {
                case 1:
                    entityDivider.setVisibility(View.GONE);
                    entityLike.setVisibility(View.GONE);
                    entityArrow.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    entityDivider.setVisibility(View.VISIBLE);
                    entityLike.setVisibility(View.VISIBLE);
                    entityArrow.setVisibility(View.GONE);
                    if (feedItem2.entityFollowed > 0) {
                        selected = true;
                    }
                    entityLike.setSelected(selected);
                    entityLike.setText(selected ? R.string.liked : R.string.like);
                    entityLike.setOnClickListener(likeListener);
                    break;
                default:
                    break;
            }
            // The list_show event is sent once per entry; the owner remembers send-action 1 for
            // it.
            if (!feedConfig.hasSendAction(1, feedItem)) {
                EventLogger.onEvent(context, "like", "list_show", feedItem2.groupId, 0L, applyAuthorVideoTheme());
                feedConfig.setSendActionState(1, feedItem, true);
            }
            Context context = this.context;
            String entityText = feedItem2.entityText;
            int[] entityMark = feedItem2.entityMark;
            int colorRes = R.color.ssxinzi5;
            AppData.isGuardPassed();
            // Entity text is highlighted at the entityMark indices in the ssxinzi5 color.
            CharSequence sequence = highlightKeywordsWithColor(context, entityText, entityMark, colorRes);
            entityDesc.setText(sequence);
            entityLayout.setOnClickListener(openInfoListener);
        }
    }

    @Override
    protected final void fillSourceInfo(InfoLayout.InfoLayoutData data) {
        // Labels are not added inside the favorites screen.
        if (!(context instanceof FavoriteActivity)) {
            String sourceText = null;
            int tag = 0;
            // A repinned article always gets the collected label with style 12 and skips the base
            // source info.
            if (feedItem2 != null && feedItem2.userRepin) {
                sourceText = context.getResources().getString(R.string.collected_article);
                tag = 12;
            } else {
                super.fillSourceInfo(data);
                // Stops when the base already set a label (flag 0x20) or the row is not type one;
                // otherwise recommended wins over hot, styles 11 and 10.
                if ((data.flags & 0x20) > 0 || !isTypeOne()) {
                    return;
                }
                if (feedItem.isRecommended()) {
                    sourceText = context.getResources().getString(R.string.recommend_article);
                    tag = 11;
                } else if (feedItem.isHot()) {
                    sourceText = context.getResources().getString(R.string.hot_article);
                    tag = 10;
                }
            }
            if (!AppHelpers.isEmpty(sourceText)) {
                data.flags |= 0x20;
                data.label = sourceText;
                data.labelStyle = tag;
            }
        }
    }

    final void applyCoverTheme() {
        // Shows the featured comment block. Style-9 rows show it only while their switch row is
        // visible, and no row shows it while the entity row is visible.
        if (isTypeOneAlt() && itemType != 5
                && (itemType != 9 || switchInfosLayout != null && switchInfosLayout.getVisibility() != View.GONE)
                && (entityLayout == null || entityLayout.getVisibility() != View.VISIBLE)) {
            AppData.isGuardPassed();
            boolean showComment = feedItem2.comment != null;
            if (!showComment) {
                DimensUtils.setViewVisibility(commentContent, View.GONE);
            } else {
                inflateAbstractComment();
                commentContent.setOnClickListener(commentClickListener);
                abstractCommentLayout.setVisibility(View.VISIBLE);
                DimensUtils.setViewVisibility(commentContent, View.VISIBLE);
                commentContent.setOnClickListener(commentClickListener);
                CommentItem comment = feedItem2.comment;
                StringBuilder builder = new StringBuilder();
                int start = 0;
                int end = 0;
                // Builds "name", an optional one-character placeholder, ": ", then the text.
                // Example: name "abc", verified: start 0, end 3, the name is colored over 0 to 3
                // and the placeholder at 3 to 4 becomes an icon span.
                if (!AppHelpers.isEmpty(comment.userName)) {
                    start = builder.length();
                    builder.append(comment.userName);
                    end = builder.length();
                    if (comment.userVerified) {
                        builder.append("v");
                    }
                    builder.append(": ");
                }
                if (null != comment.text)
                    builder.append(comment.text);
                // end stays 0 when the name is empty, so plain text is used with no spans.
                if (end > 0) {
                    SpannableString text = new SpannableString(builder.toString());
                    text.setSpan(new ForegroundColorSpan(resources.getColor(AppHelpers.themedRes(R.color.ssxinzi5))), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    if (comment.userVerified) {
                        text.setSpan(new IconSpan(context, AppHelpers.themedRes(R.drawable.vicon_review_textpage)), end, end + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    commentContent.setText(text);
                } else {
                    commentContent.setText(builder.toString());
                }
                // The color comes from the publishTime test used for the title and abstract.
                boolean valid = feedItem2.publishTime <= 0L;
                commentContent.setTextColor(context.getResources().getColor(valid ? AppHelpers.themedRes(R.color.ssxinzi1) : AppHelpers.themedRes(R.color.ssxinzi1_disable)));

                // Bound playable rows drop the comment box and use the with-comment digg padding;
                // unbind reverses both.
                if (bindState == 2 && feedItem.hasPlayableVideo()) {
                    setDiggBottomPadding(cellType2, true);
                    int bottomPadding = context.getResources().getDimensionPixelSize(R.dimen.feed_comment_video_padding_bottom);
                    commentContent.setPadding(0, 0, 0, bottomPadding);
                    commentContent.setBackgroundResource(0);
                    ((ViewGroup.MarginLayoutParams) abstractCommentLayout.getLayoutParams()).bottomMargin = 0;
                }
            }
        } else {
            DimensUtils.setViewVisibility(commentContent, View.GONE);
        }
    }

    /**
     * 实体卡片相关事件的统计参数
     */
    final JSONObject applyAuthorVideoTheme() {
        // Returns the event params used by the entity row events: the feed category name, like 1
        // only for entity style 2, the item id and the entity word. A JSON error is logged and the
        // partly filled object is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("source", feedConfig.getCategoryName());
            object.put("like", feedItem2.entityStyle == 2 ? 1 : 0);
            object.put("item_id", feedItem2.itemId);
            object.put("keyword", feedItem2.entityWord);
        } catch (JSONException e) {
            Logger.handleException(e);
        }
        return object;
    }

    /**
     * Sets the bottom padding of the button row for layouts 1 and 2; other layouts are left
     * unchanged. The flag picks the with-comment padding instead of the normal one.
     */
    private void setDiggBottomPadding(int cellType, boolean isGroupCell) {
        View[] order;
        if (cellType == 1) {
            order = new View[]{diggLayout, buryLayout};
        } else if (cellType == 2) {
            order = new View[]{videoSourceInNoDigg, videoDurationInNoDigg, videoCommentInNoDigg, videoRepostInNoDigg};
        } else {
            order = null;
        }

        if (order != null) {
            int targetBottomPadding;
            if (isGroupCell) {
                targetBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.video_digg_padding_bottom_with_comment);
            } else {
                targetBottomPadding = context.getResources().getDimensionPixelSize(R.dimen.video_digg_padding_bottom_normal);
            }

            // 设置底部padding
            for (View view : order) {
                // Only the bottom padding changes; left, top and right are kept from the view.
                if (view != null) {
                    int left = view.getPaddingLeft();
                    int right = view.getPaddingRight();
                    view.setPadding(left, view.getPaddingTop(), right, targetBottomPadding);
                }
            }
        }
    }

    @Override
    public final void refresh() {
        // The base cleanup runs before this row's own state is reset.
        super.refresh();

        // With the share setting on, an open share strip is closed by a zero-length animation, so
        // it jumps back at once. It uses the same dp offsets with the sign flipped for the share
        // buttons and the stored base positions as the start for the digg and comment buttons.
        if (appConfig.getAbSettings().isVideoListShare()) {
            if (isShareOpened) {
                boolean isQqInstalled = AppUtils.isAppInstalled(context, "com.tencent.mobileqq");
                DimensUtils.setViewVisibility(feedShareTv, View.GONE);
                DimensUtils.setViewVisibility(feedShareWechat, View.GONE);
                DimensUtils.setViewVisibility(feedShareQq, View.GONE);
                DimensUtils.setViewVisibility(feedShareMoment, View.GONE);
                int wechatOffset = isQqInstalled ? 82 : 43;
                int momentOffset = isQqInstalled ? 43 : 4;
                int titleOffset = isQqInstalled ? 114 : 75;
                int qqOffset = isQqInstalled ? 4 : 0;

                Animator avatarFadeIn = ViewAnimator.fadeIn(authorAvatar);
                Animator nameFadeIn = ViewAnimator.fadeIn(authorName);

                Animator titleFadeOut = ViewAnimator.fadeOut(feedShareTv);
                Animator qqFadeOut = ViewAnimator.fadeOut(feedShareQq);
                Animator wechatFadeOut = ViewAnimator.fadeOut(feedShareWechat);
                Animator momentFadeOut = ViewAnimator.fadeOut(feedShareMoment);

                Animator titleTranslate = ViewAnimator.translateX(feedShareTv, 0, (int) DimensUtils.dip2Px(context, titleOffset));
                Animator qqTranslate = ViewAnimator.translateX(feedShareQq, 0, (int) DimensUtils.dip2Px(context, qqOffset));
                Animator wechatTranslate = ViewAnimator.translateX(feedShareWechat, 0, (int) DimensUtils.dip2Px(context, wechatOffset));
                Animator momentTranslate = ViewAnimator.translateX(feedShareMoment, 0, (int) DimensUtils.dip2Px(context, momentOffset));

                Animator diggTranslate = ViewAnimator.translateX(authorVideoDigg,
                        (int) DimensUtils.dip2Px(context, 15.0F) - digBaseLeft, 0);
                Animator repostTranslate = ViewAnimator.translateX(authorVideoCommentCount,
                        (int) DimensUtils.dip2Px(context, 76.0F) - repostBaseLeft, 0);

                AnimatorSet animatorSet = new AnimatorSet();
                animatorSet.playTogether(avatarFadeIn, nameFadeIn,
                        titleFadeOut, qqFadeOut, wechatFadeOut, momentFadeOut,
                        titleTranslate, qqTranslate, wechatTranslate, momentTranslate,
                        diggTranslate, repostTranslate);
                animatorSet.setInterpolator(PathInterpolatorCompat.create(0.32F, 0.94F, 0.6F, 1.0F));
                animatorSet.setDuration(0L);
                animatorSet.start();
                // The stored positions are cleared so a later open captures fresh values.
                repostBaseLeft = 0;
                digBaseLeft = 0;
                shareState = 2;
                isShareOpened = false;
            } else {
                shareState = 1;
            }
        }

        // The row handler set at bind is removed first, before any early return.
        rootLayout.setOnClickListener(null);

        // Mirrors the conditional registration in updateDivider.
        if (videoActionHelper != null) {
            EventBus.unregister(AbstractAppData.typeFeedArticleUmeng, favoriteCallback);
        }
        EventBus.unregister(AbstractAppData.typeSpipeItemStateChanged, diggCallback);
        if (feedItem2 != null && feedItem2.hasPlayableVideo()) {
            uiHelper.isConnected();
        }

        // Pending image work belongs to the old entry and is dropped.
        playPending = false;

        // Strike-through added at bind is removed, and the title is made visible again for the
        // next bind.
        if (feedItem2 != null && feedItem2.deleted) {
            int flags = titleView.getPaintFlags();
            titleView.setPaintFlags(flags & (~Paint.STRIKE_THRU_TEXT_FLAG));
        }
        DimensUtils.setViewVisibility(titleView, View.VISIBLE);

        // A bind that found no article set nothing else, so the cleanup ends here.
        if (bindState == -1) {
            return;
        }

        // Bottom margins removed for the entity row are restored while that row is still visible.
        if (entityLayout != null && entityLayout.getVisibility() != View.GONE) {
            if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() == View.VISIBLE) {
                DimensUtils.updateLayoutMargin(abstractCommentLayout, -3, -3, -3,
                        context.getResources().getDimensionPixelSize(R.dimen.feed_item_vertical_margin));
            } else if (infoLayout != null && infoLayout.getVisibility() == View.VISIBLE) {
                DimensUtils.updateLayoutMargin(infoLayout, -3, -3, -3,
                        context.getResources().getDimensionPixelOffset(R.dimen.feed_info_layout_margin_bottom));
            }
        }
        // The comment top gap removed at bind is restored before the block is hidden.
        if (abstractCommentLayout != null && abstractCommentLayout.getVisibility() != View.GONE) {
            if (itemAbstract.getVisibility() == View.GONE && commentContent.getVisibility() == View.VISIBLE) {
                ((ViewGroup.MarginLayoutParams) commentContent.getLayoutParams()).topMargin = context.getResources().getDimensionPixelSize(R.dimen.feed_item_abstract_comment_gap);
            }
            abstractCommentLayout.setVisibility(View.GONE);
            commentContent.setOnClickListener(null);
        }
        // Layout teardown runs while cellType2 and the cached flags still describe the old entry.
        applySwitchSourceTheme();

        if (entityLayout != null && entityLayout.getVisibility() != View.GONE) {
            entityLayout.setOnClickListener(null);
            entityLike.setOnClickListener(null);
            entityLayout.setVisibility(View.GONE);
        }

        // The large image request is cancelled and its drawable dropped so a recycled row does not
        // show the old picture.
        if (bindState == 2) {
            if (isGroupCell) {
                DimensUtils.setViewVisibility(largeVideoTime, View.GONE);
                DimensUtils.setViewVisibility(largeImageVideoPlay, View.GONE);
            }

            // 清理图片
            ImageView largeImage = this.largeImage;
            AppHelpers.cancelImage(largeImage);
            if (largeImage != null) {
                largeImage.setImageDrawable(null);
            }
        }
    }

    @Override
    public final boolean isLoaded() {
        // True between a bind that ran with auto-play on and the next resetLoaded, refresh or bind
        // with auto-play off.
        return playPending;
    }

    @Override
    public final void resetLoaded() {
        playPending = false;
    }

    /**
     * Collapses the footer of every other visible VideoFeedCell row in the same ListView into a 2
     * dp colored strip. It does nothing unless the parent is a ListView with more than one child,
     * and never touches the given row.
     */
    static void hideOtherListBury(View constraintRoot) {
        if (constraintRoot != null && constraintRoot.getParent() instanceof ListView) {
            ListView list = (ListView) constraintRoot.getParent();
            if (list.getChildCount() > 1) {
                int count = list.getChildCount();
                for (int i = 0; i < count; i++) {
                    View v = list.getChildAt(i);
                    if (v != constraintRoot
                            && v != null
                            && v.getTag() instanceof VideoFeedCell) {
                        VideoFeedCell vfc = (VideoFeedCell) v.getTag();
                        if (vfc.videoFooterView != null
                                && vfc.videoFooterView.getVisibility() == View.VISIBLE) {
                            vfc.videoFooterView.setVisibility(View.GONE);
                            vfc.relatedVideoContainer.setVisibility(View.VISIBLE);
                            DimensUtils.updateLayoutMargin(vfc.relatedVideoContainer, 0, -3, 0, -3);
                            DimensUtils.updateLayout(vfc.relatedVideoContainer, -3,
                                    (int) DimensUtils.dip2Px(vfc.context, 2.0F));
                            vfc.relatedVideoContainer.setBackgroundResource(
                                    AppHelpers.themedRes(R.color.ssxinmian4));
                        }
                    }
                }
            }
        }
    }

    /**
     * Decides how a play tap proceeds. If the player is already bound to this article it returns,
     * unless a patch video is playing, in which case it forwards the click to the patch. It then
     * logs an ad click when all ids are positive and checks the network: no network shows a toast,
     * mobile data without permission shows a dialog, otherwise playVideo runs.
     */
    public final void applyCoverThemeIfVisible() {
        if (videoContext != null) {
            IVideoController mController = videoContext.getVideoController();
            if (mController != null && feedItem2 != null) {
                if (mController.getBindedTag() == feedItem2) {
                    if (!mController.isVideoPlaying() || !mController.isPatchVideo()) {
                        return;
                    }
                    // After forwarding the patch click, execution continues; playVideo then does
                    // nothing because the player is already bound to this article.
                    mController.handlePatchRootViewClick();
                }
                // The ad click event needs a positive id on the entry, the article and the group;
                // log_extra is attached only when present.
                if (feedItem.article != null
                        && feedItem.getArticleId() > 0
                        && feedItem.article.groupId > 0L
                        && feedItem.articleId > 0L) {
                    JSONObject obj = null;
                    try {
                        if (!AppHelpers.isEmpty(feedItem.logExtra)) {
                            obj = new JSONObject();
                            obj.put("log_extra", feedItem.logExtra);
                        }
                    } catch (Exception e) {
                        obj = null;
                    }
                    EventLogger.onEvent(context, "embeded_ad", "click", feedItem.articleId, 0L, obj);
                }

                if (!NetworkUtils.isNetworkAvailable(context)) {
                    DimensUtils.displayToast(context, R.drawable.close_popup_textpage, R.string.network_unavailable);
                } else if (!NetworkUtils.isWifi(context) && !appConfig.allowMobilePlay) {
                    // 移动网络
                    AlertDialogBuilder builder = DialogFactory.createBuilder(context);
                    // Ids default to -1 when there is no entry or article; the dialog listeners
                    // receive them for their own logging and actions.
                    long listItemId = -1L;
                    long adId = -1L;
                    if (feedItem != null) {
                        adId = feedItem.getArticleId();
                        Article article = feedItem.article;
                        if (article != null) {
                            listItemId = article.groupId;
                        }
                    }
                    Context context = this.context;
                    builder.setMessage(R.string.video_mobile_play_dlg_content);
                    builder.setPositiveButton(R.string.video_mobile_play, new NetAlertConfirmListener(this, context, listItemId, adId));
                    builder.setNegativeButton(R.string.video_mobile_stop, new NetAlertCancelListener(context, listItemId, adId));
                    EventLogger.onEvent(context, "video", "net_alert_show", listItemId, adId);
                    // Not cancelable, so the user must choose play or stop.
                    builder.setCancelable(false);
                    builder.show();
                } else {
                    playVideo();
                }
            }
        }
    }

    /**
     * Starts playback only when the player is bound to some other object, so a repeated tap on the
     * playing row does not restart it. The play height is the large image's current height, so the
     * row must be laid out before this call.
     */
    final void playVideo() {
        if (videoContext != null) {
            IVideoController iVideoController = videoContext.getVideoController();
            if (iVideoController != null && feedItem2 != null && iVideoController.getBindedTag() != feedItem2) {
                videoContext.initVideoView();
                appConfig.currentFeedItem = feedItem2;
                int viewMode = this.viewMode;
                int playHeight = largeImage.getHeight();
                iVideoController.play(feedItem, viewMode, playHeight, largeImage, relatedVideoContainer, false);
                // Listeners are attached after play, on the controller this row just took over.
                iVideoController.setPlayCompleteListener(playCompleteListener);
                iVideoController.setShareListener(playerShareListener);
            }
        }
    }

    /**
     * Fullscreen shows the full action sheet; otherwise a direct share is sent with the entry's
     * article id.
     */
    final void sendShareAction(boolean isFullScreen) {
        Article article = feedItem2;
        if (videoActionHelper != null && article != null) {
            if (isFullScreen) {
                videoActionHelper.showDetailAll(article, null, feedItem.articleId);
            } else {
                long adId = feedItem.articleId;
                videoActionHelper.share(article, adId, true);
            }
        }
    }

    /**
     * Name color span for the more-comments block; created lazily and shared by all comment lines
     * of this row.
     */
    ForegroundColorSpan commentNameSpan;
}
