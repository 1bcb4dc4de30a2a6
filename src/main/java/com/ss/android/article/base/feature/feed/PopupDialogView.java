/*
 * Declares the calls a popup dialog exposes for placement and, in DislikePopupPositioner, places a
 * DislikeDialog or FeedActionDialog next to the feed icon that the owning ArticleListFragment
 * recorded as clicked. position() reads the icon's on-screen location, decides whether the dialog
 * goes below or above it, and then sets side, offsets and y-position through these calls. The
 * fragment must set mClickedPopIcon before position() runs, and each branch clears it afterwards.
 * Y values are measured from below the status bar.
 */
package com.ss.android.article.base.feature.feed;

import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.article.base.feature.app.config.FeedDimens;
import com.ss.android.article.base.feature.feed.activity.ArticleListFragment;
import com.ss.android.article.base.feature.feed.activity.DislikeDialog;
import com.ss.android.article.base.feature.feed.activity.FeedActionDialog;
import com.ss.android.article.base.feature.feed.activity.FeedActionDialogHolder;
import com.ss.android.article.base.feature.feed.presenter.ArticleActivityRef;
import com.ss.android.feed.R;

public interface PopupDialogView {


    final class ActivityWrapper{
        public ArticleListFragment activity;
        public ActivityWrapper( ArticleListFragment a) {
            activity = a;
        }
    }


    boolean isFullscreen();

    void update();

    int getHeight();

    void show2();

    /**
     * position() passes true when it puts the dialog below the icon and false when it puts it
     * above.
     */
    void setAbove(boolean j);
    /**
     * The below placement uses setXOffset and the above placement uses setOffset, both with the
     * same horizontal value.
     */
    void setXOffset(int position);
    void setYPosition(int position);
    void setOffset(int i);

    final class DislikePopupPositioner {
        private ArticleListFragment owner;

        /**
         * Handles the two dialog types in turn; an object of neither type, or a type whose manager
         * on the owner is null, leaves everything unchanged.
         */
        public final void position(Object dialog) {
            if (owner.dislikeDialogManager != null && dialog instanceof DislikeDialog) {
                final ArticleActivityRef h = owner.dislikeDialogManager;
                final FragmentActivity context = owner.getActivity();
                final PopupDialogView d = (DislikeDialog) dialog;
                final View icon = owner.mClickedPopIcon;
                if(d != null && icon != null && context != null) {
                    // show2() is called before the position is worked out; update() and
                    // setYPosition() follow once positionY is known.
                    d.show2();
                    //计算显示在屏幕的下部还是上部
                    int []xy = new int[2];
                    icon.getLocationOnScreen(xy);

                    int screenWidth = DimensUtils.getScreenWidth(context);
                    int screenHeight = DimensUtils.getScreenHeight(context);
                    int statusBarHeight = DimensUtils.getStatusBarHeight(context);
                    int positionX = FeedDimens.feedItemHorizontalMargin;
                    // A right-hand icon measures x from the screen's right edge: e.g. width 1080,
                    // icon right 1040, padding 20, margin 30, shift 10 gives 1080-1040+20-30+10 =
                    // 40.
                    if(icon.getId() == R.id.right_popicon){
                        positionX = screenWidth - icon.getRight() + icon.getPaddingRight() - FeedDimens.feedItemHorizontalMargin + FeedDimens.dislikeDialogArrowShift;
                    }
                    int positionY;
                    // Space under the icon less the required gap; e.g. screen 1920, icon top 1500,
                    // height 60, gap 10 leaves 350.
                    int availableBottomHeight = screenHeight - xy[1] - icon.getHeight() - FeedDimens.dislikeDialogToPopIconSpace;//icon y to the bottom height
                    int dialogAvailableHeight = d.getHeight();
                    if(d.isFullscreen()){
                        // A fullscreen dialog needs a quarter more room: a height of 400 counts as
                        // 500.
                        dialogAvailableHeight = dialogAvailableHeight + dialogAvailableHeight / 4;
                    }
                    // Only strictly more room than needed puts it below; with 350 against 400 it
                    // goes above.
                    if(availableBottomHeight > dialogAvailableHeight){
                        d.setAbove(true);
                        // Below: just under the icon's bottom less its bottom padding, plus the
                        // gap, shifted up by the status bar height.
                        positionY = xy[1] - statusBarHeight + icon.getHeight() - icon.getPaddingBottom() + FeedDimens.dislikeDialogToPopIconSpace;
                        d.setXOffset(positionX);
                    }else{
                        d.setAbove(false);
                        // Above: the dialog's bottom ends the gap above the icon's padded top.
                        positionY = xy[1] - dialogAvailableHeight - statusBarHeight + icon.getPaddingTop() - FeedDimens.dislikeDialogToPopIconSpace;
                        d.setOffset(positionX);
                    }
                    d.update();
                    d.setYPosition(positionY);
                }
                // Cleared even when nothing was shown, so a later call never reuses an old icon.
                owner.mClickedPopIcon = null;
            }
            if (owner.mFeedActionDialogManager != null && dialog instanceof FeedActionDialog) {
                final FeedActionDialogHolder h = owner.mFeedActionDialogManager;
                final FragmentActivity context = owner.getActivity();
                final FeedActionDialog d = (FeedActionDialog) dialog;
                final View icon = owner.mClickedPopIcon;
                if (d != null && icon != null && context != null) {
                    d.clearCallback();
                    //计算显示在屏幕的下部还是上部
                    int[] xy = new int[2];
                    icon.getLocationOnScreen(xy);

                    int screenHeight = DimensUtils.getScreenHeight(context);
                    int statusBarHeight = DimensUtils.getStatusBarHeight(context);

                    int positionY;
                    // Unlike the dislike path no gap is subtracted; space below plus bottom
                    // padding is compared with half the height under the status bar.
                    int availableBottomHeight = screenHeight - xy[1] - icon.getHeight();//icon y to the bottom height
                    int availableTopHeight = availableBottomHeight + icon.getPaddingBottom();
                    int availableHeight = (screenHeight - statusBarHeight)/2;

                    int dialogAvailableHeight = d.getContentHeight();
                    // Once measured, the anchor offset replaces the content height in the
                    // above-icon formula.
                    if(d.isMeasured()){
                        dialogAvailableHeight= d.getAnchorOffset();
                    }
                    // E.g. screen 1920 and status bar 60 give 930; an icon at 400 with height 60
                    // and bottom padding 10 has 1470, so the dialog goes underneath with its arrow
                    // on top.
                    if(availableTopHeight > availableHeight){
                        // 最上面的话，则出现在下方
                        d.setArrowOnTop(true);
                        positionY = xy[1] - statusBarHeight + icon.getHeight() - icon.getPaddingBottom() + FeedDimens.feedActionDialogToPopIconSpaceBottom;
                    }else{
                        // 最下面的话，则出现在上方
                        d.setArrowOnTop(false);
                        positionY = xy[1] - dialogAvailableHeight - statusBarHeight + icon.getPaddingTop() - FeedDimens.feedActionDialogToPopIconSpaceTop;
                    }
                    d.adjustLayoutWidth();
                    d.showAt(positionY);
                }
                owner.mClickedPopIcon = null;
            }
        }

        /**
         * The owner supplies the managers, activity and clicked icon that position() reads.
         */
        public DislikePopupPositioner(ArticleListFragment owner) {
            this.owner = owner;
        }
    }
}
