/*
 * Binds one update post to an item view that was already inflated, and handles taps on it. The
 * constructor finds the child views and attaches listeners. bindPost then fills the views from a
 * PostWrapper and stores the item in post, which the listeners read, so the avatar, name, digg and
 * long-press handlers do nothing until a post is bound. A digg tap updates the host fragment's
 * updateData in place, starts an ActionThread, broadcasts the new counts, saves the post through
 * UpdateManager and asks the host to refresh. ItemActions holds the host fragment that avatar,
 * name and digg taps are routed to.
 */
package com.ss.android.article.base.feature.update.detail;

import android.app.Activity;
import android.text.Layout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.impression.ActionBaseFragment;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.share.ShareActionHelper;
import com.ss.android.article.base.feature.update.activity.MentionSpan;
import com.ss.android.article.base.feature.update.activity.UpdateDetailFragment;
import com.ss.android.article.base.feature.update.user.DiggRequest;
import com.ss.android.article.base.feature.update.user.PostWrapper;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.article.base.feature.update.user.UpdateUser;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.EllipsisTextView;
import com.ss.android.article.base.ui.PriorityLinearLayout;
import com.ss.android.article.base.utils.link.LinkOpener;
import com.ss.android.article.base.utils.link.LinkSpan;
import com.ss.android.article.common.LruCache2;
import com.ss.android.article.common.entity.digg.UserDiggState;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.widget.DateFormatter;

import java.util.concurrent.atomic.AtomicBoolean;

public final class UpdateDetailHolder extends ActionBaseFragment implements MentionSpan.SpanClickListener {
    /**
     * Content text sizes in sp, indexed by the app's fontSize setting. An index outside 0 to 3
     * falls back to the first entry, 16.
     */
    private static int[] TEXT_SIZES = {16, 14, 18, 20};
    public BaseImageLoader imageLoader;
    public UpdateItem post;
    public PostWrapper<UpdateItem> postWrapper;
    private View.OnClickListener commonClickListener;
    private View.OnClickListener avatarClickListener;
    private View.OnClickListener nameClickListener;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener diggClickListener;
    private View.OnLongClickListener commentLongClickListener;
    /**
     * Can be null, in which case the avatar, name and digg listeners skip their work.
     */
    final ItemActions actions;
    private AccountManager2 accountManager;
    AppData appData;
    Activity activity;
    private LinkOpener linkHelper;
    private DateFormatter timeFormatter;
    private int textSizeIndex;
    int displayMode;
    private String eventLabel;
    private AtomicBoolean pendingFlag;
    /**
     * Starts as true in the constructor. PostTextLinkHelper reads it together with isTopic to
     * choose its log label.
     */
    boolean isFeed;
    /**
     * Selects the topic log labels, and allows the mark over the avatar when the poster's role is
     * 1.
     */
    boolean isTopic;
    private DiggAnimationView diggAnimationView;
    private ImageView shareView;
    private int avatarSize;
    private View rootView;
    private AsyncImageView avatarView;
    private ImageView markView;
    private TextView reasonView;
    DiggLayout diggLayout;
    private TextView nameView;
    TextView verifiedTextView;
    private ImageView verifiedImageView;
    private PriorityLinearLayout nameLayout;
    private TextView actionDescView;
    private View deviceLayout;
    private TextView timeView;
    private TextView deviceView;
    public TextView reportView;
    private EllipsisTextView contentView;
    TextView viewAllButton;

    public UpdateDetailHolder(Activity activity, View itemView, ItemActions actions, DiggAnimationView diggAnimationView, int displayMode, String eventLabel, AtomicBoolean pendingFlag, boolean isTopic, ImageView shareView) {
        // Final alias so the anonymous listeners below can reach this holder's fields.
        final UpdateDetailHolder holder = this;
        this.commonClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (holder.actions != null && holder.post != null) {
                    ItemActions itemActions = holder.actions;
                    UpdateItem item = holder.post;
                    PostWrapper<UpdateItem> wrapper = holder.postWrapper;
                }
            }
        };
        // Forwards "click_avatar" to the host only when actions, a bound post and its user are all
        // present.
        this.avatarClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!(holder.actions == null || holder.post == null || holder.post.user == null)) {
                    holder.actions.sendAction(holder.post.user, "click_avatar");
                }
            }
        };
        // Same guard as the avatar listener, but sends "click_name".
        this.nameClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (!(holder.actions == null || holder.post == null || holder.post.user == null)) {
                    holder.actions.sendAction(holder.post.user, "click_name");
                }
            }
        };
        this.shareClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                new ShareActionHelper(holder.activity, holder.post, "share_update_post").showShareDialog();
            }
        };
        // Likes the bound post. The post is marked digged right away, so a second tap takes the
        // already-digged branch and does not send another request.
        this.diggClickListener = new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                if (holder.post != null) {
                    // Only taps on the digg layout itself log "top_digg_click".
                    if (v.getId() == R.id.user_digg) {
                        holder.logEvent("top_digg_click");
                    }
                    DiggRequest diggRequest = new DiggRequest(0);
                    diggRequest.id = holder.post.id;
                    // The state from before this tap decides both the animation and the branch
                    // below. The post's own flag is set to true regardless.
                    boolean originDigged = holder.post.digged;
                    holder.post.digged = true;
                    // Read before any increment below. The label is set from this value.
                    int diggCount = holder.post.diggCount;
                    if (holder.actions != null) {
                        diggRequest.digged = originDigged;
                        holder.diggLayout.setText(DimensUtils.formatCount(diggCount));
                        if (!diggRequest.digged) {
                            holder.diggLayout.playAnimation();
                        }
                        UpdateDetailFragment host = holder.actions.host;
                        if (host.isViewValid() && host.updateData != null && host.activity != null) {
                            // Already digged: the host shows the already-digged drawable and
                            // message through openLink, and no request is sent.
                            if (diggRequest.digged) {
                                host.openLink(R.drawable.close_popup_textpage, R.string.update_toast_digged);
                            } else {
                                // The request runs on its own thread. The local data below is
                                // updated without waiting for its result.
                                new ActionThread(host.activity, diggRequest).start();
                                AccountManager2 account = AccountManager2.getInstance();
                                if (account.isLogin) {
                                    UpdateUser self = new UpdateUser(account.userId);
                                    self.screenName = account.screenName;
                                    self.avatarUrl = account.avatarUrl;
                                    self.userVerified = account.userVerified;
                                    UpdateItem item = host.updateData;
                                    // Move the current user to the front of the digger list, or add them there
                                    int i = 0;
                                    while (true) {
                                        if (i >= item.diggInfo.diggUsers.size()) {
                                            item.diggCount++;
                                            item.diggInfo.diggUserCount++;
                                            item.diggInfo.diggUsers.add(0, self);
                                            break;
                                        }
                                        UpdateUser existing = item.diggInfo.diggUsers.get(i);
                                        if (existing.userId == self.userId) {
                                            item.diggInfo.diggUsers.remove(i);
                                            item.diggInfo.diggUsers.add(0, existing);
                                            break;
                                        }
                                        i++;
                                    }
                                } else {
                                    // Logged out, there is no user to add, so only the total
                                    // rises.
                                    host.updateData.diggCount++;
                                }
                                // The broadcast carries the id, the comment count, the new digg
                                // count and true, and is sent only for a positive update id.
                                if (host.updateId > 0L) {
                                    EventBus.post(AbstractAppData.TYPE_UPDATE_DIGG, AbstractAppData.TYPE_UPDATE_DIGG,
                                            Long.valueOf(host.updateId), Integer.valueOf(host.updateData.commentCount),
                                            Integer.valueOf(host.updateData.diggCount), Boolean.valueOf(true));
                                }
                                if (host.activity != null) {
                                    // Saves the changed updateData before the host redraws from
                                    // it.
                                    UpdateManager.getInstance(host.activity).updatePost(host.updateData);
                                }
                                host.refreshUpdateData();
                            }
                        }
                    }
                }
            }
        };
        this.commentLongClickListener = new CommentLongClickListener(this);
        new EllipsisTextView.OnEllipsizeListener() {
            @Override
            public final void onEllipsizeChanged(boolean maxLine) {
                DimensUtils.setViewVisibility(holder.viewAllButton, maxLine ? View.VISIBLE : View.GONE);
            }
        };
        this.actions = actions;
        this.accountManager = AccountManager2.getInstance();
        this.appData = AppData.getInstance3();
        this.activity = activity;
        new LruCache2<>(9);
        this.activity.getResources();
        this.timeFormatter = new DateFormatter(activity);
        this.textSizeIndex = this.appData.fontSize;
        this.displayMode = displayMode;
        this.eventLabel = eventLabel;
        this.textSizeIndex = this.appData.fontSize;
        this.pendingFlag = pendingFlag;
        this.isFeed = true;
        UpdateManager.getInstance(this.activity);
        this.isTopic = isTopic;
        this.diggAnimationView = diggAnimationView;
        this.shareView = shareView;
        LayoutInflater.from(this.activity);
        // Used later to size the mark view laid over the avatar.
        this.avatarSize = this.activity.getResources().getDimensionPixelSize(R.dimen.update_avatar_size);
        this.rootView = itemView.findViewById(R.id.root);
        this.avatarView = (AsyncImageView) itemView.findViewById(R.id.avatar);
        this.markView = (ImageView) itemView.findViewById(R.id.mark_v);
        this.reasonView = (TextView) itemView.findViewById(R.id.reason);
        this.diggLayout = (DiggLayout) itemView.findViewById(R.id.user_digg);
        // All holders built with the same animation view share it for the digg effect.
        this.diggLayout.setDiggAnimationView(diggAnimationView);
        View nameLayoutOuter = itemView.findViewById(R.id.name_layout);
        this.nameView = (TextView) itemView.findViewById(R.id.username);
        this.verifiedTextView = (TextView) itemView.findViewById(R.id.verified_text);
        this.verifiedImageView = (ImageView) itemView.findViewById(R.id.verified_img);
        this.nameLayout = (PriorityLinearLayout) itemView.findViewById(R.id.name_inner_layout);
        this.actionDescView = (TextView) itemView.findViewById(R.id.action_desc);
        this.deviceLayout = itemView.findViewById(R.id.device_layout);
        this.timeView = (TextView) itemView.findViewById(R.id.time);
        this.deviceView = (TextView) itemView.findViewById(R.id.device);
        this.reportView = (TextView) itemView.findViewById(R.id.report);
        View contentLayout = itemView.findViewById(R.id.content_layout);
        this.contentView = (EllipsisTextView) itemView.findViewById(R.id.content);
        this.viewAllButton = (TextView) itemView.findViewById(R.id.btn_view_all);
        View marginStub = itemView.findViewById(R.id.margin_stub);
        // The root and the content share one click listener. The content also gets the long-press
        // copy dialog.
        this.rootView.setOnClickListener(this.commonClickListener);
        this.nameView.setOnClickListener(this.nameClickListener);
        this.avatarView.setOnClickListener(this.avatarClickListener);
        this.shareView.setOnClickListener(this.shareClickListener);
        this.diggLayout.setOnClickListener(this.diggClickListener);
        this.contentView.setOnLongClickListener(this.commentLongClickListener);
        this.contentView.setOnClickListener(this.commonClickListener);
    }

    /**
     * Uses the label given at construction as the event category and tag as the event name.
     */
    final void logEvent(String tag) {
        EventLogger.onEvent(this.activity, this.eventLabel, tag);
    }

    public final void bindPost(PostWrapper<UpdateItem> wrapper) {
        // A null wrapper or item is ignored, so the views keep whatever the previous bind put in
        // them.
        if (wrapper != null && wrapper.item != null) {
            this.pendingFlag.get();
            this.postWrapper = wrapper;
            this.post = wrapper.item;
            // The cached state can only turn digged on. A cached false never clears a digged flag
            // that came with the post.
            UserDiggState state = AppData.getInstance3().entryCache.get(this.post.id);
            if (!(state == null || !state.digged || this.post == null)) {
                this.post.digged = state.digged;
            }
            if (this.post.user != null) {
                this.avatarView.setUrl(this.post.user.avatarUrl);
            }
            // For example, in a topic list a user whose role is 1 gets the mark, sized from
            // avatarSize and shifted up by 5.5dp. Anyone else has the mark hidden.
            boolean isBanzhu = this.isTopic && this.post.user != null && this.post.user.role == 1;
            DimensUtils.setViewVisibility(this.markView, isBanzhu ? View.VISIBLE : View.GONE);
            if (isBanzhu) {
                DimensUtils.updateLayout(this.markView, this.avatarSize, -3);
                DimensUtils.updateLayoutMargin(this.markView, -3, -3, 0, (int) DimensUtils.dip2Px(this.activity, -5.5f));
                this.markView.setImageResource(AppHelpers.themedRes(R.drawable.topic_head_banzhu));
            }
            // A reason replaces the device and time row. Without a reason, the device text appears
            // only when non-empty, and the time is always set.
            if (!AppHelpers.isEmpty(wrapper.reason)) {
                DimensUtils.setViewVisibility(this.reasonView, View.VISIBLE);
                this.reasonView.setText(wrapper.reason);
                DimensUtils.setViewVisibility(this.deviceLayout, View.GONE);
            } else {
                DimensUtils.setViewVisibility(this.deviceLayout, View.VISIBLE);
                DimensUtils.setViewVisibility(this.reasonView, View.GONE);
                if (!AppHelpers.isEmpty(this.post.device)) {
                    DimensUtils.setViewVisibility(this.deviceView, View.VISIBLE);
                    this.deviceView.setText(this.post.device);
                } else {
                    DimensUtils.setViewVisibility(this.deviceView, View.GONE);
                }
                // createTime is in seconds, so it is multiplied by 1000 to give the milliseconds
                // the formatter takes.
                this.timeView.setText(this.timeFormatter.formatRelativeTime(wrapper.item.createTime * 1000L));
            }
            // Clears badges left in nameLayout by an earlier bind before this user's badges are
            // added below.
            AppHelpers.removeBadges(this.nameLayout, this.imageLoader, null);
            if (this.post.user != null) {
                this.nameView.setText(this.post.user.screenName);
                // The verified text and icon are shown only when the user is verified and the
                // reason is non-empty.
                if (!this.post.user.userVerified || TextUtils.isEmpty(this.post.user.verifiedReason)) {
                    this.verifiedTextView.setVisibility(View.GONE);
                    this.verifiedImageView.setVisibility(View.GONE);
                } else {
                    this.verifiedTextView.setVisibility(View.VISIBLE);
                    this.verifiedImageView.setVisibility(View.VISIBLE);
                    this.verifiedTextView.setText(this.post.user.verifiedReason);
                    final UpdateDetailHolder holder = this;
                    // Hide the verified text once laid out if it has no lines or is cut off right at its start
                    this.verifiedTextView.post(new Runnable() {
                        @Override
                        public final void run() {
                            if (holder.verifiedTextView != null) {
                                Layout layout = holder.verifiedTextView.getLayout();
                                if (layout != null) {
                                    int lineCount = layout.getLineCount();
                                    boolean keepVisible = false;
                                    if (lineCount > 0) {
                                        // Checks the last line. If nothing on it is ellipsized,
                                        // the text is kept. If the ellipsis starts at index 5 it
                                        // is kept, but at 0 or 1 it is hidden. Zero lines also
                                        // hide it. A null layout leaves it visible.
                                        if (layout.getEllipsisCount(lineCount - 1) <= 0) {
                                            keepVisible = true;
                                        } else if (layout.getEllipsisStart(lineCount - 1) >= 2) {
                                            keepVisible = true;
                                        }
                                    }
                                    if (!keepVisible) {
                                        holder.verifiedTextView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    });
                }
                AppHelpers.addBadges(this.activity, this.imageLoader, this.post.user.authorBadges, (int) DimensUtils.dip2Px(this.activity, 13.0f), this.nameLayout, null, this.activity.getResources().getDimensionPixelSize(R.dimen.author_badge_icon_gap));
            }
            if (!AppHelpers.isEmpty(this.post.actionDesc)) {
                DimensUtils.setViewVisibility(this.actionDescView, View.VISIBLE);
                this.actionDescView.setText(this.post.actionDesc);
            } else {
                DimensUtils.setViewVisibility(this.actionDescView, View.GONE);
            }
            if (!AppHelpers.isEmpty(this.post.content)) {
                // Built once on the first post with content and reused for later binds.
                if (this.linkHelper == null) {
                    this.linkHelper = new PostTextLinkHelper(this, this.activity);
                }
                // The linkified text is set as spannable so that LinkSpan.SpanMovementMethod can
                // route taps on links to linkHelper.
                this.contentView.setText(TextUtils.concat(LinkSpan.linkify(this.activity, this.post.content, this.linkHelper)), TextView.BufferType.SPANNABLE);
                this.contentView.setMovementMethod(new LinkSpan.SpanMovementMethod(this.activity));
                DimensUtils.setViewVisibility(this.contentView, View.VISIBLE);
            } else {
                DimensUtils.setViewVisibility(this.contentView, View.GONE);
            }
            this.diggLayout.setSelected(this.post.digged);
            // A count of zero shows the digg string resource instead of a number.
            if (this.post.diggCount == 0) {
                this.diggLayout.setText(R.string.update_digg);
            } else {
                this.diggLayout.setText(DimensUtils.formatCount(this.post.diggCount));
            }
            EllipsisTextView ellipsisTextView = this.contentView;
            // Worked example: fontSize 2 gives 18, while fontSize 7 or -1 gives 16. The unit
            // passed below, 2, is TypedValue.COMPLEX_UNIT_SP.
            int textSize = this.textSizeIndex >= 0 && this.textSizeIndex < TEXT_SIZES.length ? TEXT_SIZES[this.textSizeIndex] : TEXT_SIZES[0];
            ellipsisTextView.setTextSize(2, (float) textSize);
            // Lines are unlimited and ellipsizing is off, so the full content is shown on every
            // bind.
            this.contentView.setMaxLines(Integer.MAX_VALUE);
            this.contentView.setEllipsize((TextUtils.TruncateAt) null);
        }
    }

    @Override
    public final void onSpanClicked(UpdateUser user, int action) {
        if (this.activity != null && user != null && user.userId > 0) {
            if (action == 1) {
                if (this.accountManager.isLogin) {
                    logEvent("click_digger");
                } else {
                    logEvent("logoff_click_digger");
                }
            } else if (action == 2) {
                if (this.accountManager.isLogin) {
                    logEvent("click_replier");
                } else {
                    logEvent("logoff_click_replier");
                }
            }
            AppData.refreshAdDisable();
        }
    }

    public final void setReportVisible(boolean visible) {
        if (visible) {
            this.reportView.setVisibility(View.VISIBLE);
        } else {
            this.reportView.setVisibility(View.GONE);
        }
    }

    public static final class ItemActions {
        public UpdateDetailFragment host;

        public ItemActions(UpdateDetailFragment host2) {
            this.host = host2;
        }

        /**
         * Requires the host view to be valid and a non-null user. An empty action skips the click
         * log but still reaches refreshAdDisable.
         */
        public final void sendAction(UpdateUser user, String action) {
            if (this.host.isViewValid() && user != null) {
                if (!TextUtils.isEmpty(action)) {
                    this.host.logClickEvent(action);
                }
                AppData appData = this.host.app;
                Activity activity = this.host.activity;
                AppData.refreshAdDisable();
            }
        }
    }
}
