/*
 * Routes taps on share-panel items by item type. Types 1 to 4 set the activity's toolbar progress.
 * Other types log a detail event, report the answer, flip the day/night theme, or toggle the
 * favorite state. The result is true only for types 16, 14 and 13. It is false for a null item and
 * for every other type.
 */
package com.ss.android.wenda.answer.detail2;

import android.view.View;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.common.bus.EventBus;
import com.ss.android.dialog.DialogFactory;

final class AnswerDetailFragment$23 implements ShareActionListener {
    private AnswerDetailFragment fragment;

    AnswerDetailFragment$23(AnswerDetailFragment answerDetailFragment) {
        this.fragment = answerDetailFragment;
    }

    @Override
    public final boolean onShareAction(ShareItem shareItem, View view, ShareDialog2 shareDialog2) {
        // z starts true, so only the cases that never clear it (16, 14 and 13) return true.
        boolean z = true;
        if (shareItem == null) {
            return false;
        }
        switch (shareItem.type) {
            case 1:
                ((NewAnswerDetailActivity) this.fragment.getActivity()).setToolBarProgress(1);
                z = false;
                break;
            case 2:
                ((NewAnswerDetailActivity) this.fragment.getActivity()).setToolBarProgress(2);
                z = false;
                break;
            // Types 3 and 4 share toolbar progress 3, while types 1 and 2 map to progress 1 and 2.
            case 3:
            case 4:
                ((NewAnswerDetailActivity) this.fragment.getActivity()).setToolBarProgress(3);
                z = false;
                break;
            case 15:
                this.fragment.reportDetailEvent("display_setting");
                z = false;
                break;
            case 16:
                this.fragment.reportDetailEvent("report_button");
                this.fragment.reportAnswer();
                break;
            case 14:
                // The target mode is computed before the settings reset, from the state at tap
                // time. If night mode is currently off, the event logged is click_to_night.
                boolean toNightMode = !AppData.isNightModeOnTmp();
                this.fragment.appData.onSettingsReset();
                // Broadcasting the theme-change event lets subscribers redraw for the new mode.
                EventBus.post(DialogFactory.THEME_CHANGED_EVENT);
                this.fragment.reportDetailEvent(toNightMode ? "click_to_night" : "click_to_day");
                // When a dialog is given, its logging is re-initialised and it is marked to skip
                // dismissal. Both branches end the case the same way.
                if (shareDialog2 != null) {
                    shareDialog2.initAppLog();
                    shareDialog2.markSkipDismiss();
                    break;
                }
                break;
            case 13:
                Article article = this.fragment.articleItem;
                // The event name follows the state before the toggle, so an already-saved article
                // logs unfavorite_button. A null article skips this branch but the case still
                // returns true.
                if (article != null) {
                    this.fragment.reportItemEvent(article.userRepin ? "unfavorite_button" : "favorite_button", article);
                    this.fragment.toggleFavorite();
                    break;
                }
                break;
            case 12:
                this.fragment.reportDetailEvent("pgc_button");
                z = false;
                break;
            default:
                z = false;
                break;
        }
        return z;
    }
}
