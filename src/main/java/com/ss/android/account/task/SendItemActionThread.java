/*
 * Sends one item action on its own thread. The constructor wraps the action, time, item and
 * platforms in an ActionData. run builds the form from it, posts it, copies the server's counts or
 * error into that same ActionData, and sends it to the handler.
 */
package com.ss.android.account.task;

import android.content.Context;
import android.os.Handler;

import com.ss.android.account.AccountDelegateProxy;
import com.ss.android.account.AccountManager2;
import com.ss.android.account.model.ActionData;
import com.ss.android.account.model.PlatformItem;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.model.FeedItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Posts one item action (digg, bury, repin, share, ...) to the account server's item action URL,
 * with the platforms to repost it to, and answers the handler with 1005 (success) or 1006 and the
 * ActionData holding the server's counts or its error.
 */
public final class SendItemActionThread extends CancelableThread {
    private final Context context;
    private final Handler handler;
    private final ActionData actionData;
    private final long atTimeMillis;

    public SendItemActionThread(Context context, Handler handler, String action, long timeMillis, FeedItem item,
                                long atTimeMillis, List<PlatformItem> plats) {
        super("SendItemAction");
        // Keeps the application context only, used to map exceptions to error codes, so the thread
        // does not hold a screen.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.actionData = new ActionData(action, timeMillis, item, plats);
        this.atTimeMillis = atTimeMillis;
    }

    @Override
    public void run() {
        ActionData data = actionData;
        List<HttpParam> params = new ArrayList<>();
        params.add(new HttpParam("action", data.mAction));
        params.add(new HttpParam("group_id", String.valueOf(data.mItem.groupId)));
        params.add(new HttpParam("item_id", String.valueOf(data.mItem.itemId)));
        params.add(new HttpParam("aggr_type", String.valueOf(data.mItem.aggrType)));
        // Times are sent in whole seconds, truncated; e.g. 1500 ms becomes 1.
        params.add(new HttpParam("action_time", String.valueOf(data.mTimeMillis / 1000L)));
        // at_time is sent only when positive; zero or a negative value leaves it out.
        if (atTimeMillis > 0) {
            params.add(new HttpParam("at_time", String.valueOf(atTimeMillis / 1000L)));
        }
        // Platform names are joined with commas, e.g. platforms named a and b give "a,b"; a null
        // or empty list sends no platforms field.
        if (data.mPlats != null && !data.mPlats.isEmpty()) {
            StringBuilder names = new StringBuilder();
            for (PlatformItem plat : data.mPlats) {
                if (names.length() > 0) {
                    names.append(",");
                }
                names.append(plat.mName);
            }
            params.add(new HttpParam("platforms", names.toString()));
        }
        // 18 is the unknown failure (an empty or unrecognized answer)
        data.mError = 18;
        try {
            String response = NetworkUtils.executePost(8192, AccountManager2.ACTION_URL, params);
            if (response != null && response.length() > 0) {
                JSONObject json = new JSONObject(response);
                JSONObject result = json.optJSONObject("data");
                // An answer without data is read as empty, so both branches below can use the opt
                // methods without null checks.
                if (result == null) {
                    result = new JSONObject();
                }
                // Read on success and failure alike.
                data.mExpiredPlatform = result.optString("expired_platform", null);
                if (isApiSuccess(json)) {
                    data.mError = 0;
                    data.mSuccess = true;
                    // A count missing from the answer becomes -1, which keeps it apart from a real
                    // zero.
                    data.mDiggCount = result.optInt("digg_count", -1);
                    data.mBuryCount = result.optInt("bury_count", -1);
                    data.mRepinCount = result.optInt("repin_count", -1);
                    data.mCommentCount = result.optInt("comment_count", -1);
                    data.mLikeCount = result.optInt("like_count", -1);
                    data.mExistAction = result.optString("exist_action", null);
                    // Any positive repost_success counts as reposted; a missing value counts as
                    // not reposted.
                    data.mRepostSuccess = result.optInt("repost_success", 0) > 0;
                } else {
                    data.mError = result.optInt("error_code", 18);
                    // On a server error both fields hold the code; on an exception or an empty
                    // answer, mPostError is not set here.
                    data.mPostError = data.mError;
                }
            }
        } catch (Throwable t) {
            data.mError = AccountDelegateProxy.getInstance().getErrorCode(context, t);
        }
        // Decided by mSuccess, which only the success branch above sets to true.
        data.mMsgValue = data.mSuccess ? 1005 : 1006;
        // The handler receives the ActionData itself, whose mMsgValue matches the message's what.
        handler.sendMessage(handler.obtainMessage(data.mMsgValue, data));
    }
}
