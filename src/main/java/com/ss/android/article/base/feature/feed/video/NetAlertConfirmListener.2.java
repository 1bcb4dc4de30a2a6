package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

/**
 * Confirm button of the mobile-network alert: allows mobile playback for this cell's video config
 * before starting playback, then logs the event.
 */
final class NetAlertConfirmListener
  implements DialogInterface.OnClickListener
{
  private FeedVideoCell outer;
  private Context context;
  private long adId;
  private long extraId;
  
  NetAlertConfirmListener(FeedVideoCell paramFeedVideoCell, Context paramContext, long paramLong1, long paramLong2)
  {
    this.outer = paramFeedVideoCell;
    this.context = paramContext;
    this.adId = paramLong1;
    this.extraId = paramLong2;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    // Must be set before playVideo(), or playback would stop at the same network check again.
    this.outer.videoConfig.allowMobilePlay = true;
    this.outer.playVideo();
    EventLogger.onEvent(this.context, "video", "net_alert_confirm", this.adId, this.extraId);
  }
}
