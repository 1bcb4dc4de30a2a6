/*
 * Reports device storage and memory sizes: total and free bytes of the data partition, available
 * RAM through ActivityManager, and total RAM from /proc/meminfo.
 */
package com.ss.ttm.system;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.FileReader;

public final class SystemMemory {

    private static long totalStorage = 0;
    /**
     * Once set, getStorageStats returns this same array, so free space is not read again on later
     * calls.
     */
    private static long[] storageCache;

    public static long[] getStorageStats() {
        if (storageCache == null) {
            // Index 0 holds total bytes and index 1 holds available bytes.
            long[] stats = new long[2];
            if (totalStorage == 0) {
                StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
                long blockSize = statFs.getBlockSize();
                long blockCount = statFs.getBlockCount();
                // Total is block count times block size; for example, 1,000,000 blocks of 4096
                // bytes give 4,096,000,000 bytes.
                totalStorage = blockCount * blockSize;
            }
            stats[0] = totalStorage;
            StatFs statFs = new StatFs(Environment.getDataDirectory().getPath());
            long blockSize = statFs.getBlockSize();
            long availableBlocks = statFs.getAvailableBlocks();
            stats[1] = (availableBlocks * blockSize);
            storageCache = stats;
        }
        return storageCache;
    }

    public static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(memoryInfo);
        // availMem is in bytes, so dividing by 1024 gives kB; for example, 2,097,152 bytes becomes
        // 2048.
        return memoryInfo.availMem / 1024L;
    }

    // Reads the first line of /proc/meminfo (MemTotal) and returns its value in kB
    public static long getTotalMemory() {
        BufferedReader reader = null;
        String str = null;
        try {
            reader = new BufferedReader(new FileReader("/proc/meminfo"), 8);
            str = reader.readLine();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception closeError) {
                    closeError.printStackTrace();
                }
            }
        }
        // Takes the text between the colon and the first k, so "MemTotal:  3951244 kB" yields
        // 3951244. If reading failed, str is null and this line throws.
        return Integer.parseInt(str.substring(str.indexOf(':') + 1, str.indexOf('k')).trim());
    }

}
