package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

/**
 * Confirm button of the mobile-network alert, for a VideoFeedCell or a FeedVideoCell: allows
 * mobile playback, refreshes or starts the video, then logs the event.
 */
final class NetAlertConfirmListener implements DialogInterface.OnClickListener {
  private VideoFeedCell outer;
  private FeedVideoCell feedVideoCell;
  private Context context;
  private long adId;
  private long logExtra;

  NetAlertConfirmListener(VideoFeedCell outer, Context context, long adId, long logExtra) {
	this.outer = outer;
	this.context = context;
	this.adId = adId;
	this.logExtra = logExtra;
  }

  NetAlertConfirmListener(FeedVideoCell feedVideoCell, Context context, long adId, long logExtra)
  {
    this.feedVideoCell = feedVideoCell;
    this.context = context;
    this.adId = adId;
    this.logExtra = logExtra;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
	if (this.feedVideoCell != null) {
	  // Must be set before playVideo(), or playback would stop at the same network check again.
	  this.feedVideoCell.appConfig.allowMobilePlay = true;
	  this.feedVideoCell.playVideo();
	} else {
	  // The permission is set on the shared config before refreshing, so playVideoNow
	  // already sees it. The event is logged last.
	  this.outer.appConfig.allowPlayWithMobile = true;
	  this.outer.playVideoNow();
	}
	EventLogger.onEvent(context, "video", "net_alert_confirm", adId, logExtra);
  }
}
