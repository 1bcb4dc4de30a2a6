/*
 * Click handler for a call ad's button: it logs two detail_call events for the owning view's ad,
 * first click_call and then click, each with the view's log extra JSON, and then asks AppUtils to
 * dial the phone number from the bound AdCellCall.
 */
package com.ss.android.article.base.feature.detail2.ad.view;

import android.view.View;

import com.ss.android.article.base.feature.detail.model.AdCellCall;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.util.AppUtils;

final class CallClickListener implements View.OnClickListener {

    private DetailAdVideoView adVideoView;

    private AdCellCall model;

    CallClickListener(DetailAdVideoView detailAdVideoView, AdCellCall adCellCall) {
        this.adVideoView = detailAdVideoView;
        this.model = adCellCall;
    }

    @Override
    public final void onClick(View view) {
        AdEventLogger.logEvent(this.adVideoView.getContext(), "detail_call", "click_call", this.adVideoView.adId, 0, this.adVideoView.logExtraJson, 1);
        AdEventLogger.logEvent(this.adVideoView.getContext(), "detail_call", "click", this.adVideoView.adId, 0, this.adVideoView.logExtraJson, 1);
        AppUtils.dial(this.adVideoView.getContext(), this.model.phoneNumber);
    }
}
