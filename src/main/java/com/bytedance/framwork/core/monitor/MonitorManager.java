/*
 * A lazily created singleton: the first init fixes the header and the settings. Its constructor
 * schedules a repeating tick on the main thread that calls every registered listener once a
 * minute. Listeners sit in a static list, so they may register before or after init, but they are
 * ticked only once an instance exists.
 */
package com.bytedance.framwork.core.monitor;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONObject;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The performance monitor of the process, set going by MonitorUtils.initMonitor: it keeps the
 * report header (the app's and device's fields), the monitor's settings, and ticks its listeners
 * once a minute.
 * Report URLs go through buildRequestUrl, which adds the header's fields as query parameters and,
 * where the settings name a report host, sends the report there.
 */
public final class MonitorManager {
    private static final long TICK_INTERVAL = 60 * 1000L;
    private static volatile MonitorManager sInstance;
    /**
     * The list is copy-on-write, so a listener may register during a tick without disturbing the
     * loop.
     */
    private static final List<TickListener> tickListeners = new CopyOnWriteArrayList<>();
    private final JSONObject header;
    public long catonThreshold;
    public String fileReportUrl;
    public String reportHost;
    private final Handler handler;
    /**
     * Runs on the main looper and posts itself again after calling the listeners, so ticks
     * continue for the life of the process.
     */
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            for (TickListener listener : tickListeners) {
                // A listener that throws is skipped, so the others still run and the next tick is
                // still posted.
                try {
                    listener.onTick();
                } catch (Throwable ignored) {
                }
            }
            MonitorManager.this.handler.postDelayed(this, TICK_INTERVAL);
        }
    };

    public interface TickListener {
        void onTick();
    }

    private MonitorManager(JSONObject header, MonitorUtils.DefaultConfig config) {
        // A null header becomes an empty object, so buildRequestUrl can iterate it without a null
        // check.
        this.header = header != null ? header : new JSONObject();
        // Without a config, the settings stay at 0 and null.
        if (config != null) {
            this.catonThreshold = config.catonThreshold;
            this.fileReportUrl = config.fileReportUrl;
            this.reportHost = config.reportHost;
        }
        this.handler = new Handler(Looper.getMainLooper());
        this.handler.postDelayed(this.tick, TICK_INTERVAL);
    }

    static synchronized MonitorManager init(JSONObject header, MonitorUtils.DefaultConfig config) {
        if (sInstance == null) {
            // Only the first call builds the instance; later headers and configs are ignored, and
            // the first instance is returned.
            sInstance = new MonitorManager(header, config);
        }
        return sInstance;
    }

    public static MonitorManager getInstance() {
        // Returns null until init has run.
        return sInstance;
    }

    public static void addTickListener(TickListener listener) {
        // Null listeners and listeners already registered are skipped.
        if (listener != null && !tickListeners.contains(listener)) {
            tickListeners.add(listener);
        }
    }

    public final JSONObject getHeaderInfo() {
        return this.header;
    }

    /**
     * The URL with each header field as a query parameter; with a report host in the settings
     * ("http://127.0.0.1:8080"), the URL's scheme and host are that host's.
     */
    public final String buildRequestUrl(String url) {
        // A null or empty URL comes back unchanged.
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        Uri uri = Uri.parse(url);
        Uri.Builder builder = uri.buildUpon();
        if (!TextUtils.isEmpty(this.reportHost)) {
            Uri host = Uri.parse(this.reportHost);
            // Only the scheme and the authority are swapped; the path and the query stay the URL's
            // own.
            builder.scheme(host.getScheme()).encodedAuthority(host.getEncodedAuthority());
        }
        Iterator<String> keys = this.header.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = this.header.opt(key);
            // Nested objects are skipped, and a key already in the URL's query keeps its value.
            // For example, a query with aid=13 and a header with aid, os and a nested object gains
            // only os.
            if (value != null && !(value instanceof JSONObject) && uri.getQueryParameter(key) == null) {
                builder.appendQueryParameter(key, String.valueOf(value));
            }
        }
        return builder.build().toString();
    }
}
