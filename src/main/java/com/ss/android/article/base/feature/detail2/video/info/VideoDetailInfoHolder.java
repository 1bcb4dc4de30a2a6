/*
 * Drives the info panel of a video detail page. The constructor finds the title, content, digg and
 * bury, share, publisher and subscribe views inside rootView and wires most of them to one shared
 * click listener. It also registers the holder with SubscribeManager and UserRelationManager so
 * that follow results come back to it. Clicks change state on article and pgcData, then
 * refreshSubscribeState and updateDiggCounts redraw the views from that state; onRelationChanged
 * and onSubscribeEvent reconcile the cached publisher entry with incoming results and show toasts.
 * Actions that need the hosting fragment go through the ActionDelegate, and are ignored while
 * delegate is null.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.model.BaseUser;
import com.ss.android.account.relation.UserRelationManager;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.AdDetailModel;
import com.ss.android.article.base.feature.detail2.config.DetailStyleApplier;
import com.ss.android.article.base.feature.detail2.video.VideoDetailFragment;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.PgcUser;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.common.share.entry.EntryItem;
import com.ss.android.article.base.feature.subscribe.model.SubscribeEvent;
import com.ss.android.article.base.feature.subscribe.sync.SubscribeManager;
import com.ss.android.article.base.feature.video.IVideoController;
import com.ss.android.article.base.ui.AdButtonDetailLayout;
import com.ss.android.article.base.ui.DiggAnimationView;
import com.ss.android.article.base.ui.DiggLayout;
import com.ss.android.article.base.ui.DrawableButton;
import com.ss.android.article.base.ui.OriginalIconSpan;
import com.ss.android.article.base.utils.link.CallbackSpan;
import com.ss.android.article.base.utils.link.TextClickMovement;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.ad.click.AdModel;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.ui.view.AlphaImageView;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.detail.R;
import com.ss.android.image.AsyncImageView;
import com.ss.android.image.FeedLoader;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.model.FeedItem;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.util.AdUrlHandler;
import com.ss.android.action.ActionController;

import org.json.JSONException;
import org.json.JSONObject;

public final class VideoDetailInfoHolder implements UserRelationManager.RelationListener, SubscribeManager.SubscribeListener, CallbackSpan.OnSpanClickListener
{
    public View containerView;
    /**
     * Snapshot taken once in the constructor from AppData.isGuardPassed; nothing here updates it
     * later.
     */
    public boolean nightMode;
    /**
     * True when AppHelpers.subscribeFollowMode() returns 2. It selects the "follow" strings over
     * the "subscribe" strings for the button label and for every subscribe toast.
     */
    private boolean useFollowText;

    public Context context;
    public BaseImageLoader imageLoader;
    public View rootView;
    public TextView titleView;
    public TextView contentView;
    public ImageView expandButton;
    public TextView watchCountView;
    public TextView reprintView;
    public View watchCountDivider;
    public DrawableButton actionButton;
    public TextView descTextView;
    public TextView ctaTextView;
    public TextView headerTextView;
    /**
     * Fold state of contentView. Only animateExpand changes it, and the click handler reads it to
     * choose the direction and the event name.
     */
    public boolean contentExpanded;
    public DiggLayout diggLayout;
    public DiggLayout buryLayout;
    public View shareLayout;
    public ImageView shareIconView;
    public ImageView closeIconView;
    private AlphaImageView wechatShareButton;
    private AlphaImageView momentShareButton;
    public AlphaImageView qqShareButton;
    public TextView praiseButton;
    public View pgcTopDivider;
    public View pgcBottomDivider;
    public View pgcInfoLayout;
    public ImageView pgcAvatarView;
    public FeedLoader avatarLoader;
    public TextView pgcNameView;
    public ImageView pgcVerifiedView;
    /**
     * Publisher shown in the panel. Its entryItem holds the subscribed and loading flags that
     * refreshSubscribeState renders; while it or its entry is null the publisher block stays
     * hidden.
     */
    public PgcUser pgcData;
    /**
     * Matched against BaseUser.mUserId in onRelationChanged; a value of zero or less turns that
     * callback off.
     */
    public long pgcUserId;
    public TextView subscribeButton;
    public ImageView subscribeStatusView;
    public ProgressBar subscribeProgress;
    public Article article;
    public TextView extendLinkView;
    /**
     * Bridge to the fragment; while null, play, close, praise, partner, share and link clicks do
     * nothing.
     */
    public ActionDelegate delegate;
    /**
     * One listener shared by every clickable view in the panel; it branches on the clicked view's
     * id.
     */
    public android.view.View.OnClickListener clickListener;
    /**
     * Dims a pressed view to 0.6 alpha and restores it on release or cancel.
     */
    private android.view.View.OnTouchListener touchListener;
    public AsyncImageView partnerImageView;
    private ActionController actionCallback;
    /**
     * Created on the first bindAdButton call that has a context, and reused after that.
     */
    public DetailAdCard adButtonHelper;

    /**
     * Both listeners are built before the view lookups because the lookups attach them. The
     * manager registrations use context1 directly, since the context field is assigned only after
     * them.
     */
    public VideoDetailInfoHolder(Context context1, View rootView1, BaseImageLoader imageLoader1, FeedLoader avatarLoader1, ActionController actionCallback1, DiggAnimationView videoDiggLayout)
    {
        useFollowText = false;
        clickListener = new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View v)
            {
                // Every click on the panel first posts STOP_END_COVER, and only then branches on
                // the view id.
                EventBus.post(IVideoController.STOP_END_COVER);
                int i = v.getId();
                if (i == R.id.digg_layout)
                    onDiggClicked(true);
                else if (i == R.id.bury_layout)
                    onDiggClicked(false);
                else
                if (i != R.id.expand_btn && i != R.id.video_title)
                {
                    // The publisher name and avatar both open the profile; that case is the else
                    // branch further down.
                    if (i != R.id.pgc_name && i != R.id.pgc_avatar)
                    {
                        if (i == R.id.subscribe_btn)
                        {
                            boolean flag;
                            long l;
                            // The state before the toggle comes from the cached entry. With no
                            // entry the click counts as a follow request, because flag stays
                            // false.
                            if (pgcData != null && pgcData.entryItem != null)
                                flag = pgcData.entryItem.isSubscribed();
                            else
                                flag = false;
                            l = 0L;
                            if (article != null && article.getPublisherId() > 0L)
                                l = article.getPublisherId();
                            // The follow toggle goes to the article's publisher id, not to
                            // pgcData.mediaId; with no positive publisher id the click does nothing.
                            if (l > 0L)
                            {
                                BaseUser baseuser = new BaseUser(l);
                                baseuser.mNewSource = "31";
                                UserRelationManager userrelationmanager = UserRelationManager.getInstance(context);
                                // The request asks for the opposite of flag. Only when
                                // toggleFollow returns true and an entry exists is the entry
                                // marked as loading; refreshSubscribeState then shows the progress
                                // bar until onRelationChanged clears mIsLoading.
                                if (userrelationmanager.toggleFollow(baseuser, !flag, null, userrelationmanager.context, true) && pgcData != null && pgcData.entryItem != null)
                                {
                                    pgcData.entryItem.mIsLoading = true;
                                    refreshSubscribeState();
                                    String s2;
                                    // The event name reflects the state before the toggle: a click
                                    // while not subscribed logs detail_subscribe_pgc.
                                    if (!flag)
                                        s2 = "detail_subscribe_pgc";
                                    else
                                        s2 = "detail_unsubscribe_pgc";
                                    if (article.mediaInfo != null)
                                    {
                                        JSONObject jsonobject = new JSONObject();
                                        try
                                        {
                                            jsonobject.put("item_id", article.itemId);
                                        }
                                        catch (Exception exception1)
                                        {
                                            exception1.printStackTrace();
                                        }
                                        // Old-style and new-style logging have separate AB
                                        // switches, so both, one or neither may fire. The bus post
                                        // carries flag, the state before the toggle.
                                        if (AppData.getInstance().getAbSettings().isAppLogOld())
                                            EventLogger.onEvent(context, "video", s2, article.mediaInfo.mediaId, 0L, jsonobject);
                                        if (AppData.getInstance().getAbSettings().isAppLogNew())
                                            EventBus.post(AbstractAppData.typeVideoSubOrUnsub, AbstractAppData.typeVideoSubOrUnsub, Boolean.valueOf(flag), article);
                                    }
                                }
                            }
                        } else
                        if (i == R.id.cover_play_icon)
                        {
                            if (delegate != null)
                            {
                                ActionDelegate actiondelegate = delegate;
                                // Requests play state 1 on detailViews. The detail views are
                                // refreshed only when nothing is playing and a network is
                                // available.
                                actiondelegate.videoController.setPlayState(1, actiondelegate.videoController.detailViews);
                                if (!actiondelegate.videoController.detailViews.isPlaying && NetworkUtils.isNetworkAvailable(actiondelegate.videoController.getContext()))
                                    actiondelegate.videoController.refreshDetailViews();
                            }
                        } else
                        if (i == R.id.cover_back_btn)
                        {
                            if (delegate != null)
                            {
                                ActionDelegate actiondelegate1 = delegate;
                                try
                                {
                                    // The close event is logged with enter_from before closing. A
                                    // JSONException skips the log but still closes the page.
                                    JSONObject jsonobject1 = new JSONObject();
                                    jsonobject1.put("enter_from", actiondelegate1.videoController.getEnterFrom());
                                    EventLogger.onEvent(actiondelegate1.videoController.context, "detail", "page_close_button", actiondelegate1.videoController.groupId, 0L, jsonobject1);
                                }
                                catch (JSONException jsonexception) { }
                                actiondelegate1.videoController.closePage();
                            }
                        } else
                        if (i == R.id.praise_btn)
                        {
                            if (delegate != null)
                            {
                                ActionDelegate actiondelegate2 = delegate;
                                // Opens the praise link only when detailExtra, its praiseInfo and
                                // a non-empty selectLink are all present. The cast assumes the
                                // fragment is hosted by a NewDetailActivity.
                                if (actiondelegate2.videoController.detailExtra != null && actiondelegate2.videoController.detailExtra.praiseInfo != null && !AppHelpers.isEmpty(actiondelegate2.videoController.detailExtra.praiseInfo.selectLink))
                                    AdUrlHandler.openUrl((NewDetailActivity)actiondelegate2.videoController.getActivity(), actiondelegate2.videoController.detailExtra.praiseInfo.selectLink);
                            }
                        } else
                        if (i == R.id.third_partner_image_view)
                        {
                            if (delegate != null)
                                delegate.videoController.onThirdPartnerClick(false);
                        } else
                        if (i == R.id.video_share_wechat)
                        {
                            // Channel codes passed to onShareClick: wechat 2, moment 1, qq 3.
                            if (delegate != null)
                                delegate.onShareClick(2);
                        } else
                        if (i == R.id.video_share_moment)
                        {
                            if (delegate != null)
                                delegate.onShareClick(1);
                        } else
                        if (i == R.id.video_share_qq && delegate != null)
                            delegate.onShareClick(3);
                    } else
                    if (pgcData != null && pgcData.mediaId > 0L && article != null)
                    {
                        PgcActivity.startProfileWithItem(context, pgcData.mediaId, article.itemId, "video_article_top_author");
                        logEvent("detail_enter_pgc");
                    }
                } else
                if (expandButton != null && expandButton.getVisibility() == View.VISIBLE)
                {
                    String event;
                    boolean expand;
                    if (!contentExpanded)
                        event = "detail_unfold_content";
                    else
                        event = "detail_fold_content";
                    logEvent(event);
                    if (!contentExpanded)
                        expand = true;
                    else
                        expand = false;
                    animateExpand(expand);
                }
            }

        };
        touchListener = new android.view.View.OnTouchListener() {
            @Override
            public final boolean onTouch(View view, MotionEvent motionevent)
            {
                // Returning false leaves the touch unconsumed, so the click listener still
                // receives the click.
                switch (motionevent.getAction())
                {
                default:
                    break;

                case MotionEvent.ACTION_DOWN:
                    AppHelpers.setAlpha(view, 0.6F);
                    break;

                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    AppHelpers.setAlpha(view, 1.0F);
                    break;
                }
                return false;
            }
        };
        // SubscribeManager is initialised with the application context before getInstance is
        // called on it.
        SubscribeManager.init(context1.getApplicationContext());
        SubscribeManager.getInstance().addListener(this);
        UserRelationManager.getInstance(context1).addListener(this);
        context = context1;
        AppData.getInstance();
        nightMode = AppData.isGuardPassed();
        imageLoader = imageLoader1;
        avatarLoader = avatarLoader1;
        actionCallback = actionCallback1;
        rootView = rootView1;
        DetailStyleApplier.setBackgroundColorWithFallback(rootView1, context.getResources().getColor(R.color.ssxinmian4));
        // Views are looked up by id in rootView, so rootView must inflate a layout that has all
        // these ids; a missing one leaves a null field, and the setOnClickListener calls then
        // fail.
        titleView = (TextView)rootView.findViewById(R.id.video_title);
        titleView.setOnClickListener(clickListener);
        contentView = (TextView)rootView.findViewById(R.id.video_content);
        expandButton = (ImageView)rootView.findViewById(R.id.expand_btn);
        expandButton.setOnClickListener(clickListener);
        watchCountView = (TextView)rootView.findViewById(R.id.watch_count);
        reprintView = (TextView)rootView.findViewById(R.id.txt_reprint_pgc);
        watchCountDivider = rootView.findViewById(R.id.watch_count_divider);
        diggLayout = (DiggLayout)rootView.findViewById(R.id.digg_layout);
        diggLayout.setOnClickListener(clickListener);
        buryLayout = (DiggLayout)rootView.findViewById(R.id.bury_layout);
        buryLayout.setOnClickListener(clickListener);
        // Digg and bury share one animation view; the bury layout also gets its pressed and normal
        // drawables plus the night flag.
        diggLayout.setDiggAnimationView(videoDiggLayout);
        buryLayout.setDiggAnimationView(videoDiggLayout);
        buryLayout.setAnimationDrawables(R.drawable.digdown_video_pressed, R.drawable.digdown_video_normal, AppData.isGuardPassed());
        shareLayout = rootView.findViewById(R.id.video_share_layout);
        rootView.findViewById(R.id.video_share_tv);
        wechatShareButton = (AlphaImageView)rootView.findViewById(R.id.video_share_wechat);
        wechatShareButton.setOnClickListener(clickListener);
        momentShareButton = (AlphaImageView)rootView.findViewById(R.id.video_share_moment);
        momentShareButton.setOnClickListener(clickListener);
        qqShareButton = (AlphaImageView)rootView.findViewById(R.id.video_share_qq);
        qqShareButton.setOnClickListener(clickListener);
        praiseButton = (TextView)rootView.findViewById(R.id.praise_btn);
        praiseButton.setOnClickListener(clickListener);
        pgcTopDivider = rootView.findViewById(R.id.pgc_info_top_divider);
        pgcBottomDivider = rootView.findViewById(R.id.pgc_info_bottom_divider);
        pgcInfoLayout = rootView.findViewById(R.id.pgc_info_layout);
        pgcAvatarView = (ImageView)rootView.findViewById(R.id.pgc_avatar);
        pgcAvatarView.setOnClickListener(clickListener);
        pgcAvatarView.setOnTouchListener(touchListener);
        partnerImageView = (AsyncImageView)rootView.findViewById(R.id.third_partner_image_view);
        partnerImageView.setOnClickListener(clickListener);
        partnerImageView.setOnTouchListener(touchListener);
        pgcNameView = (TextView)rootView.findViewById(R.id.pgc_name);
        pgcNameView.setOnClickListener(clickListener);
        pgcVerifiedView = (ImageView)rootView.findViewById(R.id.pgc_verified_img);
        subscribeButton = (TextView)rootView.findViewById(R.id.subscribe_btn);
        subscribeStatusView = (ImageView)rootView.findViewById(R.id.subscribe_status);
        subscribeButton.setOnClickListener(clickListener);
        subscribeProgress = (ProgressBar)rootView.findViewById(R.id.subscribe_progress);
        extendLinkView = (TextView)rootView.findViewById(R.id.video_extend_link_text);
        // Sets only the initial label; refreshSubscribeState reads the same flag whenever it
        // redraws the button.
        useFollowText = AppHelpers.subscribeFollowMode() == 2;
        if (useFollowText)
            subscribeButton.setText(R.string.video_detail_pgc_follow);
    }

    /**
     * Appends the four placeholder characters "icon" and covers them with an OriginalIconSpan that
     * has 6dp of left padding, so the icon draws right after the title. Example: "Cat" becomes
     * "Caticon" with the span over 3..7, flag 33 being SPAN_EXCLUSIVE_EXCLUSIVE. An empty title
     * returns null; if building the span throws, the plain title is returned instead.
     */
    final SpannableString createTitleWithIcon(String s, int i)
    {
        SpannableString spannablestring;
        if (AppHelpers.isEmpty(s))
        {
            spannablestring = null;
        } else
        {
            spannablestring = new SpannableString((new StringBuilder()).append(s).append("icon").toString());
            try
            {
                OriginalIconSpan originaliconspan = new OriginalIconSpan(context, i);
                originaliconspan.leftPadding = (int)DimensUtils.dip2Px(context, 6F);
                spannablestring.setSpan(originaliconspan, s.length(), s.length() + "icon".length(), 33);
            }
            catch (Exception exception)
            {
                spannablestring = new SpannableString(s);
            }
        }
        return spannablestring;
    }

    /**
     * Shows the content on expand (0 is VISIBLE) and hides it on collapse (8 is GONE). It rotates
     * the arrow from 0 to 180 degrees when expanding and back when collapsing, over 200 ms.
     * contentExpanded is set first, so the next click sees the new state.
     */
    public final void animateExpand(boolean flag)
    {
        contentExpanded = flag;
        TextView textview = contentView;
        int i;
        if (flag)
            i = 0;
        else
            i = 8;
        DimensUtils.setViewVisibility(textview, i);
        float f;
        if (flag)
            f = 0.0F;
        else
            f = 180F;
        float f1;
        if (flag)
            f1 = 180F;
        else
            f1 = 0.0F;
        ObjectAnimator.ofFloat(expandButton, "rotation", new float[] {
            f, f1
        }).setDuration(200L).start();
    }

    @Override
    public final void onRelationChanged(int i, int j, BaseUser baseuser)
    {
        // Reacts only to changes for the shown publisher. The body uses pgcData.entryItem without a
        // null check, so pgcUserId should only be set once pgcData and its entry exist.
        if (article != null && baseuser != null && pgcUserId > 0L && baseuser.mUserId > 0L && pgcUserId == baseuser.mUserId && AppHelpers.isAlive(context))
        {
            // Any matching callback clears the loading flag. The redraw below runs only when the
            // following state differs from the cached one.
            pgcData.entryItem.mIsLoading = false;
            if (pgcData.entryItem.isSubscribed() != baseuser.isFollowing())
            {
                pgcData.entryItem.setSubscribed(baseuser.isFollowing());
                refreshSubscribeState();
                // When i is 1009, the new state is posted on the EventBus with pgcUserId and a
                // success or cancel toast is shown. Any other value shows the failure toast.
                if (i == 1009)
                {
                    if (pgcData.entryItem.isSubscribed())
                    {
                        EventBus.post(AbstractAppData.typeSubscribePgcAddOrDelete, AbstractAppData.typeSubscribePgcAddOrDelete, Boolean.valueOf(true), Long.valueOf(pgcUserId));
                        showHintToast(AppHelpers.themedRes(R.drawable.doneicon_popup_textpage), useFollowText ? R.string.video_detail_pgc_follow_success : R.string.video_detail_pgc_subscribe_success);
                    } else
                    {
                        EventBus.post(AbstractAppData.typeSubscribePgcAddOrDelete, AbstractAppData.typeSubscribePgcAddOrDelete, Boolean.valueOf(false), Long.valueOf(pgcUserId));
                        int k;
                        if (useFollowText)
                            k = R.string.video_detail_pgc_follow_cancel;
                        else
                            k = R.string.video_detail_pgc_subscribe_cancel;
                        showHintToast(R.drawable.close_popup_textpage, k);
                    }
                } else
                {
                    showHintToast(R.drawable.close_popup_textpage, R.string.social_toast_fail_action);
                }
            }
        }
    }

    @Override
    public final void onUserChanged(BaseUser baseuser)
    {
    }

    @Override
    public final void onSubscribeEvent(SubscribeEvent subscribeevent)
    {
        // Only event types 1 and 3 are handled, and only while the context is alive. The payload
        // must be an EntryItem whose mId equals the shown publisher's entry id.
        if (subscribeevent != null && (subscribeevent.type == 3 || subscribeevent.type == 1) && AppHelpers.isAlive(context))
        {
            EntryItem entryitem;
            boolean flag;
            if (subscribeevent.data instanceof EntryItem)
                entryitem = (EntryItem)subscribeevent.data;
            else
                entryitem = null;
            if (pgcData != null && pgcData.entryItem != null && entryitem != null && entryitem.mId == pgcData.entryItem.mId)
            {
                // A different object with the same id means another screen changed the state. Its
                // state is copied in silently, or the method returns early when nothing differs.
                // The same object means this holder's own request finished, which is what flag
                // records.
                if (pgcData.entryItem != entryitem)
                {
                    if (pgcData.entryItem.isSubscribed() == entryitem.isSubscribed())
                        return;
                    pgcData.entryItem.setSubscribed(entryitem.isSubscribed());
                    flag = false;
                } else
                {
                    flag = true;
                }
                refreshSubscribeState();
                // Toasts and the bus post happen only for this holder's own request: a success
                // toast for errorCode 0, the failure toast otherwise.
                if (flag && subscribeevent.errorCode == 0)
                {
                    if (entryitem.isSubscribed())
                    {
                        EventBus.post(AbstractAppData.typeSubscribePgcAddOrDelete, AbstractAppData.typeSubscribePgcAddOrDelete, Boolean.valueOf(true), Long.valueOf(entryitem.mId));
                        showHintToast(AppHelpers.themedRes(R.drawable.doneicon_popup_textpage), useFollowText ? R.string.video_detail_pgc_follow_success : R.string.video_detail_pgc_subscribe_success);
                    } else
                    {
                        EventBus.post(AbstractAppData.typeSubscribePgcAddOrDelete, AbstractAppData.typeSubscribePgcAddOrDelete, Boolean.valueOf(false), Long.valueOf(entryitem.mId));
                        int i;
                        if (useFollowText)
                            i = R.string.video_detail_pgc_follow_cancel;
                        else
                            i = R.string.video_detail_pgc_subscribe_cancel;
                        showHintToast(R.drawable.close_popup_textpage, i);
                    }
                } else
                if (flag)
                    showHintToast(R.drawable.close_popup_textpage, R.string.social_toast_fail_action);
            }
        }
    }

    /**
     * The publisher block shows only when pgcData, its entry and article exist and
     * article.showPgcSubscribe is true; otherwise the layout and both dividers are hidden. While
     * loading, the progress bar is visible, the button shows the unsubscribed label in the muted
     * colour, and the status icon is hidden. Example: follow mode, subscribed, not loading gives
     * the "followed" label, the ssxinzi3_selector colour and details_attention_icon.
     */
    public final void refreshSubscribeState()
    {
        if (pgcData != null && pgcData.entryItem != null && article != null && article.showPgcSubscribe)
        {
            DimensUtils.setViewVisibility(pgcInfoLayout, View.VISIBLE);
            DimensUtils.setViewVisibility(pgcTopDivider, View.VISIBLE);
            DimensUtils.setViewVisibility(pgcBottomDivider, View.VISIBLE);
            boolean loading = pgcData.entryItem.mIsLoading;
            DimensUtils.setViewVisibility(subscribeProgress, loading ? View.VISIBLE : View.GONE);
            boolean subscribed = pgcData.entryItem.isSubscribed();
            if (loading)
            {
                int j;
                if (useFollowText)
                    j = R.string.video_detail_pgc_follow;
                else
                    j = R.string.video_detail_pgc_subscribe;
                subscribeButton.setText(j);
                subscribeButton.setTextColor(AppHelpers.getColorStateList(context, R.color.ssxinzi3_selector));
                subscribeStatusView.setVisibility(View.GONE);
            }
            if (!loading)
            {
                int i;
                if (useFollowText)
                {
                    int k;
                    if (subscribed)
                        k = R.string.video_detail_pgc_followed;
                    else
                        k = R.string.video_detail_pgc_follow;
                    subscribeButton.setText(k);
                } else
                {
                    int l;
                    if (subscribed)
                        l = R.string.video_detail_pgc_subscribed;
                    else
                        l = R.string.video_detail_pgc_subscribe;
                    subscribeButton.setText(l);
                }
                if (subscribed)
                    i = R.color.ssxinzi3_selector;
                else
                    i = R.color.zi5;
                subscribeButton.setTextColor(AppHelpers.getColorStateList(context, i));
                subscribeStatusView.setVisibility(View.VISIBLE);
                int iconRes;
                if (subscribed)
                    iconRes = R.drawable.details_attention_icon;
                else
                    iconRes = R.drawable.new_subscribe_video_details;
                subscribeStatusView.setImageResource(AppHelpers.themedRes(iconRes));
            }
        } else
        {
            DimensUtils.setViewVisibility(pgcInfoLayout, View.GONE);
            DimensUtils.setViewVisibility(pgcTopDivider, View.GONE);
            DimensUtils.setViewVisibility(pgcBottomDivider, View.GONE);
        }
    }

    /**
     * An article can be dugg or buried once. If either was already chosen, the counts are redrawn
     * without animation and a hint toast says which one. Otherwise the chosen count is raised and
     * flagged, a StatsUpdater is posted under groupId, action 1 (digg) or 2 (bury) goes through
     * actionCallback, the choice is logged, and the views animate. Example: diggCount 5 with
     * nothing chosen, digg clicked, gives userDigg true, diggCount 6, and an updater of userDigg 1
     * and diggCount 6.
     */
    final void onDiggClicked(boolean flag)
    {
        Article article1 = article;
        if (article1 != null)
        {
            if (article1.userDigg)
            {
                updateDiggCounts(flag, diggLayout, buryLayout, false);
                showHintToast(R.drawable.close_popup_textpage, R.string.ss_hint_digg);
            } else
            if (article1.userBury)
            {
                updateDiggCounts(flag, diggLayout, buryLayout, false);
                showHintToast(R.drawable.close_popup_textpage, R.string.ss_hint_bury);
            } else
            {
                int i;
                if (flag)
                {
                    article1.userDigg = true;
                    int j = article1.diggCount + 1;
                    article1.diggCount = j;
                    i = 1;
                } else
                {
                    article1.userBury = true;
                    int k = article1.buryCount + 1;
                    article1.buryCount = k;
                    i = 2;
                }
                FeedItem.StatsUpdater statsupdater = new FeedItem.StatsUpdater();
                statsupdater.userDigg = article1.userDigg ? 1 : 0;
                statsupdater.diggCount = article1.diggCount;
                statsupdater.userBury = article1.userBury ? 1 : 0;
                statsupdater.buryCount = article1.buryCount;
                EventBus.post(AbstractAppData.typeSpipeItemStateChanged, AbstractAppData.typeSpipeItemStateChanged, Long.valueOf(article1.groupId), statsupdater);
                if (actionCallback != null)
                    actionCallback.sendActionAt(i, article1, 0L);
                EventLogger.onEvent(context, "xiangping", flag ? "video_detail_digg" : "video_detail_bury");
                updateDiggCounts(flag, diggLayout, buryLayout, true);
            }
        }
    }

    /**
     * Writes both counts and selection states. The animation plays only on the layout picked by
     * digg, and only when animate is true.
     */
    public final void updateDiggCounts(boolean digg, DiggLayout diggView, DiggLayout buryView, boolean animate)
    {
        DiggLayout target;
        if (digg)
            target = diggView;
        else
            target = buryView;
        // Needs the article and all three layouts; if any is null, nothing is redrawn.
        if (article != null && diggView != null && buryView != null && target != null)
        {
            diggView.setText(AppHelpers.formatCount(article.diggCount));
            buryView.setText(AppHelpers.formatCount(article.buryCount));
            if (animate)
                target.playAnimation();
            if (diggView != null)
                diggView.setSelected(article.userDigg);
            if (buryView != null)
                buryView.setSelected(article.userBury);
        }
    }

    private void showHintToast(int i, int j)
    {
        AppHelpers.showIconToast(context, j, i);
    }

    final void logEvent(String s)
    {
        EventLogger.onEvent(context, "video", s);
    }

    /**
     * Parses the HTML and swaps each URLSpan for a CallbackSpan with the same URL, range and
     * flags, coloured ssxinzi5, or ssxinzi5_press while pressed. The spans report taps to
     * onSpanClick. The span array is taken before the loop, so removing spans while iterating is
     * fine. TextClickMovement is installed so the spans receive touches.
     */
    public final void setHtmlText(TextView textview, String s)
    {
        int i = context.getResources().getColor(R.color.ssxinzi5);
        int j = context.getResources().getColor(R.color.ssxinzi5_press);
        CharSequence spanned = Html.fromHtml(s);
        SpannableStringBuilder spannablestringbuilder = new SpannableStringBuilder(spanned);
        URLSpan aurlspan[] = spannablestringbuilder.getSpans(0, spanned.length(), URLSpan.class);
        int k = aurlspan.length;
        for (int l = 0; l < k; l++)
        {
            URLSpan urlspan = aurlspan[l];
            spannablestringbuilder.setSpan(new CallbackSpan(urlspan.getURL(), this, i, j), spannablestringbuilder.getSpanStart(urlspan), spannablestringbuilder.getSpanEnd(urlspan), spannablestringbuilder.getSpanFlags(urlspan));
            spannablestringbuilder.removeSpan(urlspan);
        }

        textview.setText(spannablestringbuilder);
        textview.setMovementMethod(new TextClickMovement());
        textview.setLineSpacing(0.0F, 1.0F);
    }

    /**
     * Does nothing without a delegate or with an empty link. Web URLs open in the browser. Other
     * URIs split on the keyword parameter: with a keyword, the click is logged and the search
     * screen opens; without one, the groupid is logged and the URI goes to AdUrlHandler.
     * Exceptions from parsing or launching are swallowed.
     */
    @Override
    public final void onSpanClick(String s)
    {
        long groupId = 0L;
        if (delegate != null)
        {
            ActionDelegate actiondelegate = delegate;
            if (!TextUtils.isEmpty(s))
            {
                NewDetailActivity newdetailactivity = (NewDetailActivity)actiondelegate.videoController.getActivity();
                EventLogger.onEvent(newdetailactivity, "video", "detail_abstract_click");
                if (ErrorCodeResolver.isWebUrl(s))
                    AppHelpers.openInBrowser(newdetailactivity, s);
                else
                {
                    Uri uri = Uri.parse(s);
                    try
                    {
                        String s1 = uri.getQueryParameter("keyword");
                        if (!AppHelpers.isEmpty(s1))
                        {
                            JSONObject jsonobject = new JSONObject();
                            try
                            {
                                jsonobject.put("click_keyword", s1);
                            }
                            catch (Exception exception3) { }
                            EventLogger.onEvent(newdetailactivity, "video", "detail_abstract_click", 0L, 0L, jsonobject);
                            Intent intent = new Intent();
                            intent.setClassName(newdetailactivity, "com.ss.android.article.base.feature.search.SearchActivity");
                            intent.putExtra("keyword", s1);
                            intent.putExtra("from", "content");
                            // Group, item and aggregation ids come from the fragment's article;
                            // when it is null all three are 0, since groupId starts at 0.
                            FeedItem feeditem = actiondelegate.videoController.article;
                            long itemId;
                            int aggrType;
                            if (feeditem != null)
                            {
                                groupId = feeditem.groupId;
                                itemId = feeditem.itemId;
                                aggrType = feeditem.aggrType;
                            } else
                            {
                                aggrType = 0;
                                itemId = 0L;
                            }
                            intent.putExtra("group_id", groupId);
                            intent.putExtra("item_id", itemId);
                            intent.putExtra("aggr_type", aggrType);
                            actiondelegate.videoController.startActivity(intent);
                        } else
                        {
                            JSONObject jsonobject1 = new JSONObject();
                            try
                            {
                                // A missing or non-numeric groupid throws, which only drops the
                                // click_groupid field; the event is still logged.
                                jsonobject1.put("click_groupid", Long.valueOf(uri.getQueryParameter("groupid")).longValue());
                            }
                            catch (Exception exception) { }
                            EventLogger.onEvent(newdetailactivity, "video", "detail_abstract_click", 0L, 0L, jsonobject1);
                            AdUrlHandler.openUrl(newdetailactivity, s);
                        }
                    }
                    catch (Exception exception2) { }
                }
            }
        }
    }

    /**
     * The first call that has a context creates the card and looks up its views in rootView; later
     * calls only rebind. If rootView is null at that first call, the card's views are never looked
     * up.
     */
    public final void bindAdButton(AdModel admodel, AdDetailModel addetailmodel)
    {
        if (adButtonHelper == null && context != null)
        {
            adButtonHelper = new DetailAdCard(context);
            DetailAdCard adbuttonhelper = adButtonHelper;
            View view = rootView;
            if (view != null)
            {
                adbuttonhelper.rootLayout = (RelativeLayout)view.findViewById(R.id.detail_btn_ad_root);
                adbuttonhelper.image = (NightModeAsyncImageView)view.findViewById(R.id.detail_btn_ad_image);
                adbuttonhelper.iconText = (TextView)view.findViewById(R.id.detail_btn_ad_image_tv);
                adbuttonhelper.titleText = (TextView)view.findViewById(R.id.detail_btn_ad_title);
                adbuttonhelper.descText = (TextView)view.findViewById(R.id.detail_btn_ad_desc);
                adbuttonhelper.buttonLayout = (AdButtonDetailLayout)view.findViewById(R.id.detail_ad_button);
            }
        }
        if (adButtonHelper != null)
            adButtonHelper.bind(admodel, addetailmodel);
    }

    /**
     * Forwards panel actions to the VideoDetailFragment it wraps.
     */
    public static final class ActionDelegate
    {

        public final void onAbstractClick(String s)
        {
            videoController.logBannerEvent(s);
        }

        /**
         * Runs only for a positive channel code while the fragment has an adPresenter and an
         * article. It tags the presenter with source "detail" and the exposed centre-button
         * context before sharing.
         */
        public final void onShareClick(int i)
        {
            if (i > 0 && videoController.adPresenter != null && videoController.article != null)
            {
                JSONObject jsonobject = new JSONObject();
                try
                {
                    jsonobject.put("source_type", "video");
                    jsonobject.put("section", "centre_button");
                    jsonobject.put("fullscreen", "notfullscreen");
                    jsonobject.put("icon_seat", "exposed");
                }
                catch (JSONException jsonexception) { }
                videoController.adPresenter.source = "detail";
                videoController.adPresenter.extraJson = jsonobject;
                videoController.adPresenter.shareTo(i, videoController.article);
            }
        }

        public VideoDetailFragment videoController;

        public ActionDelegate(VideoDetailFragment videodetailfragment)
        {
            videoController = videodetailfragment;
        }
    }

}
