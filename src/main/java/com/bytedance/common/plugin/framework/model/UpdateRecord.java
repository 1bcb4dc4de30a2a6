/*
 * A pending update for one plugin, holding where the new apk is, its expected md5, its classes,
 * how it is hosted, and how far its download has got. It round-trips through toJson and fromJson
 * and is saved under "plugin_update_<package>". isValid checks the record against
 * HookManager.pluginInfos. supersedes decides whether this record replaces an older update and
 * deletes that update's downloaded file. isReady decides whether an apk with the expected md5 is
 * already on disk, and buildPluginPath names a file after that md5.
 */
package com.bytedance.common.plugin.framework.model;

import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.bytedance.common.plugin.HookManager;
import com.bytedance.common.plugin.framework.PluginManager;
import com.bytedance.common.plugin.framework.update.DownloadStatus;
import com.bytedance.common.plugin.framework.util.PluginUtil;
import com.bytedance.common.utility.Logger;

import java.io.File;
import java.util.List;

import org.json.JSONObject;

public final class UpdateRecord extends PluginRecord {

    public String apkUri;

    public String apkMd5;

    public String eTag;

    public String proxyClass;

    public Integer contentLength;

    public String downloadUrl = null;

    public ResourceType resourcesType;

    public String pluginClass;

    /**
     * The download task is not written by toJson, so a record read back by fromJson never has one.
     */
    public AsyncTask downloadTask;

    public String processNameSuffix;

    public List<String> processNameSuffixes;

    public ProcessType processType;

    public DownloadStatus downloadStatus = DownloadStatus.STATUS_PENDING;

    private UpdateRecord(String packageName, String apkUri, String proxyClass, String pluginClass, Integer versionCode, String apkMd5,
                         ResourceType resType, ProcessType processType, String processNameSuffix, List<String> processNameSuffixes) {
        super(packageName, versionCode);
        this.apkUri = apkUri;
        this.proxyClass = proxyClass;
        this.pluginClass = pluginClass;
        this.apkMd5 = apkMd5;
        this.resourcesType = resType;
        this.processType = processType;
        this.processNameSuffix = processNameSuffix;
        this.processNameSuffixes = processNameSuffixes;
    }

    @Override
    protected final String getPrefsKey() {
        return "plugin_update_" + this.packageName;
    }

    @Override
    public final JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("package_name", this.packageName);
            obj.put("apk_uri", this.apkUri);
            obj.put("proxy_class", this.proxyClass);
            obj.put("plugin_class", this.pluginClass);
            obj.put("apk_version_code", this.versionCode);
            obj.put("apk_md5", this.apkMd5);
            obj.put("resources_type", this.resourcesType.getTypeValue());
            obj.put("process_type", this.processType.getTypeValue());
            obj.put("process_name_suffix", this.processNameSuffix);
            obj.put("process_name_suffix_list", PluginUtil.toJsonArray(this.processNameSuffixes));
            obj.put("content_length", this.contentLength);
            obj.put("e_tag", this.eTag);
            // org.json drops a key that is put with a null value, so a null downloadUrl, eTag or
            // contentLength is read back by fromJson as "" or 0.
            obj.put("download_url", this.downloadUrl);
            obj.put("download_status", this.downloadStatus.getTypeValue());
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * Missing strings become "" and missing ints become 0. An unknown or missing code falls back
     * to a default: APP for the resource type, OTHER for the process type, and PENDING for the
     * download status. Returns null when obj is null or parsing throws.
     */
    public static UpdateRecord fromJson(JSONObject obj) {
        if (obj != null) {
            try {
                String packageName = obj.optString("package_name");
                String apkUri = obj.optString("apk_uri");
                String proxyClass = obj.optString("proxy_class");
                String pluginClass = obj.optString("plugin_class");
                Integer versionCode = Integer.valueOf(obj.optInt("apk_version_code"));
                String apkMd5 = obj.optString("apk_md5");
                Integer resType = Integer.valueOf(obj.optInt("resources_type"));
                ResourceType resourceType = ResourceType.APP;
                if (resType == ResourceType.PLUGIN.getTypeValue()) {
                    resourceType = ResourceType.PLUGIN;
                }
                Integer procType = Integer.valueOf(obj.optInt("process_type"));
                ProcessType processType = ProcessType.OTHER;
                if (procType == ProcessType.WORK.getTypeValue()) {
                    processType = ProcessType.WORK;
                } else if (procType == ProcessType.MAIN.getTypeValue()) {
                    processType = ProcessType.MAIN;
                }
                String processNameSuffix = obj.optString("process_name_suffix");
                List<String> processNameSuffixes = PluginUtil.toList(obj.optJSONArray("process_name_suffix_list"));
                UpdateRecord pd = new UpdateRecord(packageName, apkUri, proxyClass, pluginClass, versionCode, apkMd5,
                        resourceType, processType, processNameSuffix, processNameSuffixes);
                pd.contentLength = Integer.valueOf(obj.optInt("content_length"));
                pd.eTag = obj.optString("e_tag");
                pd.downloadUrl = obj.optString("download_url");
                Integer downloadStatus = Integer.valueOf(obj.optInt("download_status"));
                DownloadStatus status = DownloadStatus.STATUS_PENDING;
                if (downloadStatus == DownloadStatus.STATUS_RUNNING.getTypeValue()) {
                    status = DownloadStatus.STATUS_RUNNING;
                } else if (downloadStatus == DownloadStatus.STATUS_PAUSED.getTypeValue()) {
                    status = DownloadStatus.STATUS_PAUSED;
                } else if (downloadStatus == DownloadStatus.STATUS_FAILED.getTypeValue()) {
                    status = DownloadStatus.STATUS_FAILED;
                } else if (downloadStatus == DownloadStatus.STATUS_SUCCESSFUL.getTypeValue()) {
                    status = DownloadStatus.STATUS_SUCCESSFUL;
                }
                pd.downloadStatus = status;
                return pd;
            } catch (Exception e) {
            }
        }
        return null;
    }

    @Override
    public final boolean isValid() {
        // On top of the base checks, an update must match the registered PluginInfo in package
        // name, proxy class, resource type and process type. This means an update cannot change
        // how the plugin is hosted. pluginClass is only required to be non-empty.
        if (super.isValid() && !TextUtils.isEmpty(this.proxyClass) && !TextUtils.isEmpty(this.pluginClass) && !TextUtils.isEmpty(this.apkMd5)) {
            if (TextUtils.isEmpty(this.packageName) || TextUtils.isEmpty(this.proxyClass) || this.resourcesType == null || this.processType == null) {
                return false;
            }
            HookManager.PluginInfo info = HookManager.pluginInfos.get(this.packageName);
            if (info == null) {
                return false;
            }
            if (!this.packageName.equals(info.packageName)) {
                return false;
            }
            if (!this.proxyClass.equals(info.proxyClass)) {
                return false;
            }
            if (this.resourcesType != info.resourceType) {
                return false;
            }
            if (this.processType != info.processType) {
                return false;
            }
            return true;
        }
        return false;
    }

    @Override
    public final boolean supersedes(PluginRecord pd) {
        // Against another UpdateRecord, this record wins only when the classes and both types
        // match, its version is not lower, and its md5 is non-null and different. Example: v8 with
        // md5 A against v7 with md5 B returns true. The same md5 returns false.
        if (pd == null || !(pd instanceof UpdateRecord)) {
            return true;
        }
        UpdateRecord ud = (UpdateRecord) pd;
        if (differs(this.proxyClass, ud.proxyClass)) {
            return false;
        }
        if (differs(this.pluginClass, ud.pluginClass)) {
            return false;
        }
        if (this.resourcesType != ud.resourcesType) {
            return false;
        }
        if (this.processType != ud.processType) {
            return false;
        }
        if (ud.versionCode.intValue() > this.versionCode.intValue() || this.apkMd5 == null || this.apkMd5.equals(ud.apkMd5)) {
            return false;
        }
        // The older update's downloaded apk is no longer needed
        try {
            // Only the older record's file: URI is deleted, and any failure here is ignored.
            if (!TextUtils.isEmpty(ud.apkUri)) {
                Uri uri = Uri.parse(ud.apkUri);
                if ("file".equals(uri.getScheme())) {
                    String path = uri.getPath();
                    File oldFile = new File(path);
                    if (oldFile.exists()) {
                        oldFile.delete();
                    }
                }
            }
        } catch (Exception e) {
        }
        return true;
    }

    public final boolean isReady() {
        try {
            if (Logger.debug()) {
                String msg = "isReady downloadStatus = " + this.downloadStatus;
            }
            // A download that has not finished is never ready, even if a matching file happens to
            // exist.
            if (this.downloadStatus != DownloadStatus.STATUS_SUCCESSFUL) {
                return false;
            }
            Plugin pl = PluginManager.getPlugin(this.packageName);
            if (Logger.debug()) {
                String msg = "isReady plugin = " + pl;
            }
            // An installed apk whose md5 already equals apkMd5 counts as ready. Otherwise the
            // downloaded file at a file: apkUri must exist and match. Any exception gives false.
            if (pl != null) {
                String pluginName = pl.getApkName();
                String pluginPath = pl.installDir + "/" + pluginName;
                File pluginFile = new File(pluginPath);
                String pluginMd5 = PluginUtil.fileToMD5(pluginFile);
                if (Logger.debug()) {
                    String msg = "PluginPath = " + pluginPath + " PluginMd5 = " + pluginMd5;
                }
                if (pluginFile.exists() && this.apkMd5.equals(pluginMd5)) {
                    return true;
                }
            }
            if (TextUtils.isEmpty(this.apkUri)) {
                return false;
            }
            Uri uri = Uri.parse(this.apkUri);
            if (Logger.debug()) {
                String msg = "isReady uri = " + uri;
            }
            if (!"file".equals(uri.getScheme())) {
                return false;
            }
            String path = uri.getPath();
            File srcFile = new File(path);
            String md5 = PluginUtil.fileToMD5(srcFile);
            if (Logger.debug()) {
                String msg = "path = " + path + " fileMd5 = " + md5;
            }
            if (srcFile.exists() && this.apkMd5.equals(md5)) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null first argument counts as a difference even when the second is also null, so a record
     * with a null proxyClass never supersedes another update.
     */
    private static boolean differs(String s1, String s2) {
        return s1 == null || !s1.equals(s2);
    }

    /**
     * Example: dir "/data/p" and apkMd5 "abc" give "/data/p/plugin_abc.pl". An empty or null dir
     * gives null.
     */
    public final String buildPluginPath(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        StringBuilder builder = new StringBuilder(dir);
        builder.append("/plugin_").append(this.apkMd5).append(".pl");
        return builder.toString();
    }

}
