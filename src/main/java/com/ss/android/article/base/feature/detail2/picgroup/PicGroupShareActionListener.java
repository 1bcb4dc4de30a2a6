/*
 * Handles taps on share-dialog items by their type. Types 1 to 4 set a count on the hosting
 * activity, and 12 and 15 only log. Type 13 toggles favorite, 14 switches day/night mode and 16
 * reports the article. It returns true for types 13, 14 and 16, and false for every other type and
 * for a null item.
 */
package com.ss.android.article.base.feature.detail2.picgroup;

import android.view.View;

import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail2.view.NewDetailActivity;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.share.dialog.ShareDialog2;
import com.ss.android.article.share.listener.ShareActionListener;
import com.ss.android.article.share.entity.ShareItem;
import com.ss.android.common.bus.EventBus;
import com.ss.android.theme.ThemeEvents;

final class PicGroupShareActionListener implements ShareActionListener {
    
    private PictureDetailFragment fragment;
    
    PicGroupShareActionListener(PictureDetailFragment pictureDetailFragment) {
        fragment = pictureDetailFragment;
    }
    
    public final boolean onShareAction(ShareItem shareItem, final View view, ShareDialog2 shareDialog) {
        // A null item is not handled and reports false.
        if (shareItem == null) {
            return false;
        }
        switch (shareItem.type) {
            // Types 1, 2, 3 and 4 pass 1, 2, 3 and 3 to setCommentCount on the NewDetailActivity
            // host.
            case 1:
                ((NewDetailActivity)fragment.getActivity()).setCommentCount(1);
                return false;
            case 2:
                ((NewDetailActivity)fragment.getActivity()).setCommentCount(2);
                return false;
            case 3:
            case 4:
                ((NewDetailActivity)fragment.getActivity()).setCommentCount(3);
                return false;
            case 12:
                fragment.logSlideDetail("pgc_button");
                return false;
            case 13:
                final Article article = fragment.article;
                if (article != null) {
                    String s;
                    // The event name reflects the state before toggling: an article already
                    // favorited logs unfavorite_button, so logging must stay ahead of
                    // toggleFavorite.
                    if (article.userRepin) {
                        s = "unfavorite_button";
                    } else {
                        s = "favorite_button";
                    }
                    fragment.logDetailWithItem(s, article);
                    fragment.toggleFavorite();
                }
                // Reports true even when there is no article and nothing was done.
                return true;
            case 14:
                // Read before the settings reset: when the negated isGuardPassed() is true,
                // click_to_night is logged, otherwise click_to_day.
                boolean flag = !AppData.isGuardPassed();
                fragment.appSettings.onSettingsReset();
                // Settings are reset first, then NIGHT_MODE_CHANGED is posted to the bus.
                EventBus.post(ThemeEvents.NIGHT_MODE_CHANGED);
                String s1;
                if (flag) {
                    s1 = "click_to_night";
                } else {
                    s1 = "click_to_day";
                }
                fragment.logSlideDetail(s1);
                // The dialog is re-initialised and marked to skip dismissal, so it stays open
                // after this item; a null dialog skips this.
                if (shareDialog != null) {
                    shareDialog.initAppLog();
                    shareDialog.markSkipDismiss();
                }
                return true;
            case 15:
                fragment.logDetail("display_setting");
                return false;
            case 16:
                PictureDetailFragment pictureDetailFragment1 = fragment;
                if (pictureDetailFragment1.article != null) {
                    pictureDetailFragment1.logSlideDetail("report_button");
                    Article article1 = pictureDetailFragment1.article;
                    // Reporting needs both an article and a comment presenter; the report_button
                    // event is logged even without the presenter.
                    if (pictureDetailFragment1.commentPresenter != null) {
                        pictureDetailFragment1.commentPresenter.reportItem(article1, pictureDetailFragment1.adId);
                    }
                }
                return true;
        }
        return false;
    }
}
