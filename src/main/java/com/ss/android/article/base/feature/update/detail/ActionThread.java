/*
 * Sends one user action on a background thread and reports the outcome to an optional Handler. The
 * action is a digg, a comment or a comment digg, chosen by the request's actionType. run() calls
 * sendWithRetry, which builds the URL and parameters for that type, performs a GET and checks the
 * JSON reply. For a comment action it also stores the parsed comment back into the same
 * DiggRequest. The request object is then sent as the message payload with what set to 1005 on
 * success or 1006 on failure, so the receiver can read any filled-in comment from it.
 */
package com.ss.android.article.base.feature.update.detail;

import android.content.Context;
import android.os.Handler;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.article.base.feature.update.user.DiggRequest;
import com.ss.android.article.base.feature.update.user.UpdateComment;
import com.ss.android.article.base.feature.update.user.UpdateItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.article.base.feature.app.config.ApiUrls;

import org.json.JSONObject;

public final class ActionThread extends CancelableThread {
  private Context context;
  private Handler handler;
  private DiggRequest action;
  /**
   * Upper bound on attempts. Only an exception whose resolved code is 13 or 14 uses another
   * attempt; every other outcome ends the loop at once.
   */
  private int retryCount = 3;

  public ActionThread(Context context, DiggRequest request) {
    this(context, null, request);
  }

  public ActionThread(Context context, Handler handler, DiggRequest action) {
    // Only the application context is kept, so the thread holds no reference to the caller's
    // shorter-lived context.
    context = context != null ? context.getApplicationContext() : null;
    this.context = context;
    this.handler = handler;
    this.action = action;
  }

  @Override
  public final void run() {
    // With no handler the outcome is discarded, but the request is still sent.
    int code = sendWithRetry(this.context, this.retryCount, this.action) ? 1005 : 1006;

    if (this.handler != null) {
      this.handler.sendMessage(this.handler.obtainMessage(code, this.action));
    }
  }

  private static boolean sendWithRetry(Context context, int maxTries, DiggRequest action) {
    for (int tries = 0; tries < maxTries; tries++) {
      try {
        String url = null;
        UrlBuilder builder = new UrlBuilder();
        // Each supported type needs a positive id (commentId for type 4). A missing id or an
        // unknown type fails before any network call, and these returns are never retried.
        switch (action.actionType) {
          case 0:
            if (action.id <= 0L) {
              return false;
            }
            url = ApiUrls.DongtaiDiggActionUrl;
            builder.addParam("id", action.id);
            break;
          case 1:
            if (action.id <= 0L) {
              return false;
            }
            url = ApiUrls.DongtaiCommentActionUrl;
            builder.addParam("id", action.id);
            builder.addParam("content", action.content);
            builder.addParam("reply_comment_id", action.replyCommentId);
            builder.addParam("reply_user_id", action.replyUserId);
            break;
          case 4:
            if (action.commentId <= 0L) {
              return false;
            }
            url = ApiUrls.DongtaiCommentDiggUrl;
            builder.addParam("comment_id", action.commentId);
            break;
          default:
            return false;
        }
        String jsonResult = NetworkUtils.doGet(20480, url, builder.params);
        // A null body ends the loop with failure rather than retrying.
        if (jsonResult == null) {
          break;
        }
        JSONObject msgObject = new JSONObject(jsonResult);
        String msg = msgObject.optString("message");
        // Any message other than success, including a missing one, counts as failure without a
        // retry.
        if (!"success".equals(msg)) {
          break;
        }
        JSONObject data = msgObject.optJSONObject("data");
        if (data == null) {
          break;
        }
        // Only comment actions read the reply data. A reply without a comment object fails, while
        // forward_item is optional.
        switch (action.actionType) {
          case 1:
            JSONObject comment = data.optJSONObject("comment");
            if (comment != null) {
              action.comment = UpdateComment.fromJson(comment);
              JSONObject forwardItem = data.optJSONObject("forward_item");
              if (forwardItem == null) {
                break;
              }
              UpdateItem.parse(forwardItem);
            } else {
              return false;
            }
            break;
        }
        return true;
      } catch (Throwable th) {
        // Codes 13 and 14 retry. For example, with retryCount 3, three such exceptions in a row
        // fall through to return false.
        int code = ErrorCodeResolver.resolve(context, th);
        if (code == 13 || code == 14) {
          continue;
        }
        break;
      }
    }
    return false;
  }
}
