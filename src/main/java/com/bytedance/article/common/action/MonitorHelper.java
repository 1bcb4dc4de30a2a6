/*
 * Static store of the report-header fields. The setters take the app's values, init reads the
 * package name and version from the PackageManager, and fillHeader writes all of them plus the OS
 * and device fields into a JSON object. fillHeader runs init itself while the package name is
 * unknown, so callers may skip init. Fields are read on each call, so a value set later appears in
 * headers filled after that.
 */
package com.bytedance.article.common.action;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The app's fields of the monitor's report header: the app id, channel and release build the
 * application sets at its start, and the package's and device's fields read in init.
 */
public final class MonitorHelper {
    /**
     * Stays 0 until setAid is called, and fillHeader writes it even then.
     */
    private static int aid;
    private static String channel;
    private static String releaseBuild;
    /**
     * Null until init runs with a non-null context; fillHeader treats null as the sign that init
     * has not run yet.
     */
    private static String packageName;
    private static String versionName;
    private static int versionCode;

    public static void setAid(int appId) {
        aid = appId;
    }

    public static void setChannel(String appChannel) {
        channel = appChannel;
    }

    public static void setReleaseBuild(String build) {
        releaseBuild = build;
    }

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        packageName = context.getPackageName();
        // If the lookup fails, the version fields keep their earlier values while packageName is
        // already set, so fillHeader will not try init again.
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName;
            versionCode = info.versionCode;
        } catch (Exception ignored) {
        }
    }

    /**
     * Puts the header fields into header; fields not known yet are left out.
     */
    public static void fillHeader(JSONObject header, Context context) {
        if (header == null) {
            return;
        }
        if (packageName == null) {
            // context may be null here; init then returns at once and packageName stays null, so
            // the next call tries again.
            init(context);
        }
        try {
            // aid, os and the Build fields are always written; the fields below are written only
            // when non-empty.
            header.put("aid", aid);
            header.put("os", "Android");
            header.put("os_version", Build.VERSION.RELEASE);
            header.put("os_api", Build.VERSION.SDK_INT);
            header.put("device_model", Build.MODEL);
            header.put("device_brand", Build.BRAND);
            if (!TextUtils.isEmpty(channel)) {
                header.put("channel", channel);
            }
            if (!TextUtils.isEmpty(releaseBuild)) {
                header.put("release_build", releaseBuild);
            }
            if (!TextUtils.isEmpty(packageName)) {
                header.put("package", packageName);
            }
            if (!TextUtils.isEmpty(versionName)) {
                // versionCode goes in only together with versionName, so a header never carries a
                // code without its name.
                header.put("app_version", versionName);
                header.put("version_code", versionCode);
            }
        } catch (JSONException ignored) {
        }
    }
}
