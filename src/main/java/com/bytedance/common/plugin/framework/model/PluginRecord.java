/*
 * A plugin package name and version code that can be turned into JSON and saved in
 * SharedPreferences. The key comes from getPrefsKey, which subclasses override so each record kind
 * has its own key. equals and hashCode use only packageName, so two records for the same package
 * with different versions are equal. The default supersedes always returns true.
 */
package com.bytedance.common.plugin.framework.model;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.bytedance.common.plugin.HookManager;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.compat.EditorCompat;

import org.json.JSONObject;

public class PluginRecord {

    public String packageName;

    public Integer versionCode;

    public PluginRecord(String packageName, Integer versionCode) {
        this.packageName = packageName;
        this.versionCode = versionCode;
    }

    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("package_name", packageName);
            obj.put("apk_version_code", versionCode);
        } catch (Exception e) {
        }
        return obj;
    }

    /**
     * A record is valid when its name is non-empty, the name is registered with HookManager, and
     * its version is positive.
     */
    public boolean isValid() {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (!HookManager.isRegistered(packageName)) {
            return false;
        }
        if (versionCode <= 0) {
            return false;
        }
        return true;
    }

    /**
     * An invalid record is skipped without any signal. When commit is false, the caller must apply
     * or commit the editor itself.
     */
    public final void save(SharedPreferences.Editor editor, boolean commit) {
        if (editor != null && isValid()) {
            JSONObject json = toJson();
            if (Logger.debug()) {
                String msg = "saveData json = " + json;
            }
            editor.putString(getPrefsKey(), json.toString());
            if (commit) {
                EditorCompat.apply(editor);
            }
        }
    }

    protected String getPrefsKey() {
        return "plugin_" + packageName;
    }

    public boolean supersedes(PluginRecord pd) {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof PluginRecord) {
            PluginRecord pd = (PluginRecord)o;
            if (packageName == null) {
                return pd.packageName == null;
            }
            return packageName.equals(pd.packageName);
        }
        // An object that is not a PluginRecord falls back to identity equality.
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        if (packageName == null) {
            return super.hashCode();
        }
        return packageName.hashCode();
    }

}
