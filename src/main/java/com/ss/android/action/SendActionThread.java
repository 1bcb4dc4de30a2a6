/*
 * Background thread that sends one ItemAction to the server and reports the outcome. run builds a
 * one-element JSON array describing the action. sendActions wraps it with optional time sync data,
 * posts it gzip-compressed as JSON to AccountManager2.ACTION_URL and checks the reply. run then
 * posts message 1005 on success or 1006 on failure to the given handler, carrying the ItemAction.
 */
package com.ss.android.action;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.bytedance.common.utility.Logger;
import com.ss.android.account.AccountManager2;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.model.ItemAction;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class SendActionThread extends CancelableThread
{

    private Context appContext;
    private final Handler handler;
    private ItemAction actionData;

    public SendActionThread(Context context, Handler handler, ItemAction itemAction)
    {
        // ActionThreadV3 is the thread's name and also the tag of its log messages.
        super("ActionThreadV3");
        // Only the application context is kept, so the running thread does not hold an Activity.
        appContext = context.getApplicationContext();
        this.handler = handler;
        actionData = itemAction;
    }

    @Override
    public final void run()
    {
        ItemAction itemaction = actionData;
        // An absent or invalid action ends the thread without sending anything or notifying the
        // handler.
        if (itemaction == null || !itemaction.isValid())
        {
            return;
        }
        JSONArray jsonarray = new JSONArray();
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("action", itemaction.action);
            jsonobject.put("type", itemaction.type);
            jsonobject.put("id", itemaction.item.groupId);
            jsonobject.put("item_id", itemaction.item.itemId);
            jsonobject.put("aggr_type", itemaction.item.aggrType);
            // Converted from milliseconds to whole seconds by integer division; 1,700,500 ms
            // becomes 1,700.
            jsonobject.put("timestamp", itemaction.time / 1000L);
            if (itemaction.isDislike())
            {
                jsonobject.put("filter_words", itemaction.filterWords);
            }
            if (itemaction.hasExtra())
            {
                jsonobject.put("extra", itemaction.extra);
            }
            // Type 3 actions also carry the ad id and an ad_extra object with the click flag and
            // log extra.
            if (itemaction.type == 3)
            {
                jsonobject.put("ad_id", itemaction.adId);
                JSONObject jsonobject1 = new JSONObject();
                jsonobject1.put("clicked", itemaction.clicked);
                jsonobject1.put("log_extra", itemaction.logExtra);
                jsonobject.put("ad_extra", jsonobject1);
            }
            jsonarray.put(jsonobject);
        } catch (JSONException jsonexception)
        {
            Logger.error("ActionThreadV3", (new StringBuilder(
                    "exception in sendActionV3 : ")).append(
                    jsonexception.toString()).toString());
            // A JSON build failure is logged and ends the thread with no message to the handler.
            return;
        }
        boolean flag = sendActions(jsonarray);
        int j;
        if (flag)
        {
            j = 1005;
        } else
        {
            j = 1006;
        }
        // With a null handler the result is dropped without notice.
        if (handler != null)
        {
            Message message = handler.obtainMessage(j, itemaction);
            handler.sendMessage(message);
        }
    }

    /**
     * Returns false without a request when there is no context, no network or nothing to send. It
     * also returns false when the response is empty or any error is thrown. Otherwise isApiSuccess
     * on the parsed reply decides the result.
     */
    private boolean sendActions(JSONArray jsonarray)
    {
        boolean success;
        success = false;
        if (appContext == null || !NetworkUtils.isNetworkAvailable(appContext) || jsonarray.length() <= 0)
        {
            return success;
        } else
        {
            JSONObject jsonobject = new JSONObject();
            try
            {
                jsonobject.put("actions", jsonarray);
                JSONObject timeSync = AppLog.getInstance(appContext).getTimeSync();
                if (timeSync != null)
                {
                    jsonobject.put("time_sync", timeSync);
                }
                // The body is UTF-8 encoded JSON, and GZIP is passed as the compression type for
                // executePost.
                byte abyte0[] = jsonobject.toString().getBytes("UTF-8");
                String url = AccountManager2.ACTION_URL;
                com.bytedance.common.utility.NetworkUtils.CompressType compresstype = com.bytedance.common.utility.NetworkUtils.CompressType.GZIP;
                String response = NetworkUtils.executePost(-1, url, abyte0, compresstype, "application/json; charset=utf-8");
                if (response != null && response.length() != 0)
                {
                    success = isApiSuccess(new JSONObject(response));
                }
                return success;
            } catch (Throwable throwable)
            {
                Logger.error("ActionThreadV3", (new StringBuilder(
                        "throwable in doSendActionsV3 : ")).append(
                        throwable.toString()).toString());
            }
           return success;
        }
    }
}
