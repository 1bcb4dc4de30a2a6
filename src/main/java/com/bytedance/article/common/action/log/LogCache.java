/*
 * Turns a file of newline-separated JSON log records into monitor uploads: uploadLogFile reads
 * lines into a queue and hands them to uploadBatch in chunks, and uploadBatch parses each line,
 * wraps the parsed objects with a lazily fetched header and sends them through AppHelpers. The
 * static entries map and the inner LogCacheEntry hold per-key timestamp and busy state for
 * callers. Upload failures inside uploadBatch surface as IllegalStateException and leave
 * uploadLogFile as IOException.
 */
package com.bytedance.article.common.action.log;

import android.content.Context;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.framwork.core.monitor.MonitorManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LogCache {
    public static final ConcurrentHashMap<String, LogCacheEntry> entries = new ConcurrentHashMap<>();
    public Context context;
    
    /**
     * Fetched from MonitorManager on the first upload and reused afterwards; volatile so uploads
     * on other threads see the stored value.
     */
    private volatile JSONObject header;
    
    public LogCache(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
    }
    
    void uploadLogFile(File file) throws IOException, JSONException {
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                LinkedList<String> batchLogs = new LinkedList<String>();
                inputStream = new FileInputStream(file);
                InputStreamReader streamReader = new InputStreamReader(inputStream);
                BufferedReader br = new BufferedReader(streamReader);
                String line;
                int length = 0;
                while ((line = br.readLine()) != null) {
                    batchLogs.add(line);
                    length++;
                    // Flushes after the 101st line, since the counter is checked after
                    // incrementing; uploadBatch drains the list, so counting restarts at zero.
                    if (length > 100) {
                        uploadBatch(batchLogs);
                        length = 0;
                    }
                }
                // Sends the remainder; an empty list yields no data key and so no upload.
                uploadBatch(batchLogs);
            } catch (IllegalStateException e) {
                throw new IOException(e);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
        }
    }
    
    private void uploadBatch(LinkedList<String> batchLogs) {
        try {
            JSONObject logObject = new JSONObject();
            JSONArray data = new JSONArray();
            String line;
            JSONObject obj;
            while (!batchLogs.isEmpty()) {
                line = batchLogs.poll();
                try {
                    obj = new JSONObject(line);
                    data.put(obj);
                } catch (Exception ignore) {

                }
            }
            // Lines that are not JSON objects are skipped, so a batch of only bad lines leaves
            // logObject empty and nothing is sent.
            if (data.length() > 0) {
                logObject.put("data", data);
            }
            if (logObject.length() > 0) {
                if (header == null) {
                    header = MonitorManager.getInstance().getHeaderInfo();
                }
                logObject.put("header", header);
                AppHelpers.uploadMonitorLogs(logObject.toString());
            }
        } catch (Throwable e) {
            e.printStackTrace();
            throw new IllegalStateException(e);
        }
    }
    
    public final class LogCacheEntry {
        public long lastUpdate = 0l;
        public boolean busy = false;
    }
    
}
