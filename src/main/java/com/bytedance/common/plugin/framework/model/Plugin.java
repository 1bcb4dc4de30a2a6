/*
 * Describes one plugin on disk: its install, zip and data directories and its package metadata,
 * plus the proxy and resources that are filled in later. The static plugins map holds one
 * PluginConfig per plugin name, shared by all instances. isAppInCurrentProcess and
 * isAvailableInProcess read this map, and setEnabled changes it. isInstalled checks the installed
 * files on disk, and copyFile copies a file: URI or app asset to a target path.
 */
package com.bytedance.common.plugin.framework.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.net.Uri;
import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;
import com.bytedance.common.plugin.HookManager;
import com.bytedance.common.plugin.baseface.BaseProxy;
import com.bytedance.common.plugin.framework.util.PluginUtil;
import com.bytedance.common.utility.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Plugin {

    public final String pluginName;

    public final String installDir;

    public final String zipDir;

    public final String dataDir;

    public final PackageInfo packageInfo;

    public BaseProxy proxy;

    public final ApplicationInfo applicationInfo;

    public Resources resources;

    /**
     * The instance methods look entries up by pluginName, and isAvailableInProcess looks them up
     * by the name it is given, so keys must use those same names.
     */
    public static final Map<String, PluginConfig> plugins = new HashMap<>();

    public Plugin(String pluginName, String installDir, String zipDir, String dataDir, PackageInfo packageInfo, ApplicationInfo applicationInfo) {
        this.pluginName = pluginName;
        this.installDir = installDir;
        this.zipDir = zipDir;
        this.dataDir = dataDir;
        this.packageInfo = packageInfo;
        this.applicationInfo = applicationInfo;
    }

    // args[0]: optional minimum version code, args[1]: optional expected apk md5
    public final boolean isInstalled(Object... args) {
        // The checks run in this order: the three paths are non-empty existing directories,
        // packageInfo is set, the optional minimum version holds, the apk and its ".classes1.zip"
        // both exist and are zip files, and the optional md5 matches.
        if (TextUtils.isEmpty(installDir) || TextUtils.isEmpty(zipDir) || TextUtils.isEmpty(dataDir)) {
            return false;
        }
        File pluginDir = new File(installDir);
        File zipDir = new File(this.zipDir);
        File dataDir = new File(this.dataDir);
        if (!pluginDir.exists() || !pluginDir.isDirectory() || !zipDir.exists() || !zipDir.isDirectory() || !dataDir.exists() || !dataDir.isDirectory()) {
            if (Logger.debug()) {
                Logger.d("Plugin", "Plugin isPluginInstalled = false for dir null");
            }
            return false;
        } else if (packageInfo == null) {
            if (Logger.debug()) {
                Logger.d("Plugin", "Plugin isPluginInstalled = false for packageInfo null");
            }
            return false;
        } else {
            // A missing or non-Integer args[0] skips the version check. Example: with
            // packageInfo.versionCode 10, args[0] 12 returns false, while 10 or 9 continues.
            if (args.length <= 0 || !(args[0] instanceof Integer) || (Integer)args[0] <= packageInfo.versionCode) {
                String pluginApkName = getApkName();
                File pluginFile = new File(installDir + "/" + pluginApkName);
                // For pluginName "foo", this is zipDir + "/foo.apk.classes1.zip".
                File installZipFile = new File(this.zipDir + "/" + pluginApkName + ".classes1.zip");
                if (!pluginFile.exists() || !MiscHelpers.isZipFile(pluginFile) || !installZipFile.exists() || !MiscHelpers.isZipFile(installZipFile)) {
                    if (Logger.debug()) {
                        Logger.d("Plugin", "Plugin isPluginInstalled = false for apk or zip vertify error");
                    }
                    return false;
                } else if (args.length <= 1 || !(args[1] instanceof String) || (args[1] != null && args[1].equals(PluginUtil.fileToMD5(pluginFile)))) {
                    return true;
                } else {
                    if (Logger.debug()) {
                        Logger.d("Plugin", "Plugin isPluginInstalled = false for md5 check error");
                    }
                    return false;
                }
            } else {
                if (Logger.debug()) {
                    Logger.d("Plugin", "Plugin isPluginInstalled = false for version diff");
                }
                return false;
            }
        }
    }

    public static String copyFile(Context context, String uriString, String toPath) throws Exception {
        if (TextUtils.isEmpty(uriString) || context == null || TextUtils.isEmpty(toPath)) {
            return null;
        }
        InputStream inputStream;
        Uri uri = Uri.parse(uriString);
        if ("file".equals(uri.getScheme())) {
            String path = uri.getPath();
            try {
                if (path.startsWith("/android_assets/")) {
                    String name = path.substring("/android_assets/".length());
                    inputStream = context.getAssets().open(name);
                } else {
                    inputStream = new FileInputStream(new File(path));
                }
                if (inputStream == null) {
                    return null;
                }
                File dstFile = new File(toPath);
                dstFile.getParentFile().mkdirs();
                if (dstFile.exists()) {
                    PluginUtil.deleteFile(dstFile);
                }
                PluginUtil.writeToFile(inputStream, dstFile);
            } catch (Exception e) {
                throw e;
            }
        } else {
            return null;
        }
        return toPath;
    }

    public final String getApkName() {
        return pluginName + ".apk";
    }

    /**
     * Returns true only for an APP-type config whose process type value equals the current
     * process's type value exactly.
     */
    public final boolean isAppInCurrentProcess(Context context) {
        PluginConfig config = plugins.get(pluginName);
        if (config == null || config.resourceType != ResourceType.APP) {
            return false;
        }
        PluginConfig config2 = plugins.get(pluginName);
        ProcessType processType = PluginUtil.getProcessType(context);
        return config2 != null && config2.processType.getTypeValue() == processType.getTypeValue();
    }

    /**
     * First, the config's process type value must not exceed the current process's. Then any
     * process that PluginUtil.isWorkProcess does not report as a work process passes. A work
     * process passes only if its name ends with processNameSuffix or with one of
     * processNameSuffixes.
     */
    public static boolean isAvailableInProcess(Context context, String hookPackageName) {
        PluginConfig config = plugins.get(hookPackageName);
        ProcessType procType = PluginUtil.getProcessType(context);
        if (config == null || config.processType.getTypeValue() > procType.getTypeValue()) {
            return false;
        }
        String processName = HookManager.getInstance().getProcessName(context);
        if (!PluginUtil.isWorkProcess(processName)) {
            return true;
        }
        if (processName.endsWith(config.processNameSuffix)) {
            return true;
        }
        if (config.processNameSuffixes != null && !config.processNameSuffixes.isEmpty()) {
            for (String suffix : config.processNameSuffixes) {
                if (processName.endsWith(suffix)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Does nothing for a name that has no config.
     */
    public static void setEnabled(String packageName, Boolean enabled) {
        PluginConfig config = plugins.get(packageName);
        if (config != null) {
            config.enabled = enabled;
        }
    }

    /**
     * The settings for one plugin, as stored in the shared plugins map.
     */
    public static final class PluginConfig {

        public String packageName;

        public String proxyClass;

        public ResourceType resourceType;

        public ProcessType processType;

        public String processNameSuffix;

        public List<String> processNameSuffixes;

        public Boolean enabled = true;

        public PluginConfig(String packageName, String proxyClass, ResourceType resourceType, ProcessType processType, String processNameSuffix, List<String> processNameSuffixes, Boolean enabled) {
            this.packageName = packageName;
            this.proxyClass = proxyClass;
            this.resourceType = resourceType;
            this.processType = processType;
            this.processNameSuffix = processNameSuffix;
            this.processNameSuffixes = processNameSuffixes;
            // The constructor argument replaces the default of true, so passing null leaves
            // enabled null.
            this.enabled = enabled;
        }

    }

}
