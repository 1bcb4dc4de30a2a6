/*
 * Share and action dialog that fills its icon rows from the display mode, then filters each action
 * by the control flags, the source type and support checks taken at construction. refreshLists
 * runs buildActionLists, which merges the mode's two lists into the primary row. convertToEntities
 * then turns each list into ShareItem rows, and setupRecycler lays each row out with computed
 * spacing. A tapped item goes through onShareAction to the outer listener and marks the dialog as
 * acted on, which dismiss reads to decide whether to log a cancel event. show and dismiss each
 * post the pop-up visibility state on the EventBus.
 */
package com.ss.android.article.base.ui;

import android.app.Activity;
import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.bytedance.frameworks.base.service.ServiceProvider;
import com.ss.android.account.sso.QqShareHelper;
import com.ss.android.article.common.share.R;
import com.ss.android.article.common.share.entry.Action;
import com.ss.android.article.share.action.ShareActionItem;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.article.share.adapter.ShareAdapter;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.entity.ShareAction;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.article.share.ui.RecyclerViewWrapper;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.dialog.DialogFactory;
import com.ss.android.newmedia.AbstractAppData;
import com.ss.android.newmedia.service.ShareConfigService;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONObject;

public class BaseActionDialog extends ShareDialog2 implements ShareActionListener {
    private boolean qqBound;
    private boolean weixinBound;
    private String url;
    private boolean reportEnabled;

    /**
     * group id reported when the dialog is cancelled
     */
    public long groupId;

    /**
     * item id reported when the dialog is cancelled
     */
    public long itemId;

    /**
     * Logged as the group id on cancel when sourceType is 203 or 204.
     */
    public long adId;
    private boolean htmlShareEnabled;
    /**
     * Passed unchanged to the cancel event log.
     */
    public JSONObject extraJson;
    /**
     * Logged as the group id on cancel when sourceType is 205.
     */
    public long commentId;
    private boolean weiboDisabled;
    /**
     * Decides which actions convertToEntities keeps and which ids dismiss logs.
     */
    private int sourceType;
    private boolean banCommentEnabled;
    private boolean tencentDisabled;

    private DisplayMode displayMode = DisplayMode.SHARE;

    /**
     * May be null; each read checks for that, and with null flags every flag boolean keeps its
     * default false.
     */
    private EnumSet<CtrlFlag> ctrlFlags;

    private boolean allowCommentEnabled;
    private boolean deleteAnswerEnabled;
    /**
     * Set by a handled share action and never cleared, so any later dismissal of the same dialog
     * skips the cancel log.
     */
    private boolean actionPerformed = false;

    public BaseActionDialog(Activity activity, ShareActionListener actionListener,
                            int sourceType,
                            String url, DisplayMode displayMode,
                            EnumSet<CtrlFlag> ctrlFlags) {
        super(activity, R.style.detail_more_dlg);
        new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                onCancelClick();
            }
        };
        this.weixinBound = QqShareHelper.isQqSsoSupported(activity);
        this.qqBound = QqShareHelper.isQqShareSupported(activity);
        this.activity = activity;
        this.resources = this.activity.getResources();
        this.actionListener = actionListener;
        this.sourceType = sourceType;
        this.url = url;
        this.displayMode = displayMode;
        // These labels are written onto the ShareAction.text and Action.report objects themselves,
        // so they apply wherever those objects are used, not only in this dialog.
        ShareAction.text.textId = R.string.action_html_share;
        Action.report.textId = R.string.action_report;
        this.ctrlFlags = ctrlFlags;
        if (ctrlFlags != null) {
            ctrlFlags.contains(CtrlFlag.hasWeixin);
            this.htmlShareEnabled = ctrlFlags.contains(CtrlFlag.hasHtmlShare);
            this.reportEnabled = ctrlFlags.contains(CtrlFlag.hasReport);
            ctrlFlags.contains(CtrlFlag.disableAlipay);
            this.allowCommentEnabled = ctrlFlags.contains(CtrlFlag.hasAskAllowComment);
            this.banCommentEnabled = ctrlFlags.contains(CtrlFlag.hasAskBanComment);
            this.deleteAnswerEnabled = ctrlFlags.contains(CtrlFlag.hasAskDeleteAnswer);
            this.tencentDisabled = ctrlFlags.contains(CtrlFlag.disableTencent);
            this.weiboDisabled = ctrlFlags.contains(CtrlFlag.disableWeiBo);
        }
    }

    /**
     * Only the weixin, html and report flags are read again here, while the comment and disable
     * flags keep their earlier values. The primary and secondary rows are rebuilt.
     */
    public final void setCtrlFlags(EnumSet<CtrlFlag> ctrlFlags) {
        this.ctrlFlags = ctrlFlags;
        if (ctrlFlags != null) {
            ctrlFlags.contains(CtrlFlag.hasWeixin);
            this.htmlShareEnabled = ctrlFlags.contains(CtrlFlag.hasHtmlShare);
            this.reportEnabled = ctrlFlags.contains(CtrlFlag.hasReport);
        }

        // Works on the lists as they stand, without rebuilding them from the display mode, so the
        // rows change only by what the new flags filter.
        List<ShareItem> primaryItems = convertToEntities(this.primaryItems);
        setupRecycler(primaryRecycler, primaryItems, false, false);
        List<ShareItem> secondaryItems = convertToEntities(this.secondaryItems);
        convertToEntities(null);
        // The secondary row is laid out with centered spacing only when the primary row converts
        // to nothing.
        setupRecycler(secondaryRecycler, secondaryItems, primaryItems != null && primaryItems.size() > 4, primaryItems == null || primaryItems.isEmpty());

    }

    public enum CtrlFlag {
        hasFavor, hasWeixin, hasHtmlShare, hasReport, hasDisplaySetting, disableAlipay,

        hasAskBanComment,

        hasAskAllowComment,

        hasAskDeleteAnswer,

        disableWeiBo,
        disableTencent,
        hasDingDing
    }

    public enum DisplayMode {
        DETAIL_MENU,
        SHARE,
        PGC_SHARE,
        SHARE_VIDEO_DETAIL,
        DETAIL_ALL,
        VIDEO_MORE,
        VIDEO_MORE_NO_PGC,
        POST_MENU,
        POST_SHARE,
        FORUM_SHARE,
        VIDEO_MORE_WITH_DIGG,
        VIDEO_SUBJECT,
        UPDATE_SHARE,
        CONCERN_SHARE,
        ANSWER_SHARE,
        ANSWER_LIST_SHARE,
        LIVE_CHAT_SHARE,
        VOLCANO_LIVE_SHARE,
        QUESTION_ACTION
    }

    @Override
    public int getLayoutId() {
        return R.layout.base_action_dialog;
    }

    /**
     * A mode with no case leaves a list untouched: UPDATE_SHARE keeps the earlier secondaryItems,
     * and the default case keeps both lists.
     */
    public void buildActionLists() {
        switch (displayMode) {
            case SHARE:
                // The qzone setting is queried on every build, so a change shows up at the next
                // refresh.
                if (!ServiceProvider.getService(ShareConfigService.class).isQzoneShareDisabled()) {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq, ShareAction.qzone});
                } else {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq});
                }
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.link, ShareAction.text});
                break;
            case DETAIL_MENU:
                if (!ServiceProvider.getService(ShareConfigService.class).isQzoneShareDisabled()) {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.link,
                            ShareAction.text});
                } else {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq, ShareAction.link,
                            ShareAction.text});
                }
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{Action.pgc, Action.report});
                // The detail modes also relabel the cancel button.
                cancelButton.setText(R.string.favorite_btn_cancel);
                break;
            case UPDATE_SHARE:
                primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq});
                break;
            case DETAIL_ALL:
                if (!ServiceProvider.getService(ShareConfigService.class).isQzoneShareDisabled()) {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq, ShareAction.qzone, ShareAction.link,
                            ShareAction.text});
                } else {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq, ShareAction.link,
                            ShareAction.text});
                }
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{Action.pgc, Action.favor, Action.report});
                cancelButton.setText(R.string.favorite_btn_cancel);
                break;
            case VIDEO_MORE:
                if (!ServiceProvider.getService(ShareConfigService.class).isQzoneShareDisabled()) {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq, ShareAction.qzone});
                } else {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq});
                }
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{Action.pgc, Action.favor, ShareAction.copy_link, Action.report});
                break;
            case VIDEO_MORE_NO_PGC:
                primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq});
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{Action.favor, ShareAction.copy_link, Action.report});
                break;
            case VIDEO_MORE_WITH_DIGG:
                if (!ServiceProvider.getService(ShareConfigService.class).isQzoneShareDisabled()) {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq, ShareAction.qzone});
                } else {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq});
                }
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{Action.favor, Action.dislike, Action.report, ShareAction.copy_link});
                break;
            case VIDEO_SUBJECT:
                primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq});
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{Action.dislike, Action.favor, Action.report, ShareAction.copy_link});
                break;
            case SHARE_VIDEO_DETAIL:
                if (!ServiceProvider.getService(ShareConfigService.class).isQzoneShareDisabled()) {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq, ShareAction.qzone});
                } else {
                    primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq});
                }
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{Action.report, ShareAction.link, ShareAction.text});
                break;
            case PGC_SHARE: {
                primaryItems = AppHelpers.toActionList(new ShareActionItem[]{ShareAction.wxtimeline, ShareAction.wx, ShareAction.qq});
                secondaryItems = AppHelpers.toActionList(new ShareActionItem[]{Action.add_pgc_to_desktop, ShareAction.link, ShareAction.text});
                break;
            }
            default:
                break;
        }
        // both lists are merged into the primary row
        List<ShareActionItem> list = new ArrayList<ShareActionItem>();
        if (primaryItems != null && !primaryItems.isEmpty()) {
            list.addAll(primaryItems);
        }
        if (secondaryItems != null && !secondaryItems.isEmpty()) {
            list.addAll(secondaryItems);
        }
        // If both lists are null or empty, the earlier primaryItems stays. Example: SHARE with
        // qzone enabled gives four share actions plus link and text, six items in one row.
        if (!list.isEmpty()) {
            this.primaryItems = list;
        }

        // With the secondary list cleared, refreshLists converts it to null, so the secondary and
        // tertiary rows are hidden.
        this.secondaryItems = null;

    }

    @Override
    public void refreshLists() {
        buildActionLists();
        List<ShareItem> primaryItems = convertToEntities(this.primaryItems);
        setupRecycler(this.primaryRecycler, primaryItems, false, false);
        List<ShareItem> secondaryItems = convertToEntities(this.secondaryItems);
        // needSplit and split for each lower row come from the rows above: more than four items
        // above picks the right-offset layout, and an empty row above picks centered spacing.
        setupRecycler(this.secondaryRecycler, secondaryItems, primaryItems != null && primaryItems.size() > 4, primaryItems == null || primaryItems.isEmpty());
        List<ShareItem> tertiaryItemList = convertToEntities(null);
        setupRecycler(this.tertiaryRecycler, tertiaryItemList, primaryItems != null && primaryItems.size() > 4 && secondaryItems != null && secondaryItems.size() > 4, primaryItems == null || primaryItems.isEmpty() || secondaryItems == null || secondaryItems.isEmpty());
        // A divider stays only when both rows it separates have items; with this class's
        // buildActionLists the secondary list is null, so both dividers are hidden.
        if (primaryItems == null || primaryItems.isEmpty() || secondaryItems == null || secondaryItems.isEmpty()) {
            DimensUtils.setViewVisibility(this.contentDivider, View.GONE);
        }
        if (secondaryItems == null || secondaryItems.isEmpty() || tertiaryItemList == null || tertiaryItemList.isEmpty()) {
            DimensUtils.setViewVisibility(this.secondDivider, View.GONE);
        }
    }

    @Override
    public final void setupRecycler(RecyclerViewWrapper recycler, List<ShareItem> items, boolean needSplit, boolean split) {
        // A row missing from the layout is skipped without error.
        if (recycler == null) {
            return;
        }

        // Null or empty lists hide the row.
        if (items == null || items.isEmpty()) {
            DimensUtils.setViewVisibility(recycler, View.GONE);
            return;
        }

        // A new adapter is attached on each call, so rebuilding replaces the old items.
        ShareAdapter adapter = new ShareAdapter(activity, items, this, iconImageLoader);
        recycler.setAdapter(adapter);

        int hs;
        int h;

        final int n = items.size();

        // Centered layout, where h is the margin on each side. Example with screenWidth 1080, icon
        // 150, space 60 and three icons: h = (1080 - 450 - 120) / 2 = 255.
        if (split) {
            // icons centered with a fixed spacing
            hs = resources.getDimensionPixelOffset(R.dimen.share_icon_space);
            h = (screenWidth - resources.getDimensionPixelOffset(R.dimen.share_icon_height) * n - hs * (n - 1)) / 2;
        } else if (!needSplit && items.size() <= 4) { // four icons spread over the padded width
            h = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
            hs = (screenWidth - (h << 1) - (resources.getDimensionPixelOffset(R.dimen.share_icon_height) << 2)) / 3;
        } else { // four icons with a right offset left free
            // Same four-icon width, split over four gaps. Example with right offset 100 and
            // padding 40: hs = (1080 - 100 - 40 - 600) / 4 = 85.
            hs = (screenWidth
                    - resources.getDimensionPixelOffset(R.dimen.share_right_offset)
                    - resources.getDimensionPixelOffset(R.dimen.share_dialog_padding)
                    - (resources.getDimensionPixelOffset(R.dimen.share_icon_height) << 2)) / 4;
            h = resources.getDimensionPixelOffset(R.dimen.share_dialog_padding);
        }

        // A screen too narrow for the icons gives a non-positive gap; the adapter stays, but no
        // spacing decoration is added.
        if (hs <= 0 || h < 0) {
            return;
        }

        ItemSpaceDecoration shadow = new ItemSpaceDecoration(hs, h);

        // Each row keeps a single decoration; the earlier one is removed first, since adding
        // another would stack the spacing.
        if (recycler == primaryRecycler) {
            if (primaryDecoration != null) {
                primaryRecycler.removeItemDecoration(primaryDecoration);
            }
            primaryDecoration = shadow;
        } else if (recycler == secondaryRecycler) {
            if (secondaryDecoration != null) {
                secondaryRecycler.removeItemDecoration(secondaryDecoration);
            }
            secondaryDecoration = shadow;
        } else if (recycler == tertiaryRecycler) {
            if (tertiaryDecoration != null) {
                tertiaryRecycler.removeItemDecoration(tertiaryDecoration);
            }
            tertiaryDecoration = shadow;
        }

        recycler.addItemDecoration(shadow);
    }

    @Override
    public boolean onShareAction(ShareItem itemData, View view, ShareDialog2 dialog) {
        boolean result = false;
        // An action is forwarded only while the activity is alive; setting actionPerformed
        // suppresses the cancel log in dismiss.
        if (isViewValid() && actionListener != null) {
            result = actionListener.onShareAction(itemData, view, this);
            actionPerformed = true;
            if (!keepOpen) {
                dismiss();
            }
        }
        // Reset whether or not the action ran, so markSkipDismiss covers only the next action.
        keepOpen = false;
        return result;
    }

    /**
     * Keeps the dialog open after the next action.
     */
    @Override
    public final void markSkipDismiss() {
        keepOpen = true;
    }

    @Override
    public void onCancelClick() {
        if (isViewValid()) {
            dismiss();
        }
    }

    @Override
    public final List<ShareItem> convertToEntities(List<ShareActionItem> items) {
        // Returns null rather than an empty list for no input; a list whose items are all filtered
        // out comes back empty, and setupRecycler hides the row in both cases.
        if (items == null || items.isEmpty()) {
            return null;
        }

        List<ShareItem> itemList = new ArrayList<ShareItem>();

        for (ShareActionItem itemData : items) {
            int actionId = itemData.getItemId();
            // Checks run in order and the first match drops the item, starting with negative ids
            // and ids unknown to both Action and ShareAction. Example: for sourceType 203, only
            // ids 0 and 5 survive all checks, and 5 only when weibo is not disabled.
            if (actionId < 0 || !(Action.hasAction(actionId) || ShareAction.hasAction(actionId))) {
                continue;
            } else if (ctrlFlags != null && ctrlFlags.contains(CtrlFlag.hasDisplaySetting) && actionId == 15) {
                continue;
            } else if (!htmlShareEnabled && actionId == 11) {
                continue;
            } else if (!reportEnabled && actionId == 16) {
                continue;
            } else if (!banCommentEnabled && actionId == 21) {
                continue;
            } else if (!allowCommentEnabled && actionId == 22) {
                continue;
            } else if (!deleteAnswerEnabled && actionId == 23) {
                continue;
            } else if (tencentDisabled && actionId == 6) {
                continue;
            } else if (weiboDisabled && actionId == 5) {
                continue;
            } else if (actionId == 3) {
                continue;
            } else if (actionId == 4) {
                continue;
            } else if (actionId == 2) {
                continue;
            } else if (actionId == 1) {
                continue;
            } else if (!weixinBound && actionId == 3) {
                continue;
            } else if (!qqBound && actionId == 4) {
                continue;
            } else if (actionId == 18) {
                continue;
            } else if (actionId == 19) {
                continue;
            } else if (actionId == 24) {
                continue;
            } else if (sourceType == 201
                    && (actionId == 14 || actionId == 11)) {
                continue;
            } else if ((sourceType == 202 || sourceType == 203 || sourceType == 204 || sourceType == 209 || sourceType == 210)
                    && !(actionId == 2 || actionId == 1 || actionId == 3 || actionId == 4 || actionId == 0 || actionId == 5 || actionId == 24)) {
                continue;
            } else if ((sourceType != 207 && sourceType != 203 && sourceType != 204)
                    && (actionId == 0)) {
                continue;
            } else if (actionId == 12 && shareContent == null) {
                continue;
            }
            ShareItem entity = new ShareItem();
            entity.type = actionId;
            entity.iconId = itemData.getIconId();
            entity.textId = itemData.getTextId();
            entity.selected = false;
            entity.extra = null;

            switch (actionId) {
                case 12: {// carries the share content
                    entity.extra = shareContent;
                    entity.iconUrl = shareContent.iconUrl;
                    break;
                }
                case 13: {// shown as unfavor when already favored
                    if (ctrlFlags != null && ctrlFlags.contains(CtrlFlag.hasFavor)) {
                        entity.textId = R.string.action_mz_unfavor;
                        entity.selected = true;
                    }
                    break;
                }
                default:
                    break;
            }

            itemList.add(entity);
        }
        return itemList;
    }

    @Override
    public void show() {
        // Posted before showing, and paired with the false that dismiss posts first.
        EventBus.post(AbstractAppData.typePopUiShowStateChanged, Boolean.valueOf(true));
        super.show();
    }

    @Override
    public void dismiss() {
        EventBus.post(AbstractAppData.typePopUiShowStateChanged, Boolean.valueOf(false));
        // The cancel event is logged only when nothing was tapped, the activity is set, the url is
        // non-empty and the mode is not VOLCANO_LIVE_SHARE.
        if (!this.actionPerformed && this.activity != null && !AppHelpers.isEmpty(this.url) && displayMode != DisplayMode.VOLCANO_LIVE_SHARE) {
            long groupId = 0;
            long itemId = 0;
            // Example: sourceType 205 logs commentId as the group id with item id 0; sourceType
            // 201 logs both groupId and itemId; any unlisted type logs 0 for both.
            switch (sourceType) {
                case 200:
                case 201:
                case 208:
                    groupId = this.groupId;
                    break;
                case 203:
                case 204:
                    groupId = adId;
                    break;
                case 205:
                    groupId = commentId;
                    break;
                default:
                    break;
            }
            switch (sourceType) {
                case 200:
                case 201:
                case 208:
                    itemId = this.itemId;
                    break;
                default:
                    break;
            }
            EventLogger.onEvent(this.activity, this.url, "share_cancel_button", groupId, itemId, this.extraJson);
        }
        // Pending icon loads and requests are stopped before the parent dismisses.
        if (this.iconImageLoader != null) {
            this.iconImageLoader.cancel();
        }

        if (requestHelper != null) {
            requestHelper.release();
        }

        super.dismiss();
    }

    @Override
    public final void initAppLog() {
        DialogFactory.initAppLog();
    }

    @Override
    public final void setShareContent(String s, boolean b, String picUrl) {
        // Replaces any earlier content; the flag is boxed into extra, and the text and picture url
        // are stored as given.
        shareContent = new ShareItem();
        shareContent.text = s;
        shareContent.iconUrl = picUrl;
        shareContent.extra = b;
    }

    /** Whether the screen the dialog belongs to is still alive to take the action. */
    private boolean isViewValid() {
        return activity != null && !activity.isFinishing();
    }
}
