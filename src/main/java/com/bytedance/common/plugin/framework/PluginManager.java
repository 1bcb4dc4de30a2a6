package com.bytedance.common.plugin.framework;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.Pair;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.plugin.HookManager;
import com.bytedance.common.plugin.baseface.BasePlugin;
import com.bytedance.common.plugin.baseface.BaseProxy;
import com.bytedance.common.plugin.framework.model.Plugin;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.model.ResourceType;
import com.bytedance.common.plugin.framework.model.UpdateRecord;
import com.bytedance.common.plugin.framework.util.PluginUtil;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.reflect.Reflect;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;

public class PluginManager {
    private static PluginManager instance;
    public AssetManager assets;
    public Resources resources;
    public static Context appContext;
    public AssetManager backupAssets;
    public static final Map<String, Plugin> plugins = new ConcurrentHashMap<>();
    public Resources backupResources;

    private PluginManager(Context context) throws Exception {
        if (context instanceof ContextWrapper) {
            appContext = ((ContextWrapper) context).getBaseContext();
            this.resources = appContext.getResources();
            this.assets = this.resources.getAssets();
            this.backupResources = this.resources;
            this.backupAssets = this.assets;
            loadProxyPluginFaces();
            loadInstalledPlugins();
        } else {
            throw new IllegalArgumentException("PluginManager init fail for context is null");
        }
    }

    public static void init(Context context) throws Exception {
        if (instance == null) {
            synchronized (PluginManager.class) {
                if (instance == null) {
                    instance = new PluginManager(context);
                }
            }
        }
    }

    public static PluginManager getInstance() {
        if (instance == null) {
            throw new IllegalArgumentException("PluginManager is not init");
        }

        return instance;
    }

    public static ClassLoader getClassLoader() {
        if (appContext == null) {
            return null;
        }

        return appContext.getClassLoader();
    }

    public static Plugin getPlugin(String packageName) {
        return plugins.get(packageName);
    }

    public static List<Plugin> getAllPlugins() {
        return new ArrayList<>(plugins.values());
    }

    private static void loadInstalledPlugins() throws Exception {
        // Installed plugins live under <files>/ss_plugins/<packageName>/apk/<packageName>.apk;
        // each subdirectory name is taken as the package name. Called from the constructor after
        // loadProxyPluginFaces, so Plugin.plugins is already filled when isAvailableInProcess is
        // asked.
        String installDirPath = getPluginDir();
        if (TextUtils.isEmpty(installDirPath)) {
            return;
        }

        File installDir = new File(installDirPath);
        if (installDir.exists() && installDir.isDirectory()) {
            File[] subDirFiles = installDir.listFiles();
            for (File subDirFile : subDirFiles) {
                if (subDirFile.isDirectory()) {
                    String packageName = subDirFile.getName();
                    String apkDirPath = installDirPath + "/" + packageName + "/apk";
                    File apkFile = new File(apkDirPath, packageName + ".apk");
                    String apkPath = null;
                    // When the apk file is missing, apkPath stays null and createPlugin returns
                    // null, so the directory is skipped without being deleted.
                    if (apkFile.exists()) {
                        apkPath = apkFile.getAbsolutePath();
                    }
                    Plugin plugin = createPlugin(packageName, apkPath);
                    // Only plugins allowed in the current process are registered; the others stay
                    // on disk untouched.
                    if (plugin != null && Plugin.isAvailableInProcess(appContext, plugin.pluginName)) {
                        plugins.put(packageName, plugin);
                    }
                }
            }
        }
    }

    private static void removeInvalidPlugins() throws Exception {
        if (plugins.size() > 0) {
            boolean invalidPluginExist = false;
            Iterator<Map.Entry<String, Plugin>> iter = plugins.entrySet().iterator();
            //not main process not remove invalid plugins;
            if (PluginUtil.getProcessType(appContext) != ProcessType.MAIN) {
                return;
            }
            while (iter.hasNext()) {
                Map.Entry<String, Plugin> pluginEntry = iter.next();
                if (pluginEntry == null) {
                    continue;
                }

                Plugin plugin = pluginEntry.getValue();
                if (plugin == null || plugin.proxy == null) {
                    continue;
                }

                if (plugin.proxy.check(plugin.pluginName)) {
                    continue;
                }

                //plugin remove by check failed,change the state of it to false
                Plugin.setEnabled(plugin.pluginName, false);
                iter.remove();
                invalidPluginExist = true;
            }

            // The preferences are rewritten only when something was disabled, so a clean pass
            // causes no write.
            if (invalidPluginExist) {
                saveProxyPluginFaces();
            }
        }
    }

    public static Boolean checkPlugin(UpdateRecord updateRecord) {
        // Returns true only when the installed plugin matches the record exactly and its config is
        // disabled; every other path, including a thrown error, returns false.
        if (null == updateRecord || plugins.size() <= 0) {
            return false;
        }

        if (PluginUtil.getProcessType(appContext) != ProcessType.MAIN) {
            return false;
        }

        boolean checkFalse = false;
        try {
            Plugin plugin = plugins.get(updateRecord.packageName);
            if (plugin != null) {
                Plugin.PluginConfig faceItem = Plugin.plugins.get(plugin.pluginName);
                // The record's proxyClass is compared with the config's packageName and its
                // pluginClass with the config's proxyClass, which matches how loadProxyPluginFaces
                // fills PluginConfig from fields 1 and 2.
                if (faceItem != null && faceItem.packageName.equals(updateRecord.proxyClass) && faceItem.proxyClass.equals(updateRecord.pluginClass)
                        && faceItem.resourceType == updateRecord.resourcesType && faceItem.processType == updateRecord.processType) {

                    String apkName;

                    int versionCode = updateRecord.versionCode;
                    String apkMd5 = updateRecord.apkMd5;

                    boolean haveCorrectApk = false;
                    // A negative versionCode or an empty MD5 in the record counts as no matching
                    // apk, so the plugin is kept.
                    if (plugin.packageInfo != null && versionCode >= 0 && !TextUtils.isEmpty(apkMd5)) {
                        if (versionCode != plugin.packageInfo.versionCode) {
                            haveCorrectApk = false;
                        } else {
                            apkName = plugin.getApkName();
                            String fileMd5 = PluginUtil.fileToMD5(new File(plugin.installDir + "/" + apkName));
                            haveCorrectApk = apkMd5.equals(fileMd5);
                        }
                    }

                    if (haveCorrectApk) {

                        if (Logger.isDebug()) {
                            new StringBuilder("plugin faceItem.checked = ").append(faceItem.enabled);
                        }

                        if (!faceItem.enabled) {
                            if (Logger.isDebug()) {
                                new StringBuilder("remove package = ").append(updateRecord.packageName).append(" for checkFalse");
                            }
                            plugins.remove(updateRecord.packageName);
                            checkFalse = true;
                        }
                    }
                }
            }
        } catch (Throwable e) {
            Logger.logError("Plugin", "CheckPlugin failed.", e);
        }

        return checkFalse;
    }

    private void loadPluginResources() throws Exception {
        if (plugins.size() > 0 && this.assets != null && this.resources != null) {
            try {
                // Insertion order is kept, so the host paths added by mergeRes come before the
                // plugin apks when the combined Resources is built.
                Set<String> modifyResPath = new LinkedHashSet<>();
                PluginUtil.mergeRes(assets, modifyResPath);
                Iterator<Map.Entry<String, Plugin>> iter = plugins.entrySet().iterator();
                boolean isNeedLoadNewRes = false;
                while (iter.hasNext()) {
                    Map.Entry<String, Plugin> pluginEntry = iter.next();
                    if (pluginEntry.getValue() == null) {
                        continue;
                    }

                    Plugin plugin = pluginEntry.getValue();
                    if (!plugin.isInstalled()) {
                        continue;
                    }

                    String apkPath = plugin.installDir + "/" + plugin.pluginName + ".apk";
                    // Plugins that run in this process share one combined Resources with the host;
                    // the others each get their own Resources built from their apk alone.
                    if (plugin.isAppInCurrentProcess(appContext)) {
                        modifyResPath.add(apkPath);
                        isNeedLoadNewRes = true;
                    } else {
                        plugin.resources = PluginUtil.makeNewResource(this.resources, apkPath);
                    }
                }

                Resources loadRes = this.resources;
                if (isNeedLoadNewRes) {
                    String[] setArr = new String[modifyResPath.size()];
                    setArr = modifyResPath.toArray(setArr);
                    loadRes = PluginUtil.makeNewResource(this.resources, setArr);
                }

                for (Map.Entry<String, Plugin> pluginEntry : plugins.entrySet()) {
                    if (pluginEntry.getValue() == null) {
                        continue;
                    }

                    Plugin plugin = pluginEntry.getValue();
                    // For in-process plugins this also stores the shared Resources on the plugin,
                    // so both branches leave plugin.resources set before it is handed to the
                    // proxy.
                    Resources newRes = plugin.isAppInCurrentProcess(appContext)?(plugin.resources = loadRes):plugin.resources;
                    if (plugin.proxy != null) {

                        if (Logger.isDebug()) {
                            new StringBuilder("set plugin res = ").append(newRes.toString());
                        }

                        plugin.proxy.setPluginRes(newRes, plugin.pluginName);
                        plugin.proxy.setHostResMap(HookManager.hostResMap, plugin.pluginName);
                    }
                }

                if (Logger.isDebug()) {
                    new StringBuilder("loaded res = ").append(loadRes.toString()).append(" replace res = ").append(this.resources.toString());
                }

                // The manager's own resources and assets are switched to the merged set only after
                // every proxy has been given its resources; backupResources and backupAssets keep
                // the originals from construction.
                this.resources = loadRes;
                this.assets = this.resources.getAssets();
            } catch (Exception e) {
                Logger.logError("Plugin", "LoadInstalledPluginRes failed", e);
                throw e;
            }
        }
    }

    public final void initPlugins() throws Exception {
        if (plugins.size() > 0) {
            // Each pair from the first pass is collected so that AppHelpers.loadPlugins can be called
            // once with all plugins and the shared opt directory.
            List<Pair<List<File>, File>> optLibList = new ArrayList<>();
            for (Map.Entry<String, Plugin> pluginEntry : plugins.entrySet()) {
                if (pluginEntry.getValue() == null) {
                    continue;
                }
                Plugin plugin = pluginEntry.getValue();
                if (!plugin.isInstalled()) {
                    continue;
                }
                Context pluginContext = appContext;
                Pair<List<File>, File> soPair;
                if (pluginContext == null) {
                    soPair = null;
                } else if (!plugin.isInstalled()) {
                    soPair = null;
                } else {
                    soPair = AppHelpers.preparePlugin(pluginContext, plugin.applicationInfo, new File(plugin.zipDir), new File(plugin.dataDir));
                }
                if (soPair != null) {
                    optLibList.add(soPair);
                }
            }
            Context context = appContext;
            String optDir = getPluginDir() + "/opt";
            File optDirFile = new File(optDir);
            if (!optDirFile.exists()) {
                optDirFile.mkdirs();
            }
            // This runs before any proxy class is loaded by reflection, so the second pass can
            // rely on it having finished.
            AppHelpers.loadPlugins(context, optLibList, optDirFile);
            for (Map.Entry<String, Plugin> pluginEntry : plugins.entrySet()) {
                if (pluginEntry.getValue() == null) {
                    continue;
                }
                Plugin plugin = pluginEntry.getValue();
                if (!plugin.isInstalled()) {
                    continue;
                }

                Plugin.PluginConfig faceItem = Plugin.plugins.get(plugin.pluginName);
                if (faceItem == null) {
                    continue;
                }
                try {
                    // The config's packageName field holds the proxy class name, whose static
                    // inst() supplies the instance; proxyClass holds the plugin class, created
                    // with its no-arg constructor. Any failure aborts the whole initPlugins call.
                    plugin.proxy = (BaseProxy) Reflect.on(faceItem.packageName).call("inst").get();
                    BasePlugin base = (BasePlugin) Reflect.on(faceItem.proxyClass).create().get();
                    plugin.proxy.setPlugin(base);
                } catch (Exception e) {
                    e.printStackTrace();
                    throw e;
                }
            }

            // Order matters: checks run on proxies set up just above, and resources are loaded
            // only for the plugins that survive the check.
            removeInvalidPlugins();
            loadPluginResources();
        }
    }

    public static String getPluginDir() {
        if (appContext == null) {
            return null;
        }

        return appContext.getFilesDir().getAbsolutePath() + "/ss_plugins";
    }

    public static Plugin createPlugin(String packageName, String apkPath) throws Exception {
        // An empty or null apkPath yields null without deleting anything; the deletions below
        // happen only once the apk exists but cannot be parsed or verified.
        if (TextUtils.isEmpty(packageName) || appContext == null || TextUtils.isEmpty(apkPath)) {
            return null;
        }

        try {
            String pluginDir = getPluginDir();
            if (TextUtils.isEmpty(pluginDir)) {
                return null;
            }
            String apkDir = pluginDir + "/" + packageName + "/apk";
            String dexDir = pluginDir + "/" + packageName + "/dex";
            String libDir = pluginDir + "/" + packageName + "/lib";
            PackageInfo packageInfo = PluginUtil.getPkgInfo(appContext, apkPath);
            if (null == packageInfo) {
                deletePlugin(packageName);
                return null;
            }

            ApplicationInfo applicationInfo = PluginUtil.getApplicationInfo(appContext, apkPath, packageInfo);
            if (null == applicationInfo) {
                deletePlugin(packageName);
                return null;
            }

            Signature[] pluginSigns = packageInfo.signatures;
            Signature[] appSigns = appContext.getPackageManager().getPackageInfo(appContext.getPackageName(), PackageManager.GET_SIGNATURES).signatures;

            // A plugin is accepted only if the package name inside the apk equals its directory
            // name and its signatures match the host app's; otherwise its whole directory is
            // deleted.
            if (packageName.equals(applicationInfo.packageName) && PluginUtil.signEquals(appContext, pluginSigns, appSigns)) {
                return new Plugin(packageName, apkDir, dexDir, libDir, packageInfo, applicationInfo);
            } else {
                if (Logger.isDebug()) {
                    Logger.log("Plugin", "PluginManager vertify error");
                }
                deletePlugin(packageName);
            }
        } catch (Exception e) {
            Logger.logError("Plugin", "CreatePlugin failed" , e);
            throw e;
        }

        return null;
    }

    public static void deletePlugin(String packageName) {
        // With no app context getPluginDir returns null, and the path becomes
        // "null/<packageName>", which normally does not exist, so nothing is deleted.
        File pluginDirFile = new File(getPluginDir() + "/" + packageName);
        if (pluginDirFile.exists()) {
            PluginUtil.deleteFile(pluginDirFile);
        }
    }

    private static void loadProxyPluginFaces() throws Exception {
        SharedPreferences settings = PluginUtil.getPluginPreferences(appContext);
        String str = settings.getString("proxy_plugin_face", "");
        if (!TextUtils.isEmpty(str)) {
            try {
                JSONArray jsonArray = new JSONArray(str);
                int length = jsonArray.length();
                for (int index = 0; index < length; index++) {
                    str = jsonArray.getString(index);
                    if (TextUtils.isEmpty(str)) {
                        continue;
                    }
                    // Each entry has the form
                    // name|proxy|plugin|resourceType|processType|suffix[|enabled[|processNamesJson]];
                    // entries with fewer than six fields are skipped. For example,
                    // "p|a.Proxy|a.Impl|1|0|:push|true|[]" has eight fields.
                    String stringArray[] = str.split("\\|");
                    if (null == stringArray || stringArray.length < 6) {
                        continue;
                    }
                    ResourceType finalResourceType = ResourceType.PLUGIN;
                    // Any resource type value other than PLUGIN's is read as APP.
                    if (Integer.parseInt(stringArray[3]) != finalResourceType.getTypeValue()) {
                        finalResourceType = ResourceType.APP;
                    }
                    int processValue = Integer.parseInt(stringArray[4]);
                    // Process type values that match none of the known types fall back to OTHER.
                    ProcessType finalProcessType = ProcessType.OTHER;
                    if (processValue == finalProcessType.getTypeValue()) {
                        finalProcessType = ProcessType.OTHER;
                    } else if (processValue == ProcessType.MAIN.getTypeValue()) {
                        finalProcessType = ProcessType.MAIN;
                    } else if (processValue == ProcessType.WORK.getTypeValue()) {
                        finalProcessType = ProcessType.WORK;
                    }
                    String finalProcessNameSuffix = stringArray[5];
                    Boolean finalProcessStatus = true;
                    // Entries with only six fields are enabled by default.
                    if (stringArray.length > 6) {
                        finalProcessStatus = Boolean.parseBoolean(stringArray[6]);
                    }
                    List<String> finalProcessNames = null;
                    if (stringArray.length > 7) {
                        try {
                            JSONArray mjsonArray = new JSONArray(stringArray[7]);
                            finalProcessNames = PluginUtil.toList(mjsonArray);
                        } catch (Throwable e) {
                            Logger.logError("Plugin", "PluginUtil.toList failed", e);
                        }
                    }

                    Plugin.PluginConfig face = new Plugin.PluginConfig(stringArray[1], stringArray[2], finalResourceType, finalProcessType, finalProcessNameSuffix, finalProcessNames, finalProcessStatus);
                    Plugin.plugins.put(stringArray[0], face);
                }
            } catch (Exception e) {
                Logger.logError("Plugin", "LoadProxyPluginFace failed", e);
                throw e;
            }
        }
    }

    public static void saveProxyPluginFaces() throws Exception{
        Context context = appContext;
        SharedPreferences settings = PluginUtil.getPluginPreferences(context);
        SharedPreferences.Editor editor = settings.edit();
        Map<String, Plugin.PluginConfig> localPlugins = Plugin.plugins;
        try {
            JSONArray jsonArray = new JSONArray();
            for (Map.Entry<String, Plugin.PluginConfig> entry : Plugin.plugins.entrySet()) {
                if (entry != null) {
                    StringBuilder builder = new StringBuilder(entry.getKey());
                    builder.append("|").append(entry.getValue().packageName)
                            .append("|").append(entry.getValue().proxyClass)
                            .append("|").append(entry.getValue().resourceType.getTypeValue())
                            .append("|").append(entry.getValue().processType.getTypeValue())
                            .append("|").append(AppHelpers.isEmpty(entry.getValue().processNameSuffix) ? "" : entry.getValue().processNameSuffix)
                            .append("|").append(entry.getValue().enabled)
                            .append("|").append(
                                    PluginUtil.toJsonArray(entry.getValue().processNameSuffixes).toString());

                    String fbuilder = builder.toString();
                    if (!TextUtils.isEmpty(fbuilder)) {
                        jsonArray.put(fbuilder);
                    }
                }
            }

            // An empty map never overwrites what is already stored, so removing every config
            // leaves the old value in place.
            if (jsonArray.length() > 0) {
                editor.putString("proxy_plugin_face", jsonArray.toString());
                PluginUtil.apply(editor);
            }
        } catch (Exception e) {
            Logger.logError("Plugin", "saveProxyPluginFace failed", e);
            throw e;
        }
    }
}
