/*
 * Sends one action for a single comment to the account manager's comment-action URL on a
 * background thread and records the outcome in a private CommentActionState. The constructor
 * captures the action name and comment id up front, so run only reads fixed state. run builds the
 * form parameters and posts them. It sets succeeded from the inherited isApiSuccess check on the
 * JSON reply, then reads action_exist. Any exception, including a malformed JSON body, ends the
 * run and is passed to ErrorCodeResolver.
 */
package com.ss.android.action.comment;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.ss.android.account.AccountManager2;
import com.ss.android.action.comment.data.CommentItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.model.ItemKey;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class CommentActionThread extends CancelableThread {
    private final CommentActionState actionState;
    private final Context context;
    private final ItemKey item;
    
    public CommentActionThread(Context context, String action, CommentItem commentItem, ItemKey item) {
        super("CommentActionThread");
        // Only the application context is kept, so a long request does not hold on to an Activity.
        this.context = context.getApplicationContext();
        new WeakReference<CommentItem>(commentItem);
        actionState = new CommentActionState(action, commentItem.commentId);
        this.item = item;
    }
    
    @Override
    public final void run() {
        try {
            // An action for which AppHelpers.isEmpty is true sends no request at all, and
            // succeeded stays false.
            if (!AppHelpers.isEmpty(this.actionState.action)) {
                List<HttpParam> list = new ArrayList<>();
                list.add(new HttpParam("comment_id", String.valueOf(this.actionState.commentId)));
                list.add(new HttpParam("action", this.actionState.action));
                // Item parameters are sent only for a non-null item with a positive group id; with
                // a null item or groupId 0 the request carries just comment_id and action.
                if (item != null && item.groupId > 0) {
                    list.add(new HttpParam("group_id", String.valueOf(item.groupId)));
                    list.add(new HttpParam("item_id", String.valueOf(item.itemId)));
                    list.add(new HttpParam("aggr_type", String.valueOf(item.aggrType)));
                }
                String str = NetworkUtils.doPost(8192, AccountManager2.commentActionUrl, list);
                // A null or empty reply is never parsed and leaves succeeded false.
                if (str != null && str.length() != 0) {
                    JSONObject jsonObject = new JSONObject(str);
                    actionState.succeeded = isApiSuccess(jsonObject);
                    if (actionState.succeeded) {
                        actionState.actionExist = jsonObject.optString("action_exist");
                        // API success alone is not enough: action_exist must also pass the
                        // AppHelpers.isEmpty check, otherwise succeeded is reset to false.
                        if (!AppHelpers.isEmpty(this.actionState.actionExist)) {
                            this.actionState.succeeded = false;
                        }
                        jsonObject.optInt("digg_count", -1);
                        jsonObject.optInt("bury_count", -1);
                        jsonObject.optInt("user_digg", -1);
                        jsonObject.optInt("user_bury", -1);
                    }
                }
            }
        } catch (Throwable e) {
            ErrorCodeResolver.resolveErrorCode(context, e);
        }
    }
}
