/*
 * Background task that asks the registry for the UploadFileCache of its type, uploads every listed
 * file through the shared LogCache and deletes each file once its upload returns, then clears the
 * busy flag of the given entry.
 */
package com.bytedance.article.common.action.log;

import android.text.TextUtils;

import com.bytedance.article.common.action.UploadFileCache;

import com.bytedance.frameworks.core.thread.ThreadTask;

import java.io.File;
import java.util.List;

public final class LogCacheUploader extends ThreadTask {
    private LogCache.LogCacheEntry entry;
    private LogCache cache;
    private String type;
    
    public LogCacheUploader(LogCache cache, String type, LogCache.LogCacheEntry cacheEntry) {
        this.cache = cache;
        this.type = type;
        this.entry = cacheEntry;
    }
    
    @Override
    public void run() {
        try {
            UploadFileCache logCacheImpl = LogCacheRegistry.getCache(type);
            if (logCacheImpl != null) {
                List<String> files = logCacheImpl.getLogFiles();
                if (files != null && !files.isEmpty()) {
                    for (String path : files) {
                        // Errors are caught per file, so one failed upload or delete does not stop
                        // the rest; a file whose upload throws is not deleted.
                        try {
                            if (TextUtils.isEmpty(path)) {
                                continue;
                            }
                            File file = new File(path);
                            if (file.exists()) {
                                cache.uploadLogFile(file);
                                if (file.exists() && !file.delete()) {
                                    throw new RuntimeException("file delete failed");
                                }
                            }
                        } catch (Throwable e) {
                            //nothing to do
                        }
                    }
                }
            }
            // Reached only when the lookup does not throw; an empty type skips this line and
            // leaves busy as it was.
            entry.busy = false;
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
