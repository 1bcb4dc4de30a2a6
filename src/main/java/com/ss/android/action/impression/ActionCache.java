/*
 * Process-wide singleton that owns every open ActionSession and turns their impressions into
 * ImpressionData batches. A session leaves the open list through packAndClear, whose batch goes to
 * callback (DefaultCallback parks it in pending). A message with what 100 on handler runs pack on
 * the cache's own thread: pack drains pending, takes the impressions of every still-open session,
 * publishes the result in packedImpressions, then resets packState and notifies under its monitor.
 * Sessions are guarded by this, pending by its own list and the published result by packState.
 */
package com.ss.android.action.impression;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.ss.android.model.ImpressionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * The impression sessions of the app's lists. A list's session is packed when the list goes away:
 * its impressions become an ImpressionData of the app session (sessionStartTime) handed to the
 * callback. Asked to pack (message 100 on its handler), it hands the packed impressions, with those
 * of the sessions still open, to packedImpressions and wakes the waiters on packState.
 */
public final class ActionCache {

    /** Writes a value into a JSON object, in place of JSONObject.put. */
    public interface JsonWriter {
        /**
         * Lets a caller swap in its own way of writing a JSON value.
         */
        void put(JSONObject json, String key, Object value) throws JSONException;
    }

    /** Told of the impressions of a packed session. */
    public interface Callback {
        void onImpressionsPacked(ActionCache cache, List<ImpressionData> impressions);
    }

    /** Keeps the packed impressions until the next pack asks for them. */
    public static final class DefaultCallback implements Callback {
        @Override
        public void onImpressionsPacked(ActionCache cache, List<ImpressionData> impressions) {
            // Locks pending, the same monitor pack uses to drain it, so additions from any thread
            // are not lost between copy and clear.
            synchronized (cache.pending) {
                cache.pending.addAll(impressions);
            }
        }
    }

    private static ActionCache sInstance;

    /**
     * Read at pack time into each ImpressionData.sessionId, so a batch carries the value current
     * when it was packed, not when the list opened.
     */
    public final AtomicLong sessionStartTime = new AtomicLong();
    /**
     * pack sets this to 0 and calls notifyAll inside synchronized(packState), so a waiter must
     * wait on the same object and re-check the value after waking.
     */
    public final AtomicInteger packState = new AtomicInteger();
    public List<ImpressionData> packedImpressions;
    public JsonWriter jsonWriter;
    public Callback callback;
    public Map<String, ActionSession> sessions;
    public final Handler handler;

    private final List<ImpressionData> pending = new ArrayList<>();
    private final List<ActionSession> open = new ArrayList<>();
    private ActionSession defaultSession;

    private ActionCache() {
        HandlerThread thread = new HandlerThread("ActionCache");
        thread.start();
        // The handler runs on a dedicated HandlerThread started in the constructor, so pack never
        // runs on the caller's thread.
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 100) {
                    pack();
                }
            }
        };
    }

    /**
     * Lazy singleton; the class-level lock keeps two threads from each creating a cache and its
     * handler thread.
     */
    public static synchronized ActionCache getInstance() {
        if (sInstance == null) {
            sInstance = new ActionCache();
        }
        return sInstance;
    }

    /** A list of a type can be tracked by its own session when it has a key. */
    public static boolean isSupported(int listType, String key) {
        // listType is not consulted; any non-empty key qualifies, for example ("", ) gives false
        // and "feed" gives true.
        return !TextUtils.isEmpty(key);
    }

    /**
     * Created once and registered in the open list through newSession, so pack includes it under
     * the key "default".
     */
    public synchronized ActionSession getDefaultSession() {
        if (defaultSession == null) {
            defaultSession = newSession(0, "default", null);
        }
        return defaultSession;
    }

    /**
     * Every new session joins the open list and so is included in each pack until packAndClear
     * removes it.
     */
    public synchronized ActionSession newSession(int listType, String key, String extra) {
        ActionSession session = new ActionSession(listType, key, extra);
        open.add(session);
        return session;
    }

    /** Packs the session's impressions for the app session and closes it. */
    public void packAndClear(ActionSession session, String key) {
        if (session == null) {
            return;
        }
        synchronized (this) {
            // Removing under the lock keeps later packs from seeing the session; if a pack copied
            // it just before, takeImpressions still hands each impression to only one of them.
            open.remove(session);
        }
        List<ImpressionData> data = new ArrayList<>();
        addImpressions(data, session, key);
        Callback callback = this.callback;
        // With no callback, or nothing packed because the session was empty or the key empty, the
        // call ends here.
        if (callback != null && !data.isEmpty()) {
            callback.onImpressionsPacked(this, data);
        }
    }

    private void addImpressions(List<ImpressionData> data, ActionSession session, String key) {
        // Impressions are taken before the key check, so a call with an empty key still leaves the
        // session empty.
        JSONArray impressions = session.takeImpressions();
        if (impressions.length() == 0 || TextUtils.isEmpty(key)) {
            return;
        }
        ImpressionData impression = new ImpressionData();
        impression.keyName = key;
        impression.listType = session.listType;
        // sessionId is stamped from the current sessionStartTime.
        impression.sessionId = sessionStartTime.get();
        impression.impressions = impressions;
        impression.extra = session.extra;
        data.add(impression);
    }

    private void pack() {
        // pending is drained before the open sessions are read, so a batch parked by packAndClear
        // during the pack waits for the next one.
        List<ImpressionData> data = new ArrayList<>();
        synchronized (pending) {
            data.addAll(pending);
            pending.clear();
        }
        List<ActionSession> sessions;
        synchronized (this) {
            // A snapshot of the open list under the lock, so sessions opened or closed during the
            // loop neither break the iteration nor get taken twice.
            sessions = new ArrayList<>(open);
        }
        for (ActionSession session : sessions) {
            addImpressions(data, session, session.sessionKey);
        }
        // packedImpressions is written inside the same monitor that notifies, so a woken waiter
        // reads the new list.
        synchronized (packState) {
            packedImpressions = data;
            packState.set(0);
            packState.notifyAll();
        }
    }
}
