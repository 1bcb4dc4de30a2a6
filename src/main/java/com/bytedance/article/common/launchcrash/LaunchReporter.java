/*
 * Sends one launch-crash report as gzipped JSON to a collection endpoint. report builds a device
 * and app header once, filling each group of fields in its own try so a failure drops only that
 * group. It then wraps the report as {"data":[report],"header":header}. copyJsonToMap and buildUrl
 * also copy the header fields into the query string, and AppHelpers.postBytes sends the body.
 * getMetaValue and getMetaInt read manifest meta-data for the version fields.
 */
package com.bytedance.article.common.launchcrash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.framwork.core.monitor.MonitorNetUtil;
import com.ss.android.common.applog.AppLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class LaunchReporter {
    // Placeholder ids of the app at the collection service
    private static final int APP_ID = 0;
    private static final int CONFIG_APP_ID = 0;

    /**
     * Static, so each new instance replaces the context used by all reporting.
     */
    private static Context appContext;
    private JSONObject header;
    /**
     * Set only after the whole header is built. Later calls reuse the header and refresh only aid,
     * device_id and launch_did.
     */
    private volatile boolean headerReady;
    private volatile Properties properties;

    LaunchReporter(Context context) {
        appContext = context;
    }

    public final void report(JSONObject report, LaunchCrashHandler.CrashConfig config) {
        // A null or empty report is dropped without building the header.
        if (report != null && report.length() > 0) {
            try {
                if (!this.headerReady) {
                    this.header = new JSONObject();
                    JSONObject headerJson = this.header;
                    try {
                        Bundle bundle = appContext.getPackageManager().getApplicationInfo(appContext.getPackageName(), 128).metaData;
                        headerJson.put("package", appContext.getPackageName());
                        PackageInfo packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                        if (packageInfo.applicationInfo != null) {
                            int labelRes = packageInfo.applicationInfo.labelRes;
                            // A labelRes of 0 means the label is not a string resource, so
                            // display_name is skipped.
                            if (labelRes > 0) {
                                headerJson.put("display_name", appContext.getString(labelRes));
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        headerJson.put("aid", APP_ID);
                        headerJson.put("sdk_version", 1);
                        headerJson.put("os", "Android");
                        headerJson.put("os_version", Build.VERSION.RELEASE);
                        headerJson.put("os_api", Build.VERSION.SDK_INT);
                        headerJson.put("device_model", Build.MODEL);
                        headerJson.put("device_brand", Build.BRAND);
                        headerJson.put("device_manufacturer", Build.MANUFACTURER);
                    } catch (Exception e) {
                    }
                    try {
                        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
                        String density = "mdpi";
                        // Only 120, 240 and 320 dpi get their own names; any other density, such
                        // as 160 or 480, is reported as "mdpi".
                        switch (displayMetrics.densityDpi) {
                            case 120:
                                density = "ldpi";
                                break;
                            case 240:
                                density = "hdpi";
                                break;
                            case 320:
                                density = "xhdpi";
                                break;
                        }
                        headerJson.put("display_density", density);
                        // Height comes first, so a display 1080 wide and 1920 tall gives
                        // "1920x1080".
                        headerJson.put("resolution", displayMetrics.heightPixels + "x" + displayMetrics.widthPixels);
                    } catch (Exception e) {
                    }
                    try {
                        String language = appContext.getResources().getConfiguration().locale.getLanguage();
                        if (!TextUtils.isEmpty(language)) {
                            headerJson.put("language", language);
                        }
                        // Offset in whole hours, clamped to -12..12
                        headerJson.put("timezone", Math.max(-12, Math.min(12, TimeZone.getDefault().getRawOffset() / 3600000)));
                    } catch (Exception e) {
                    }
                    // Fetched again here for manifest_version_code; a failure leaves it null and
                    // that field is skipped.
                    PackageInfo packageInfo = null;
                    try {
                        packageInfo = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), 0);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    try {
                        // A missing value puts null, which org.json treats as removing the key. A
                        // non-String value throws a ClassCastException and is skipped.
                        headerJson.put("app_version", (String) getMetaValue(appContext.getApplicationContext(), "SS_VERSION_NAME"));
                    } catch (Exception e) {
                    }
                    try {
                        // getMetaInt unboxes, so a missing or non-integer value throws here and
                        // version_code is left out.
                        headerJson.put("version_code", getMetaInt(appContext.getApplicationContext(), "SS_VERSION_CODE"));
                    } catch (Exception e) {
                    }
                    try {
                        headerJson.put("update_version_code", getMetaInt(appContext.getApplicationContext(), "UPDATE_VERSION_CODE"));
                    } catch (Exception e) {
                    }
                    if (packageInfo != null) {
                        try {
                            this.header.put("manifest_version_code", packageInfo.versionCode);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    try {
                        if (properties == null) {
                            properties = new Properties();
                        }
                        // The channel comes from the ss.properties asset; a missing asset or any
                        // other error only leaves channel unset.
                        properties.load(appContext.getApplicationContext().getAssets().open("ss.properties"));
                        Object channel = properties.containsKey("meta_umeng_channel") ? properties.get("meta_umeng_channel") : null;
                        if (channel != null) {
                            headerJson.put("channel", channel);
                        }
                    } catch (Throwable th) {
                    }
                    this.headerReady = true;
                }
                // With a config, aid is overwritten with CONFIG_APP_ID on every report, and
                // device_id is added once the app log has one.
                if (config != null) {
                    this.header.put("aid", CONFIG_APP_ID);
                    if (!TextUtils.isEmpty(AppLog.getDeviceId())) {
                        this.header.put("device_id", AppLog.getDeviceId());
                    }
                }
                JSONObject body = new JSONObject();
                JSONArray data = new JSONArray();
                data.put(report);
                body.put("data", data);
                // launch_did is refreshed on each report even though the rest of the header is
                // cached.
                this.header.put("launch_did", DeviceIdProvider.getLaunchDeviceId(appContext));
                body.put("header", this.header);
                HashMap<String, Object> params = new HashMap<>();
                // Every header field becomes a query parameter, so the URL carries the same device
                // and app data as the body.
                copyJsonToMap(this.header, params);
                // Any throwable from building or posting falls to the empty catch below, so the
                // report is dropped without notice.
                AppHelpers.postBytes(buildUrl("https://abn.collector.example/collect/", params), body.toString().getBytes(), MonitorNetUtil.CompressType.GZIP, "application/json; charset=utf-8");
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Unboxes the meta-data value. A missing key gives null and then a NullPointerException, and a
     * non-integer gives a ClassCastException; both are left to the caller.
     */
    private static int getMetaInt(Context context, String key) {
        return (Integer) getMetaValue(context, key);
    }

    /**
     * 128 is PackageManager.GET_META_DATA, which is needed for metaData to be filled. A null
     * context, a missing package or null metaData yields null.
     */
    private static Object getMetaValue(Context context, String key) {
        Object value = null;
        if (context != null) {
            try {
                value = context.getPackageManager().getApplicationInfo(context.getPackageName(), 128).metaData.get(key);
            } catch (Exception e) {
            }
        }
        return value;
    }

    private static String buildUrl(String url, Map<String, Object> map) {
        // A digits-only URL or an empty map returns the URL untouched.
        if (TextUtils.isDigitsOnly(url) || map.isEmpty()) {
            return url;
        }
        if (url.indexOf("?") < 0) {
            url = url + "?";
        }
        // sdk_version=1 always comes first. With {os_api=30, os=Android}, the base gains
        // "?sdk_version=1&os_api=30&os=Android", and the later pairs follow HashMap iteration
        // order.
        if (url.endsWith("?")) {
            url = url + urlEncode("sdk_version", "UTF-8") + "=" + urlEncode("1", "UTF-8");
        } else {
            url = url + "&" + urlEncode("sdk_version", "UTF-8") + "=" + urlEncode("1", "UTF-8");
        }
        if (map.size() > 0) {
            for (Map.Entry<String, Object> entry : map.entrySet()) {
                // Entries with null values are skipped.
                if (map.get(entry.getKey()) != null) {
                    if (url.endsWith("?")) {
                        url = url + urlEncode(entry.getKey().toString(), "UTF-8") + "=" + urlEncode(map.get(entry.getKey()).toString(), "UTF-8");
                    } else {
                        url = url + "&" + urlEncode(entry.getKey().toString(), "UTF-8") + "=" + urlEncode(map.get(entry.getKey()).toString(), "UTF-8");
                    }
                }
            }
        }
        return url;
    }

    private static String urlEncode(String value, String charset) {
        try {
            return URLEncoder.encode(value, charset);
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported in Java, so for the charset used here this only wraps a
            // checked exception.
            throw new IllegalArgumentException(e);
        }
    }

    /**
     * Copies each top-level key with its raw value; a null or empty object leaves the map
     * unchanged.
     */
    private static void copyJsonToMap(JSONObject json, Map<String, Object> map) {
        if (json != null && json.length() != 0) {
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, json.opt(key));
            }
        }
    }
}
