/*
 * Reads device identifiers and hardware facts and caches them in static fields: IMEI, UUID, total
 * memory, CPU count and screen resolution. Each of these is reused once it has been computed
 * successfully. IMEI and UUID also go to hidden files, so a value survives when the system source
 * fails. The IMEI file sits in the external Bling directory, and the UUID file sits in both an
 * internal Bling directory and the external one. Available memory and the MAC address are read
 * fresh on every call.
 */
package solid.util;

import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ss.android.common.util.AppHelpers;

import com.ss.android.common.util.MiscHelpers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.RandomAccessFile;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DeviceInfo {
    /**
     * The caches below treat an empty string or zero as not yet computed, so a failed read is
     * retried on the next call.
     */
    private static String imei;
    private static long totalMemory = 0;
    private static String uuid;
    private static int cpuCount = 0;
    private static String resolution = null;

    // imei
    @Nullable
    public static String getImei(Context context) {
        if (!TextUtils.isEmpty(imei)) return imei;

        // Starts empty, so if getDeviceId throws (for example a SecurityException when phone-state
        // permission is missing), control falls through to the saved copy.
        String temp = "";
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            temp = manager.getDeviceId();
        } catch (Throwable err) {
            // 读取失败时使用本地保存的 imei
        }
        // A fresh device id is saved, but saveImei never overwrites an existing file, so the first
        // id written stays on disk.
        if (TextUtils.isEmpty(temp)) temp = loadImei();
        else saveImei(temp);
        imei = temp;
        return temp;
    }

    private static synchronized void saveImei(String imei) {
        if (TextUtils.isEmpty(imei)) return;

        final File dir = new File(StoragePaths.externalDir);
        // The result of mkdirs is not checked. If the directory still does not exist, writeString
        // fails and returns false.
        if (!dir.exists()) dir.mkdirs();
        final File file = new File(dir, ".imei");
        if (!file.exists()) {
            FileUtils2.writeString(imei, file);
        }
    }

    private static synchronized String loadImei() {
        String value = "";
        final File file = new File(StoragePaths.externalDir, ".imei");
        // A missing file yields an empty string. readString closes the stream it is given, so
        // nothing needs closing here.
        if (!file.exists()) return value;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            value = FileUtils2.readString(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * Returns null when the Wi-Fi service is unavailable, has no connection info, or throws.
     */
    public static String getMacAddress(Context context) {
        try {
            WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * get total memory bytes
     */
    public static long getTotalMemory() {
        if (totalMemory > 0) return totalMemory;
        String str = null;
        RandomAccessFile file = null;
        try {
            // Only the first line is read. On Linux this is the MemTotal entry, given in kB.
            file = new RandomAccessFile("/proc/meminfo", "r");
            str = file.readLine(); // meminfo
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            MiscHelpers.closeQuietly(file);
        }

        if (TextUtils.isEmpty(str)) return 0;

        // The first run of digits is taken. For example, "MemTotal: 2048000 kB" gives 2048000, and
        // shifting left by 10 multiplies by 1024 to give 2097152000 bytes.
        Pattern p = Pattern.compile("(\\d+)");
        Matcher m = p.matcher(str);
        if (!m.find()) return 0;

        long kb = AppHelpers.parseLong(m.group(0));
        totalMemory = kb << 10;
        return totalMemory;
    }

    /**
     * get available memory bytes;
     */
    public static long getAvailableMemory(@NonNull Context context) {
        // Not cached, because the value changes over time. availMem is in bytes.
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    /**
     * get cpu processor size
     */
    public static int getCpuCount() {
        if (cpuCount > 0) return cpuCount;
        // matches() requires the whole name to be "cpu" plus exactly one digit, so cpu0 through
        // cpu9 are counted and entries such as cpufreq or cpuidle are not.
        final Pattern CPU_COUNT_PATTERN = Pattern.compile("cpu[0-9]");
        File cpuDir = new File("/sys/devices/system/cpu/");
        if (!cpuDir.exists() || !cpuDir.isDirectory()) return cpuCount;

        File[] cpuFiles = cpuDir.listFiles(new FilenameFilter() {
            public boolean accept(File dir, String filename) {
                return CPU_COUNT_PATTERN.matcher(filename).matches();
            }
        });
        // listFiles returns null on an I/O error. That leaves cpuCount at 0, so the next call
        // scans again.
        cpuCount = cpuFiles != null ? cpuFiles.length : 0;

        return cpuCount;
    }

    @NonNull
    public static String getUuid(Context context) {
        if (!TextUtils.isEmpty(uuid)) {
            return uuid;
        }
        // Lookup order is the .uuid file in internal files/Bling first, then the one in the
        // external Bling directory, then a new random UUID.
        File file = new File(context.getFilesDir(), "Bling");
        File file2 = new File(StoragePaths.externalDir);

        String uuidtmp = loadUuid(file);
        if (TextUtils.isEmpty(uuidtmp)) {
            uuidtmp = loadUuid(file2);
        }
        if (TextUtils.isEmpty(uuidtmp)) {
            uuidtmp = UUID.randomUUID().toString();
        }
        // Both copies are written after the lookup, but saveUuid skips files that already exist. A
        // value found in one place is therefore copied to the other without replacing anything.
        // For example, if only the external file exists, its value is returned and also written
        // internally.
        saveUuid(file, uuidtmp);
        saveUuid(file2, uuidtmp);

        uuid = uuidtmp;
        return uuidtmp;
    }

    private static synchronized void saveUuid(File dir, String uuid) {
        if (!dir.exists()) {
            dir.mkdirs();
        }
        final File file = new File(dir, ".uuid");
        if (!file.exists()) {
            FileUtils2.writeString(uuid, file);
        }
    }

    private static synchronized String loadUuid(File dir) {
        String value = "";
        // A missing directory or file yields an empty string, which the caller treats as not
        // found.
        if (!dir.exists()) {
            return value;
        }
        final File file = new File(dir, ".uuid");
        if (!file.exists()) return value;
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            value = FileUtils2.readString(fileInputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }

    /**
     * get screen resolution
     */
    public static String getResolution(Context context) {
        if (!TextUtils.isEmpty(resolution)) return resolution;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Built as width x height in pixels for the current orientation (for example "1080x1920")
        // and cached, so a later rotation does not change the returned value.
        resolution = metrics.widthPixels + "x" + metrics.heightPixels;
        return resolution;
    }

}
