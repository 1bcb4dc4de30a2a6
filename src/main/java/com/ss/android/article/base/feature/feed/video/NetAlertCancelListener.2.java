package com.ss.android.article.base.feature.feed.video;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

/**
 * Cancel button of the mobile-network alert; it only logs the event, and playback stays blocked.
 */
final class NetAlertCancelListener
  implements DialogInterface.OnClickListener
{
  private Context context;
  private long adId;
  private long extraId;
  
  NetAlertCancelListener(Context paramContext, long paramLong1, long paramLong2)
  {
    this.context = paramContext;
    this.adId = paramLong1;
    this.extraId = paramLong2;
  }
  
  @Override
  public final void onClick(DialogInterface paramDialogInterface, int paramInt)
  {
    EventLogger.onEvent(this.context, "video", "net_alert_cancel", this.adId, this.extraId);
  }
}
