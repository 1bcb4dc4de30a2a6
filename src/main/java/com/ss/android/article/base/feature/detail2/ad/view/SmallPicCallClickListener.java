/*
 * Handles taps on a small-picture call ad's dial button. It logs a click_call and then a click
 * event under detail_call, and then starts a call to the ad's phone number. The ad id and log
 * extra are read from the owner at tap time, so they follow the latest bindAd.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.view.View;

import com.ss.android.article.base.feature.detail.model.AdCellCall;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.util.AppUtils;

final class SmallPicCallClickListener implements View.OnClickListener {

    private SmallPicAdView owner;

    private AdCellCall callAd;

    SmallPicCallClickListener(SmallPicAdView owner, AdCellCall callAd) {
        this.owner = owner;
        this.callAd = callAd;
    }

    @Override
    public void onClick(View v) {
        AdEventLogger.logEvent(owner.getContext(), "detail_call", "click_call",
                owner.adId, 0L, owner.logExtra, 1);
        AdEventLogger.logEvent(owner.getContext(), "detail_call", "click",
                owner.adId, 0L, owner.logExtra, 1);
        AppUtils.callPhone(owner.getContext(), callAd.phoneNumber);
    }
}
