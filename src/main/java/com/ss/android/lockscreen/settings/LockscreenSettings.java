/*
 * Keeps the lockscreen on/off switch in sync with the server on a shared Timer. init must run
 * first, because it sets the context and SettingsStore that the timer task reads, then schedules
 * the task at once and every four hours. Each run stores the fetched flag and calls startDaemon on
 * every registered LockscreenManager. Subscribers live in one list whose own lock guards both
 * registration and notification.
 */
package com.ss.android.lockscreen.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.ss.android.common.util.UrlUtils;
import com.ss.android.lockscreen.LockscreenManager;
import com.ss.android.lockscreen.storage.prefs.PrefsStore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public final class LockscreenSettings {
    /**
     * A single Timer thread runs the task, so the fetch and the startDaemon calls happen on that
     * thread, not the caller's.
     */
    private static Timer timer;
    private static TimerTask refreshTask;
    private static Context appContext;
    private static SettingsStore settingsStore;

    static {
        timer = new Timer();
        // Fetches the lockscreen switch from the server and notifies the subscribers.
        refreshTask = new TimerTask() {
            public final void run() {
                Context context = appContext;
                StringBuilder urlBuilder = new StringBuilder(UrlUtils.buildApiUrl("/data/stream/tt_sl/app_setting/v1/?"));
                AppHelpers.appendCommonParams(urlBuilder, context);
                String spipeUrl = urlBuilder.toString();
                // Nothing is fetched unless the manager has an observer, and an empty response is
                // skipped; in both cases the stored flag is untouched and no subscriber is
                // notified.
                if (LockscreenManager.getInstance().observer != null) {
                    String response = LockscreenManager.getInstance().observer.get(spipeUrl);
                    if (!MiscHelpers.isEmpty(response)) {
                        try {
                            JSONObject json = new JSONObject(response);
                            SettingsStore store = LockscreenSettings.settingsStore;
                            JSONObject lockscreenSetting = json.optJSONObject("lockscreen_setting");
                            // Without lockscreen_setting the stored flag is kept but subscribers
                            // are still notified; a missing is_lockscreen_enable is stored as
                            // false.
                            if (lockscreenSetting != null) {
                                PrefsStore prefsStore = store.prefs;
                                boolean enabled = lockscreenSetting.optBoolean("is_lockscreen_enable", false);
                                SharedPreferences.Editor editor = prefsStore.prefs.edit();
                                editor.putBoolean("is_lockscreen_enable", enabled);
                                editor.apply();
                            }
                            // Notification holds the list lock, so an addSubscriber call made
                            // meanwhile waits until every startDaemon call returns.
                            synchronized (subscribers) {
                                Iterator iterator = subscribers.iterator();

                                while (iterator.hasNext()) {
                                    Subscriber2 subscriber = (Subscriber2) iterator.next();
                                    subscriber.target.startDaemon();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        };
        // Assigned here although the field is declared below; that declaration has no initializer,
        // so this list stays.
        subscribers = new ArrayList<>();
    }

    private static ArrayList<Subscriber2> subscribers;

    /**
     * A null context throws. A second call schedules the same TimerTask again, which Timer rejects
     * with IllegalStateException.
     */
    public static void init(Context context, String key) {
        if (context == null) {
            throw new RuntimeException("context is null");
        } else {
            appContext = context;
            settingsStore = new SettingsStore(context, key);
            // Refresh every four hours.
            timer.schedule(refreshTask, 0L, 14400000L);
        }
    }

    public static SettingsStore getSettingsStore() {
        return settingsStore;
    }

    /**
     * Duplicates are found by identity, not equals. Two Subscriber2 objects wrapping the same
     * manager are both added, so that manager gets startDaemon twice per refresh.
     */
    public static void addSubscriber(Subscriber2 subscriber) {
        synchronized (subscribers) {
            boolean find = false;
            Iterator iterator = subscribers.iterator();

            while (iterator.hasNext()) {
                Subscriber2 subItem = (Subscriber2) iterator.next();
                if (subItem == subscriber) {
                    find = true;
                    break;
                }
            }

            if (!find) {
                subscribers.add(subscriber);
            }

        }
    }

    public static final class Subscriber2 {
        public LockscreenManager target;

        public Subscriber2(LockscreenManager target) {
            this.target = target;
        }
    }
}
