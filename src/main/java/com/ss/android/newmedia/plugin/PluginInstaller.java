/*
 * Installs the plugins listed in PluginInstallConfig.installItems, removes registered plugins
 * outside that pass, calls initPlugins, and then signals the registered DexInstallCallback.
 * install uses the static installStarted flag to decide whether to run this work on the calling
 * thread, on a background CancelableThread, or only to re-notify the callback. initPluginUpdate
 * separately prepares the plugin manager and update repository. In push processes it also checks
 * that required classes exist and kills the process when they do not. The remaining methods check
 * for two fixed plugins and log install events backed by the repository's update records.
 */
package com.ss.android.newmedia.plugin;

import android.content.Context;
import android.os.Process;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.common.plugin.framework.PluginManager;
import com.bytedance.common.plugin.framework.model.Plugin;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.plugin.framework.model.UpdateRecord;
import com.bytedance.common.plugin.framework.update.PluginRepository;
import com.bytedance.common.plugin.framework.util.PluginUtil;
import com.bytedance.common.plugin.interfaces.pushmanager.classhandle.PushClassLoader;
import com.bytedance.common.plugin.interfaces.pushmanager.classhandle.PushClassTest;
import com.bytedance.common.utility.Logger;
import com.ss.android.common.AppInfoProvider;
import com.ss.android.common.CancelableThread;
import com.ss.android.common.event.EventLogger;
import com.ss.android.common.util.AppUtils;
import com.ss.android.eyeu.common.main.dex.callback.DexInstallCallback;
import com.ss.android.profiler.DbProfiler;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * 插件安装相关的逻辑集中在这里
 */
public final class PluginInstaller {

    /**
     * 待安装插件是否已经开始安装(用于标记)
     */
    private static volatile boolean installStarted = false;
    /**
     * 待安装插件是否已安装完毕(用于标记)
     */
    private static volatile boolean installDone = false;
    /**
     * 待安装插件安装完成回调
     */
    private static DexInstallCallback dexCallback = null;

    /**
     * notifyDexInstalled uses whichever callback is set at the moment it runs.
     */
    public static void setDexCallback(DexInstallCallback callback) {
        dexCallback = callback;
    }

    /**
     * 安装待安装插件
     *
     * @param appInfo             - 用于获得相关应用信息
     * @param async               - 为true时即使已经开始安装也重新安装
     * @param processFlag         - processFlag[0]为true时在当前线程安装
     */
    public static void install(final AppInfoProvider appInfo,
                               final boolean async,  boolean... processFlag) throws Throwable {
        // With async false, a call after installStarted is set only re-notifies the callback, at
        // once, without checking installDone. A null appInfo with no earlier start does nothing.
        // With async true the install always runs; for example, install(info, true, false) after
        // an earlier start reinstalls in the background.
        if (!async && (installStarted || appInfo == null)) { // 防止重复安装
            if (installStarted) {
                notifyDexInstalled();
            }
        } else {
            installStarted = true;
            // processFlag must hold at least one value, since indexing [0] on an empty varargs
            // array throws ArrayIndexOutOfBoundsException. A value of true installs on the calling
            // thread and passes failures to the caller.
            if(processFlag[0]){
                installPlugins(appInfo);
            }else {
                // 这里安装插件采用一个新线程异步,
                // 是为了防止插件安装的耗时操作影响功能的执行和页面切换时动画播放的流畅度
                new CancelableThread("DexInstaller") {
                    @Override
                    public void run() {
                        try {
                            installPlugins(appInfo); // 完成实际的插件安装
                        } catch (Throwable e) {
                            // A failure is only logged. Because notifyDexInstalled is the last
                            // step of installPlugins, the callback is not notified after a failed
                            // background install.
                            Logger.error("Plugin", "DexInstaller failed.", e);
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 执行实际的插件安装动作(耗时操作)
     *
     * @param appInfo - 用于获得相关应用信息
     * @throws Throwable
     */
    static void installPlugins(AppInfoProvider appInfo) throws Throwable {

        // 第一步, 安装待安装的插件
        PluginManager.init(appInfo.getContext());
        // When getInstance returns null, all three steps are skipped, but the callback is still
        // notified.
        PluginManager pluginManager = PluginManager.getInstance();

        if (pluginManager != null) {
            Set<UpdateRecord> installPluginItems = PluginInstallConfig.installItems;

            if (Logger.debug()) {
                new StringBuilder("installPluginItems = ").append(installPluginItems);
            }

            // Holds the names of records that failed checkPlugin; step two keeps only these
            // entries in PluginManager.plugins.
            Set<String> installedPlugins = new LinkedHashSet<>();

            for (UpdateRecord record : installPluginItems) {
                boolean needInstall = !PluginManager.checkPlugin(record);
                if (needInstall) {
                    // The name is recorded before the enabled, path and version checks, so a
                    // plugin skipped below still survives step two.
                    installedPlugins.add(record.packageName);
                    Plugin.PluginConfig pluginConfig =
                            new Plugin.PluginConfig(
                                    record.processType,
                                    record.minHostVersion,
                                    record.maxHostVersion,
                                    record.loadOnStart,
                                    record.needRestart,
                                    record.autoInstall,
                                    true);
                    Plugin.plugins.put(record.packageName, pluginConfig);
                    String pluginName = record.packageName;
                    String downloadPath = record.downloadPath;
                    int versionCode = record.versionCode;
                    String md5 = record.md5;
                    // A record is installed only with a non-empty name and download path, an
                    // initialized app context, and the plugin enabled.
                    if (!TextUtils.isEmpty(pluginName) && PluginManager.appContext != null
                            && !TextUtils.isEmpty(downloadPath)
                            && Plugin.isPluginEnabled(PluginManager.appContext, pluginName)) {
                        Plugin oldPlugin = PluginManager.plugins.get(pluginName);
                        // 已安装同一版本则跳过
                        if (oldPlugin != null && oldPlugin.isSameVersion(versionCode, md5)) {
                            continue;
                        }
                        // A different installed version is unregistered and deleted before the new
                        // APK is copied.
                        if (oldPlugin != null) {
                            PluginManager.plugins.remove(pluginName);
                            PluginManager.deletePlugin(pluginName);
                        }
                        // The downloaded file is copied to <root>/<name>/apk/<name>.apk and parsed
                        // from there; a null parse result skips the plugin without error.
                        String apkPath = PluginManager.getPluginRootDir() + "/" + pluginName + "/apk/" + pluginName + ".apk";
                        String copiedApkPath = Plugin.copyPluginApk(PluginManager.appContext, downloadPath, apkPath);
                        Plugin plugin = PluginManager.parsePlugin(pluginName, copiedApkPath);
                        if (plugin != null) {
                            Context appContext = PluginManager.appContext;
                            try {
                                File installDirFile = new File(plugin.installDir);
                                File zipDirFile = new File(plugin.zipDir);
                                File dataDirFile = new File(plugin.dataDir);
                                String targetApkPath = plugin.installDir + "/" + plugin.getApkFileName();
                                // When the parsed install location differs from the copy, the
                                // install directory is wiped and recreated, and the APK is copied
                                // into it.
                                if (!targetApkPath.equals(copiedApkPath)) {
                                    if (installDirFile.exists()) {
                                        PluginUtil.deleteFile(installDirFile);
                                    }
                                    installDirFile.mkdirs();
                                    File srcFile = new File(copiedApkPath);
                                    File destFile = new File(targetApkPath);
                                    if (!destFile.exists()) {
                                        destFile.createNewFile();
                                    }
                                    PluginUtil.copyFile(srcFile, destFile);
                                }
                                // The zip and data directories are always recreated empty before
                                // AppHelpers.a receives them.
                                if (zipDirFile.exists()) {
                                    PluginUtil.deleteFile(zipDirFile);
                                }
                                zipDirFile.mkdirs();
                                if (dataDirFile.exists()) {
                                    PluginUtil.deleteFile(dataDirFile);
                                }
                                dataDirFile.mkdirs();
                                AppHelpers.a(appContext, plugin.apkPath, zipDirFile, dataDirFile);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Rethrowing aborts the whole pass: later records, the cleanup in
                                // step two, initPlugins and the callback are all skipped.
                                throw e;
                            }
                            // saveProxyPluginFaces runs after each successful install, not once at
                            // the end.
                            PluginManager.plugins.put(pluginName, plugin);
                            PluginManager.saveProxyPluginFaces();
                        }
                    }
                }
            }

            // 第二步, 删除多余插件
            // 删除已经下载多余插件
            ProcessType processType = PluginUtil.getProcessType(PluginManager.appContext);
            // Removing through the iterator keeps the traversal valid while entries are dropped
            // from the live map.
            Iterator<Map.Entry<String, Plugin>> iter = PluginManager.plugins.entrySet().iterator();
            boolean needSaveFaces = false;
            while (iter.hasNext()) {
                Map.Entry<String, Plugin> entry = iter.next();
                if (entry == null) {
                    continue;
                }

                String key = entry.getKey();
                if (installedPlugins.contains(key)) {
                    continue;
                }

                Plugin val = entry.getValue();
                // 只有主进程插件且当前为主进程时才删除插件文件
                Plugin.PluginConfig pluginConfig = Plugin.plugins.get(val.pluginName);
                // Without a config, or unless both the plugin and the current process are MAIN,
                // the entry is only removed from the in-memory map and its files are kept.
                if (pluginConfig == null || pluginConfig.processType != ProcessType.MAIN || processType != ProcessType.MAIN) {
                    iter.remove();
                    continue;
                }

                if (val != null) {
                    File installDirFile = new File(val.installDir);
                    File zipDirFile = new File(val.zipDir);
                    File dataDirFile = new File(val.dataDir);
                    if (installDirFile.exists()) {
                        // 这里需要递归删除目录
                        PluginUtil.deleteFile(installDirFile);
                    }
                    if (zipDirFile.exists()) {
                        PluginUtil.deleteFile(zipDirFile);
                    }
                    if (dataDirFile.exists()) {
                        PluginUtil.deleteFile(dataDirFile);
                    }
                    // 彻底删除该插件的相关信息
                    PluginManager.deletePlugin(val.pluginName);
                }
                // Full removal also drops the config and marks that faces must be saved once after
                // the loop.
                Plugin.plugins.remove(key);
                iter.remove();
                needSaveFaces = true;
            }
            if (needSaveFaces) {
                PluginManager.saveProxyPluginFaces();
            }

            // 第三步, 初始化已安装的插件
            pluginManager.initPlugins();
        }

        // installDone is set only here, after every step has completed without throwing.
        notifyDexInstalled();
    }

    /**
     * 标记安装完成并通知回调
     *
     * @throws Throwable
     */
    private static void notifyDexInstalled() throws Throwable {
        installDone = true;
        // Reading the field once into a local means a concurrent setDexCallback cannot change the
        // callback between the null check and the call.
        DexInstallCallback callback = dexCallback;
        if (callback != null) {
            callback.onDexInstalled();
        }
    }

    public static void initPluginUpdate(final AppInfoProvider appInfo, final ProcessType processType, final DexInstallCallback installCallback) {
        try {
            // initTime marks the start of setup and is passed to the update listener along with
            // the callback, appInfo and process type.
            final long initTime = System.currentTimeMillis();
            PluginManager.init(appInfo.getContext());
            // 初始化PluginRepository
            PluginRepository.init(appInfo.getContext(),
                    appInfo.getPluginSessionId(),
                    appInfo.getPluginUpdateVersionCode(),
                    processType,
                    new PluginRepository.UpdateListener(installCallback, appInfo, processType, initTime));
            DbProfiler profiler = DbProfiler.instance;
            DbProfiler.release();
            // Hack ClassLoader 逻辑仅对主进程处理
            String processName = AppUtils.getCurProcessName(appInfo.getContext());
            boolean isMainProc = AppUtils.isMainProcess(appInfo.getContext());
            if(isMainProc && !hasLitePlugin()){//只在主进程 插件没有安装的情况下 检查一波
                PushClassLoader.hackClassLoader(appInfo.getContext());
            }

            // Push processes are recognized by the process name suffix. If testPushClass or
            // testPushServiceClass throws, the process kills itself; any other process name skips
            // the check.
            if(processName != null){
                if (processName.endsWith(":push")) {
                    try {
                        //保证指定类存在
                        PushClassTest.testPushClass();
                    } catch (Throwable t) {
                        Process.killProcess(Process.myPid());

                    }
                }else if (processName.endsWith(":pushservice")) {
                    //保证指定类存在
                    try {
                        PushClassTest.testPushServiceClass();
                    } catch (Throwable t) {
                        Process.killProcess(Process.myPid());
                    }
                }
            }
        }catch (Exception e){
            // Only Exceptions are caught and logged here; an Error escaping setup propagates to
            // the caller.
            Logger.error("Plugin", "PluginUpdateHelper.init failed.", e);
        }
    }

    /**
     * 检查cronet插件是否已经安装
     */
    public static boolean hasCronetPlugin() {
        // Counts as installed when PluginManager.getPlugin returns a non-null entry for the fixed
        // package name.
        Plugin plugin = PluginManager.getPlugin("com.bytedance.common.plugin.cronet");
        return plugin != null;
    }

    /**
     * 检查lite插件是否已经安装
     */
    public static boolean hasLitePlugin() {
        Plugin plugin = PluginManager.getPlugin("com.bytedance.common.plugin.lite");
        return plugin != null;
    }

    /**
     * 上报全量插件安装结果
     */
    public static void reportInstallResult(Context context, String source) {
        // Nothing is reported without a context or when AppHelpers.isEmpty returns true for
        // source.
        if (context == null || AppHelpers.isEmpty(source)) {
            return;
        }

        try {
            // The tag is source plus a suffix chosen by whether the lite plugin is present; for
            // example, source launch gives launch.install_success or launch.install_fail.
            if(hasLitePlugin()){
                reportEvent(context, source + ".install_success",
                        0L, source);
            }else{
                reportEvent(context, source + ".install_fail",
                        0L, source);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * 插件事件打点
     */
    public static void reportEvent(Context context,        String tag,
                                    long    value, String source) {
        // No event is logged without a context or when AppHelpers.isEmpty returns true for
        // source.
        if (context == null || AppHelpers.isEmpty(source)) {
            return;
        }

        try {
            UpdateRecord record = PluginRepository.getUpdateRecord(source);
            // An event is logged only when the repository has an update record for source. The
            // record's JSON is attached, and the second numeric value is always 0.
            if(record != null) {
                EventLogger.onEvent(context, "PluginInstaller", tag, value, 0L, record.toJson());
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
