/*
 * Binds one comment-area ad cell into views that the caller has assigned beforehand, and turns
 * taps on it into ad click handling. bindItem accepts only cells of cellType 3 and resets the
 * per-bind state. For adType 3 it passes the mixed ad to bindTaoBaoItem, which re-applies themed
 * resources when night mode has changed, fills the title, image and action label, and sets
 * clickMode to 1. onClick then reads the stored ad and clickMode and picks a download-style or
 * URL-opening click path from the ad's type.
 */
package com.ss.android.article.base.feature.detail.presenter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.ad.click.AdModel;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.AdCellVideo;
import com.ss.android.article.base.feature.detail.model.DetailCell;
import com.ss.android.article.base.feature.feed.Refreshable;
import com.ss.android.article.base.ui.AdjustImageView;
import com.ss.android.image.loader.BaseImageLoader;
import com.ss.android.image.model.ImageInfo;

public final class CommentAdHolder implements View.OnClickListener, Refreshable {
    public Context context;
    private AdCellVideo adInfo;

    public View root;
    public View divider;
    public AdjustImageView adImage;
    public TextView titleText;
    public TextView actionText;
    public View titleBar;

    private BaseImageLoader imageLoader;
    private String logTag;
    private int clickMode;
    private boolean showLog;
    /**
     * Cached night-mode flag, starting false; themed resources are re-applied only when
     * AppData.isNightMode() differs from this value.
     */
    private boolean themeCache = false;

    public CommentAdHolder(Context context, BaseImageLoader imageLoader) {
        this.context = context;
        this.context.getResources();
        AppData.inst();
        this.imageLoader = imageLoader;
    }

    @Override
    public final void onClick(View v) {
        // clickMode is set to 1 only in bindTaoBaoItem, so the click paths below run only after
        // such a bind.
        if (this.clickMode == 1) {
            Context context = this.context;
            AdModel ad = this.adInfo;
            if (ad != null) {
                // Type 1 passes the download details with the "download_confirm" label, and type 2
                // opens the ad URL with a "click" event built from logTag, creativeId and
                // logExtra; any other type does nothing.
                if (ad.type == 1) {
                    AdClickHandler.handleAdClick(context, ad.openUrl, ad.packageName, ad.downloadUrl, ad.webUrl, ad.creativeId,
                            ad.appName, this.logTag, null, "download_confirm", ad.appName, "",
                            this.adInfo.sourceName, ad.logExtra);
                } else if (ad.type == 2) {
                    AdClickHandler.ClickAction eventInfo = new AdClickHandler.ClickAction(this.context, this.logTag,
                            "click", ad.creativeId, ad.logExtra);
                    AdClickHandler.openUrl(context, ad.openUrl, ad.webUrl, ad.webTitle, ad.orientation, eventInfo);
                }
            }
        }
    }

    public final void bindItem(DetailCell detailItem, boolean z) {
        // A null cell or any cellType other than 3 returns before touching state, so the previous
        // binding stays on screen.
        if (detailItem == null || detailItem.cellType != 3) {
            return;
        }
        this.showLog = z;
        // Clearing adInfo first means an adType other than 3 leaves onClick with no ad to act on.
        this.adInfo = null;
        this.logTag = "comment_ad";
        switch (detailItem.adType) {
            case 3:
                // Returning here also skips the divider update at the end of bindItem.
                if (detailItem.mixedAd == null) {
                    return;
                }
                bindTaoBaoItem(detailItem.mixedAd);
                break;
        }
        // viewType 2 hides the divider but keeps its layout space; every other viewType shows it.
        this.divider.setVisibility(detailItem.viewType == 2 ? View.INVISIBLE : View.VISIBLE);
    }

    private void bindTaoBaoItem(AdCellVideo adVideo) {
        this.adInfo = adVideo;

        if (this.themeCache != AppData.isNightMode()) {
            this.themeCache = AppData.isNightMode();
            this.adImage.setBackgroundResource(
                    AppHelpers.themedRes(com.ss.android.detail.R.drawable.detail_ad_banner_bg));
            this.actionText.setTextColor(AppHelpers.getColorStateList(this.context, com.ss.android.detail.R.color.ssxinzi8));
            this.actionText.setBackgroundResource(
                    AppHelpers.themedRes(com.ss.android.detail.R.drawable.detail_ad_taobao_image_lable));
            this.titleText.setTextColor(AppHelpers.getColorStateList(this.context, com.ss.android.detail.R.color.ssxinzi3));
            if (this.divider != null) {
                this.divider.setBackgroundResource(
                        AppHelpers.themedRes(com.ss.android.detail.R.color.ssxinxian1));
            }
        }

        this.clickMode = 1;
        AdCellVideo adCell = this.adInfo;
        // An ad that is null or fails isValid() collapses the whole root with GONE instead of
        // showing empty views.
        if (adCell != null && adCell.isValid()) {
            this.root.setVisibility(View.VISIBLE);

            DimensUtils.setText(this.titleText, adCell.title);

            if (this.imageLoader != null) {
                this.imageLoader.displayImage(this.adImage,
                        new ImageInfo(adCell.imageUrl, null), false);
            }

            this.root.setOnClickListener(this);
            String actionStr = adCell.cellLabel;
            // An empty cellLabel falls back to the ad_label_info string, so the action text is
            // never left blank.
            if (AppHelpers.isEmpty(actionStr)) {
                actionStr = this.context.getString(com.ss.android.detail.R.string.ad_label_info);
            }
            this.actionText.setText(actionStr);

            // The show event is reported once per bind, and only when bindItem received true for
            // showLog.
            if (this.showLog) {
                AdModel.reportShow(this.context, this.logTag, adCell, 0);
            }
        } else {
            this.root.setVisibility(View.GONE);
        }
    }

    @Override
    public final void refresh() {
    }
}
