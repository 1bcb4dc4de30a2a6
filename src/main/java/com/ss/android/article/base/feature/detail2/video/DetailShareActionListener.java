/*
 * Handles taps on share-dialog items by shareItem.type and returns true only for types 13, 14 and
 * 16; all other types, and a null item, return false. Types 1 through 4 pass 1, 2 or 3 to the
 * activity's setCommentCount, 12 logs a pgc_button event, 13 toggles favorite, 14 switches the
 * day/night theme, 15 logs display settings, and 16 reports the article through the presenter.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.view.View;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.common.bus.EventBus;
import com.ss.android.common.event.EventLogger;
import com.ss.android.theme.ThemeEvents;

import org.json.JSONObject;

final class DetailShareActionListener implements ShareActionListener {
    private VideoDetailFragment fragment;

    DetailShareActionListener(VideoDetailFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final boolean onShareAction(ShareItem shareItem, View dialog, ShareDialog2 shareDialog) {
        if (shareItem == null) {
            return false;
        }
        boolean consumed = true;
        switch (shareItem.type) {
        case 1:
            ((NewDetailActivity) fragment.getActivity()).setCommentCount(1);
            consumed = false;
            break;
        case 2:
            ((NewDetailActivity) fragment.getActivity()).setCommentCount(2);
            consumed = false;
            break;
        // Types 3 and 4 share the value 3.
        case 3:
        case 4:
            ((NewDetailActivity) fragment.getActivity()).setCommentCount(3);
            consumed = false;
            break;
        case 12: {
            if (fragment.article != null && fragment.article.mediaInfo != null) {
                JSONObject extObj = new JSONObject();
                try {
                    // A JSON failure is printed, and the pgc_button event is still logged.
                    extObj.put("item_id", fragment.article.itemId);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                EventLogger.onEvent(fragment.context, "detail", "pgc_button",
                        fragment.article.mediaInfo.mediaId, 0L, extObj);
            }
            consumed = false;
            break;
        }
        case 13: {
            Article article = fragment.article;
            if (article != null) {
                // The event name reflects the state before toggling: an article already favorited
                // (userRepin true) logs unfavorite_button.
                fragment.logTrackEvent(article.userRepin ? "unfavorite_button" : "favorite_button",
                        article);
                fragment.toggleFavorite();
            }
            break;
        }
        case 14: {
            // The mode is read before the settings reset and the NIGHT_MODE_CHANGED post, so a tap
            // while in day mode logs click_to_night.
            boolean todayNight = !AppData.isNightMode();
            fragment.appConfig.onSettingsReset();
            EventBus.post(ThemeEvents.NIGHT_MODE_CHANGED);
            fragment.logDetailAction(todayNight ? "click_to_night" : "click_to_day");

            // The dialog is re-initialised and marked to skip dismissal only when one was passed
            // in.
            if (shareDialog != null) {
                shareDialog.initAppLog();
                shareDialog.markSkipDismiss();
            }
            break;
        }
        case 15: {
            fragment.logDetailAction("display_setting");
            consumed = false;
            break;
        }
        case 16: {
            // Without an article nothing is logged or reported. Without a presenter the
            // report_button event is still logged, but no report is sent.
            if (fragment.article != null) {
                fragment.logDetailAction("report_button");
                Article article = fragment.article;
                if (fragment.detailActionPresenter != null) {
                    fragment.detailActionPresenter.reportItem(article, fragment.reportExtra);
                }
            }
            break;
        }
        default:
            consumed = false;
        }

        return consumed;
    }
}
