/*
 * Builds and drives the share/more dialog for an article. It routes each tapped entry to a
 * platform share, a favorite toggle, a report, a profile jump, answer moderation or a link copy,
 * and logs events along the way. A show method (share, showDetailMenu, showVideoMore,
 * showDetailAll and their variants) stores the article and group id, turns the display mode and
 * the answer flag into a set of CtrlFlag values, and opens a DetailActionDialog whose listener is
 * shareCallback. shareCallback and the share routines read that stored state, so a show method or
 * shareTo must run first. extraJson is one shared object: buildExtras refreshes it in place, and
 * the same instance goes to the dialog, the share handlers and every logged event.
 */
package com.ss.android.article.base.feature.share;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.JsonMerger;
import com.bytedance.common.utility.UIUtils;
import com.bytedance.retrofit2.Callback;
import com.bytedance.retrofit2.SsResponse;
import com.ss.android.action.ActionController;
import com.ss.android.article.base.R;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.app.ArticleBaseApplication;
import com.ss.android.article.base.feature.app.helper.ActivityHelper;
import com.ss.android.article.base.feature.detail.model.ArticleDetailModel;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.article.base.feature.detail.presenter.NotifyViewController;
import com.ss.android.article.base.feature.detail.view.DetailActionDialog;
import com.ss.android.article.base.feature.detail2.jsbridge.ArticleJsBridge;
import com.ss.android.article.base.feature.feed.FeedItemHolder;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.PgcUser;
import com.ss.android.article.base.feature.pgc.PgcActivity;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.article.common.ErrorToast;
import com.ss.android.article.common.api.AnswerApi;
import com.ss.android.article.common.http.ApiError;
import com.ss.android.article.common.model.ActionResponse;
import com.ss.android.article.common.model.FallbackString;
import com.ss.android.article.common.share.handlers.CopyLinkHandler;
import com.ss.android.article.common.share.handlers.CopyShareHandler;
import com.ss.android.article.common.share.handlers.QqShareHandler;
import com.ss.android.article.common.share.handlers.QzoneShareHandler;
import com.ss.android.article.common.share.handlers.SystemShareHandler;
import com.ss.android.article.common.share.handlers.WeixinShareHelper;
import com.ss.android.article.share.adapter.ShareAdapter;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.common.dialog.alert.AlertDialogBuilder;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.dialog.DialogFactory;

import java.util.EnumSet;

import org.json.JSONException;
import org.json.JSONObject;

public final class ArticleShareHelper {

    /**
     * Passed as buttonType by the video-more entry points; showShareDialog asks it for
     * valueOrDefault("share_button") to choose the event name logged when the dialog opens.
     */
    public static final FallbackString VIDEO_LIST_SHARE_BUTTON = new FallbackString("video_list_share_button");

    /**
     * Compared against 200 and 208 to pick shareTag and the logged page, and handed to each share
     * handler as its actionType.
     */
    public int fromType;
    public boolean isVideo;
    private AppData appConfig;
    /**
     * Article the dialog acts on; set by showShareDialog or shareTo and read by every share
     * routine and by shareCallback, which returns false while it is null.
     */
    Article item;
    /**
     * Group id given by the caller; the share handlers and sendActionAt use this value, while
     * logged events carry the article's own groupId alongside it.
     */
    long groupId;
    public String category;
    /**
     * Shared extras object; buildExtras creates it lazily and rewrites source, position, item_id
     * and aggr_type on each call, and mergeExtra replaces it with a merged object.
     */
    public JSONObject extraJson;
    public String source;
    /**
     * Starts as an empty string rather than null, so buildExtras and logShareEvent write a string
     * for position unless a caller assigns null.
     */
    public String position = "";
    /**
     * Event tag for share clicks. The constructor sets it from fromType, and showShareDialog
     * switches it to "answer_detail" for answers. While it is empty, both logShareClick and
     * logShareEvent log nothing.
     */
    private String shareTag;
    public ArticleInfo articleInfo;
    /**
     * When set, getMethodList is asked with a platform key such as "qq"; a true answer makes the
     * Weixin, QQ and Qzone routines do nothing, neither sharing nor logging.
     */
    public ArticleJsBridge platformChecker;
    DialogInterface.OnClickListener deleteListener;
    BaseActionDialog.DisplayMode displayMode;
    ActionController actionHelper;
    /**
     * Rebuilt as an empty set on every showShareDialog call, so flags never carry over from an
     * earlier dialog; toggleComment hands the current set back to the dialog.
     */
    EnumSet<BaseActionDialog.CtrlFlag> ctrlFlags;
    Activity activity;
    public NotifyViewController presenter;
    public ArticleDetailModel pgcData;
    private boolean isAnswer = false;
    public String answerId;
    public String fromPage;
    public int shareMode;
    /**
     * When true, hasHtmlShare is withheld even for articles whose articleType is 0.
     */
    public boolean noHtmlShare;
    /**
     * Holder whose pop-icon click is replayed for dialog entry type 38; that entry does nothing
     * while this is null.
     */
    public FeedItemHolder popIconHelper;

    public ArticleShareHelper(Activity activity, ActionController actionHelper,
                              NotifyViewController presenter, int fromType, boolean isAnswer) {
        // Positive-button handler of the delete-answer confirmation built for entry type 23. It
        // reads articleInfo and its wendaInfo when the button is pressed, not at construction, and
        // does nothing unless both are set then.
        this.deleteListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                if (articleInfo != null && articleInfo.wendaInfo != null) {
                    AnswerApi.getInstance().deleteAnswer(articleInfo.wendaInfo.id, answerId, new Callback<ActionResponse>() {
                        @Override
                        public final void onResponse(SsResponse<ActionResponse> response) {
                            // On success the answer is marked deleted, other listeners are told
                            // the answer id through EventBus, and the hosting activity is closed.
                            articleInfo.wendaInfo.deleted = true;
                            EventBus.post(AbstractAppData.typeAnswerDeleted, articleInfo.wendaInfo.id);
                            if (ArticleShareHelper.this.activity != null) {
                                ArticleShareHelper.this.activity.finish();
                            }
                        }

                        @Override
                        public final void onFailure(Throwable e) {
                            // A failed request leaves the answer untouched and only shows an error
                            // toast built from the throwable.
                            new ErrorToast(ArticleShareHelper.this.activity, R.string.network_error).showError(e);
                        }
                    });
                }
            }
        };
        this.isAnswer = isAnswer;
        this.activity = activity;
        this.actionHelper = actionHelper;
        this.presenter = presenter;
        this.fromType = fromType;
        this.appConfig = AppData.getInstance3();
        new ActivityHelper(this.activity);
        // Only fromType 200 selects the detail tag; every other value, 208 included, falls back to
        // the list tag.
        this.shareTag = this.fromType == 200 ? "detail_share" : "list_share";
    }

    /**
     * Constructor for non-answer content: isAnswer is false, so the report entry is offered and
     * shareTag keeps the value chosen from fromType.
     */
    public ArticleShareHelper(Activity activity, ActionController actionHelper,
                              NotifyViewController presenter, int fromType) {
        this(activity, actionHelper, presenter, fromType, false);
    }

    /**
     * A null article shows nothing. showSetting is passed as true, so hasDisplaySetting is not
     * added.
     */
    public final void share(Article article, long groupId, boolean showRepin) {
        if (article != null) {
            if (article.hasPlayableVideo()) {
                showShareDialog(article, groupId, showRepin, BaseActionDialog.DisplayMode.SHARE_VIDEO_DETAIL, true, null);
            } else {
                showShareDialog(article, groupId, showRepin, BaseActionDialog.DisplayMode.SHARE, true, null);
            }
        }
    }

    /**
     * Stores articleInfo first because showShareDialog reads it for the answer flags and the
     * author header; showSetting false here adds hasDisplaySetting, unlike showDetailMenuWithCtrl.
     */
    public final void showDetailMenu(Article item, ArticleInfo articleInfo, long groupId) {
        this.articleInfo = articleInfo;
        showWithMode(item, groupId, BaseActionDialog.DisplayMode.DETAIL_MENU, false);
    }

    public final void showDetailMenuWithCtrl(Article item, ArticleInfo articleInfo, long groupId) {
        this.articleInfo = articleInfo;
        showWithMode(item, groupId, BaseActionDialog.DisplayMode.DETAIL_MENU, true);
    }

    /**
     * VIDEO_MORE and VIDEO_MORE_NO_PGC log with VIDEO_LIST_SHARE_BUTTON's value, never add
     * hasWeixin, and add hasFavor when the article is already favorited.
     */
    public final void showVideoMore(Article article, long groupId) {
        showShareDialog(article, groupId, false, BaseActionDialog.DisplayMode.VIDEO_MORE, true, VIDEO_LIST_SHARE_BUTTON);
    }

    public final void showVideoMoreNoPgc(Article article, long groupId) {
        showShareDialog(article, groupId, false, BaseActionDialog.DisplayMode.VIDEO_MORE_NO_PGC, true, VIDEO_LIST_SHARE_BUTTON);
    }

    /**
     * DETAIL_ALL with showRepin true, so hasFavor follows the article's userRepin; articleInfo is
     * stored before the dialog reads it.
     */
    public final void showDetailAll(Article article, ArticleInfo articleInfo, long groupId) {
        this.articleInfo = articleInfo;
        showWithMode(article, groupId, BaseActionDialog.DisplayMode.DETAIL_ALL, true);
    }

    /**
     * Shared by the detail entry points; it always passes showRepin true and a null buttonType, so
     * the default "share_button" event name is used.
     */
    private void showWithMode(Article item, long groupId, BaseActionDialog.DisplayMode mode, boolean hasSetting) {
        showShareDialog(item, groupId, true, mode, hasSetting, null);
    }

    /**
     * True from dialog.show() until that dialog's dismiss listener clears it.
     */
    public boolean isShowing = false;

    public final void showShareDialog(final Article item, long groupId, boolean showRepin,
                                      BaseActionDialog.DisplayMode mode, boolean showSetting,
                                      FallbackString buttonType) {
        // A null or pinned article, or a missing or no longer alive activity, means nothing is
        // shown, logged or stored. Otherwise item and groupId are replaced before anything else
        // reads them.
        if (item != null && !item.pinned && activity != null && AppHelpers.isAlive(activity)) {
            EventBus.post(AbstractAppData.typeShareMiniVideo, Boolean.valueOf(false));
            this.item = item;
            this.groupId = groupId;

            boolean weixin = false;
            boolean hasHtml = false;
            String page = "";

            this.ctrlFlags = EnumSet.noneOf(BaseActionDialog.CtrlFlag.class);
            displayMode = mode;
            // Each mode decides whether the Weixin and HTML-share entries may appear, which extra
            // flags apply, and which page the open event is logged under; DETAIL_MENU logs nothing
            // here.
            switch (mode) {
                case DETAIL_MENU:
                    weixin = WeixinShareHelper.getInstance(activity, appConfig).isWeixinAvailable();
                    hasHtml = this.item.articleType == 0;
                    // Comment moderation flags appear only for answers the server allows to be
                    // moderated: commentBanned true offers the allow entry, otherwise the ban
                    // entry.
                    if (isAnswer && articleInfo != null && articleInfo.wendaInfo != null && articleInfo.wendaInfo.canBanComment) {
                        if (articleInfo.wendaInfo.commentBanned) {
                            ctrlFlags.add(BaseActionDialog.CtrlFlag.hasAskAllowComment);
                        } else {
                            ctrlFlags.add(BaseActionDialog.CtrlFlag.hasAskBanComment);
                        }
                    }
                    if (isAnswer && articleInfo != null && articleInfo.wendaInfo != null && articleInfo.wendaInfo.canDeleteAnswer) {
                        ctrlFlags.add(BaseActionDialog.CtrlFlag.hasAskDeleteAnswer);
                    }
                    if (isAnswer) {
                        ctrlFlags.add(BaseActionDialog.CtrlFlag.disableWeiBo);
                        ctrlFlags.add(BaseActionDialog.CtrlFlag.disableTencent);
                    }
                    break;
                case SHARE_VIDEO_DETAIL:
                case SHARE:
                    weixin = WeixinShareHelper.getInstance(activity, appConfig).isWeixinAvailable();
                    hasHtml = this.item.articleType == 0;
                    // Example: fromType 208 logs under "slide_detail", 200 under "detail", and any
                    // other value under "list_share"; the video and DETAIL_ALL modes have no slide
                    // case.
                    if (fromType == 200) {
                        page = "detail";
                    } else if (fromType == 208) {
                        page = "slide_detail";
                    } else {
                        page = "list_share";
                    }
                    // A null buttonType, which share and the detail entry points pass, logs
                    // "share_button".
                    String eventName = buttonType == null ? "share_button" : buttonType.valueOrDefault("share_button");
                    EventLogger.onEvent(activity, page, eventName, this.item.groupId, this.groupId, buildExtras());
                    break;
                case VIDEO_MORE_NO_PGC:
                case VIDEO_MORE_WITH_DIGG:
                case VIDEO_MORE: {
                    if (this.item.userRepin) {
                        ctrlFlags.add(BaseActionDialog.CtrlFlag.hasFavor);
                    }
                    if (fromType == 200) {
                        page = "detail";
                    } else {
                        page = "list_share";
                    }
                    String videoEventName = buttonType == null ? "share_button" : buttonType.valueOrDefault("share_button");
                    EventLogger.onEvent(activity, page, videoEventName, this.item.groupId, this.groupId, buildExtras());
                    // Video modes never offer Weixin, and hasHtml stays false, so hasHtmlShare is
                    // never added for them either.
                    weixin = false;
                    break;
                }
                case DETAIL_ALL:
                    weixin = WeixinShareHelper.getInstance(activity, appConfig).isWeixinAvailable();
                    hasHtml = this.item.articleType == 0;
                    if (showRepin && this.item.userRepin) {
                        ctrlFlags.add(BaseActionDialog.CtrlFlag.hasFavor);
                    }
                    if (fromType == 200) {
                        page = "detail";
                    } else {
                        page = "list_share";
                    }
                    String evt2 = buttonType == null ? "share_button" : buttonType.valueOrDefault("share_button");
                    EventLogger.onEvent(activity, page, evt2, this.item.groupId, this.groupId, buildExtras());
                    break;
            }

            // Flags common to all modes are added after the switch; hasHtmlShare needs articleType
            // 0 and noHtmlShare false.
            if (weixin) {
                ctrlFlags.add(BaseActionDialog.CtrlFlag.hasWeixin);
            }
            if (hasHtml && !noHtmlShare) {
                ctrlFlags.add(BaseActionDialog.CtrlFlag.hasHtmlShare);
            }
            // hasDisplaySetting is added when showSetting is false, which among the entry points
            // here only showDetailMenu does.
            if (!showSetting) {
                ctrlFlags.add(BaseActionDialog.CtrlFlag.hasDisplaySetting);
            }
            // Non-answers get the report entry. Answers instead switch shareTag for the rest of
            // this helper's life, so later share clicks log under "answer_detail".
            if (!isAnswer) {
                ctrlFlags.add(BaseActionDialog.CtrlFlag.hasReport);
            } else {
                shareTag = "answer_detail";
            }

            BaseActionDialog.DisplayMode originalMode = mode;
            // shareCallback becomes the dialog's action listener, so every tapped entry reaches
            // its switch with this helper's stored item.
            DetailActionDialog dialog = new DetailActionDialog(activity, shareCallback, fromType, page, originalMode, ctrlFlags);
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.groupId = this.groupId;
            // Only VIDEO_MORE_WITH_DIGG relabels the cancel button, and no entry point here passes
            // that mode. If the button view does not exist yet, the resource id is parked in
            // pendingTextResId.
            if (displayMode == BaseActionDialog.DisplayMode.VIDEO_MORE_WITH_DIGG) {
                int repinRes = R.string.favorite_btn_cancel;
                if (repinRes > 0) {
                    if (dialog.cancelButton != null) {
                        dialog.cancelButton.setText(repinRes);
                    } else {
                        dialog.pendingTextResId = repinRes;
                    }
                }
            }

            // Author header source: articleInfo's pgcInfo wins over the article's own mediaInfo,
            // and with neither, no header content is set.
            if (articleInfo != null && articleInfo.pgcInfo != null) {
                PgcUser pgcUser = new PgcUser(articleInfo.pgcInfo.mediaId);
                pgcUser.avatarUrl = articleInfo.pgcInfo.avatarUrl;
                dialog.setShareContent(pgcUser.name, pgcUser.entryItem.isSubscribed(), pgcUser.avatarUrl);
            } else if (this.item != null && this.item.mediaInfo != null) {
                dialog.setShareContent(this.item.mediaInfo.name,
                        this.item.mediaInfo != null ? this.item.mediaInfo.entryItem.isSubscribed() : this.item.hasCover,
                        this.item.mediaInfo.avatarUrl);
            }
            // Overrides the caller's groupId, set just after construction, with the article's own
            // group id; the guard above means item is non-null here.
            if (this.item != null) {
                dialog.groupId = this.item.groupId;
            }
            // The dialog receives the same extraJson instance, so later writes by buildExtras or
            // logShareEvent are visible to it too.
            dialog.extraJson = buildExtras();
            dialog.setOnDismissListener(new android.content.DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(android.content.DialogInterface dialog) {
                    isShowing = false;
                }
            });
            dialog.show();
            isShowing = true;
        }
    }

    /**
     * Returns true when an entry was handled; it returns false for a missing item or activity, an
     * unknown type, or a profile entry with no author. An external shareListener gets the tap
     * first, and if it returns true the built-in handling is skipped.
     */
    private ShareActionListener shareCallback = new ShareActionListener() {
        @Override
        public final boolean onShareAction(ShareItem item, View view, ShareDialog2 dialog) {
            if (item == null || activity == null || ArticleShareHelper.this.item == null) {
                return false;
            }
            if (shareListener != null && shareListener.onShareAction(item, view, dialog)) {
                return true;
            }
            // Types 1 and 2 both go to Weixin with destinations 1 and 0, and 3 and 4 go to QQ and
            // Qzone, matching shareTo.
            switch (item.type) {
                case 1:
                    shareToWeixin(1);
                    break;
                case 2:
                    shareToWeixin(0);
                    break;
                case 3:
                    shareToQq();
                    break;
                case 4:
                    shareToQzone();
                    break;
                case 10:
                    // System share needs a non-empty title; without one nothing happens, but true
                    // is still returned.
                    if (activity != null && ArticleShareHelper.this.item != null && !AppHelpers.isEmpty(ArticleShareHelper.this.item.title)) {
                        logShareClick("share_system");
                        logShareEvent("rt_share_to_platform", position, "system");
                        new SystemShareHandler(activity).share(ArticleShareHelper.this.item);
                    }
                    break;
                case 11:
                    // Copying happens only when itemCallback is set, and that callback is given
                    // the group id before the copy handler runs.
                    if (activity != null && ArticleShareHelper.this.item != null && itemCallback != null) {
                        itemCallback.onAction(ArticleShareHelper.this.item.groupId);
                        new CopyShareHandler(activity).handle(ArticleShareHelper.this.item);
                        logShareClick("share_content");
                    }
                    break;
                case 12:
                    if (ArticleShareHelper.this.item != null && ArticleShareHelper.this.item.mediaInfo != null) {
                        // goTabType is 0 only in VIDEO_MORE mode and -1 otherwise; fromPage
                        // defaults to "article_more" when empty.
                        int goTabType = (displayMode == BaseActionDialog.DisplayMode.VIDEO_MORE) ? 0 : -1;
                        PgcActivity.startProfile(activity,
                                ArticleShareHelper.this.item.mediaInfo.mediaId, ArticleShareHelper.this.item.itemId, AppHelpers.isEmpty(fromPage) ? "article_more" : fromPage, goTabType);
                        logEvent(Integer.valueOf(3), item.extra, ArticleShareHelper.this);
                    } else if (articleInfo != null && articleInfo.pgcInfo != null) {
                        int goTabType = (displayMode == BaseActionDialog.DisplayMode.VIDEO_MORE) ? 0 : -1;
                        long itemId = ArticleShareHelper.this.item != null ? ArticleShareHelper.this.item.itemId : articleInfo.itemId;
                        PgcActivity.startProfile(activity,
                                articleInfo.pgcInfo.mediaId, itemId,
                                AppHelpers.isEmpty(fromPage) ? "article_more" : fromPage, goTabType);
                        logEvent(Integer.valueOf(3), item.extra, ArticleShareHelper.this);
                    } else {
                        return false;
                    }
                    break;
                case 13:
                    // Favorite toggle: flips userRepin, adjusts repinCount, sends action 5 to
                    // remove or 4 to add, shows a toast, logs code 2 or 1, and updates the tapped
                    // cell's label and selection in place through its view holder.
                    if (ArticleShareHelper.this.item.userRepin) {
                        ArticleShareHelper.this.item.userRepin = false;
                        // Clamped at zero: a favorited article whose count arrived as 0 drops to
                        // -1 and is reset to 0.
                        ArticleShareHelper.this.item.repinCount--;
                        if (ArticleShareHelper.this.item.repinCount < 0) {
                            ArticleShareHelper.this.item.repinCount = 0;
                        }
                        actionHelper.sendActionAt(5, ArticleShareHelper.this.item, groupId);
                        openSchema(0, R.string.toast_unfavor);
                        logEvent(Integer.valueOf(2), ArticleShareHelper.this.item, ArticleShareHelper.this);
                        item.selected = false;
                        item.text = ArticleBaseApplication.getInstance().getString(R.string.action_favor);
                        Object tag = view.getTag();
                        if (tag instanceof ShareAdapter.ShareViewHolder) {
                            ShareAdapter.ShareViewHolder holder = (ShareAdapter.ShareViewHolder) tag;
                            holder.text.setText(item.text);
                            holder.icon.setSelected(false);
                        }
                    } else {
                        ArticleShareHelper.this.item.userRepin = true;
                        ArticleShareHelper.this.item.repinCount++;
                        actionHelper.sendActionAt(4, ArticleShareHelper.this.item, groupId);
                        int iconId = R.drawable.doneicon_popup_textpage;
                        AppData.getInstance3();
                        AppData.isGuardPassed();
                        openSchema(AppHelpers.themedRes(iconId), R.string.toast_favor);
                        logEvent(Integer.valueOf(1), ArticleShareHelper.this.item, ArticleShareHelper.this);
                        item.selected = true;
                        item.text = ArticleBaseApplication.getInstance().getString(R.string.action_mz_unfavor);
                        Object tag = view.getTag();
                        if (tag instanceof ShareAdapter.ShareViewHolder) {
                            ShareAdapter.ShareViewHolder holder2 = (ShareAdapter.ShareViewHolder) tag;
                            holder2.text.setText(item.text);
                            holder2.icon.setSelected(true);
                        }
                    }
                    // markSkipDismiss runs after either branch, as it also does for unknown types
                    // below.
                    dialog.markSkipDismiss();
                    break;
                case 16:
                    if (ArticleShareHelper.this.item != null) {
                        logShareClick("report_button");
                        if (ArticleShareHelper.this.item != null && presenter != null) {
                            presenter.reportItem(ArticleShareHelper.this.item, ArticleShareHelper.this.groupId);
                        }
                    }
                    break;
                case 17:
                    new CopyLinkHandler(activity).copyLink(ArticleShareHelper.this.item);
                    logShareEvent("rt_share_to_platform", position, "copy");
                    break;
                case 21:
                    // Types 21 and 22 call toggleComment with allow true and false respectively.
                    toggleComment(true, dialog);
                    break;
                case 22:
                    toggleComment(false, dialog);
                    break;
                case 23:
                    // Deletion is confirmed first; only the positive button runs deleteListener.
                    if (activity != null) {
                        AppData.getInstance3();
                        AlertDialogBuilder builder = DialogFactory.createBuilder(activity);
                        builder.setMessage(R.string.tip_delete_answer);
                        builder.setNegativeButton(R.string.label_cancel, null);
                        builder.setPositiveButton(R.string.label_ok, deleteListener);
                        builder.show();
                    }
                    break;
                case 38:
                    if (popIconHelper != null) {
                        FeedItemHolder holder = popIconHelper;
                        holder.item.feedConfig.handlePopIconClick(holder.item.position, holder.item.infoLayout.popIcon, 0);
                    }
                    break;
                // Unknown types are marked with markSkipDismiss and reported unhandled.
                default:
                    dialog.markSkipDismiss();
                    return false;
            }
            return true;
        }
    };

    /**
     * Sends status 0 when allow is true and 1 otherwise for the current answer; nothing is sent
     * without articleInfo and its wendaInfo. The dialog's flags are refreshed only when it is a
     * BaseActionDialog.
     */
    public final void toggleComment(final boolean allow, final ShareDialog2 dialog) {
        if (articleInfo != null && articleInfo.wendaInfo != null) {
            AnswerApi.getInstance().setCommentStatus(allow ? 0 : 1, articleInfo.wendaInfo.id, answerId, new Callback<ActionResponse>() {
                @Override
                public final void onResponse(SsResponse<ActionResponse> response) {
                    articleInfo.wendaInfo.commentBanned = allow;
                    if (dialog != null && dialog instanceof BaseActionDialog) {
                        ((BaseActionDialog) dialog).setCtrlFlags(ctrlFlags);
                    }
                    int toastRes = allow ? R.string.wenda_baned_comment : R.string.wenda_allowed_comment;
                    openSchema(0, toastRes);
                }

                @Override
                public final void onFailure(Throwable t) {
                    // An ApiError shows the server's mErrorTips text; any other failure shows the
                    // generic network error.
                    if (t instanceof ApiError) {
                        UIUtils.displayToastWithIcon(activity, R.drawable.close_popup_textpage, ((ApiError) t).mErrorTips);
                    } else {
                        UIUtils.displayToastWithIcon(activity, R.drawable.close_popup_textpage, R.string.network_error);
                    }
                }
            });
        }
    }

    /**
     * The whole varargs array is posted as one payload; callers here pass an Integer code (1 on
     * favor, 2 on unfavor, 3 on profile open), an object and this helper.
     */
    static void logEvent(Object... vars) {
        EventBus.post(AbstractAppData.typeFeedArticleUmeng, vars);
    }

    /**
     * Takes drawable before message, the reverse of showIconToast's argument order; does nothing
     * without an activity.
     */
    public final void openSchema(int drawable, int message) {
        if (activity != null) {
            AppHelpers.showIconToast(activity, message, drawable);
        }
    }

    /**
     * Must be set for copy entry type 11 to do anything.
     */
    public ItemCallback itemCallback;

    public interface ItemCallback {
        public void onAction(long groupId);
    }

    /**
     * Optional hook consulted before the built-in switch; returning true claims the tap.
     */
    public ShareActionListener shareListener;

    /**
     * Sharing and both log calls run only when platformChecker is unset or reports false for "qq".
     * The handler gets the group id, action listener, extras and fromType before share is called.
     */
    final void shareToQq() {
        if (platformChecker == null || !platformChecker.getMethodList("qq")) {
            QqShareHandler handler = new QqShareHandler(activity);
            handler.setGroupId(groupId);
            handler.actionListener = actionHelper;
            handler.extraData = extraJson;
            handler.actionType = fromType;
            handler.share(item);
            logShareClick("share_qq");
            logShareEvent("rt_share_to_platform", position, "qq");
        }
    }

    /**
     * Same flow as shareToQq, with the "qzone" key and the Qzone handler.
     */
    private void shareToQzone() {
        if (platformChecker == null || !platformChecker.getMethodList("qzone")) {
            QzoneShareHandler handler = new QzoneShareHandler(activity);
            handler.setGroupId(groupId);
            handler.actionListener = actionHelper;
            handler.extraData = extraJson;
            handler.actionType = fromType;
            handler.share(item);
            logShareClick("share_qzone");
            logShareEvent("rt_share_to_platform", position, "qzone");
        }
    }

    /**
     * Shares the current item to WeChat; destination 0 is a chat, any other value the moments timeline.
     */
    final void shareToWeixin(int destination) {
        // Needs both an activity and an item; any exception thrown while configuring or running
        // the share is caught below, so callers never see it.
        if (activity != null && item != null) {
            try {
                if (platformChecker == null || !platformChecker.getMethodList(
                        destination == 0 ? "weixin" : "weixin_moments")) {
                    // Click and platform events are logged before the handler runs, so they are
                    // recorded even if handle throws.
                    logShareClick(WeixinShare.getEventName(destination));
                    logShareEvent("rt_share_to_platform", position, destination == 0 ? "weixin" : "weixin_moments");
                    // The helper is fetched for this destination, and reset is called before its
                    // fields are assigned.
                    WeixinShareHelper helper = WeixinShareHelper.getInstance(activity, AppData.getInstance3(), destination);
                    helper.reset();
                    helper.extraData = extraJson;
                    helper.groupId = groupId;
                    helper.actionListener = actionHelper;
                    helper.actionType = fromType;
                    // Answer detail text is attached only for answers that have both wendaInfo and
                    // a pgcData wendaUser: the user's screen name and the answer count.
                    if (isAnswer && articleInfo != null && articleInfo.wendaInfo != null && pgcData != null
                            && pgcData.wendaUser != null) {
                        String wenda = pgcData.wendaUser.mScreenName;
                        int wendaCount = articleInfo.wendaInfo.count;
                        helper.withDetail = true;
                        helper.wendaCountText = wenda;
                        helper.wendaCount = wendaCount;
                    }
                    helper.handle(item, destination);
                }
            } catch (Exception e) {
                new StringBuilder("weixin share exception: ").append(e.toString());
            }
        }
    }

    /**
     * Direct share without a dialog. Negative types or a null article do nothing; otherwise the
     * article replaces item before dispatch, and types other than 1 to 4 are ignored. groupId
     * keeps whatever value an earlier show call left.
     */
    public final void shareTo(int shareType, Article article) {
        if (shareType >= 0 && article != null) {
            item = article;
            switch (shareType) {
                case 1:
                    shareToWeixin(1);
                    break;
                case 2:
                    shareToWeixin(0);
                    break;
                case 3:
                    shareToQq();
                    break;
                case 4:
                    shareToQzone();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Refreshes the standard keys via buildExtras, then merges that base and the given object, in
     * that order, into a new object that replaces extraJson; a null argument changes nothing.
     */
    public final void mergeExtra(JSONObject extra) {
        if (extra != null) {
            JSONObject base = buildExtras();
            JsonMerger merge = new JsonMerger();
            merge.merge(base);
            merge.merge(extra);
            extraJson = merge.result;
        }
    }

    /**
     * Creates extraJson on first use and rewrites source, position and, when an item is stored,
     * item_id and aggr_type on every call. Because it returns the same instance, keys added by
     * callers, such as logShareEvent's, stay on it. A null source makes JSONObject.put remove that
     * key.
     */
    private JSONObject buildExtras() {
        if (extraJson == null) {
            extraJson = new JSONObject();
        }
        try {
            extraJson.put("source", source);
            extraJson.put("position", position);
            if (item != null) {
                extraJson.put("item_id", item.itemId);
                extraJson.put("aggr_type", item.aggrType);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return extraJson;
    }

    /**
     * Tag precedence: isAnswer gives "answer_detail", else DETAIL_MENU gives "detail_more_share",
     * else shareTag. For example, a list dialog in SHARE mode logs under "list_share". The id is
     * the article's group id, or 0 without an article.
     */
    final void logShareClick(String event) {
        if (!AppHelpers.isEmpty(shareTag) && activity != null) {
            long id = ArticleShareHelper.this.item != null ? ArticleShareHelper.this.item.groupId : 0L;
            String tag = shareTag;
            if (displayMode == BaseActionDialog.DisplayMode.DETAIL_MENU) {
                tag = "detail_more_share";
            }
            if (isAnswer) {
                tag = "answer_detail";
            }
            EventLogger.onEvent(activity, tag, event, id, groupId, buildExtras());
        }
    }

    /**
     * Builds the platform event on the shared extras object; the local groupId here is the
     * article's group id (0 without one) and shadows the field of the same name.
     */
    final void logShareEvent(String event, String sharePosition, String platform) {
        if (!AppHelpers.isEmpty(shareTag) && activity != null) {
            long groupId = 0;
            if (item != null) {
                groupId = ArticleShareHelper.this.item.groupId;
            }
            JSONObject extra = buildExtras();
            String source2 = extra.optString("source");
            String from2;
            // enter_from example: source "headline" gives "click_headline", a source equal to
            // category gives "click_category", and source "search" gives "click_search". A missing
            // source reads as "" through optString.
            if (source2.equals("headline")) {
                from2 = "click_headline";
            } else if (source2.equals(category)) {
                from2 = "click_category";
            } else {
                from2 = "click_" + source2;
            }
            try {
                extra.put("group_id", groupId);
                extra.put("position", sharePosition);
                extra.put("share_platform", platform);
                extra.put("enter_from", from2);
                extra.put("category_name", category);
                if (item != null) {
                    extra.put("user_id", item.getPublisherId());
                }
                // The staging flag is added only when the A/B settings report applog staging.
                if (AppData.getInstance3().getAbSettings().isApplogStaging()) {
                    extra.put("_staging_flag", 1);
                }
            } catch (JSONException e) {
                ;
            }
            AppHelpers.onEvent(event, extra);
        }
    }

}
