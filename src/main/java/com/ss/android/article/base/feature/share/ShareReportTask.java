/*
 * Background thread that reports a content problem. It posts gzip-compressed JSON with the group
 * and item ids, report type and ad id, plus the text, HTML and video id when they are non-empty. A
 * video id sends the request to the video report path; otherwise it goes to the feedback path. The
 * outcome is sent to the handler: message 1034 on success, or 1035 with the error code in arg1.
 */
package com.ss.android.article.base.feature.share;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.NetworkUtils.CompressType;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.ItemKey;
import com.ss.android.newmedia.ApiUrls;

import org.json.JSONObject;

public final class ShareReportTask extends CancelableThread {
    private final Context context;
    private final Handler handler;
    private String content;
    private ItemKey feedItem;
    private int reportType;
    private String html;
    private long adId;
    private String videoId;

    public ShareReportTask(Context context, Handler handler, int reportType, String content, ItemKey feedItem, String html, long adId, String videoId) {
        // Only the application context is kept, so the thread does not hold on to an activity.
        this.context = context == null ? null : context.getApplicationContext();
        this.handler = handler;
        this.reportType = reportType;
        this.content = content;
        this.feedItem = feedItem;
        this.html = html;
        this.adId = adId;
        this.videoId = videoId;
    }

    @Override
    public final void run() {
        Message msg;
        // Starts at 17, which is what remains when the response is empty or not a success. A
        // missing item or a group id of 0 or below gives 18. Any exception is mapped through
        // ErrorCodeResolver.
        int errorCode = 17;
        try {
            if (this.feedItem == null || this.feedItem.groupId <= 0) {
                errorCode = 18;
            } else {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("group_id", this.feedItem.groupId);
                jSONObject.put("item_id", this.feedItem.itemId);
                jSONObject.put("aggr_type", this.feedItem.aggrType);
                jSONObject.put("report_type", this.reportType);
                jSONObject.put("ad_id", this.adId);
                if (!AppHelpers.isEmpty(this.content)) {
                    jSONObject.put("report_content", this.content);
                }
                if (!AppHelpers.isEmpty(this.html)) {
                    jSONObject.put("html", this.html);
                }
                String url = ApiUrls.FEEDBACK_REPORT_PATH;
                if (!AppHelpers.isEmpty(this.videoId)) {
                    jSONObject.put("video_id", this.videoId);
                    url = ApiUrls.VIDEO_REPORT_PATH;
                }
                String result = NetworkUtils.executePost(-1, url, jSONObject.toString().getBytes(), CompressType.GZIP, "application/json; charset=utf-8");
                // On success with a handler, 1034 is sent and the method returns early. Success
                // without a handler sets 18, but then no message is sent at all.
                if (!AppHelpers.isEmpty(result) && isApiSuccess(new JSONObject(result))) {
                    if (this.handler != null) {
                        this.handler.sendEmptyMessage(1034);
                        return;
                    }
                    errorCode = 18;
                }
            }
        } catch (Throwable t) {
            errorCode = ErrorCodeResolver.getErrorCode(this.context, t);
        }
        // The failure message is sent only when a handler was given.
        if (this.handler != null) {
            msg = this.handler.obtainMessage(1035);
            msg.arg1 = errorCode;
            this.handler.sendMessage(msg);
        }
    }
}
