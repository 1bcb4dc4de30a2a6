package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class NetAlertConfirmListener implements DialogInterface.OnClickListener {
  private VideoFeedCell outer;
  private Context context;
  private long adId;
  private long logExtra;

  NetAlertConfirmListener(VideoFeedCell outer, Context context, long adId, long logExtra) {
	this.outer = outer;
	this.context = context;
	this.adId = adId;
	this.logExtra = logExtra;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
	// The permission is set on the shared config before refreshing, so updateAbstractComment
	// already sees it. The event is logged last.
	this.outer.appConfig.allowPlayWithMobile = true;
	this.outer.updateAbstractComment();
	EventLogger.onEvent(context, "video", "net_alert_confirm", adId, logExtra);
  }
}
