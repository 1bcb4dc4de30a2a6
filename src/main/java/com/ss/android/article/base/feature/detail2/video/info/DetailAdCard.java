/*
 * Fills an ad card on the video detail page from an ad detail model and, when one is present, from
 * download ad info, and opens the ad when the card is clicked. The caller must assign the public
 * view fields before bind runs. bind either hides the card and disables its click, or shows an
 * image or a one-letter icon label, the title, the description and the download button, then
 * restyles for night mode. The click listener reads the fields that bind stored, logs a click_card
 * event named by the ad type, and opens a URL by one of three routes.
 */
package com.ss.android.article.base.feature.detail2.video.info;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.DimensUtils;
import com.ss.android.ad.click.AdModel;
import com.ss.android.ad.click.AdClickHandler;
import com.ss.android.article.base.app.AppData;
import com.ss.android.article.base.feature.detail.model.AdDetailModel;
import com.ss.android.article.base.feature.feed.ad.DownloadAdInfo;
import com.ss.android.article.base.ui.AdButtonDetailLayout;
import com.ss.android.article.common.NightModeAsyncImageView;
import com.ss.android.common.ad.AdEventLogger;
import com.ss.android.common.event.EventLogger;
import com.ss.android.detail.R;
import com.ss.android.newmedia.util.AdUrlHandler;

import org.json.JSONObject;

public final class DetailAdCard {

	/**
	 * Read by the click listener to choose the event name and the route used to open the ad.
	 */
	public DownloadAdInfo adModel;
	AdDetailModel detailModel;
	public RelativeLayout rootLayout;
	public NightModeAsyncImageView image;
	public TextView iconText;
	public TextView titleText;
	public TextView descText;
	public AdButtonDetailLayout buttonLayout;

	Context context;
	private boolean nightMode = false;

	public DetailAdCard(Context context) {
		this.context = context;
	}
	
	public final void bind(AdModel model, AdDetailModel detailModel) {
		if(detailModel == null) {
			this.adModel = null;
			this.detailModel = null;
			DimensUtils.setVisibility(rootLayout, View.GONE);
			DimensUtils.setEnabledWithListener(false, rootLayout, null);
		} else {
			if (model != null && model instanceof DownloadAdInfo)
				this.adModel = (DownloadAdInfo) model;
			// When the download info says to skip, a hide event is logged with log_extra if there
			// is one, and the card is hidden with its click disabled, leaving detailModel as it
			// was.
			if (adModel != null && adModel.shouldSkipDownload(context)) {
				try {
					JSONObject extra = new JSONObject();
					if (!AppHelpers.isEmpty(adModel.logExtra)) {
						extra.put("log_extra", adModel.logExtra);
					}
					AdEventLogger.logEvent(context, "detail_download_ad", "hide", adModel.creativeId, 0, extra, 2);
				} catch (Exception e) {
				}
				DimensUtils.setVisibility(rootLayout, View.GONE);
				DimensUtils.setEnabledWithListener(false, rootLayout, null);
			} else {
				// Stored before the click listener is attached, because onClick reads
				// detailModel.openUrl.
				this.detailModel = detailModel;
				DimensUtils.setVisibility(rootLayout, View.VISIBLE);
				DimensUtils.setEnabledWithListener(true, rootLayout, clickListener);
				if (!AppHelpers.isEmpty(detailModel.imageUrl)) {

					image.setVisibility(View.VISIBLE);
					image.setUrl(detailModel.imageUrl);
					iconText.setVisibility(View.GONE);

				} else {

					// Without an image URL, a non-empty label shows only its first character, e.g.
					// "Shop" shows "S"; the image is INVISIBLE, so it keeps its layout space.
					if (!AppHelpers.isEmpty(detailModel.iconLabel)) {
						image.setVisibility(View.INVISIBLE);
						iconText.setVisibility(View.VISIBLE);
						iconText.setText(detailModel.iconLabel.substring(0, 1));
					}
				}

				image.setUrl(detailModel.imageUrl);

				if (!AppHelpers.isEmpty(detailModel.title)) {
					titleText.setText(detailModel.title);
					DimensUtils.setVisibility(titleText, View.VISIBLE);
				} else {
					DimensUtils.setVisibility(titleText, View.GONE);
				}

				if (!AppHelpers.isEmpty(detailModel.description)) {
					descText.setText(detailModel.description);
					DimensUtils.setVisibility(descText, View.VISIBLE);
				} else {
					DimensUtils.setVisibility(descText, View.GONE);
				}

				// The button is made visible only when bindAd returns true.
				if (adModel != null) {
					if (buttonLayout.bindAd(adModel) ) {
						DimensUtils.setVisibility(buttonLayout, View.VISIBLE);
					}
				} else {
					DimensUtils.setVisibility(buttonLayout, View.GONE);
				}

				updateNightMode();
			}
		}
	}
	
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public final void onClick(View v) {
			if (detailModel != null && detailModel.openUrl != null) {
				JSONObject extra = null;
				try {
					extra = new JSONObject();
					if (!AppHelpers.isEmpty(adModel.logExtra))
						extra.put("log_extra", adModel.logExtra);
				} catch (Exception e) {
				}
				if (adModel != null) {
					// The event name follows the ad type: "app" logs detail_download_ad, "action"
					// logs detail_call, "web" logs embeded_ad, and any other type logs an empty
					// name.
					EventLogger.logEvent(context,"app".equals(adModel.type) ? "detail_download_ad": "action".equals(adModel.type) ? "detail_call" : "web".equals(adModel.type) ? "embeded_ad" : "",
							"click_card",
							adModel.creativeId,
							0,
							extra);
				}

				if (adModel != null) {
					AdClickHandler.ClickAction clickAction;
					// App ads open through the download info itself, with webUrl filled from the
					// detail model's openUrl when it is empty; other ad types go through
					// AdClickHandler with the ad's orientation, and with no download info the URL
					// is opened directly.
					if ("app".equals(adModel.type)) {
						if (TextUtils.isEmpty(adModel.webUrl)) {
							adModel.webUrl = detailModel.openUrl;
						}
						adModel.openInBrowser(context, 1);
					} else {
						clickAction = new AdClickHandler.ClickAction(context, "detail_ad", null, adModel.creativeId, adModel.logExtra);
						AdClickHandler.openUrl(context, "", detailModel.openUrl, "", adModel.orientation, clickAction);
					}
				} else {
					AdUrlHandler.openUrl(context, detailModel.openUrl);
				}
			}

		}
	};

	/**
	 * nightMode starts false, so the icon label is restyled only once the guard state first
	 * differs from the stored one, and again on each later change.
	 */
	public final void updateNightMode() {
		boolean guardPassed = AppData.getInstance3().isGuardPassed();
		if (nightMode != guardPassed) {
			nightMode = guardPassed;
			if (iconText != null) {
				iconText.setBackgroundResource(AppHelpers.themedRes(R.drawable.circle_solid_mian1));
				iconText.setTextColor(AppHelpers.getColor(context, R.color.ssxinzi12));
			}

		}
	}

}
