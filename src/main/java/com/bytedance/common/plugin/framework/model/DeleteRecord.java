/*
 * Marks a plugin version for removal and is stored under its own preference key. fromJson turns
 * missing fields into "" and 0, and isValid rejects a version code of 0, so save skips such a
 * record.
 */
package com.bytedance.common.plugin.framework.model;

import org.json.JSONObject;

public final class DeleteRecord extends PluginRecord {

    private DeleteRecord(String packageName, Integer versionCode) {
        super(packageName, versionCode);
    }

    @Override
    protected final String getPrefsKey() {
        return "plugin_delete_" + this.packageName;
    }

    public static DeleteRecord fromJson(JSONObject obj) {
        DeleteRecord dr = null;
        if (obj != null) {
            try {
                String packageName = obj.optString("package_name");
                Integer versionCode = obj.optInt("apk_version_code");
                dr = new DeleteRecord(packageName, versionCode);
            } catch (Exception e) {
            }
        }
        return dr;
    }

    @Override
    public final boolean supersedes(PluginRecord pd) {
        // Example: a delete record for version 5 supersedes a record for version 5 or below, but
        // not one for version 6.
        if (pd == null || this.versionCode >= pd.versionCode) {
            return true;
        }
        return false;
    }

}
