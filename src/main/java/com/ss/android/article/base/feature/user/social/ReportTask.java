/*
 * Sends a user report on a background thread and tells a handler the outcome. A positive userId is
 * required. The optional groupId, commentId and updateId fields are set before start, and each is
 * sent only when positive. The handler gets 1034 when the response passes isApiSuccess, otherwise
 * 1035 with a tip id in arg1.
 */
package com.ss.android.article.base.feature.user.social;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.newmedia.ApiUrls;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ReportTask extends CancelableThread {
  public long groupId;
  public long commentId;
  public long updateId;

  private final Context appContext;
  private final Handler handler;
  
  private int reportType;
  private String content;
  private long userId;
  
  public ReportTask(Context context, Handler handler,
      int reportType, String content, long userId) {
    // Keeps only the application context, so the thread holds no reference to the calling
    // activity.
    this.appContext = context != null ? context.getApplicationContext() : null;
    this.handler = handler;
    this.reportType = reportType;
    this.content = content;
    this.userId = userId;
  }

  @Override
  public void run() {
    // Default tip id for a failed response. It becomes 18 when userId is not positive, or the
    // resolver's code when an exception is thrown.
    int tipId = 17;
    boolean success = false;
    try {
      List<HttpParam> params = new ArrayList<HttpParam>();
      if (userId > 0) {
        params.add(new HttpParam("user_id", String.valueOf(userId)));
        if (groupId > 0) {
          params.add(new HttpParam("group_id", String.valueOf(groupId)));
        }
        if (commentId > 0) {
          params.add(new HttpParam("comment_id", String.valueOf(commentId)));
        }
        if (updateId > 0) {
          params.add(new HttpParam("update_id", String.valueOf(updateId)));
        }
        long postId = 0;
        if (postId > 0) {
          params.add(new HttpParam("post_id", String.valueOf(postId)));
        }
        params.add(new HttpParam("report_type", String.valueOf(reportType)));
        if (!AppHelpers.isEmpty(content)) {
          params.add(new HttpParam("content", content));
        }
        // An empty body leaves success false and falls through to the failure message.
        String json = NetworkUtils.executePost(-1, ApiUrls.FEEDBACK_USER_PATH, params);
        if (!AppHelpers.isEmpty(json)) {
          success = isApiSuccess(new JSONObject(json));
          if (success) {
            if (handler != null) {
              handler.sendEmptyMessage(1034);
            }
          }
        }
      } else {
        tipId = 18;
      }
    } catch (Throwable e) {
      tipId = ErrorCodeResolver.getErrorCode(appContext, e);
    }
    // Reached on every non-success path, exceptions included, so a non-null handler gets exactly
    // one of 1034 or 1035.
    if (!success && handler != null) {
      Message msg = handler.obtainMessage(1035);
      msg.arg1 = tipId;
      handler.sendMessage(msg);
    }
  }
}
