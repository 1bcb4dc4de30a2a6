/*
 * Posts a new comment or reply for one feed item to the account manager's post-message URL on a
 * background thread and reports the outcome to the caller's Handler. The constructor stores the
 * request data and joins the bound platform names into one comma-separated string. readPct,
 * stayTimeMs and silent are public and must be set before the thread starts, because run reads
 * them while building the request. run sends message 1009 carrying the parsed CommentItem on
 * success and message 1010 on failure. arg2 holds requestId so the receiver can match the reply to
 * its request, and arg1 holds a status or error code.
 */
package com.ss.android.action.comment.post;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.common.utility.Logger;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class PostCommentThread extends CancelableThread {
    private String action;
    private Context context;
    private Handler handler;
    private FeedItem item;
    private String joinedIds;
    private long adId;
    private String text;
    public long commentId;
    public int readPct = -1;
    public long stayTimeMs = -1;
    public boolean silent;
    private boolean isComment;
    private int requestId;
    private long replyToCommentId;
    
    public PostCommentThread(Context context, Handler handler_, List<String> bindedPlatforms, String text_, FeedItem item_, long adId, String action_, boolean isComment, int requestId, long replyToCommentId) {
        this.handler = handler_;
        this.context = context.getApplicationContext();
        // Example: platforms a and b give "a,b"; a null or empty list gives "", which run then
        // leaves out of the request.
        StringBuilder joinedPlatforms = new StringBuilder();
        if (bindedPlatforms != null) {
            boolean first = true;
            for (String platform : bindedPlatforms) {
                if (!first) {
                	joinedPlatforms.append(",");
                }
                joinedPlatforms.append(platform);
                first = false;
            }
        }
        this.joinedIds = joinedPlatforms.toString();
        this.action = action_;
        this.text = text_;
        this.isComment = isComment;
        this.requestId = requestId;
        this.replyToCommentId = replyToCommentId;
        this.item = item_;
        this.adId = adId;
    }
    
    @Override
    public final void run() {
        String postCommentApi = AccountManager2.postMessageUrl;
        ArrayList<HttpParam> params = new ArrayList<>();
        if (!AppHelpers.isEmpty(this.joinedIds)) {
            params.add(new HttpParam("platform", this.joinedIds));
        }
        // item must be non-null: its group id, item id, aggregation type and tag are read
        // unconditionally.
        params.add(new HttpParam("group_id", String.valueOf(this.item.groupId)));
        params.add(new HttpParam("item_id", String.valueOf(this.item.itemId)));
        params.add(new HttpParam("aggr_type", String.valueOf(this.item.aggrType)));
        params.add(new HttpParam("forum_id", "0"));
        if (this.adId > 0) {
            params.add(new HttpParam("ad_id", String.valueOf(this.adId)));
        }
        String tag = this.item.tag;
        if (!AppHelpers.isEmpty(tag)) {
            params.add(new HttpParam("tag", tag));
        }
        if (!AppHelpers.isEmpty(this.text)) {
            params.add(new HttpParam("text", this.text));
        }
        if (this.isComment) {
            params.add(new HttpParam("is_comment", "0"));
        } else {
            params.add(new HttpParam("is_comment", "1"));
        }
        if (0L > 0) {
            params.add(new HttpParam("dongtai_comment_id", "0"));
        }
        if (!AppHelpers.isEmpty(this.action)) {
            params.add(new HttpParam("action", this.action));
        }
        if (this.replyToCommentId > 0) {
            params.add(new HttpParam("reply_to_comment_id", String.valueOf(this.replyToCommentId)));
        }
        // readPct and stayTimeMs default to -1, which keeps them out of the request; a value of 0
        // or above is sent.
        if (this.readPct >= 0) {
            params.add(new HttpParam("read_pct", String.valueOf(this.readPct)));
        }
        if (this.stayTimeMs > -1) {
            params.add(new HttpParam("staytime_ms", String.valueOf(this.stayTimeMs)));
        }
        if (this.silent) {
            params.add(new HttpParam("zz", "1"));
        }
        // 18 is the code reported when the reply is null or empty, or when its message is neither
        // error nor success; an exception replaces it with the resolver's code.
        int errorCode = 18;
        try {
        	String response = NetworkUtils.doPost(1024, postCommentApi, params);
            if (response != null && response.length() != 0) {
                JSONObject responseObj = new JSONObject(response);
                // getString throws when message is missing, which lands in the catch and reports
                // the resolver's code.
                String message = responseObj.getString("message");
                // The null fallback leaves expiredPlatform null when the key is absent, which the
                // checks below rely on.
                String expiredPlatform = responseObj.optString("expired_platform", null);
                if ("error".equals(message)) {
                    JSONObject errorObj = responseObj.getJSONObject("data");
                    // 108: a bound platform's session expired, 105: the account session expired
                    if ("session_expired".equals(errorObj.optString("name"))) {
                        if (expiredPlatform != null) {
                            errorCode = 108;
                        } else {
                            errorCode = 105;
                        }
                    } else {
                        // Any other error name keeps code 18 and is only logged.
                        Logger.log("snssdk", "post_message error: " + response);
                    }
                    // The error message carries expiredPlatform as obj, null unless the server
                    // named a platform. The early return keeps the generic failure message below
                    // from also being sent.
                    Message errorMsg = this.handler.obtainMessage(1010);
                    errorMsg.arg1 = errorCode;
                    errorMsg.arg2 = this.requestId;
                    errorMsg.obj = expiredPlatform;
                    this.handler.sendMessage(errorMsg);
                    return;
                } else if ("success".equals(message)) {
                    JSONObject dataObj = responseObj.getJSONObject("data");
                    CommentItem commentItem = new CommentItem();
                    commentItem.parseJson(dataObj);
                    // A reply without group_id parses to 0, so the posting item's group id is used
                    // instead.
                    commentItem.groupId = commentItem.groupId > 0 ? commentItem.groupId : this.item.groupId;
                    commentItem.itemKey = this.item.getItemKey();
                    Message successMsg = this.handler.obtainMessage(1009, commentItem);
                    // On success arg1 is 108 only when the server also named an expired platform;
                    // the comment was still posted, and the platform name travels in the item.
                    if (expiredPlatform != null) {
                        commentItem.expiredPlatform = expiredPlatform;
                        successMsg.arg1 = 108;
                    }
                    successMsg.arg2 = this.requestId;
                    this.handler.sendMessage(successMsg);
                    return;
                } else {
                	Logger.log("snssdk", "post_message fail: " + response);
                }
            }
        } catch (Throwable e) {
            errorCode = ErrorCodeResolver.resolveErrorCode(this.context, e);
        }
        // Reached for an empty reply, an unrecognized message or any exception; obj stays null on
        // this path.
        Message failMsg = this.handler.obtainMessage(1010);
        failMsg.arg1 = errorCode;
        failMsg.arg2 = this.requestId;
        this.handler.sendMessage(failMsg);
    }
}
