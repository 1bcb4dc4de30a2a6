/*
 * Captures the main thread's stack when a scheduled dump fires on its own HandlerThread, queues
 * the formatted stacks and uploads them in batches as lag events. Dumps are scheduled from outside
 * through handler and dumpTask; uploads start when the queue grows past 20 entries, or from onTick
 * once ten minutes have passed since the last upload. The reporting flag doubles as a back-off
 * switch: a 5xx response sets it, dumping stops while it is set, and onTick clears it after thirty
 * minutes.
 */
package com.bytedance.article.common.caton;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.frameworks.core.thread.ThreadExecutor;
import com.bytedance.frameworks.core.thread.ThreadTask;
import com.bytedance.frameworks.baselib.network.http.exception.HttpResponseException;
import com.bytedance.framwork.core.monitor.MonitorManager;
import com.bytedance.framwork.core.monitor.MonitorNetUtil;

import java.util.LinkedList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatonDumper implements MonitorManager.TickListener {
    
    /**
     * Shared between the dump thread and the executor upload task; every access is synchronized on
     * the list itself.
     */
    private final static LinkedList pendingStacks = new LinkedList();
    
    /**
     * True means uploads recently hit a server error and dumping is paused, not that an upload is
     * in progress.
     */
    private volatile static boolean reporting = false;
    
    private volatile long lastFailureTime;
    
    private static volatile CatonDumper instance;
    
    private JSONObject header;
    
    private volatile long lastUploadTime;
    
    Handler handler;
    
    private HandlerThread dumpThread; 
    
    Runnable dumpTask = new Runnable() {
        
        @Override
        public void run() {
            try {
                if (reporting || !AppHelpers.isMonitorFeatureOn("caton_monitor")) {
                    return;
                }
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    return;
                }
                StringBuilder sb = new StringBuilder();
                StackTraceElement[] ses = Looper.getMainLooper().getThread().getStackTrace();
                int maxDepth = 50;
                int dumpedDepth = 0;
                for (StackTraceElement se : ses) {
                    dumpedDepth++;
                    sb.append("\tat " + se.getClassName())
                        .append(".")
                        .append(se.getMethodName())
                        .append("(")
                        .append(se.getFileName())
                        .append(":")
                        .append(se.getLineNumber())
                        .append(")\n");
                    // The check follows the append, so up to 51 frames are kept.
                    if (dumpedDepth > maxDepth) {
                        break;
                    }
                }
                boolean needUpload = false;
                synchronized (pendingStacks) {
                    // Size is checked before adding, so an upload is requested when the queue
                    // already holds 21 stacks, leaving 22 to send.
                    if (pendingStacks.size() > 20) {
                        needUpload = true;
                    }
                    pendingStacks.add(sb.toString());
                }
                if (needUpload) {
                    reportStacks();
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
            
        }
    };
    
    private CatonDumper() {
        dumpThread =  new HandlerThread("caton_dump_stack");
        dumpThread.start();
        // The thread is started first so getLooper can return its looper; dumpTask therefore runs
        // off the main thread.
        handler = new Handler(dumpThread.getLooper());
        MonitorManager.addTickListener(this);
    }
    
    static CatonDumper getInstance() {
        if (instance == null) {
            synchronized (CatonDumper.class) {
                if (instance == null) {
                    instance = new CatonDumper();
                }
            }
        }
        return instance;
    }
    
    static long getThresholdMs() {
        // A configured threshold below 20 ms is ignored: 10 gives 500, while 800 gives 800.
        if (MonitorManager.getInstance() != null && MonitorManager.getInstance().catonThreshold >= 20) {
            return MonitorManager.getInstance().catonThreshold;
        }
        return 500L;
    }
    
    //onTick主要用于检测上报的错误状态，若上一次上报有遇到问题，需要进行退避
    @Override
    public void onTick() {
        long now = System.currentTimeMillis();
        if (reporting) {
            // Back-off lasts 1,800,000 ms (30 minutes) from the last server failure.
            if (now - lastFailureTime > 1000 * 60 * 30l) {
                reporting = false;
            }
        }
        // Runs every 10 minutes (600,000 ms) regardless of back-off or queue size; an empty queue
        // still resets the timer.
        if (now - lastUploadTime > 1000 * 60 * 10l) {
            reportStacks();
        }
    }
    
    private void reportStacks() {
        ThreadExecutor.getInstance().submit(new ThreadTask() {
            @Override
            public void run() {
                try {
                    // Stamped at task start, so empty or failed uploads also restart the
                    // ten-minute interval.
                    lastUploadTime = System.currentTimeMillis();
                    LinkedList temp = new LinkedList();
                    // The queue is copied and cleared under the lock so the network call runs
                    // without blocking new dumps; stacks taken here are not put back if the upload
                    // fails.
                    synchronized (pendingStacks) {
                        temp.addAll(pendingStacks);
                        pendingStacks.clear();
                    }
                    if (!temp.isEmpty()) {
                        JSONObject logObject = new JSONObject();
                        JSONArray data = new JSONArray();
                        while (!temp.isEmpty()) {
                            String stackContent = (String)temp.poll();
                            if (!TextUtils.isEmpty(stackContent)) {
                                JSONObject obj = new JSONObject();
                                obj.put("stack", stackContent);
                                // The timestamp is the upload time, not the time the stack was
                                // captured.
                                obj.put("timestamp", System.currentTimeMillis());
                                obj.put("event_type", "lag");
                                data.put(obj);
                            }
                        }
                        logObject.put("data", data);
                        if (header == null) {
                            header = MonitorManager.getInstance().getHeaderInfo();
                        }
                        logObject.put("header", header);
                        try {
                            if (MonitorManager.getInstance() != null) {
                                MiscHelpers.postBytes(MonitorManager.getInstance().buildRequestUrl("http://lag-report.example/collect/"), 
                                        logObject.toString().getBytes(), 
                                        MonitorNetUtil.CompressType.GZIP, "application/json; charset=utf-8", 
                                        true);
                            }
                        } catch (Throwable e) {
                            int serverErrorCode = -1;
                            if (e instanceof HttpResponseException) {
                                serverErrorCode = ((HttpResponseException)e).getStatusCode();
                            }
                            // Only an HTTP status from 500 to 600 starts back-off; other failures
                            // just drop this batch.
                            if (serverErrorCode >= 500 && serverErrorCode <= 600) {
                                lastFailureTime = System.currentTimeMillis();
                                reporting = true;
                            }
                        }
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
