/*
 * Logs a net_alert_cancel video event with the ad id and log extra when the alert's button is
 * clicked, and does nothing else.
 */
package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class NetAlertCancelListener implements DialogInterface.OnClickListener {
  private long adId;
  private long logExtra;
  private Context context;

  NetAlertCancelListener(Context context, long adId, long logExtra) {
	this.context = context;
	this.adId = adId;
	this.logExtra = logExtra;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
	// The dialog and button index are ignored, so every click logs the same event.
	EventLogger.onEvent(context, "video", "net_alert_cancel", adId, logExtra);
  }
}
