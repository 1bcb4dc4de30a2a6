/*
 * Shows an action dialog for sharing an update item and handles the target the user picks. Items
 * of type 1 and 2 go to WeixinShareHelper with vendor 1 and 0, type 3 goes to QQ and type 4 goes
 * to Qzone. Each path logs a click event under the caller's event tag, using the item's ad id as
 * the value.
 */
package com.ss.android.article.base.feature.share;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.account.AccountManager2;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.article.base.ui.BaseActionDialog;
import com.ss.android.article.common.share.handlers.QqShareHandler;
import com.ss.android.article.common.share.handlers.QzoneShareHandler;
import com.ss.android.article.common.share.handlers.WeixinShareHelper;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.common.event.EventLogger;

public final class ShareActionHelper implements ShareActionListener {
    private String eventTag;
    private Activity activity;
    private AppData appContext;
    private UpdateItem updateInfo;
    private int shareType;

    public ShareActionHelper(Activity act, UpdateItem info, String tag) {
        this.activity = act;
        AccountManager2.getInstance();
        this.appContext = AppData.getInstance();
        this.updateInfo = info;
        this.eventTag = tag;
        // A fixed share type, passed to the dialog as its type.
        this.shareType = 203;
    }

    /**
     * The ad id stays 0 when there is no update item, and that same value is sent with the
     * "share_button" event; the dialog's extra JSON is cleared after showing.
     */
    public final void showShareDialog() {
        BaseActionDialog dialog = new BaseActionDialog(this.activity, this, this.shareType, this.eventTag, BaseActionDialog.DisplayMode.UPDATE_SHARE, null);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();
        long adId = 0;
        if (this.updateInfo != null) {
            adId = this.updateInfo.adId;
            dialog.adId = adId;
        }
        dialog.extraJson = null;
        EventLogger.onEvent(this.activity, this.eventTag, "share_button", adId, 0, null);
    }

    @Override
    public final boolean onShareAction(ShareItem item, View view, ShareDialog2 shareDialog) {
        boolean handled = false;
        if (item != null) {
            QzoneShareHandler handler;
            QqShareHandler handler2;
            switch (item.type) {
                case 1:
                    shareToPlatform(1);
                    handled = true;
                    break;
                case 2:
                    shareToPlatform(0);
                    handled = true;
                    break;
                case 3:
                    handler2 = new QqShareHandler(this.activity);
                    handler2.actionListener = null;
                    handler2.share(this.updateInfo);
                    reportShareClick("share_qq");
                    handled = true;
                    break;
                case 4:
                    handler = new QzoneShareHandler(this.activity);
                    handler.actionListener = null;
                    handler.share(this.updateInfo);
                    reportShareClick("share_qzone");
                    handled = true;
                    break;
                default:
                    break;
            }
        }
        return handled;
    }

    /**
     * Nothing is logged without an update item or with an empty tag.
     */
    private void reportShareClick(String tag) {
        if (this.updateInfo != null && !AppHelpers.isEmpty(tag)) {
            EventLogger.onEvent(this.activity, this.eventTag, tag, this.updateInfo.adId, 0, null);
        }
    }

    /**
     * The click is logged before the share starts. The helper is reset and its listener cleared
     * before it handles the update item.
     */
    private void shareToPlatform(int vendor) {
        reportShareClick(WeixinShare.getEventName(vendor));
        WeixinShareHelper handler = WeixinShareHelper.getInstance(this.activity, this.appContext, vendor);
        handler.reset();
        handler.actionListener = null;
        handler.handle(this.updateInfo, new Object[0]);
    }
}
