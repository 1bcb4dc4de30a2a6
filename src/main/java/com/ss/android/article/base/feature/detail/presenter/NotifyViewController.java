/*
 * Coordinates a detail activity's dislike banner, reply dialog, report screen and result toasts.
 * The activity is expected to implement NotifyHost to supply the current item and thread id;
 * otherwise getItem returns null and the reply dialog and dislike toggle do nothing. initViews
 * must run before the reply methods, ensureLoaded, setReadOnly or applyTheme take effect, because
 * it creates replyDialog and finds the banner views. The banner's auto-hide and the report toasts
 * depend on the handler's owner sending its messages to handleMessage.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.ActionController;
import com.ss.android.action.ActionManager;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.action.comment2.CommentDialog.OnCommentPostedListener;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.view.CommentDialog;
import com.ss.android.article.base.feature.detail2.DetailView;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.user.social.ReportActivity;
import com.ss.android.common.event.EventLogger;
import com.ss.android.model.FeedItem;
import com.ss.android.model.ItemType;

/**
 * Init and manage the notify view and dialog view.
 */
public final class NotifyViewController {

    final Activity activity;
    final Handler handler;
    ActionController actionHandler;
    /**
     * Null when the activity does not implement NotifyHost.
     */
    private final NotifyHost host;
    private AppData appConfig;
    private ItemType itemType;
    AccountManager2 accountManager;
    String groupKey;
    View notifyView;
    private View notifyDivider;
    private TextView cancelButton;
    TextView notifyText;
    private String cachedKey;
    private CommentDialog replyDialog;

    public NotifyViewController(Activity activity, ItemType itemType, Handler handler,
            ActionController actionHandler, String groupKey) {
        this.activity = activity;
        this.itemType = itemType;
        this.handler = handler;
        this.actionHandler = actionHandler;
        this.appConfig = AppData.inst();
        this.accountManager = AccountManager2.getInstance();
        this.groupKey = groupKey;

        if (this.activity instanceof NotifyHost) {
            this.host = (NotifyHost) this.activity;
        } else {
            this.host = null;
        }

        if (this.itemType == ItemType.ARTICLE) {
            int reportType = this.appConfig.detailReportType;
            // The report text is chosen by item type, ARTICLE or ESSAY; any other type leaves
            // cachedKey null.
            this.cachedKey = this.appConfig.detailReportText;
        } else if (this.itemType == ItemType.ESSAY) {
            int reportType = this.appConfig.essayReportType;
            this.cachedKey = this.appConfig.essayReportText;
        }
        com.ss.android.common.util.AppHelpers.isEmpty(this.cachedKey);
    }

    // locates the notify views and creates the reply dialog
    public final void initViews() {
        Activity a = this.activity;
        this.replyDialog = new CommentDialog(a);
        // The post listener is attached only when the activity implements OnCommentPostedListener.
        if (this.replyDialog != null && a instanceof OnCommentPostedListener) {
            this.replyDialog.postListener = (OnCommentPostedListener) a;
        }

        this.notifyView = a.findViewById(com.ss.android.article.base.R.id.notify_view);
        this.notifyDivider = a.findViewById(com.ss.android.article.base.R.id.notify_view_divider);
        this.notifyText = (TextView) a.findViewById(com.ss.android.article.base.R.id.notify_view_text);
        this.cancelButton = (TextView) a.findViewById(com.ss.android.article.base.R.id.notify_view_cancel);
        a.findViewById(com.ss.android.article.base.R.id.notify_view_cancel_layout);
        if (this.cancelButton != null) {
            this.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    final NotifyViewController ctrl = NotifyViewController.this;
                    FeedItem item = ctrl.getItem();

                    if (item != null) {
                        long groupId = ctrl.getThreadId();
                        // Action 9 hides a visible item and logs "report_dislike"; action 10
                        // undoes an earlier hide. The flag is flipped before sendActionAt, so the
                        // action is sent with the new state.
                        int actionType = item.hidden ? 10 : 9;
                        if (!item.hidden) {
                            EventLogger.onEvent(ctrl.activity, ctrl.groupKey, "report_dislike");
                        }
                        item.hidden = !item.hidden;
                        ctrl.actionHandler.sendActionAt(actionType, item, groupId);

                        // Removing a pending message 100 stops an older 5-second timer from hiding
                        // the banner early.
                        ctrl.handler.removeMessages(100);
                        if (!item.hidden) {
                            ctrl.notifyView.setVisibility(View.GONE);
                        } else {
                            // The banner text depends on whether the user is logged in.
                            int textResId = ctrl.accountManager.isLogin ? com.ss.android.article.base.R.string.toast_dislike_success
                                    : com.ss.android.article.base.R.string.toast_dislike_success_anonymous;
                            ctrl.notifyText.setText(textResId);
                            ctrl.notifyView.setVisibility(View.VISIBLE);
                            // After 5000 ms, message 100 reaches handleMessage, which hides the
                            // banner.
                            ctrl.handler.sendEmptyMessageDelayed(100, 5000L);
                        }
                    }
                }
            });
        }
    }

    public final void setReadOnly() {
        if (this.replyDialog != null) {
            // Has no effect until initViews has created the dialog.
            this.replyDialog.selectAll = true;
        }
    }

    // show the input reply (reply for reply) dialog
    public final void replyTo(CommentItem w) {
        if (w != null && this.activity != null && !this.activity.isFinishing()) {
            // The comment's id travels in the draftId slot with draft false (draftType 2); the
            // dialog is then tied to that comment and its hint names the comment's author.
            sendCommentInternal("", w.commentId, false);
            this.replyDialog.textProvider = w;
            this.replyDialog.setHint(this.activity.getString(com.ss.android.article.base.R.string.reply_comment_to, w.userName));
        }
    }

    // show the input reply (post comment) dialog
    public final void sendReply(String msg, long draftId, boolean draft) {
        if (this.activity != null && !this.activity.isFinishing()) {
            sendCommentInternal(msg, draftId, draft);
            // A null textProvider marks a top-level comment; the hint comes from ActionManager's
            // repost hint, or from reply_post_hint when that is empty.
            this.replyDialog.textProvider = null;

            String hint = ActionManager.getInstance().repostInputHint;
            if (AppHelpers.isEmpty(hint)) {
                hint = this.activity.getString(com.ss.android.article.base.R.string.reply_post_hint);
            }
            this.replyDialog.setHint(hint);
        }
    }

    private void sendCommentInternal(String txt, long draft, boolean set) {
        long groupId = getThreadId();
        FeedItem item = getItem();

        if (item != null) {
            Activity a = this.activity;
            // When the activity is a DetailView, getItemType fills cursorPosition if it is not
            // negative and getStayTime fills replyId if it is above -1; otherwise the dialog keeps
            // its previous values.
            if (a instanceof DetailView) {
                DetailView d = (DetailView) a;
                int index = d.getItemType();
                long id = d.getStayTime();
                if (index >= 0) {
                    this.replyDialog.cursorPosition = index;
                }
                if (id > -1L) {
                    this.replyDialog.replyId = id;
                }
            }

            // draftType is 1 when the caller passes true and 2 otherwise.
            this.replyDialog.draftType = set ? 1 : 2;
            this.replyDialog.showWithItem(item, groupId, txt, draft);
        }
    }

    // shows the reply dialog for a logged-in user; returns false when there is no item
    public final boolean ensureLoaded() {
        FeedItem item = getItem();
        if (item == null) {
            return false;
        }

        // The dialog opens only for a logged-in user and only if it is not already showing; true
        // is returned whenever an item exists, even if nothing opens.
        if (this.accountManager.isLogin && !this.replyDialog.isShowing()) {
            this.replyDialog.showWithItem(item, 0, null, 0);
        }
        return true;
    }

    public final void applyTheme() {
        Resources r = this.activity.getResources();
        AppData.isNightMode();
        // Theming is skipped when the banner views were not found, for example before initViews.
        if (this.notifyView != null && this.cancelButton != null) {
            DimensUtils.setBackgroundRes(this.notifyView, AppHelpers.themedRes(com.ss.android.article.base.R.drawable.bg_notify));
            DimensUtils.setBackgroundRes(this.notifyDivider, AppHelpers.themedRes(com.ss.android.article.base.R.color.notify_view_divider));

            this.notifyText.setTextColor(r.getColor(
                    AppHelpers.themedRes(com.ss.android.article.base.R.color.list_notify_text)));
            this.cancelButton.setTextColor(r.getColor(
                    AppHelpers.themedRes(com.ss.android.article.base.R.color.list_notify_text)));
        }
    }

    final FeedItem getItem() {
        return this.host != null ? this.host.getItem() : null;
    }

    final long getThreadId() {
        return this.host != null ? this.host.getThreadId() : 0;
    }

    /**
     * The toast is skipped when AppHelpers.isFinishing reports a true result for the activity.
     */
    private void showToast(int icon, int text) {
        if (!AppHelpers.isFinishing(this.activity)) {
            AppHelpers.showIconToast(this.activity, text, icon);
        }
    }

    // return true to indicate the message is handled
    public final boolean handleMessage(Message msg) {
        AppData.isNightMode();
        switch (msg.what) {
            // 100 hides the banner, and 1034 and 1035 show report success and failure toasts; any
            // other code returns false so that the caller can handle it.
            case 100:
                if (this.notifyView != null) {
                    this.notifyView.setVisibility(View.GONE);
                }
                return true;
            case 1034:
                showToast(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.ic_toast_post_ok), com.ss.android.article.base.R.string.toast_report_ok);
                return true;
            case 1035:
                showToast(AppHelpers.themedRes(com.ss.android.article.base.R.drawable.ic_toast_post_fail), com.ss.android.article.base.R.string.toast_report_fail);
                return true;
        }
        return false;
    }

    // show the report (complete) activity
    public final void reportItem(FeedItem item, long logPb) {
        if (item != null) {
            if (!AppHelpers.isEmpty((String) null)) {
                this.appConfig.pendingReportTarget = null;
            }
            // The report type is 2 for essays, 4 for an Article with a non-empty videoId, and 0
            // for everything else.
            if (this.itemType == ItemType.ESSAY) {
                ReportActivity.startReport(this.activity, item, logPb, 2);
            } else if (item instanceof Article && !AppHelpers.isEmpty(((Article) item).videoId)) {
                ReportActivity.startReport(this.activity, item, logPb, 4);
            } else {
                ReportActivity.startReport(this.activity, item, logPb, 0);
            }
        }
    }

    /**
     * The activity implements this to supply the item and thread id that the reply, dislike and
     * send paths use; getMode is not called in this class.
     */
    public interface NotifyHost {
        FeedItem getItem();

        long getThreadId();

        int getMode();
    }
}
