/*
 * Shows an ad entry from a feed cell in the related-video card layout, reusing the parent's title,
 * image, text size, padding and night-mode binding. bindAdItem is the only way to bind, since
 * bindModel is overridden to do nothing, and it hides the comment count and both video time
 * labels. A click logs an ad click and opens the ad's URLs through AdClickHandler.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.ad.click.AdModel;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.feature.model.Article;
import com.ss.android.article.base.feature.model.FeedCell;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.util.NetworkMonitor;
import com.ss.android.image.loader.BaseImageLoader;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Card of a related ad in the detail video style.
 */
public final class RelatedAdCard extends RelatedVideoCard {

    /**
     * Set by bindAdItem; while it is null, clicks do nothing.
     */
    private AdModel adModel = null;

    /**
     * The parent's height is replaced by one derived from the width, e.g. a width of 300 gives 300
     * * 124 / 190 = 195 after integer division.
     */
    public RelatedAdCard(Context context, NetworkMonitor networkMonitor, BaseImageLoader imageLoader,
                         BaseImageLoader largeImageLoader,
                         int imageWidth, int imageHeight, int maxImageWidth, int maxImageHeight) {
        super(context, networkMonitor, imageLoader, largeImageLoader,
                imageWidth, imageHeight, maxImageWidth, maxImageHeight);
        // ad images use a 190:124 aspect ratio
        this.imageHeight = this.imageWidth * 124 / 190;
    }

    @Override
    public final void bindViews(View convertView){
        super.bindViews(convertView);
    }

    @Override
    protected final void onItemClick(View v) {
        // The click event carries is_ad_event 1 and the ad's log_extra; a JSON failure skips only
        // the event, and the URL is still opened.
        if (adModel != null) {
            try {
                JSONObject download_tag = new JSONObject();
                download_tag.put("is_ad_event", 1);
                download_tag.put("log_extra", adModel.logExtra);
                AdEventLogger.logEvent(context, "detail_ad_list", "click", adModel.creativeId, 0, download_tag, 1);
            } catch (JSONException e) {
            }
            AdClickHandler.ClickAction clickAction = new AdClickHandler.ClickAction(context, "detail_ad", null, adModel.creativeId, adModel.logExtra);
            AdClickHandler.openUrl(context, adModel.openUrl, adModel.webUrl, item.title, 0, clickAction);
        }
    }

    @Override
    public final void bindModel(Article article, long gid, int displayType) {
    }

    /**
     * Cells with no ad info, or with a creativeId of zero or less, are ignored and leave the
     * previous binding shown.
     */
    public final void bindAdItem(FeedCell cell) {
        if (cell != null
                && cell.adModel != null
                && cell.adModel.creativeId > 0) {
            adModel = cell.adModel;
            item = cell.entry;
            // fall back to default group flags
            if (item.groupFlags2 <= 0) {
                item.groupFlags2 = 32865;
            }
            // Runs the parent's steps in the same order as bindModel; bindPadding must follow
            // bindImages because it reads rightImageShown.
            bindTitle();
            bindImages();
            bindTextSize();
            bindPadding();
            applyNightMode();
            rootView.setPadding(0, rootView.getPaddingTop(), 0, rootView.getPaddingBottom());
            rightVideoTime.setDrawable((Drawable)null, false);
            DimensUtils.setVisibility(commentCount, View.GONE);
            DimensUtils.setVisibility(rightVideoTime, View.GONE);
            DimensUtils.setVisibility(largeVideoTime, View.GONE);
        }
    }

    /**
     * Left empty, so binding never asks the loaders to display images.
     */
    @Override
    protected final void loadImages() {
    }
}
