/*
 * Keeps two in-memory maps of article reading state, loads them once from shared preferences, and
 * writes them back as JSON. itemPositions maps a key to an int, and records maps a key to a
 * RecordEntry pair; both are InfoLRUCache instances. Loads and saves run as AsyncTasks on one
 * single-thread executor, so the load queued by the constructor reads before any save writes.
 * syncRecords does nothing until the load's onPostExecute sets loaded, and both tasks stamp
 * lastSyncTime when they finish. sendPosition is separate and reports one read position to the
 * server on its own thread.
 */
package com.ss.android.article.base.feature.detail2.article;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.ss.android.article.base.feature.app.config.ApiUrls;
import com.ss.android.article.base.utils.prefs.PrefsStore;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.common.util.UrlBuilder;
import com.ss.android.newmedia.util.InfoLRUCache;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

public class ArticleRecordCache {
    /**
     * Volatile so the unlocked first check in getInstance sees a fully built instance.
     */
    private static volatile ArticleRecordCache instance;
    long lastSyncTime;
    private volatile boolean loaded;
    private ExecutorService executor;
    Map<String, Integer> itemPositions;
    Map<String, RecordEntry> records;

    public final void syncRecords(boolean immediately) {
        // Without this guard, a save issued before loading finishes would write the still-empty
        // maps over the stored JSON.
        if (!loaded) {
            return;
        }
        // toJsonStrings runs here on the caller's thread, so later map changes do not reach the
        // queued save. The other branch queues a save only when the clock is past lastSyncTime.
        if (immediately) {
            new SaveRecordTask().executeOnExecutor(this.executor, toJsonStrings());
        } else if (System.currentTimeMillis() - this.lastSyncTime > 0) {
            new SaveRecordTask().executeOnExecutor(this.executor, toJsonStrings());
        }
    }

    /**
     * Index 0 holds itemPositions as a flat object, e.g. {"a":3}, and index 1 holds records as
     * nested objects, e.g. {"k":{"itemKey":"x","record":2}}. If a put throws, whatever was already
     * added is still serialized.
     */
    private String[] toJsonStrings() {
        String[] entryStr = new String[2];
        JSONObject posArray = new JSONObject();
        try {
            for (Map.Entry<String, Integer> entry : this.itemPositions.entrySet()) {
                posArray.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONObject recArray = new JSONObject();
        try {
            for (Map.Entry<String, RecordEntry> entry2 : this.records.entrySet()) {
                JSONObject recEntry = new JSONObject();
                recEntry.put("itemKey", entry2.getValue().itemKey);
                recEntry.put("record", entry2.getValue().record);
                recArray.put(entry2.getKey(), recEntry);
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
        }
        entryStr[0] = posArray.toString();
        entryStr[1] = recArray.toString();
        return entryStr;
    }

    private ArticleRecordCache() {
        this.itemPositions = new InfoLRUCache(128, 32);
        this.records = new InfoLRUCache(128, 8);
        this.executor = Executors.newSingleThreadExecutor();
        // Queued first on the single-thread executor, so its background read runs before any save
        // task.
        new LoadRecordTask().executeOnExecutor(this.executor, new Void[0]);
    }

    public static ArticleRecordCache getInstance() {
        if (instance == null) {
            synchronized (ArticleRecordCache.class) {
                if (instance == null) {
                    instance = new ArticleRecordCache();
                }
            }
        }
        return instance;
    }

    /**
     * Fire and forget: nothing is returned, and a failed request is only printed by LogSendThread.
     */
    public static void sendPosition(long itemId, int position) {
        new LogSendThread(itemId, position).start();
    }

    public static final class RecordEntry {
        String itemKey;
        int record;

        public RecordEntry(String itemKey, int record) {
            this.itemKey = itemKey;
            this.record = record;
        }
    }

    static final class LogSendThread extends CancelableThread {
        private long itemId;
        private long position;

        LogSendThread(long itemId, int position) {
            this.itemId = itemId;
            this.position = position;
        }

        @Override
        public final void run() {
            UrlBuilder urlBuilder = new UrlBuilder(ApiUrls.ArticleReadPositionUrl);
            urlBuilder.addParam("item_id", this.itemId);
            urlBuilder.addParam("article_position", this.position);
            try {
                NetworkUtils.executeGet(-1, urlBuilder.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    final class LoadRecordTask extends AsyncTask<Void, Void, String[]> {
        private LoadRecordTask() {
        }

        @Override
        protected final String[] doInBackground(Void... params) {
            PrefsStore.getInstance();
            // A missing key yields an empty string, which onPostExecute fails to parse, so that
            // map stays empty.
            String articleRecord = PrefsStore.getString2("sp_article_record", "sp_article_record@article_record", "");
            PrefsStore.getInstance();
            return new String[]{articleRecord,
                    PrefsStore.getString2("sp_article_record", "sp_article_record@serial_record", "")};
        }

        @Override
        protected final void onPostExecute(String[] result) {
            // Both maps are cleared before parsing, so loaded data replaces rather than merges.
            // Each map is parsed in its own try, so a bad positions string does not stop the
            // records from loading.
            itemPositions.clear();
            records.clear();
            try {
                JSONObject positions = new JSONObject(result[0]);
                Iterator<String> iterator = positions.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    itemPositions.put(key, positions.optInt(key));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject serials = new JSONObject(result[1]);
                Iterator<String> iterator = serials.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // A value that is not an object gives null here, and the next line then
                    // throws. That ends parsing of the remaining records, though entries already
                    // added stay.
                    JSONObject recEntry = serials.optJSONObject(key);
                    records.put(key, new RecordEntry(recEntry.optString("itemKey"), recEntry.optInt("record")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Set last so that syncRecords cannot save before both maps are filled.
            lastSyncTime = System.currentTimeMillis();
            loaded = true;
        }
    }

    final class SaveRecordTask extends AsyncTask<String, Void, Void> {
        private SaveRecordTask() {
        }

        @Override
        protected final Void doInBackground(String... params) {
            PrefsStore.getInstance();
            SharedPreferences.Editor editor = PrefsStore.getEditor("sp_article_record");
            // Both keys are written only for exactly two strings, in the order toJsonStrings
            // produces them. commit still runs otherwise and writes nothing new.
            if (params != null && params.length == 2) {
                editor.putString("sp_article_record@article_record", params[0]);
                editor.putString("sp_article_record@serial_record", params[1]);
            }
            editor.commit();
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            lastSyncTime = System.currentTimeMillis();
        }
    }
}
