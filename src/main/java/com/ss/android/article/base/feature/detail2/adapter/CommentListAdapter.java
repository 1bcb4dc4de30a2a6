/*
 * Backs a ListView of article-detail cells: plain comments, forum posts and two kinds of ads,
 * chosen by each cell's cellType and adType. getView builds a row holder or reuses one from a
 * recycled view, binds it, and asks the optional CommentHost whether the cell has been shown
 * before, so only its first appearance is bound as new. Clicks inside rows come back through the
 * two ActionCallback fields into onCommentAction and onForumAction, which open profiles, detail
 * screens, URLs or presenter actions. A bus listener registered in the constructor and removed in
 * onDestroy keeps digg and reply counts in sync in both the models and the visible rows. The
 * lifecycle methods pause, resume and release the image loaders and action recording, and
 * updateVisibleHolders starts or stops tracking for each comment row as the scroll offset crosses
 * the row's top.
 */
package com.ss.android.article.base.feature.detail2.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.bytedance.frameworks.baselib.network.http.util.TaskInfo;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.action.impression.ActionBaseAdapter;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.action.impression.ActionCache;
import com.ss.android.action.impression.ActionSession;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.detail.presenter.CommentAdHolder;
import com.ss.android.article.base.feature.detail.presenter.CommentAdPresenter;
import com.ss.android.article.base.feature.detail.presenter.CommentPresenter;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail.presenter.ForumCommentHolder;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.feature.feed.video.ViewPool;
import com.ss.android.article.base.feature.update.activity.UpdateDetailActivity;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.article.base.feature.update.user.UpdateUser;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.article.base.ui.AdjustImageView;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.article.base.utils.EnterParamsBuilder;
import com.ss.android.article.common.ThumbGridLayout;
import com.ss.android.common.app.LifeCycleMonitor2;
import com.ss.android.common.bus.ActionCallback;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.detail.R;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.FeedLoader;
import com.ss.android.image.ImageManager;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ForumLink;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.activity.browser.BrowserActivity;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Also receives the host's lifecycle callbacks, so onDestroy must run once per instance to
 * unregister the bus listener and release both image loaders.
 */
public final class CommentListAdapter extends ActionBaseAdapter<ListView>
        implements LifeCycleMonitor2 {
    /**
     * Backing list for every adapter method. setItems refills it in place, so this reference stays
     * the same object for the adapter's whole life.
     */
    public List<DetailCell> items = new ArrayList<>();
    public FeedItem article;
    public long groupId;
    /**
     * When true, tapping a comment opens the update detail screen. When false, the comment-action
     * path falls back to the presenter's delete or report.
     */
    public boolean showDetail;
    public boolean showDivider;
    /**
     * Together with the resumed flag, this decides canRecord, so no tracking starts while it is
     * false.
     */
    public boolean hasMore = false;
    // Set once the list has been scrolled (the answer page's comment list)
    public boolean loaded;
    public CommentPresenter presenter;
    public String categoryName;
    /**
     * Passed to each new CommentItemHolder. It also makes openDetail report the comment through
     * the presenter instead of opening any screen.
     */
    public boolean updateMode;
    private BaseImageLoader imageLoader;
    private boolean imageEnabled;
    private FeedLoader avatarLoader;
    /**
     * Maps a comment id string to whether that row's top was last seen at or above the offset in
     * updateVisibleHolders. Only changes of this value start or stop tracking.
     */
    private HashMap<String, Boolean> expandState = new HashMap();
    private Context context;
    private Fragment fragment;
    private DiggAnimationView popupListener;
    /**
     * Request handle shared by the avatar loader and the image loader. onDestroy cancels it.
     */
    private TaskInfo httpClient;
    /**
     * Stays null unless the context implements CommentHost, and then every row is bound as if
     * shown for the first time.
     */
    private CommentHost commentHost;
    private ImageManager imageHelper;
    private AccountManager2 accountManager = AccountManager2.getInstance();
    /**
     * One pool shared by every comment row holder this adapter creates.
     */
    private ViewPool<View> viewPool;
    /**
     * Handed to each new comment row holder, so its click events reach onCommentAction on this
     * adapter.
     */
    private ActionCallback commentCallback = new ActionCallback() {
        @Override
        public final Object onCallback(Object... objArr) {
            return CommentListAdapter.this.onCommentAction(objArr);
        }
    };
    /**
     * Handed to each new forum row holder, so its click events reach onForumAction.
     */
    private ActionCallback forumCallback = new ActionCallback() {
        @Override
        public final Object onCallback(Object... objArr) {
            return CommentListAdapter.this.onForumAction(objArr);
        }
    };
    // Keeps digg and reply counts of shown comments in sync when they change elsewhere
    private ActionCallback actionCallback = new ActionCallback() {
        @Override
        public final Object onCallback(Object... objArr) {
            // The payload is the event type, then the comment id (Long), reply count and digg
            // count (Integers), then the user's digg flag (Boolean). A negative count leaves that
            // field unchanged. For example (type, 42L, -1, 10, true) sets comment 42's diggCount
            // to 10 and userDigg to true and keeps its replyCount.
            if (objArr != null && objArr.length >= 5) {
                EventBus.EventType eventType = (EventBus.EventType) objArr[0];
                if (AbstractAppData.typeCommentExtraInfoChanged.equals(eventType)) {
                    long longValue = ((Long) objArr[1]).longValue();
                    int intValue = ((Integer) objArr[2]).intValue();
                    int intValue2 = ((Integer) objArr[3]).intValue();
                    boolean booleanValue = ((Boolean) objArr[4]).booleanValue();
                    // Updates every matching model, not only the visible ones, so rows bound later
                    // by getView show the new counts too.
                    for (DetailCell detailCell : CommentListAdapter.this.items) {
                        if (!(detailCell == null || detailCell.comment == null || detailCell.comment.commentId != longValue)) {
                            if (intValue2 >= 0) {
                                detailCell.comment.diggCount = intValue2;
                                detailCell.comment.userDigg = booleanValue;
                            }
                            if (intValue >= 0) {
                                detailCell.comment.replyCount = intValue;
                            }
                        }
                    }
                    // Rows already on screen are refreshed in place rather than through
                    // notifyDataSetChanged. This avoids rebinding the whole list for one comment.
                    ListView listView = CommentListAdapter.this.listRef.get();
                    if (listView != null) {
                        int childCount = listView.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            Object tag = listView.getChildAt(i).getTag();
                            if (tag instanceof CommentItemHolder) {
                                CommentItemHolder commentItemHolder = (CommentItemHolder) tag;
                                // The new texts are read back from the holder's bound cell, so
                                // they show what that cell now holds.
                                if (commentItemHolder.cellData.comment.commentId == longValue) {
                                    commentItemHolder.diggView.setText(AppHelpers.formatCount(
                                            commentItemHolder.cellData.comment.diggCount));
                                    commentItemHolder.diggView.setSelected(
                                            commentItemHolder.cellData.comment.userDigg);
                                    commentItemHolder.setReplyCount(
                                            commentItemHolder.cellData.comment.replyCount);
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }
    };

    /**
     * Registers the bus listener right away. The avatar loader gets twice and half the avatar
     * dimension as its size arguments, and the image loader gets the screen's width and height in
     * pixels.
     */
    public CommentListAdapter(Context context, Fragment fragment, DiggAnimationView diggAnimationView) {
        this.context = context;
        this.fragment = fragment;
        this.popupListener = diggAnimationView;
        if (this.context instanceof CommentHost) {
            this.commentHost = (CommentHost) context;
        }
        AppData.getInstance();
        this.httpClient = new TaskInfo();
        this.imageHelper = new ImageManager(context);
        EventBus.register(AbstractAppData.typeCommentExtraInfoChanged, this.actionCallback);
        int dimensionPixelSize = context.getResources().getDimensionPixelSize(R.dimen.comment_item_user_avatar_size);
        this.imageEnabled = true;
        this.avatarLoader = new FeedLoader(R.drawable.default_sdk_login, this.httpClient, this.imageHelper,
                dimensionPixelSize << 1, dimensionPixelSize / 2, true);
        DisplayMetrics displayMetrics = this.context.getResources().getDisplayMetrics();
        this.imageLoader =
                new BaseImageLoader(this.context, this.httpClient, 16, 20, 2, this.imageHelper,
                        displayMetrics.widthPixels, displayMetrics.heightPixels);
        this.viewPool = new ViewPool<>();
    }

    /**
     * Without a fragment, a null fragment is passed through to startDetailForResult when a detail
     * screen is opened.
     */
    public CommentListAdapter(Context context, DiggAnimationView diggAnimationView) {
        this(context, null, diggAnimationView);
    }

    /**
     * Does no bounds check, so a position outside the list throws from List.get.
     */
    private DetailCell getComment(int position) {
        return this.items.get(position);
    }

    public final boolean isEmpty() {
        return this.items.isEmpty();
    }

    @Override
    public final Object getItem(int position) {
        return getComment(position);
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    /**
     * The id is the position, so ids are not stable across setItems.
     */
    @Override
    public final long getItemId(int position) {
        return (long) position;
    }

    /**
     * Builds one row per cell type. Comment and forum rows reuse the holder stored as the recycled
     * view's tag. Ad rows inflate a fresh view on every call. An unknown type returns the recycled
     * view, or an empty View when there is none.
     */
    @Override
    public final View getView(int position, View view, ViewGroup viewGroup) {
        // Only the forum and ad branches use this. It stays false when a host exists but cannot
        // expand.
        boolean animate = false;
        DetailCell comment = getComment(position);
        switch (comment.cellType) {
            case 1: {
                CommentItemHolder commentItemHolder;
                // A null convertView means a new row: inflate it, look up every child view once,
                // and store the holder as the tag so a recycled view hands it back at the else
                // branch.
                if (view == null) {
                    commentItemHolder =
                            new CommentItemHolder(this.context, this.popupListener, this.viewPool,
                                    this.updateMode);
                    commentItemHolder.avatarLayout = LayoutInflater.from(commentItemHolder.context)
                            .inflate(R.layout.new_comment_item, viewGroup, false);
                    commentItemHolder.avatarLayout.setTag(commentItemHolder);
                    commentItemHolder.avatarImage =
                            (AsyncImageView) commentItemHolder.avatarLayout.findViewById(
                                    R.id.ss_avatar);
                    commentItemHolder.userName =
                            (TextView) commentItemHolder.avatarLayout.findViewById(R.id.ss_user);
                    commentItemHolder.summaryText =
                            (TextView) commentItemHolder.avatarLayout.findViewById(
                                    R.id.verified_text);
                    commentItemHolder.summaryIcon =
                            (ImageView) commentItemHolder.avatarLayout.findViewById(
                                    R.id.verified_img);
                    commentItemHolder.tagContainer =
                            (PriorityLinearLayout) commentItemHolder.avatarLayout.findViewById(
                                    R.id.name_wrapper);
                    commentItemHolder.publishTime =
                            (TextView) commentItemHolder.avatarLayout.findViewById(
                                    R.id.description);
                    commentItemHolder.diggView =
                            (DiggLayout) commentItemHolder.avatarLayout.findViewById(
                                    R.id.digg_layout);
                    commentItemHolder.diggView.setTextColors(R.color.ssxinzi4, R.color.ssxinzi13);
                    commentItemHolder.diggView.setAnimationDrawables(
                            R.drawable.comment_like_icon_press, R.drawable.comment_like_icon,
                            commentItemHolder.nightMode);
                    commentItemHolder.diggView.setDrawablePadding(0.0f);
                    commentItemHolder.replyButton =
                            (TextView) commentItemHolder.avatarLayout.findViewById(
                                    R.id.comment_count);
                    // Compact holders drop the reply button's compound drawables.
                    if (commentItemHolder.compactMode) {
                        commentItemHolder.replyButton.setCompoundDrawablesWithIntrinsicBounds(null,
                                null, null, null);
                    }
                    commentItemHolder.contentText =
                            (EllipsisTextView) commentItemHolder.avatarLayout.findViewById(
                                    R.id.content);
                    commentItemHolder.contentText.setOnEllipsisStatusChangeListener(
                            commentItemHolder);
                    commentItemHolder.forumName =
                            (TextView) commentItemHolder.avatarLayout.findViewById(R.id.forum);
                    commentItemHolder.foldButton =
                            (TextView) commentItemHolder.avatarLayout.findViewById(
                                    R.id.btn_view_all);
                    commentItemHolder.authorTag =
                            (TextView) commentItemHolder.avatarLayout.findViewById(R.id.delete);
                    commentItemHolder.repliesContainer =
                            (LinearLayout) commentItemHolder.avatarLayout.findViewById(
                                    R.id.sub_comments);
                    commentItemHolder.authorLabel =
                            (TextView) commentItemHolder.avatarLayout.findViewById(
                                    R.id.toutiaohao_tag);
                    // The holder is the listener for every tappable child and turns each tap into
                    // a callback to this adapter.
                    commentItemHolder.avatarImage.setOnClickListener(commentItemHolder);
                    commentItemHolder.diggView.setOnClickListener(commentItemHolder);
                    commentItemHolder.replyButton.setOnClickListener(commentItemHolder);
                    commentItemHolder.contentText.setOnClickListener(commentItemHolder);
                    commentItemHolder.forumName.setOnClickListener(commentItemHolder);
                    commentItemHolder.avatarLayout.setOnClickListener(commentItemHolder);
                    commentItemHolder.userName.setOnClickListener(commentItemHolder);
                    commentItemHolder.foldButton.setOnClickListener(commentItemHolder);
                    commentItemHolder.authorTag.setOnClickListener(commentItemHolder);
                    commentItemHolder.avatarLayout.setOnLongClickListener(commentItemHolder);
                    commentItemHolder.contentText.setOnLongClickListener(commentItemHolder);
                    commentItemHolder.diggView.setDiggAnimationView(
                            commentItemHolder.layoutHelper);
                    DetailStyleApplier.setTextSizeByType(5, commentItemHolder.userName);
                    DetailStyleApplier.setTextColorByType(5, commentItemHolder.userName);
                    // Loader and callback are set only on creation, since a recycled holder
                    // already carries them.
                    commentItemHolder.imageLoader = this.imageLoader;
                    commentItemHolder.listener = this.commentCallback;
                } else {
                    commentItemHolder = (CommentItemHolder) view.getTag();
                }
                // firstBind is true only the first time an expandable host sees this cell, and
                // setExpanded marks it so later binds of the same cell get false. With a
                // non-expandable host it is always false; with no host it is always true.
                if (this.commentHost != null) {
                    boolean firstBind;
                    if (this.commentHost.isExpandable()) {
                        boolean expanded = this.commentHost.isExpanded(comment);
                        firstBind = !expanded;
                        if (!expanded) {
                            this.commentHost.setExpanded(comment);
                        }
                    } else {
                        firstBind = false;
                    }
                    commentItemHolder.bind(this.article, comment, firstBind, this.showDivider);
                } else {
                    commentItemHolder.bind(this.article, comment, true, this.showDivider);
                }
                // Runs on every bind, recycled or not, so the holder always carries the id of the
                // comment now shown.
                commentItemHolder.init(20, String.valueOf(comment.comment.commentId));
                // CommentItemHolder is passed as the ActionBaseFragment argument. Tracking starts
                // only while the adapter is resumed and hasMore is set.
                if (canRecord(position, commentItemHolder)) {
                    startTracking(commentItemHolder);
                }
                return commentItemHolder.avatarLayout;
            }
            // Forum post row, built and recycled the same way as comment rows.
            case 2: {
                ForumCommentHolder forumCommentHolder;
                if (view == null) {
                    forumCommentHolder = new ForumCommentHolder(this.context, this.imageLoader);
                    forumCommentHolder.itemRoot = LayoutInflater.from(forumCommentHolder.context)
                            .inflate(R.layout.comment_forum, viewGroup, false);
                    forumCommentHolder.itemRoot.setTag(forumCommentHolder);
                    forumCommentHolder.topIcon =
                            (ImageView) forumCommentHolder.itemRoot.findViewById(R.id.icon);
                    forumCommentHolder.titleText =
                            (TextView) forumCommentHolder.itemRoot.findViewById(
                                    R.id.releated_title);
                    forumCommentHolder.sourceText =
                            (TextView) forumCommentHolder.itemRoot.findViewById(
                                    R.id.forum_title);
                    forumCommentHolder.contentText =
                            (TextView) forumCommentHolder.itemRoot.findViewById(
                                    R.id.description);
                    forumCommentHolder.forumAuthorText =
                            (TextView) forumCommentHolder.itemRoot.findViewById(
                                    R.id.author_name);
                    forumCommentHolder.imageContainer =
                            (ViewGroup) forumCommentHolder.itemRoot.findViewById(
                                    R.id.image_wrapper);
                    forumCommentHolder.imageGrid =
                            (ThumbGridLayout) forumCommentHolder.itemRoot.findViewById(
                                    R.id.images);
                    forumCommentHolder.moreImagesText =
                            (TextView) forumCommentHolder.itemRoot.findViewById(R.id.label);
                    forumCommentHolder.divider =
                            forumCommentHolder.itemRoot.findViewById(R.id.divider);
                    forumCommentHolder.itemRoot.setOnClickListener(forumCommentHolder);
                    forumCommentHolder.contentText.setOnClickListener(forumCommentHolder);
                    forumCommentHolder.sourceText.setOnClickListener(forumCommentHolder);
                    // Night theme is applied only when the row is first created.
                    forumCommentHolder.applyNightTheme();
                    forumCommentHolder.clickCallback = this.forumCallback;
                } else {
                    forumCommentHolder = (ForumCommentHolder) view.getTag();
                }
                // Same first-bind rule as comment rows. Here animate stays false when the host cannot
                // expand.
                if (this.commentHost != null) {
                    if (this.commentHost.isExpandable()) {
                        boolean expanded = this.commentHost.isExpanded(comment);
                        animate = !expanded;
                        if (!expanded) {
                            this.commentHost.setExpanded(comment);
                        }
                    }
                    forumCommentHolder.bindItem(this.article, comment, animate);
                } else {
                    forumCommentHolder.bindItem(this.article, comment, true);
                }
                return forumCommentHolder.itemRoot;
            }
            // Ad cells: adType 1 and 3 share the banner layout, and adType 2 uses
            // CommentAdPresenter. Any other adType falls out to the fallback view.
            case 3:
                switch (comment.adType) {
                    case 1:
                    case 3: {
                        // A new holder and view are inflated on every call, so convertView is
                        // never used for ad rows.
                        CommentAdHolder commentAdHolder =
                                new CommentAdHolder(this.context, this.imageLoader);
                        commentAdHolder.root = LayoutInflater.from(commentAdHolder.context)
                                .inflate(R.layout.comment_ad_banner, viewGroup, false);
                        commentAdHolder.root.setTag(commentAdHolder);
                        View adView = commentAdHolder.root;
                        commentAdHolder.titleBar = adView.findViewById(R.id.ad_layout);
                        commentAdHolder.adImage = (AdjustImageView) adView.findViewById(R.id.ad_image);
                        commentAdHolder.actionText = (TextView) adView.findViewById(R.id.ad_image_lable);
                        commentAdHolder.titleText = (TextView) adView.findViewById(R.id.ad_desc);
                        commentAdHolder.divider = commentAdHolder.root.findViewById(R.id.divider);
                        if (this.commentHost != null) {
                            if (this.commentHost.isExpandable()) {
                                boolean expanded = this.commentHost.isExpanded(comment);
                                animate = !expanded;
                                if (!expanded) {
                                    this.commentHost.setExpanded(comment);
                                }
                            }
                            commentAdHolder.bindItem(comment, animate);
                        } else {
                            commentAdHolder.bindItem(comment, true);
                        }
                        return commentAdHolder.root;
                    }
                    case 2: {
                        // bind inflates the presenter's adView into this parent before updateAd
                        // fills it.
                        CommentAdPresenter commentAdPresenter = new CommentAdPresenter(this.context, this.imageLoader);
                        commentAdPresenter.bind(viewGroup);
                        if (this.commentHost != null) {
                            if (this.commentHost.isExpandable()) {
                                boolean expanded = this.commentHost.isExpanded(comment);
                                animate = !expanded;
                                if (!expanded) {
                                    this.commentHost.setExpanded(comment);
                                }
                            }
                            commentAdPresenter.updateAd(comment, animate);
                        } else {
                            commentAdPresenter.updateAd(comment, true);
                        }
                        return commentAdPresenter.adView;
                    }
                    default:
                        break;
                }
                break;
            default:
                break;
        }
        // Covers cell types this method does not build, so getView never returns null.
        if (view == null) {
            view = new View(this.context);
        }
        return view;
    }

    /**
     * Gives the same answer as the positional overload: true only while resumed and hasMore.
     */
    @Override
    public final boolean canRecord() {
        return !this.resumed ? false : this.hasMore;
    }

    /**
     * Takes one of three routes. In update mode it reports through the presenter. Otherwise it
     * opens the detail screen, but only when showDetail is set, the item is non-null, the host
     * does not ban comments, and an article is set.
     */
    private void openDetail(CommentItem commentItem) {
        if (this.updateMode) {
            if (this.presenter != null) {
                this.presenter.reportComment(commentItem);
            }
        } else if ((!(this.context instanceof NotifyViewController.NotifyHost)
                || !((NotifyViewController.NotifyHost) this.context).getItem().banComment)
                && commentItem != null && this.showDetail) {
            // The placeholder update has id -1 and copies the comment's author, counts, text and
            // time. This gives the detail screen the post to show.
            UpdateItem updateItem = new UpdateItem(-1L);
            UpdateUser updateUser = new UpdateUser(commentItem.userId);
            updateUser.avatarUrl = commentItem.userAvatarUrl;
            updateUser.screenName = commentItem.userName;
            updateUser.verifiedReason = commentItem.verifiedReason;
            updateItem.user = updateUser;
            updateItem.diggCount = commentItem.diggCount;
            updateItem.commentCount = commentItem.replyCount;
            updateItem.content = commentItem.text;
            updateItem.createTime = commentItem.createTime;
            if (this.article != null) {
                UpdateDetailActivity.startDetailForResult(this.context, this.fragment,
                        commentItem.commentId, new PostWrapper<>(updateItem), false, this.groupId,
                        !TextUtils.isEmpty(commentItem.mediaId));
            }
        }
    }

    /**
     * Logs click_avatar or click_name first. It then opens a browser only for comments whose
     * userId is 0 or negative and that carry a profile URL which passes validation.
     */
    private void openUserProfile(CommentItem commentItem, boolean fromAvatar) {
        if (commentItem != null) {
            EventLogger.logEvent(this.context, "comment", fromAvatar ? "click_avatar" : "click_name");
            if (commentItem.userId > 0) {
                return;
            }
            if (!AppHelpers.isEmpty(commentItem.userProfileUrl)) {
                // A lowercased copy is used for validation only. The original URL is opened so
                // case-sensitive path or query parts are kept.
                String toLowerCase = commentItem.userProfileUrl.toLowerCase();
                // Exceptions from building or starting the browser intent are swallowed, so a bad
                // URL does nothing.
                if (ErrorCodeResolver.isValidUrl(toLowerCase)) {
                    try {
                        Intent intent = new Intent(this.context, BrowserActivity.class);
                        intent.setData(Uri.parse(commentItem.userProfileUrl));
                        this.context.startActivity(intent);
                    } catch (Exception unused) {
                    }
                }
            }
        }
    }

    /**
     * Payload is action code, then holder. At least three entries are required. Code 3 opens the
     * post's forum link and logs with its forum id. Codes 1 and 2 open the post's content link.
     * Any cast or null failure, including a null article when logging, is caught and only logged.
     */
    final Object onForumAction(Object... objArr) {
        if (objArr != null && objArr.length >= 3) {
            try {
                int intValue = ((Integer) objArr[0]).intValue();
                ForumCommentHolder forumCommentHolder = (ForumCommentHolder) objArr[1];
                if (intValue == 3) {
                    ForumLink forumLink = forumCommentHolder.detailItem.forum_post.forumLink;
                    if (forumLink != null && forumLink.url != null) {
                        AdUrlHandler.openUrl(this.context, forumLink.url);
                        EventLogger.logEvent(this.context, "forum_detail", "click_detail_comment_ad", 0,
                                this.article.groupId, new EnterParamsBuilder()
                                        .put("forum_id", forumCommentHolder.detailItem.forum_post.id).params);
                    }
                } else if (intValue == 1 || intValue == 2) {
                    if (!AppHelpers.isEmpty(forumCommentHolder.detailItem.forum_post.contentLink)) {
                        AdUrlHandler.openUrl(this.context, forumCommentHolder.detailItem.forum_post.contentLink);
                    }
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return null;
    }

    /**
     * Payload is action code at index 0 and the row holder at index 2. Code 12 also reads a
     * CommentItem at index 3. Codes 13 and unknown codes do nothing, and every exception is caught
     * and logged.
     */
    final Object onCommentAction(Object... objArr) {
        if (objArr != null && objArr.length >= 3) {
            try {
                int intValue = ((Integer) objArr[0]).intValue();
                CommentItemHolder commentItemHolder = (CommentItemHolder) objArr[2];
                DetailCell detailCell = commentItemHolder.cellData;
                CommentItem commentItem;
                switch (intValue) {
                    case 1:
                        openUserProfile(detailCell.comment, true);
                        break;
                    case 3:
                        commentItem = detailCell.comment;
                        if (commentItem == null) {
                            break;
                        }
                        // Goes ahead unless the viewer is logged in and the author is blocking or
                        // blocked by them. In that case it shows a toast instead.
                        if (this.accountManager == null || !this.accountManager.isLogin
                                || (commentItem.user == null || !(commentItem.user.isBlocking()
                                || commentItem.user.isBlocked()))) {
                            if (this.showDetail) {
                                int detailStyle = AppData.getInstance().detailStyle;
                                // Opens the comment's detail screen. The boolean is true when the
                                // comment has no replies, e.g. replyCount 0 gives true.
                                UpdateDetailActivity.startDetailForResult(this.context, this.fragment,
                                        commentItem.commentId, null, commentItem.replyCount <= 0,
                                        this.groupId,
                                        !TextUtils.isEmpty(commentItem.mediaId));
                            } else if (this.presenter != null) {
                                // Without the detail screen, the viewer's own comment is deleted
                                // and anyone else's is reported.
                                if (this.accountManager.userId == commentItem.userId) {
                                    this.presenter.deleteComment(commentItem);
                                } else {
                                    this.presenter.reportComment(commentItem);
                                }
                            }
                            break;
                        }
                        Context context = this.context;
                        int iconRes = R.drawable.close_popup_textpage;
                        // Blocking is checked before blocked. If neither applies, 0 is passed as
                        // the text resource.
                        int textRes = commentItem.user.isBlocking() ? R.string.user_toast_has_blocking
                                : commentItem.user.isBlocked() ? R.string.user_toast_has_blocked
                                : 0;
                        DimensUtils.showToast(context, iconRes, textRes);
                        break;
                    case 4:
                        // Opens the comment's forum link and logs the click only when the URL is
                        // non-empty.
                        ForumLink forumLink = commentItemHolder.cellData.comment.forumLink;
                        if (forumLink != null) {
                            if (!AppHelpers.isEmpty(forumLink.url)) {
                                AdUrlHandler.openUrl(this.context, forumLink.url);
                                EventLogger.logEvent(this.context, "forum_detail", "click_detail_comment", 0,
                                        this.article.groupId);
                                break;
                            }
                        }
                        break;
                    case 5:
                    case 6:
                        // A comment's own openUrl takes precedence over the detail screen. The
                        // click is logged either way.
                        if (AppHelpers.isEmpty(detailCell.comment.openUrl)) {
                            openDetail(detailCell.comment);
                        } else {
                            AdUrlHandler.openUrl(this.context, detailCell.comment.openUrl);
                        }
                        EventLogger.logEvent(this.context, "comment", "click_comment");
                        break;
                    case 7:
                        openUserProfile(detailCell.comment, false);
                        break;
                    case 8:
                        openDetail(detailCell.comment);
                        EventLogger.logEvent(this.context, "comment", "click_comment");
                        break;
                    case 9:
                        // Deletion is only possible when a presenter is attached.
                        if (this.presenter != null) {
                            this.presenter.deleteComment(detailCell.comment);
                            break;
                        }
                        break;
                    // Logs an extra enter_detail_comment event before the same path as code 8.
                    case 10:
                    case 11:
                        EventLogger.logEvent(this.context, "update_detail", "enter_detail_comment");
                        openDetail(detailCell.comment);
                        EventLogger.logEvent(this.context, "comment", "click_comment");
                        break;
                    case 12:
                        // Uses the item supplied in the payload, not the row's own comment, so a
                        // profile other than the row's author can be opened.
                        openUserProfile((CommentItem) objArr[3], false);
                        break;
                    case 14:
                        commentItem = detailCell.comment;
                        // A report URL is built only when user, group and comment ids are all
                        // positive. It is then opened with source 1.
                        if (commentItem != null && commentItem.userId > 0 && commentItem.groupId > 0 && commentItem.commentId > 0) {
                            UrlBuilder urlBuilder = new UrlBuilder(ApiUrls.FeedbackReportUserUrl);
                            urlBuilder.addParam("user_id", commentItem.userId);
                            urlBuilder.addParam("group_id", commentItem.groupId);
                            urlBuilder.addParam("comment_id", commentItem.commentId);
                            urlBuilder.addParam("source", 1);
                            ReportActivity.openReportBrowser(this.context, urlBuilder.build());
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                Logger.error(e);
            }
        }
        return null;
    }

    /**
     * Drops the row's entry from expandState, so updateVisibleHolders treats the comment as not
     * reached when it scrolls back and starts tracking again. A holder with no usable key returns
     * early and is not refreshed.
     */
    @Override
    public final void onMovedToScrapHeap(View view) {
        super.onMovedToScrapHeap(view);
        Object tag = view != null ? view.getTag() : null;
        if (tag instanceof CommentItemHolder) {
            String itemKey = getItemKey((CommentItemHolder) tag);
            if (AppHelpers.isEmpty(itemKey)) {
                return;
            }
            this.expandState.remove(itemKey);
        }
        if (tag instanceof Refreshable) {
            ((Refreshable) tag).refresh();
        }
    }

    /**
     * The position and holder are ignored. Only resumed and hasMore decide.
     */
    @Override
    public final boolean canRecord(int position, ActionBaseFragment actionBaseFragment) {
        return !this.resumed ? false : this.hasMore;
    }

    /**
     * Maps comment to 0, forum to 1, adType 2 to 2 and adType 1 or 3 to 3. Every other cell gets
     * -1, which ListView treats as a type whose views are never recycled.
     */
    @Override
    public final int getItemViewType(int position) {
        DetailCell comment = getComment(position);
        switch (comment.cellType) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 3:
                switch (comment.adType) {
                    case 1:
                    case 3:
                        return 3;
                    case 2:
                        return 2;
                    default:
                        break;
                }
        }

        return -1;
    }

    /**
     * Covers the four types 0 to 3 returned by getItemViewType.
     */
    @Override
    public final int getViewTypeCount() {
        return 4;
    }

    /**
     * Resumes image loading and marks the adapter resumed before recording starts. Recording
     * starts only when there are items.
     */
    @Override
    public final void onResume() {
        if (this.imageEnabled) {
            this.avatarLoader.resume();
        }
        this.resumed = true;
        if (!this.items.isEmpty()) {
            startRecord();
        }
        if (this.imageLoader != null) {
            this.imageLoader.resume();
        }
    }

    /**
     * Stops recording before clearing the flag, so no tracking can start in between.
     */
    @Override
    public final void onPause() {
        stopRecord();
        this.resumed = false;
    }

    /**
     * Pauses avatar loading and frees the image loader's memory, but leaves both loaders usable
     * after a later onResume.
     */
    @Override
    public final void onStop() {
        if (this.imageEnabled) {
            this.avatarLoader.pause();
        }
        if (this.imageLoader != null) {
            this.imageLoader.clearMemory();
        }
    }

    /**
     * Cancels pending requests and releases both loaders. It hands any session to ActionCache
     * under the category, when a category is set, and unregisters the count listener registered in
     * the constructor.
     */
    @Override
    public final void onDestroy() {
        this.httpClient.cancel();
        if (this.imageEnabled) {
            this.avatarLoader.release();
        }
        if (this.imageLoader != null) {
            this.imageLoader.destroy();
        }
        if (this.session != null && !AppHelpers.isEmpty(this.categoryName)) {
            ActionCache.getInstance().packAndClear(this.session, this.categoryName);
        }
        EventBus.unregister(AbstractAppData.typeCommentExtraInfoChanged, this.actionCallback);
    }

    /**
     * A null list leaves the adapter empty. It does not notify the list view, so callers must call
     * notifyDataSetChanged themselves.
     */
    public final void setItems(List<DetailCell> list) {
        this.items.clear();
        if (list != null) {
            this.items.addAll(list);
        }
    }

    /**
     * Creates the session lazily, once. When an article is set, its item_id and aggr_type go in as
     * extra parameters. Later changes to article or categoryName do not affect an existing
     * session.
     */
    @Override
    public final ActionSession getSession() {
        if (this.session == null) {
            String extraParams;
            if (this.article != null) {
                EnterParamsBuilder enterParamsBuilder = new EnterParamsBuilder();
                enterParamsBuilder.put("item_id", this.article.itemId);
                enterParamsBuilder.put("aggr_type", this.article.aggrType);
                extraParams = enterParamsBuilder.params.toString();
            } else {
                extraParams = null;
            }
            this.session = ActionCache.getInstance().newSession(2, this.categoryName, extraParams);
        }
        return this.session;
    }

    /**
     * Returns null for a missing holder, cell or comment, and for a comment id of 0 or below. Such
     * rows are skipped by the tracking logic.
     */
    private static String getItemKey(CommentItemHolder commentItemHolder) {
        if (!(commentItemHolder == null || commentItemHolder.cellData == null
                || commentItemHolder.cellData.comment == null)) {
            CommentItem commentItem = commentItemHolder.cellData.comment;
            if (commentItem.commentId > 0) {
                return String.valueOf(commentItem.commentId);
            }
        }
        return null;
    }

    // Starts or stops tracking each visible comment depending on whether its top is above the given offset
    public final void updateVisibleHolders(int offset) {
        ListView listView = this.listRef.get();
        if (listView != null) {
            // childIndex = adapter index + headers - first visible. For example, with 1 header,
            // first visible 3 and last visible 8, the loop runs to index 7, and index 5 maps to
            // child 3. Indexes off screen give a child index out of range, and getChildAt returns
            // null for those.
            int headerViewsCount = listView.getHeaderViewsCount();
            int firstVisiblePosition = listView.getFirstVisiblePosition();
            int lastVisiblePosition = listView.getLastVisiblePosition() - headerViewsCount;
            int firstPosition = firstVisiblePosition;
            headerViewsCount -= firstPosition;
            for (int i3 = 0; i3 <= lastVisiblePosition; i3++) {
                // Only comment rows inside the current item range are tracked. Forum and ad rows
                // are skipped.
                boolean isComment = i3 < getCount() && getComment(i3).cellType == 1;
                if (isComment) {
                    View view;
                    int childIndex = i3 + headerViewsCount;
                    ListView currentListView = getListView();
                    CommentItemHolder commentItemHolder = null;
                    if (!(currentListView == null || (view = currentListView.getChildAt(childIndex)) == null)) {
                        Object tag = view.getTag();
                        if (tag instanceof CommentItemHolder) {
                            commentItemHolder = (CommentItemHolder) tag;
                        }
                    }
                    if (commentItemHolder != null && commentItemHolder.avatarLayout != null) {
                        boolean reached;
                        if (commentItemHolder != null) {
                            // A comment seen for the first time is seeded as not reached, so the
                            // comparison below starts tracking it if its top is already at or
                            // above the offset.
                            if (this.expandState == null) {
                                this.expandState = new HashMap();
                            }
                            String itemKey = getItemKey(commentItemHolder);
                            if (!(AppHelpers.isEmpty(itemKey)
                                    || this.expandState.containsKey(itemKey))) {
                                this.expandState.put(itemKey, Boolean.valueOf(false));
                            }
                        }
                        String key = getItemKey(commentItemHolder);
                        if (AppHelpers.isEmpty(key)) {
                            continue;
                        } else {
                            HashMap<String, Boolean> hashMap = this.expandState;
                            // A row counts as reached once the offset is at or below its top. For
                            // example, offset 800 and top 650 is reached, while top 900 is not.
                            if (offset >= commentItemHolder.avatarLayout.getTop()) {
                                reached = true;
                            } else {
                                reached = false;
                            }
                            // Tracking starts or stops only when the reached value changes, so
                            // repeated calls at similar offsets do not restart it.
                            if (reached != hashMap.get(key).booleanValue()) {
                                hashMap.remove(key);
                                hashMap.put(key, Boolean.valueOf(reached));
                                if (reached) {
                                    startTracking(commentItemHolder);
                                } else {
                                    stopTracking(commentItemHolder);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Implemented by the hosting context. isExpandable turns first-appearance tracking on, and
     * isExpanded and setExpanded remember which cells have already been bound once.
     */
    public interface CommentHost {
        boolean isExpandable();

        boolean isExpanded(DetailCell detailCell);

        void setExpanded(DetailCell detailCell);
    }
}
