/*
 * Background task that uploads the report files listed by the registry cache for its type to a
 * file-report endpoint, deleting each file the server accepts.
 */
package com.bytedance.article.common.action.report;

import android.text.TextUtils;

import com.bytedance.article.common.action.UploadFileCache;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.frameworks.core.thread.ThreadTask;
import com.bytedance.framwork.core.monitor.MonitorManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public final class ReportFileCacheUploader extends ThreadTask {
    private String type;
    private long limit;
    
    public ReportFileCacheUploader(String type, long limit) {
        this.type = type;
        this.limit = limit;
    }
    
    @Override
    public void run() {
        try {
            UploadFileCache reportFileCacheImpl = ReportRegistry.getCache(type);
            List<String> files = reportFileCacheImpl.getReportFiles();
            List<File> ffiles = new ArrayList<>();
            long length = 0;
            // Sizes are summed in list order; once the running total passes limit the whole run
            // ends with nothing uploaded. For example, with limit 1000 and files of 400 and 700
            // bytes the total reaches 1100 on the second file and the task returns.
            for (String f : files) {
                File file = new File(f);
                length += file.length();
                if (length > limit) {
                    return;
                }
                ffiles.add(file);
            }
            
            for (File f : ffiles) {
                String path = f.getAbsolutePath();
                try {
                    // Falls back to the built-in endpoint when MonitorManager has no configured
                    // URL.
                    String collectUrl = MonitorManager.getInstance().fileReportUrl;
                    if (TextUtils.isEmpty(collectUrl)) {
                        collectUrl = "http://file-report.example/file_report/upload";
                    }
                    String result = MiscHelpers.uploadFile(MonitorManager.getInstance().buildRequestUrl(collectUrl), f, "UTF-8");
                    JSONObject json = new JSONObject(result);
                    String message = json.optString("message");
                    // Only a response whose message equals success, ignoring case, deletes the
                    // file; otherwise, or on any error, the file stays on disk.
                    boolean success = "success".equalsIgnoreCase(message);
                    if (success) {
                        f.delete();
                    }
                } catch (Throwable ignore) {
                    
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        
    }
}
