/*
 * A process-wide store, keyed by download id, that tells registered listeners of each download's
 * progress. Status changes and events are posted to the main thread. There a runnable reads the
 * last recorded state and computes a speed from it, records the new state with its time, and calls
 * every listener. The maps are plain HashMaps and are changed by the posted runnables on the main
 * thread.
 */
package com.ss.android.download;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ss.android.common.download.DownloadListener;
import com.ss.android.common.download.DownloadStatus2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The listeners of each download (held weakly), the last state told to them and the extra the app
 * keeps with a download; tells the listeners of each change on the main thread.
 */
public final class DownloadInfoStore {

    /**
     * Created lazily under the class lock in getInstance; the context given there is not used.
     */
    private static DownloadInfoStore sInstance;

    /**
     * Keyed by download id. The listeners are weak keys, so one that is no longer referenced
     * elsewhere drops out, and the Boolean values carry no meaning.
     */
    public final Map<Long, WeakHashMap<DownloadListener, Boolean>> listeners = new HashMap<>();
    /**
     * The last state told for each download, stored as a TimedStatus with the time it was
     * recorded.
     */
    public final Map<Long, DownloadStatus2> infos = new HashMap<>();
    public final Map<Long, String> extras = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private DownloadInfoStore() {
    }

    public static synchronized DownloadInfoStore getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DownloadInfoStore();
        }
        return sInstance;
    }

    public void hideNotification(Context context, long downloadId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            // The id is cast to int, the same notification id that DownloadNotifier uses.
            manager.cancel((int) downloadId);
        }
    }

    /** The speed is the bytes gained since the last state told, per second. */
    void onStatusChanged(Context context, final DownloadStatus2 status) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WeakHashMap<DownloadListener, Boolean> set = listeners.get(status.id);
                DownloadStatus2 last = infos.get(status.id);
                long now = System.currentTimeMillis();
                long speed = 0;
                // Speed needs an earlier timed state and a later clock; for example, 1,000,000
                // bytes then 1,500,000 bytes 2000 ms later gives 500,000 × 1000 / 2000 = 250,000
                // bytes per second, and it stays 0 when no time has passed.
                if (last instanceof TimedStatus && now > ((TimedStatus) last).time) {
                    speed = (status.currentBytes - last.currentBytes) * 1000 / (now - ((TimedStatus) last).time);
                }
                // With no listeners registered, the new state is not recorded, so the next speed
                // is measured from an older state or none.
                if (set == null) {
                    return;
                }
                infos.put(status.id, new TimedStatus(status, now));
                // the listeners' events are the notifier's types: running, paused, ended
                int event = DownloadNotifier.typeOf(status.status);
                // The keys are copied first, so a listener can register or unregister during its
                // callback without breaking the loop.
                for (DownloadListener listener : new ArrayList<>(set.keySet())) {
                    listener.onStatusChanged(status, event, status.totalBytes, status.currentBytes, speed);
                }
            }
        });
    }

    /** Tells the download's listeners an event with its last state (4: the app of its APK is installed). */
    public void notifyListeners(final long downloadId, final int event) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                WeakHashMap<DownloadListener, Boolean> set = listeners.get(downloadId);
                DownloadStatus2 last = infos.get(downloadId);
                // Both listeners and a recorded state are needed; otherwise the event is dropped.
                if (set == null || last == null) {
                    return;
                }
                for (DownloadListener listener : new ArrayList<>(set.keySet())) {
                    // The speed is always 0 here, because no new byte count is involved.
                    listener.onStatusChanged(last, event, last.totalBytes, last.currentBytes, 0);
                }
            }
        });
    }

    /**
     * A copy of a status together with the time it was recorded, which the next change needs for
     * its speed.
     */
    private static final class TimedStatus extends DownloadStatus2 {
        final long time;

        TimedStatus(DownloadStatus2 status, long time) {
            this.id = status.id;
            this.status = status.status;
            this.totalBytes = status.totalBytes;
            this.currentBytes = status.currentBytes;
            this.filePath = status.filePath;
            this.time = time;
        }
    }
}
