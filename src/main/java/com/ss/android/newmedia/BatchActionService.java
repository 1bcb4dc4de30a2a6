/*
 * Runs a started, non-bound Android service that uploads locally stored user data from one
 * background thread and then stops itself. SyncThread drains three queues in a fixed order.
 * ActionRecord rows go as one pipe-joined form field per batch, ItemAction rows as a gzipped JSON
 * body, and stored HTTP requests are replayed one at a time with a retry limit. Each queue is read
 * from DbHelper with a time cursor that moves to the newest time seen, and a pass ends when the
 * cursor stops moving. syncThread, destroyed and the static weak instance let onDestroy, stopSync
 * and the thread agree on when to stop.
 */
package com.ss.android.newmedia;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.NetworkUtils.CompressType;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.ss.android.account.AccountManager2;
import com.ss.android.cache.DbHelper;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.app.ActivityHooks;
import com.ss.android.common.applog.AppLog;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.http.legacy.HttpParam;
import com.ss.android.model.ActionRecord;
import com.ss.android.model.ItemAction;
import com.ss.android.model.PendingRequest;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BatchActionService extends Service {

    /**
     * Source of the DbHelper that every queue read and confirm goes through; each use checks it
     * for null and skips the step when it is missing.
     */
    AbstractAppData cache;

    /**
     * Set by onDestroy so that neither stopSync nor the finishing thread calls stopSelf on a
     * service that is already destroyed.
     */
    boolean destroyed = false;

    /**
     * Lets the static stopSync reach the running service without the static field keeping it from
     * being collected; set in onCreate.
     */
    private static WeakReference<BatchActionService> sInstance = null;

    SyncThread syncThread;

    /**
     * Cancels the running pass and stops the service. It does nothing if no instance was created
     * or the instance has been collected.
     */
    public static void stopSync() {
        BatchActionService service = sInstance != null ? sInstance.get() : null;
        if (service != null) {
            if (service.syncThread != null) {
                service.syncThread.cancel();
                service.syncThread = null;
            }
            if (!service.destroyed) {
                service.stopSelf();
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so binding fails with
        // UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    @Override
    public void onCreate() {
        // The instance and cache are set before any start callback, and the thread relies on them
        // to read the database.
        sInstance = new WeakReference<>(this);
        cache = AbstractAppData.getInstance2();

        ActivityHooks.HookListener ah = ActivityHooks.getHookListener();
        if (ah != null) {
            ah.onServiceCreate(this);
        }
    }

    @Override
    public void onDestroy() {
        if (syncThread != null) {
            syncThread.cancel();
            syncThread = null;
        }
        destroyed = true;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        startSync();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startSync();
        // The system does not recreate the service after killing it, so a new start is needed to
        // resume syncing.
        return START_NOT_STICKY;
    }

    private void startSync() {
        if (syncThread == null) {
            syncThread = new SyncThread(this);
            syncThread.start();
        }
    }

    final class SyncThread extends CancelableThread {

        private Context context;
        private BatchActionService service = BatchActionService.this;

        /**
         * Replays stored requests while the thread is not cancelled and the network is up. Each
         * call returns the time of the request it handled, which becomes the cursor for the next
         * read.
         */
        private void sendNetRequests() {
            long nextId = 0;

            while (!isCanceled() && context != null && NetworkUtils.isNetworkAvailable(context)) {
                long currentId = sendNetRequest(nextId);

                // An unchanged cursor means no newer request was found, so the loop ends instead
                // of spinning.
                if (currentId == nextId) {
                    break;
                }
                nextId = currentId;
            }
        }

        /**
         * Sends ItemAction batches until a batch no longer advances the cursor. There is no
         * network check here: when offline, doSendActionsV3 returns false and the batch stays
         * unconfirmed, but the cursor still moves past it for this pass.
         */
        private void sendActionsV3() {

            long nextId = 0;

            while (!isCanceled()) {

                long currentId = sendActionV3Batch(nextId);

                if (currentId == nextId) {

                    break;
                }
                nextId = currentId;
            }
        }

        public SyncThread(Context ctx) {
            super("BatchSyncThread");
            context = ctx.getApplicationContext();
        }

        /**
         * Posts one pipe-joined unit with item_version 2 and makes at most two attempts. It moves
         * to the second attempt only when the first throws something other than
         * HttpResponseException. It returns false without sending when offline or when the unit is
         * empty, and false for an empty response. An HttpResponseException returns true, so the
         * caller confirms the batch and it is not sent again.
         */
        private boolean sendActionV2(String unit) {
            if (context != null && NetworkUtils.isNetworkAvailable(context) && !AppHelpers.isEmpty(unit)) {
                List<HttpParam> params = new ArrayList<HttpParam>();
                params.add(new HttpParam("action_unit", unit));
                params.add(new HttpParam("item_version", "2"));

                for (int index = 0; index < 2; ++index) {

                    try {
                        String response = NetworkUtils.executePost(8192, AccountManager2.BATCH_ITEM_ACTION_URL, params);
                        if (response == null || response.length() == 0) {
                            return false;
                        }
                        // isApiSuccess decides the result from the parsed response; a response
                        // that is not JSON throws and leads to the second attempt.
                        return isApiSuccess(new JSONObject(response));

                    } catch (Throwable throwable) {
                        if (throwable instanceof HttpResponseException) {
                            // treat exception in socket as a eligible sent behavior,do not resend this item
                            // to server,it will be delete from db if this method return true
                            return true;
                        } else {
                            //如果发送没有成功，下次重新发
                            continue;
                        }
                    }

                }

                return true;

            }
            return false;
        }

        /**
         * Reads ItemAction rows newer than lastActionId, turns each valid one into a JSON object,
         * sends the array in one request and confirms the rows when the server accepts it. It
         * returns the newest time among the valid rows, or lastActionId when nothing valid and
         * newer was found, which ends the caller's loop.
         */
        private long sendActionV3Batch(long lastActionId) {

            List<ItemAction> actions = null;
            if (service.cache != null) {
                DbHelper dbHelper = service.cache.getDbHelper();
                if (dbHelper != null) {
                    actions = dbHelper.getPendingItemActionsV3(lastActionId);
                }
            }

            if (actions == null || actions.isEmpty()) {
                return lastActionId;
            }

            JSONArray jsonArray = new JSONArray();

            // Starting at 0 means a batch made only of invalid rows leaves this at 0, which is
            // never above lastActionId, so that batch is not sent.
            long nextLastActionId = 0;

            for (ItemAction item : actions) {

                if (!item.isValid()) {
                    //pass invalid action data
                    continue;
                }

                if (nextLastActionId < item.time) {
                    nextLastActionId = item.time;
                }

                // The server receives seconds, so a time of 12345678 ms is sent as 12345.
                long timeStampInSec = item.time / 1000;

                JSONObject objInArray = new JSONObject();
                try {
                    objInArray.put("action", item.action);
                    objInArray.put("type", item.type);

                    if (item.item != null) {
                        objInArray.put("id", item.item.groupId);
                        objInArray.put("item_id", item.item.itemId);
                        objInArray.put("aggr_type", item.item.aggrType);
                    }

                    objInArray.put("timestamp", timeStampInSec);

                    if (item.isDislike()) {
                        // filterWords is null when the extra JSON failed to parse, and put with a
                        // null value removes the key, so the field is left out.
                        objInArray.put("filter_words", item.filterWords);
                    }

                    if (item.hasExtra()) {
                        objInArray.put("extra", item.extra);
                    }
                    jsonArray.put(objInArray);
                } catch (JSONException e) {
                    Logger.error("BatchActionService", "exception in sendActionV3 : " + e.toString());
                }
            }

            if (lastActionId >= nextLastActionId) {
                //pre ActionList is invalid or empty, move on to next action list
                new StringBuilder("sendActionV3 : next_min_time >= max_time: ").append(lastActionId).append(" ").append(nextLastActionId);
                return lastActionId;

            } else {
                if (doSendActionsV3(jsonArray)) {//batch send actions
                    if (service.cache != null) {
                        DbHelper dbHelper = service.cache.getDbHelper();
                        if (dbHelper != null) {
                            // Confirms the whole fetched list, including rows skipped as invalid.
                            dbHelper.confirmPendingItemActionsV3(actions);
                        }
                    }
                }
                // The cursor advances even when the send failed, so those rows are not retried in
                // this pass.
                return nextLastActionId;
            }
        }

        /**
         * Handles the single stored request after the lastActionId cursor and returns its time as
         * the new cursor, or lastActionId when none is left. A request without a URL is deleted
         * outright. Otherwise it is sent once and deleted on success. On failure it is saved back
         * with a higher retryCount, or deleted once that count passes 5.
         */
        private long sendNetRequest(long lastActionId) {
            PendingRequest request = null;
            if (service.cache != null) {
                DbHelper dbHelper = service.cache.getDbHelper();
                if (dbHelper != null) {
                    request = dbHelper.getItem(lastActionId);
                }
            }

            long nextActionId = lastActionId;

            if (request != null) {
                nextActionId = request.time;

                if (request == null || AppHelpers.isEmpty(request.url)) {
                    // obviously the pending record is invalid, remove it from db
                    service.cache.notifyItemDeleted(request);
                } else {
                    boolean succ = false;//是否成功
                    new StringBuilder("开始发送请求:").append(request.toString());
                    if (request.requestMethod == 1) { //post  请求
                        List<HttpParam> params = new ArrayList<HttpParam>();
                        // For a POST, each top-level key of entityJson becomes one form field, and
                        // optString gives nested objects and arrays as their JSON text. A body
                        // that fails to parse is logged, and the request is still posted with no
                        // fields.
                        if (request.entityJson != null) {
                            try {
                                JSONObject obj = new JSONObject(request.entityJson);
                                Iterator<String> keys = obj.keys();

                                while (keys != null && keys.hasNext()) {
                                    String key = keys.next();
                                    String value = obj.optString(key);
                                    params.add(new HttpParam(key, value));
                                }
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                        }
                        try {
                            String result = NetworkUtils.executePost(1048576, request.url, params);
                            // Any exception, including a null or non-JSON response, counts as a
                            // failed send.
                            succ = isApiSuccess(new JSONObject(result));
                        } catch (Exception e) {
                            e.printStackTrace();
                            succ = false;
                        }
                    } else {//get请求
                        try {
                            String result = NetworkUtils.executeGet(1048576, request.url);
                            succ = isApiSuccess(new JSONObject(result));
                        } catch (Exception e) {
                            e.printStackTrace();
                            succ = false;
                        }
                    }
                    if (succ) {//删除本地记录
                        service.cache.notifyItemDeleted(request);
                        new StringBuilder("发送成功; ").append(request.url);
                    } else {
                        new StringBuilder("发送失败; ").append(request.url).append(";已重试的次数:")
                                .append(request.retryCount);
                        // Starting from 0, the sixth failure raises the count to 6 and deletes the
                        // request, so a request is tried at most six times across passes.
                        request.retryCount++;
                        if (request.retryCount > 5) {//超过重发次数，删除本地记录
                            service.cache.notifyItemDeleted(request);
                        } else {
                            service.cache.notifyItemChanged(request);
                        }
                    }

                    // Both branches return the request time. When that time is not newer than the
                    // cursor, a warning is logged and sendNetRequests stops because the cursor did
                    // not move.
                    if (lastActionId >= nextActionId) {
                        Logger.warn("sendNetRequest : next_min_time >= max_time: " + lastActionId + " " + nextActionId);
                        return nextActionId;

                    } else {
                        return nextActionId;
                    }
                }
                return nextActionId;
            }
            return lastActionId;
        }

        /**
         * Runs the three queues strictly in order: ActionRecord batches, then ItemAction batches,
         * then stored requests. Afterwards it stops the service unless another pass has taken
         * over.
         */
        public final void run() {

            long lastActionId = 0;

            while (!isCanceled()) {
                List<ActionRecord> actions = null;
                if (service.cache != null) {
                    DbHelper dbHelper = service.cache.getDbHelper();
                    if (dbHelper != null) {
                        actions = dbHelper.getPendingItemActions(lastActionId);
                    }
                }
                long nextActionId = lastActionId;
                if (actions != null && !actions.isEmpty()) {
                    // Builds the form value as platform-groupId-itemId-aggrType-seconds entries
                    // joined by "|". For example, two actions give
                    // "a-10-20-0-12345|b-11-0-0-12346", where a and b stand for names returned by
                    // getPlatformName.
                    StringBuilder v2format = new StringBuilder();
                    boolean firstAction = true;
                    long maxTime = 0;

                    for (com.ss.android.model.ActionRecord action : actions) {
                        if (action.item == null || action.item.groupId <= 0 ||
                                action.actionType <= 0 || action.time <= 0) {
                            //pass invalid action data
                            continue;
                        }

                        // maxTime is raised before the platform check, so an action whose type has
                        // no platform name still moves the cursor but is not sent.
                        if (maxTime < action.time) {
                            maxTime = action.time;
                        }

                        final String p = AccountManager2.getPlatformName(action.actionType);
                        if (p == null) {
                            continue;
                        }
                        long timeStampInSec = action.time / 1000;
                        if (firstAction) {
                            firstAction = false;
                        } else {
                            v2format.append("|");
                        }
                        v2format.append(p);
                        v2format.append("-").append(action.item.groupId)
                                .append("-").append(action.item.itemId)
                                .append("-").append(action.item.aggrType)
                                .append("-").append(timeStampInSec);
                    }

                    if (lastActionId >= maxTime) {//to avoid dead loop
                        //pre ActionList is invalid or empty, move on to next action list
                        new StringBuilder("sendActionV2 : next_min_time >= max_time: ").append(lastActionId).append(" ").append(maxTime);
                        nextActionId = lastActionId;

                    } else {
                        if (sendActionV2(v2format.toString())) {//batch send actions
                            if (service.cache != null) {
                                DbHelper dbHelper = service.cache.getDbHelper();
                                if (dbHelper != null) {
                                    // As in the ItemAction path, the whole fetched list is
                                    // confirmed, including entries skipped as invalid or lacking a
                                    // platform name.
                                    dbHelper.confirmPendingItemActions(actions);
                                }
                            }
                        }
                        // The cursor moves to maxTime whether or not the send succeeded.
                        nextActionId = maxTime;
                    }
                }

                if (nextActionId == lastActionId) break;
                lastActionId = nextActionId;
            }

            sendActionsV3(); //send Action V3

            sendNetRequests();//send Net Requests

            // The field is cleared only if it still points at this thread, so a thread that
            // startSync created after this one was cancelled keeps its slot.
            if (service.syncThread == this) {
                service.syncThread = null;
            }

            // The service stops only when no newer pass is running and it has not already been
            // destroyed.
            if (service.syncThread == null && !service.destroyed) {
                service.stopSelf();
            }
        }


        /**
         * Wraps the array as {"actions": [...]}, adding the app log's time_sync object when
         * present, then encodes it as UTF-8 and posts it gzipped as JSON. It returns false when
         * offline, when the array is empty, when the response is empty or on any throwable;
         * otherwise isApiSuccess decides.
         */
        private boolean doSendActionsV3(JSONArray actions) {
            if (context != null && NetworkUtils.isNetworkAvailable(context) && actions.length() > 0) {

                JSONObject request = new JSONObject();
                try {
                    request.put("actions", actions);

                    JSONObject timeSync = AppLog.getInstance(context).getTimeSync();
                    if (timeSync != null) {
                        request.put("time_sync", timeSync);
                    }

                    byte[] content = request.toString().getBytes("UTF-8");
                    String res = NetworkUtils.executePost(-1, AccountManager2.BATCH_ACTION_URL, content,
                            CompressType.GZIP, "application/json; charset=utf-8");
                    if (res != null && res.length() != 0) {
                        return isApiSuccess(new JSONObject(res));
                    }

                } catch (Throwable throwable) {
                    Logger.error("BatchActionService", "throwable in doSendActionsV3 : " + throwable.toString());
                }

            }
            return false;
        }

    }

}
