/*
 * Answers questions about installed packages and apk files, builds and checks intents, opens the
 * dialer, and names the current process, using PackageManager, ActivityManager and
 * TelephonyManager. Most public methods are aliases that forward to one implementation, so a
 * change to isAppInstalled, isApkFileInstalled, getLaunchIntent, isIntentAvailable or dial reaches
 * all of their aliases. The only shared state is two static strings: the process name, cached on
 * the first successful lookup, and the push process suffix, which setPushProcessSuffix must set
 * before isServiceProcess can return true. Null or empty arguments give false, null or nothing
 * rather than an exception, except in getCacheDirPath, which uses the context directly.
 */
package com.ss.android.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.io.File;
import java.util.List;

/**
 * Questions about installed apps, the current process, intents, and phone calls. The callers name
 * several of these operations in more than one way; each name does the same thing.
 */
public final class AppUtils {

    /**
     * Filled by the first lookup that finds this pid and reused from then on; while it is still
     * null, every call repeats the query.
     */
    private static String sCurProcessName;
    /**
     * Set only through setPushProcessSuffix; while it is null, isServiceProcess always returns
     * false.
     */
    private static String sPushProcessSuffix;

    private AppUtils() {
    }

    // ---- installed packages

    public static boolean isAppInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flags 0 ask for no extra package details; a missing package is reported by
            // NameNotFoundException, so the catch is the usual false path.
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isInstalledApp(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    public static boolean isInstalled(Context context, String packageName) {
        return isAppInstalled(context, packageName);
    }

    /**
     * Whether the package inside the apk file is installed at that version or later.
     */
    public static boolean isApkFileInstalled(Context context, String apkPath) {
        // Checking that the file exists first lets a missing path return false without asking the
        // package manager.
        if (context == null || TextUtils.isEmpty(apkPath) || !new File(apkPath).exists()) {
            return false;
        }
        PackageManager pm = context.getPackageManager();
        // Reads the package name and versionCode from the archive itself; a file that cannot be
        // parsed as an apk gives null and so false.
        PackageInfo apk = pm.getPackageArchiveInfo(apkPath, 0);
        if (apk == null) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(apk.packageName, 0);
            // An installed copy at the same or a newer versionCode counts: installed 120 against
            // an apk of 118 gives true, and installed 117 gives false.
            return installed.versionCode >= apk.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isApkInstalled(Context context, String apkPath) {
        return isApkFileInstalled(context, apkPath);
    }

    /**
     * A downloaded apk can be opened (rather than installed) when its app is already installed.
     */
    public static boolean canOpenFile(Context context, String apkPath) {
        return isApkFileInstalled(context, apkPath);
    }

    // ---- intents

    public static Intent getLaunchIntent(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return null;
        }
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            // NEW_TASK is needed so the intent can be started from a context that is not an
            // Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    public static Intent getLaunchIntentForPackage(Context context, String packageName) {
        return getLaunchIntent(context, packageName);
    }

    public static Intent getOpenAppIntent(Context context, String packageName) {
        return getLaunchIntent(context, packageName);
    }

    /**
     * The app's launcher intent brought to the front without starting it anew.
     */
    public static Intent getHomeIntent(Context context, String packageName) {
        Intent intent = getLaunchIntent(context, packageName);
        if (intent != null) {
            // With the package cleared, the intent still names the component that
            // getLaunchIntentForPackage set, so it targets the same launcher activity.
            intent.setPackage(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        return intent;
    }

    public static boolean isIntentAvailable(Context context, Intent intent) {
        if (context == null || intent == null) {
            return false;
        }
        // MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, which
        // startActivity requires for implicit intents; a null list counts as no match.
        List<?> list = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && !list.isEmpty();
    }

    public static boolean canHandleIntent(Context context, Intent intent) {
        return isIntentAvailable(context, intent);
    }

    public static boolean isIntentResolvable(Context context, Intent intent) {
        return isIntentAvailable(context, intent);
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        return isIntentAvailable(context, intent);
    }

    // ---- phone calls

    /**
     * Opens the dialer with the number filled in.
     */
    public static void dial(Context context, String phoneNumber) {
        if (context == null || TextUtils.isEmpty(phoneNumber)) {
            return;
        }
        // The number is appended unescaped after "tel:"; ACTION_DIAL only fills in the dialer and
        // places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            // A missing dialer or any other start failure is printed and swallowed, so callers get
            // no signal that nothing opened.
            e.printStackTrace();
        }
    }

    public static void callPhone(Context context, String phoneNumber) {
        dial(context, phoneNumber);
    }

    public static void startPhoneCall(Context context, String phoneNumber) {
        dial(context, phoneNumber);
    }

    // ---- processes

    public static String getCurProcessName(Context context) {
        // After the first success the cache is returned without touching the context.
        if (sCurProcessName != null) {
            return sCurProcessName;
        }
        try {
            int pid = Process.myPid();
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Looks for this app's running process whose pid equals ours; a null list or no match
            // leaves the cache null, and the method returns null.
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == pid) {
                        sCurProcessName = info.processName;
                        break;
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including a null context, is printed and leads to a null return.
            e.printStackTrace();
        }
        return sCurProcessName;
    }

    public static boolean isMainProcess(Context context) {
        return ProcessUtils.isMainProcess(context);
    }

    /**
     * The suffix of the push service's process name (e.g. ":pushservice").
     */
    public static void setPushProcessSuffix(String suffix) {
        sPushProcessSuffix = suffix;
    }

    public static boolean isServiceProcess(Context context) {
        String name = getCurProcessName(context);
        // Suffix match: with the suffix ":push", a process named "com.example.app:push" gives true
        // and "com.example.app" gives false.
        return name != null && sPushProcessSuffix != null && name.endsWith(sPushProcessSuffix);
    }

    // ---- files and device

    public static String getCacheDirPath(Context context) {
        // Prefers the external cache directory and uses the internal one when getExternalCacheDir
        // returns null.
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself.
     */
    public static void clearDir(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // listFiles returns null for a missing path or a plain file, which ends the call quietly.
        File[] children = new File(path).listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                // Subdirectories are emptied first because File.delete removes only empty
                // directories; delete results are ignored, so entries that cannot be deleted
                // remain.
                clearDir(child.getAbsolutePath());
            }
            child.delete();
        }
    }

    /**
     * A zip entry name with any leading "/" and "./" removed.
     */
    public static String normalizeEntryName(String name) {
        if (name == null) {
            return null;
        }
        // Strips repeatedly so mixed prefixes all go: "/./a/b" becomes "./a/b" and then "a/b"; a
        // "../" prefix is left as it is, and a name made only of prefixes ends as "".
        while (name.startsWith("/") || name.startsWith("./")) {
            name = name.startsWith("/") ? name.substring(1) : name.substring(2);
        }
        return name;
    }

    public static boolean isFlyme() {
        // Matches case-insensitively on Build.DISPLAY; toLowerCase uses the default locale.
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }

    /**
     * The radio network type TelephonyManager reports (TelephonyManager.NETWORK_TYPE_*).
     */
    public static int getNetworkType(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A null TelephonyManager and a thrown exception both give NETWORK_TYPE_UNKNOWN.
            return tm != null ? tm.getNetworkType() : TelephonyManager.NETWORK_TYPE_UNKNOWN;
        } catch (Exception e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }
}
