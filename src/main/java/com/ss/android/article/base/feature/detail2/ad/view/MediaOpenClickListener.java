/*
 * Opens a media ad's URL when tapped. The open URL from the article info's media ad model has its
 * scheme normalized and common parameters added. Only when the result is non-empty is a detail_ad
 * click logged, with the owner's logExtra, and the URL opened; otherwise the tap does nothing.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.view.View;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.article.base.feature.app.schema.AdsAppActivity;
import com.ss.android.article.base.feature.detail.model.ArticleInfo;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.event.EventLogger;
import com.ss.android.newmedia.util.AdUrlHandler;

public final class MediaOpenClickListener implements View.OnClickListener {
    private ArticleInfo info;
    private MediaAdView owner;

    public MediaOpenClickListener(MediaAdView owner, ArticleInfo info) {
        this.owner = owner;
        this.info = info;
    }

    @Override
    public void onClick(View v) {
        String openUrl = AppLog.addCommonParams(AdsAppActivity.normalizeScheme(info.mediaAdModel.openUrl),
                false);

        if (!AppHelpers.isEmpty(openUrl)) {
            EventLogger.onEvent(owner.getContext(), "detail_ad", "click", info.mediaAdModel.creativeId,
                    0L, owner.logExtra);
            AdUrlHandler.openUrl(owner.getContext(), openUrl);
        }
    }

}
