/*
 * Listener that the favor interactor installs on its ArticleShareHelper to handle share-panel item
 * clicks. Types 1 to 4 go to the bound activity through activityRef, 13 runs the favor flow, 14
 * resets app settings while keeping the dialog open, and 16 reports the article. The return value
 * is true only for types 13, 14 and 16, including when 16 skips the report because something it
 * needs is missing.
 */
package com.ss.android.article.base.feature.detail2.presenter.interactor;

import android.view.View;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.common.bus.EventBus;
import com.ss.android.dialog.DialogFactory;

final class ShareCallback implements ShareActionListener {

    private FavorPresenter favorPresenter;

    ShareCallback(FavorPresenter favorPresenter) {
        this.favorPresenter = favorPresenter;
    }

    // 分享面板条目点击回调
    @Override public boolean onShareAction(ShareItem item, View view, ShareDialog2 dialog) {
        // A null item is treated as unhandled.
        if (item == null) {
            return false;
        }
        boolean isFlushAfterToast = false;
        switch (item.type) {
            case 1:
                if (favorPresenter.activityRef != null) {
                    favorPresenter.activityRef.performAction(1);
                }
                break;

            case 2:
                if (favorPresenter.activityRef != null) {
                    favorPresenter.activityRef.performAction(2);
                }
                break;

            case 3:
                if (favorPresenter.activityRef != null) {
                    favorPresenter.activityRef.performAction(3);
                }
                break;
            case 4:
                if (favorPresenter.activityRef != null) {
                    favorPresenter.activityRef.performAction(4);
                }
                break;

            // Types 12 and 15, and any unlisted type, do nothing and return false.
            case 12:
                //不做处理。
                break;

            case 13:
                favorPresenter.handleFavorClick();
                isFlushAfterToast = true;
                break;

            // Resets app settings, broadcasts SETTINGS_RESET_EVENT, and marks the dialog to skip
            // dismissal so it stays open.
            case 14:
                AppData.isGuardPassed();
                favorPresenter.app.onSettingsReset();
                EventBus.post(DialogFactory.SETTINGS_RESET_EVENT);

                if (dialog != null) {
                    dialog.initAppLog();
                    dialog.markSkipDismiss();
                }
                isFlushAfterToast = true;
                break;

            case 15:
                break;

            // The report needs an attached view, a loaded article and actionHelper, which exists
            // only after FavorPresenter.onCreate.
            case 16:
                if (favorPresenter.hasMvpView() && favorPresenter.params.article != null
                        && favorPresenter.actionHelper != null) {
                    favorPresenter.actionHelper.reportItem(favorPresenter.params.article, favorPresenter.params.adId);
                }
                isFlushAfterToast = true;
                break;

            default:
                break;
        }
        return isFlushAfterToast;
    }

}
