/*
 * Deletes an item of one of three kinds on a background thread and, when a Handler was given,
 * posts a Result to it as message 10001. The type picks the endpoint: 5, 6 and 4 each map to their
 * own delete URL, and any other type returns without sending anything. The request is a GET with
 * the id parameter. A success reply fills Result with the ids the server returns, and any other
 * outcome sets Result.errorCode. At most two attempts are made, and only an exception whose
 * resolved code AdUrlHandler.isRetryable accepts leads to the second.
 */
package com.ss.android.article.base.feature.update.detail;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.newmedia.util.AdUrlHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class DeleteCommentTask extends CancelableThread {
  private final Context context;
  private final Handler handler;
  private long commentId;
  private int type;

  public DeleteCommentTask(Context context, Handler handler, long commentId, int type) {
    super("DeleteCommentThread");
    if (context == null) {
      context = null;
    } else {
      context = context.getApplicationContext();
    }
    this.context = context;
    this.handler = handler;
    this.commentId = commentId;
    this.type = type;
  }

  @Override
  public final void run() {
    // Maximum attempts. index advances only on retryable exceptions, because every other path
    // leaves the loop.
    int i = 2;
    Result result = new Result();
    result.commentId = this.commentId;
    result.type = this.type;
    UrlBuilder builder = new UrlBuilder();
    if (this.type == 5) {
      builder.baseUrl = ApiUrls.DongtaiDeleteUrl;
    } else if (this.type == 6) {
      builder.baseUrl = ApiUrls.DongtaiGroupCommentDeleteUrl;
    } else if (this.type == 4) {
      builder.baseUrl = ApiUrls.DongtaiCommentDeleteUrl;
    } else {
      return;
    }
    builder.addParam("id", this.commentId);
    String url = builder.baseUrl;
    List<HttpParam> list = builder.params;
    // code is what a failure without an exception reports: 18 by default, or 17 when the message
    // is neither success nor error. lastErrorCode is what gets reported once the retries run out.
    int code = 18;
    int lastErrorCode = 18;
    int index = 0;
    while (true) {
      if (index < i) {
        try {
          String content = NetworkUtils.doGet(8192, url, list);
          // An empty or null body falls through to the failure report with code 18, without
          // retrying.
          if (content != null && content.length() != 0) {
            JSONObject json = new JSONObject(content);
            String msg = json.getString("message");
            if ("success".equals(msg)) {
              JSONObject data = json.optJSONObject("data");
              if (data != null) {
                // Parse failures of the optional ids are swallowed, so a successful delete is
                // still reported.
                try {
                  long id = data.optLong("dongtai_id", 0);
                  // Zero or missing ids are not recorded. A reply pair is kept only when both ids
                  // are positive, stored as (reply_dongtai_id, dongtai_comment_id).
                  if (id > 0) {
                    result.dongtaiIds.add(Long.valueOf(id));
                  }
                  id = data.optLong("dongtai_comment_id", 0);
                  long replyId = data.optLong("reply_dongtai_id", 0);
                  if (replyId > 0 && id > 0) {
                    result.replyPairs.add(new Pair<>(Long.valueOf(replyId), Long.valueOf(id)));
                  }
                } catch (Exception e) {}
              }
              // On success errorCode keeps its default of 0, which is how a receiver tells success
              // from failure under the same message what.
              if (this.handler != null) {
                Message msg2 = this.handler.obtainMessage(10001);
                msg2.obj = result;
                this.handler.sendMessage(msg2);
                return;
              }
              return;
            }
            if ("error".equals(msg)) {
              JSONObject data2 = json.optJSONObject("data");
              if (data2 != null) {
                data2.optString("name");
              }
            } else {
              code = 17;
            }
          }
        } catch (Throwable th) {
          lastErrorCode = ErrorCodeResolver.resolve(this.context, th);
          // Example: a retryable error on both tries makes index reach 2, and the else branch then
          // reports that last code.
          if (AdUrlHandler.isRetryable(lastErrorCode)) {
            index++;
            continue;
          }
          // A non-retryable exception reports its own resolved code instead of 18 or 17.
          code = lastErrorCode;
        }
      } else {
        code = lastErrorCode;
      }
      if (this.handler != null) {
        result.errorCode = code;
        Message msg4 = this.handler.obtainMessage(10001);
        msg4.obj = result;
        this.handler.sendMessage(msg4);
      }
      return;
    }
  }

  /**
   * Payload of message 10001. commentId and type echo the task's input so the receiver can match
   * the reply to the item it asked to remove; both lists stay empty on failure.
   */
  public static final class Result {
    public long commentId;
    public int type;
    public int errorCode;
    public List<Long> dongtaiIds;
    public List<Pair<Long, Long>> replyPairs;

    public Result() {
      this.dongtaiIds = new ArrayList<>();
      this.replyPairs = new ArrayList<>();
    }
  }
}
