/*
 * Builds the device and app query parameters sent with requests and appends them to a URL.
 * getDeviceParams gathers IDs from PushSetting, app identity from NewMediaApplication and hardware
 * and OS values from Build. It also adds a ROM label from getRomName, which chooses among MIUI,
 * Flyme and EMUI checks and reads properties through getSystemProperty. appendQuery encodes any
 * map, such as that result, into a query string. The MIUI result is cached in two static flags, so
 * the class lookup runs once per process.
 */
package com.ss.android.newmedia.message;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.plugin.interfaces.pushmanager.PushCommonConstants;
import com.bytedance.common.plugin.interfaces.pushmanager.setting.PushSetting;
import com.bytedance.common.utility.DimensUtils;
import com.bytedance.common.utility.Logger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.newmedia.NewMediaApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class DeviceInfoUtils
{
    /**
     * Set once isMiui has run its class lookup; after that, miuiDetected is returned unchanged.
     */
    private static boolean miuiChecked = false;
    private static boolean miuiDetected = false;

    public static String appendQuery(String url, Map<String, String> params)
    {
        // Raw list of Pair entries handed to AppHelpers.formatQuery; a null map gives an empty
        // list.
        List pairs = new ArrayList();
        if (params != null)
            for (Map.Entry<String, String> entry : params.entrySet())
                pairs.add(new Pair(entry.getKey(), entry.getValue()));
        StringBuilder builder = new StringBuilder(url);
        if (url.indexOf(63) < 0)
            builder.append("?");
        else
            builder.append("&");
        builder.append(AppHelpers.formatQuery(pairs, "UTF-8"));
        return builder.toString();
    }

    public static Map<String, String> getDeviceParams(Context context)
    {
        // Filled by PushSetting with the stored IDs; missing or empty IDs are left out of the
        // result rather than sent blank.
        HashMap<String, String> ssids = new HashMap<>();
        PushSetting.getInstance().getSSIDs(ssids);
        HashMap<String, String> params = new HashMap<>();
        String installId = ssids.get(PushCommonConstants.KEY_INSTALL_ID);
        if (!AppHelpers.isEmpty(installId))
            params.put("iid", installId);
        String deviceId = ssids.get(PushCommonConstants.KEY_DEVICE_ID);
        if (!AppHelpers.isEmpty(deviceId))
            params.put("device_id", deviceId);
        String access = AppHelpers.networkAccessType(context);
        if (!AppHelpers.isEmpty(access))
            params.put("ac", access);
        String channel = NewMediaApplication.getInstance().getTweakedChannel();
        if (channel != null)
            params.put("channel", channel);
        params.put("aid", String.valueOf(NewMediaApplication.getInstance().getAid()));
        String appName = NewMediaApplication.getInstance().getAppName();
        if (appName != null)
            params.put("app_name", appName);
        params.put("version_code", String.valueOf(NewMediaApplication.getInstance().getVersionCode()));
        params.put("version_name", NewMediaApplication.getInstance().getVersion());
        params.put("device_type", Build.MODEL);
        params.put("device_brand", Build.BRAND);
        params.put("language", Locale.getDefault().getLanguage());
        params.put("os_api", String.valueOf(Build.VERSION.SDK_INT));
        try
        {
            String osVersion = Build.VERSION.RELEASE;
            if ((osVersion != null) && (osVersion.length() > 10))
                osVersion = osVersion.substring(0, 10);
            params.put("os_version", osVersion);
        }
        catch (Exception e)
        {
            // the OS version is optional
        }
        String openUdid = ssids.get(PushCommonConstants.KEY_OPENUDID);
        if (!AppHelpers.isEmpty(openUdid))
            params.put("openudid", openUdid);
        int dpi = DimensUtils.getDpi(context);
        // A dpi of zero or below is treated as unknown and omitted.
        if (dpi > 0)
            params.put("dpi", String.valueOf(dpi));
        params.put("rom", getRomName());
        params.put("os", "android");
        params.put("package", context.getPackageName());
        return params;
    }

    /**
     * Gives a ROM prefix followed by the build's incremental version, e.g. "MIUI-V12", or
     * "EMUI-EmotionUI_9-X" on a Huawei build whose EMUI property is "EmotionUI_9" and whose
     * incremental is "X". MIUI is checked before Flyme, and Flyme before EMUI.
     */
    private static String getRomName()
    {
        StringBuilder builder = new StringBuilder();
        // Any Throwable stops the build and returns the partial text, e.g. just "MIUI-" if reading
        // the incremental version fails, or an empty string if the first check fails.
        try
        {
            if (isMiui())
            {
                builder.append("MIUI-");
            }
            else if (AppUtils.isFlyme())
            {
                builder.append("FLYME-");
            }
            else
            {
                // The EMUI property is read through getprop; if that first read is empty, the same
                // property is read once more into checkedVersion, which alone decides the prefix.
                String emuiVersion = getSystemProperty("ro.build.version.emui");
                String checkedVersion;
                if (TextUtils.isEmpty(emuiVersion))
                    checkedVersion = getSystemProperty("ro.build.version.emui");
                else
                    checkedVersion = emuiVersion;
                // a Nexus 6P ("angler") is not reported as EMUI
                if ((((!TextUtils.isEmpty(checkedVersion)) && (checkedVersion.toLowerCase().startsWith("emotionui"))) || (isHuawei()))
                        && !(("angler".equals(Build.BOARD)) && (Build.MODEL != null)
                        && (Build.MODEL.toLowerCase().contains("nexus")) && (Build.MODEL.toLowerCase().contains("6p"))))
                    builder.append("EMUI-");
                // The first read's value is appended even when no EMUI prefix was chosen. It is
                // skipped when that read was empty, even if the second read found a value.
                if (!TextUtils.isEmpty(emuiVersion))
                    builder.append(emuiVersion).append("-");
            }
            builder.append(Build.VERSION.INCREMENTAL);
        }
        catch (Throwable t)
        {
            // return what has been collected so far
        }
        return builder.toString();
    }

    // Reads a system property through the getprop command.
    private static String getSystemProperty(String name)
    {
        // Only the first output line is kept. The result is null when getprop prints nothing or
        // the command fails, and errors are logged, not thrown.
        String value = null;
        BufferedReader reader = null;
        try
        {
            Process process = Runtime.getRuntime().exec("getprop " + name);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            value = reader.readLine();
            reader.close();
        }
        catch (Throwable t)
        {
            Logger.w("ToolUtils", "Unable to read sysprop " + name, t);
        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    Logger.w("ToolUtils", "Exception while closing InputStream", e);
                }
            }
        }
        return value;
    }

    /**
     * Matches brand or manufacturer on a case-insensitive "huawei" prefix; either one is enough.
     */
    private static boolean isHuawei()
    {
        boolean huawei = false;
        try
        {
            if (((!AppHelpers.isEmpty(Build.BRAND)) && (Build.BRAND.toLowerCase().startsWith("huawei")))
                    || ((!AppHelpers.isEmpty(Build.MANUFACTURER)) && (Build.MANUFACTURER.toLowerCase().startsWith("huawei"))))
                huawei = true;
        }
        catch (Throwable t)
        {
            // treat as not Huawei
        }
        return huawei;
    }

    /**
     * Class.forName throws when miui.os.Build is absent, so the catch path marks the check done
     * with miuiDetected still false. Either way, later calls skip the lookup.
     */
    private static boolean isMiui()
    {
        if (!miuiChecked)
        {
            try
            {
                if (Class.forName("miui.os.Build") != null)
                {
                    miuiDetected = true;
                    miuiChecked = true;
                    return miuiDetected;
                }
            }
            catch (Exception e)
            {
                // class missing: not MIUI
            }
            miuiChecked = true;
        }
        return miuiDetected;
    }
}
