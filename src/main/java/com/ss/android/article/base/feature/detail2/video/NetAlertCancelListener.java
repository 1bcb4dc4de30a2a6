/*
 * Cancel-button handler for the network alert that only logs net_alert_cancel with the group and
 * item ids captured at construction. It leaves playback and configuration untouched.
 */
package com.ss.android.article.base.feature.detail2.video;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class NetAlertCancelListener implements DialogInterface.OnClickListener {
    private Context context;
    private long groupId;
    private long itemId;

    NetAlertCancelListener(Context context, long groupId, long itemId) {
        this.context = context;
        this.groupId = groupId;
        this.itemId = itemId;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

      // 添加点击此区域的时候的打点事件
      EventLogger.onEvent(context, "video",
                "net_alert_cancel", groupId, itemId);
    }
}
