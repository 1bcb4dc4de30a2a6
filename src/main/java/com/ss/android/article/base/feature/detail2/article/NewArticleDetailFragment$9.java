/*
 * Dialog click listener that marks the app config ready, plays the video URL given at
 * construction, and logs "net_alert_confirm" in the "video" category with the stored group and
 * item ids.
 */
package com.ss.android.article.base.feature.detail2.article;

import android.content.Context;
import android.content.DialogInterface;

import com.ss.android.common.event.EventLogger;

final class NewArticleDetailFragment$9 implements DialogInterface.OnClickListener {
    private Context context;
    private NewArticleDetailFragment fragment;
    private long groupId;
    private long itemId;
    private String url;

    NewArticleDetailFragment$9(NewArticleDetailFragment fragment, String url, Context context, long groupId, long itemId) {
        this.fragment = fragment;
        this.url = url;
        this.context = context;
        this.groupId = groupId;
        this.itemId = itemId;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        // Set before playVideo runs, so that call already sees ready as true.
        this.fragment.appConfig.ready = true;
        this.fragment.playVideo(this.url);
        EventLogger.onEvent(this.context, "video", "net_alert_confirm", this.groupId, this.itemId);
    }
}
