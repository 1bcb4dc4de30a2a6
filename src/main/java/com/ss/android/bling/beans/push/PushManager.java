/*
 * Sets up push delivery channels and turns incoming push payloads into notifications. onCreate
 * registers a handler under the keys "umeng" and "mi" and restores the saved per-channel PushInfo
 * map from the app model. It then listens to the activity monitor's state stream: each time the
 * state is 1, it runs a background pass over pushInfos at most every ten minutes and a channel
 * sync at most every two hours. syncChannels fetches the online channel list off the main thread
 * and updates each PushInfo's online flag on the main thread. Channels post payloads to
 * messageHandler, whose PushMessageHandler filters them and hands survivors to the "notify_spirit"
 * PushNotifier bean.
 */
package com.ss.android.bling.beans.push;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.bling.AppInit;
import com.ss.android.bling.R;
import com.ss.android.bling.beans.ActivityMonitor;
import com.ss.android.bling.beans.push.data.PushInfo;
import com.ss.android.bling.beans.push.mi.MiPushHandler;
import com.ss.android.bling.beans.push.umeng.UmengPushHandler;

import lorriren.model.AppModel;
import lorriren.model.util.CommonUtils;
import lorriren.presentation.BeanManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;

import solid.bean.BaseBean;
import solid.rx.AsyncObservables;
import solid.rx.LogSubscriber;

public final class PushManager extends BaseBean {

    /**
     * Keyed by channel name; syncChannels matches these keys against pushInfos, so the keys must
     * equal the PushInfo channel names.
     */
    private final HashMap<String, Object> channels = new HashMap<>();

    /**
     * Stays null until onCreate; the completion step of syncChannels creates an empty map if it is
     * still null.
     */
    HashMap<String, PushInfo> pushInfos = null;

    /**
     * Holds both state-stream subscriptions so onDestroy can release them together.
     */
    private rx.subscriptions.CompositeSubscription subscriptions = new rx.subscriptions.CompositeSubscription();


    /**
     * PushMessageHandler returns without notifying while this is null.
     */
    public PushHelper pushHelper;

    final AppModel appModel;

    /**
     * Supplies stateSubject, whose value 1 triggers both syncs, and is the only state source this
     * class listens to.
     */
    private final ActivityMonitor beans;

    /** Where the push channels post each message (a Pair of a context and the push's JSON). */
    public final Handler messageHandler;

    public PushManager(Context context, AppModel appModel, ActivityMonitor beans) {
        context.getApplicationContext();
        this.appModel = appModel;
        this.beans = beans;
        // A Handler built with no Looper argument binds to the Looper of the thread running this
        // constructor, so messages are handled on that thread.
        messageHandler = new PushMessageHandler(this);
    }

    @Override
    public void onCreate() {
        // The two entries here are the only keys syncChannels walks.
        channels.put("umeng", new UmengPushHandler());
        channels.put("mi", new MiPushHandler());

        String pushIdJsonStr = appModel.getStringProperty(AppModel.Property.PushId);
        pushInfos = PushInfo.jsonToHashMap(pushIdJsonStr);

        subscriptions.add(beans.stateSubject.subscribe(new LogSubscriber<Integer>() {
            @Override
            public void onNext(Integer state) {
                if (state.intValue() == 1) {
                    long lastSync = appModel.getLongProperty(AppModel.Property.PushIdLastSyncTime);
                    // 10 * 60 * 1000 = 600,000 ms. After a failure, lastSync is reset to 0, so the
                    // difference is the whole current time and the pass runs on the next state-1
                    // event.
                    boolean sync = System.currentTimeMillis() - lastSync > 10 * 60 * 1000;
                    if (sync) {
                        // The callable runs on the refresh scheduler and emits a single null, so
                        // onNext below fires once per successful pass.
                        Observable action = Observable
                                .fromCallable(new Callable<Void>() {
                                    @Override
                                    public Void call() throws Exception {
                                        for (PushInfo i : pushInfos.values()) {
                                        }
                                        return null;
                                    }
                                }).subscribeOn(AsyncObservables.refreshScheduler());

                        action.subscribe(new Subscriber() {
                            @Override
                            public void onCompleted() {

                            }

                            @Override
                            public void onError(Throwable e) {
                                // Zeroing the timestamp makes the very next state-1 event retry
                                // instead of waiting ten minutes.
                                appModel.setLongProperty(AppModel.Property.PushIdLastSyncTime, 0L);
                            }

                            @Override
                            public void onNext(Object o) {
                                appModel.setLongProperty(AppModel.Property.PushIdLastSyncTime,
                                        System.currentTimeMillis());
                            }
                        });
                    }
                }
            }
        }));

        // A separate subscription, so the channel sync keeps its own two-hour throttle; force is
        // false here.
        subscriptions.add(beans.stateSubject.subscribe(new LogSubscriber<Integer>() {
            @Override
            public void onNext(Integer stage) {
                if (stage.intValue() == 1) {
                    syncChannels(false);
                }
            }
        }));

        // One-shot timer that hands this manager to PushSyncAction ten seconds after onCreate; it
        // is not part of subscriptions.
        Observable.timer(10L, TimeUnit.SECONDS)
                .subscribe(new PushSyncAction(this));

    }

    public static final class PushHelper {
    }

    @Override
    public void onDestroy() {
        // After unsubscribe, a CompositeSubscription cancels anything added later, so onCreate
        // must not run again on this instance.
        subscriptions.unsubscribe();
        subscriptions.clear();
    }

    void syncChannels(boolean force) {
        long lastSync = appModel.getLongProperty(AppModel.Property.PushChannelLastSyncTime);
        // 120 * 60 * 1000 = 7,200,000 ms. With the last sync one hour ago, force false skips the
        // sync, while force true runs it anyway.
        boolean sync = System.currentTimeMillis() - lastSync > 120 * 60 * 1000 || force;
        if (sync) {
            // The list is fetched on the refresh scheduler but delivered on the main thread, so
            // every change to pushInfos below happens there.
            Observable getOnlinePushList = Observable.fromCallable(new Callable<List<String>>() {
                @Override
                public List<String> call() throws Exception {
                    return null;
                }
            }).subscribeOn(AsyncObservables.refreshScheduler()).observeOn(rx.android.schedulers.AndroidSchedulers.mainThread());

            // RxJava calls onNext before onCompleted, so the fetched list sets the flags first and
            // onCompleted then forces mi online.
            getOnlinePushList.subscribe(new Subscriber() {
                @Override
                public void onCompleted() {
                    if (pushInfos == null) {
                        pushInfos = new HashMap<>();
                    }

                    // the mi channel is always online now
                    PushInfo i = pushInfos.get("mi");
                    // Creates and stores an mi entry with a fixed id if none exists; either way it
                    // ends up online.
                    if (i == null) {
                        i = new PushInfo();
                        i.channel = "mi";
                        i.id = "YOUR_MI_PUSH_ID";
                        pushInfos.put("mi", i);
                    }
                    i.isOnline = true;


                    Set<String> channelKeys = channels.keySet();
                    // Walks every registered handler key and looks it up.
                    for (String channel : channelKeys) {
                        if (pushInfos.containsKey(channel)) {
                            if (pushInfos.get(channel).isOnline) {
                                channels.get(channel);
                            } else {
                                channels.get(channel);
                            }
                        } else {
                            channels.get(channel);
                        }
                    }

                }

                @Override
                public void onError(Throwable e) {
                    // Resetting to 0 lets the next state-1 event sync again, ignoring the two-hour
                    // window.
                    appModel.setLongProperty(AppModel.Property.PushChannelLastSyncTime, 0L);
                }

                @Override
                @SuppressWarnings("unchecked")
                public void onNext(Object o) {
                    List<String> onlineChannels = (List<String>) o;

                    // A null list leaves the flags and the timestamp untouched, so the next
                    // state-1 event tries again.
                    if (onlineChannels != null) {
                        // Every flag is cleared first so that channels missing from the list end
                        // up offline. Listed channels without a stored PushInfo are ignored. With
                        // {umeng, mi} stored and ["umeng"] returned, umeng ends up true and mi
                        // false, until onCompleted sets mi back to true.
                        Iterator<PushInfo> iterator = pushInfos.values().iterator();
                        while (iterator.hasNext()) {
                            iterator.next().isOnline = false;
                        }
                        for (String onlineChannel : onlineChannels) {
                            if (pushInfos.containsKey(onlineChannel)) {
                                pushInfos.get(onlineChannel).isOnline = true;
                            }
                        }
                        appModel.setLongProperty(AppModel.Property.PushChannelLastSyncTime,
                                System.currentTimeMillis());
                    }

                }
            });
        }
    }

    /**
     * A static nested class holding an explicit manager reference, so it does not capture an
     * enclosing instance.
     */
    static final class PushMessageHandler extends Handler {

        private PushManager pushManager;

        public PushMessageHandler(PushManager pushManager){
            this.pushManager = pushManager;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages whose obj is not a Pair are dropped silently; the Pair's first element is
            // not used here.
            if (msg.obj instanceof android.util.Pair) {
                @SuppressWarnings("unchecked")
                android.util.Pair<Context, String> info = (android.util.Pair<Context, String>) msg.obj;
                final String pushData = info.second;
                try {
                    // A malformed payload throws here and lands in the outer catch, which only
                    // prints the stack trace.
                    JSONObject headerData = new JSONObject(pushData);
                    headerData.optString("type");
                    String alertId = headerData.optString("alert_id");
                    String statKey = headerData.optString("stat_key");
                    headerData.optString("type");


                    if (alertId == null) {
                        return;
                    }


                    // Payloads with the stat keys "push_test" or "silent" end here without any
                    // notification.
                    if (TextUtils.equals("push_test", statKey)) {
                        return;
                    }

                    if (TextUtils.equals("silent", statKey)) {
                        return;
                    }


                    final PushHelper pushHelper = pushManager.pushHelper;
                    if (pushHelper == null) {
                        return;
                    }

                    try {
                        // Failures from here on are logged with the raw payload under the
                        // "DefaultPushDataHandler" tag.
                        JSONObject notificationData = new JSONObject(pushData);
                        // The notifier is looked up by name; if it is absent, the payload is
                        // dropped.
                        PushNotifier spirit = (PushNotifier) BeanManager.getInstance().findBean(
                                "notify_spirit");
                        if (spirit != null) {
                            Context appCtx = AppInit.instance.application.getApplicationContext();
                            int displayStrategy = notificationData.optInt("display_strategy", 0);
                            // Strategy 1 is shown only while the notifier's monitor state is 3;
                            // the default 0 always passes this check.
                            if (displayStrategy == 1) {
                                if (spirit.beans.state != 3) {
                                    return;
                                }
                            }

                            String title = notificationData.optString("title");
                            // An empty title falls back to the app name, and an empty content
                            // falls back to the "alert" field.
                            if (TextUtils.isEmpty(title)) {
                                title = appCtx.getString(R.string.app_name);
                            }
                            String content = notificationData.optString("content");
                            if (TextUtils.isEmpty(content)) {
                                content = notificationData.optString("alert");
                            }

                            long timestamp = notificationData.optLong("timestamp");
                            statKey = notificationData.optString("stat_key");
                            notificationData.optString("type");

                            // The payload timestamp is read as seconds: 1,700 becomes 1,700,000
                            // ms. A missing or zero value becomes the current time.
                            timestamp *= 1000;
                            if (timestamp == 0) {
                                timestamp = System.currentTimeMillis();
                            }
                            String oUrl = notificationData.optString("o_url");
                            // The notification's tap intent is built from the o_url field.
                            final Intent i = AppHelpers.pushIntent(appCtx, oUrl);

                            // Takes the current counter value and advances it, so the next message
                            // gets the next id.
                            int notificationId = spirit.notificationIds.getAndIncrement();
                            String bigPicUrl = notificationData.optString("big_picture_url");
                            String thumbUrl = notificationData.optString("thumb_url");

                            final PushNotifier.NotificationEntry entry = new PushNotifier.NotificationEntry();
                            entry.id = notificationId;
                            alertId = notificationData.optString("alert_id");
                            // The entry is registered under its id before any image loading or
                            // display starts.
                            spirit.notifications.put(entry.id, entry);

                            // A big picture is used only when its URL is set and the device is not
                            // MIUI; otherwise the thumbnail is used; with neither, a plain
                            // notification is shown. On MIUI with both URLs set, the thumbnail
                            // path runs with the flag false.
                            if (!TextUtils.isEmpty(bigPicUrl) && !CommonUtils.isMiUI()) {
                                spirit.loadImageThenNotify(true, bigPicUrl, appCtx, notificationId, i, title, content, timestamp, statKey);
                            } else if (!TextUtils.isEmpty(thumbUrl)) {
                                spirit.loadImageThenNotify(false, thumbUrl, appCtx, notificationId, i, title, content, timestamp, statKey);
                            } else {
                                spirit.showNotification(appCtx, notificationId, i, title, content, null, null, timestamp, statKey);
                            }
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                        Log.e("DefaultPushDataHandler", "ignore push, parse error: " + pushData + ", " + e.toString());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
