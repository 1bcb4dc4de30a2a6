/*
 * Refreshes the bundled asset copy of a ZipJsResource on a background thread. It creates or
 * empties the resource's asset directory, copies the packaged asset file into it, unpacks it there
 * and checks the result with isValidDir. Back on the main thread it records the target version in
 * the app setting prefs only on success. It always clears the owner's copying flag, so that
 * ZipJsResource.refresh can start another copy later.
 */
package com.ss.android.article.base.app;

import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.common.util.AppUtils;
import com.ss.android.newmedia.AppDataBase;

import java.io.File;

final class AssetCopyTask extends AsyncTask<Void, Void, Boolean> {
    private JsResourceManager.ZipJsResource owner;
    private JsResourceManager manager;
    private int targetVersion;

    AssetCopyTask(JsResourceManager.ZipJsResource zipJsResource, JsResourceManager jsResourceManager, int i) {
        this.owner = zipJsResource;
        this.manager = jsResourceManager;
        this.targetVersion = i;
    }

    @Override
    protected final Boolean doInBackground(Void... voidArr) {
        return Boolean.valueOf(copyAssets());
    }

    @Override
    protected final void onPostExecute(Boolean bool) {
        if (bool.booleanValue()) {
            // The version is saved only after the whole copy has succeeded, so a failed copy keeps
            // the old version and a later refresh retries it.
            this.owner.assetVersion = this.targetVersion;
            try {
                SharedPreferences.Editor edit = AppDataBase.getAppSettingPrefsCompat(this.manager.context).edit();
                edit.putInt(this.owner.assetVersionKey, this.owner.assetVersion);
                EditorCompat.apply(edit);
            } catch (Exception e) {
            }
        }
        this.owner.copying = false;
    }

    private Boolean copyAssets() {
        try {
            if (!this.owner.assetDir.exists()) {
                this.owner.assetDir.mkdirs();
            } else {
                // Emptying an existing directory first keeps files from an older asset version
                // from mixing with the new unpack.
                AppUtils.clearDir(this.owner.assetDir.getAbsolutePath());
            }
            if (!this.manager.copyAssetToFile(this.owner.assetUrl, this.owner.assetDir.getAbsolutePath(), this.owner.fileName)) {
                return Boolean.valueOf(false);
            }
            File file = new File(this.owner.assetDir, this.owner.fileName);
            if (!file.isFile()) {
                return Boolean.valueOf(false);
            }
            if (!this.owner.unpack(file, this.owner.assetDir)) {
                return Boolean.valueOf(false);
            }
            return Boolean.valueOf(this.owner.isValidDir(this.owner.assetDir));
        } catch (Throwable th) {
            return Boolean.valueOf(false);
        }
    }
}
