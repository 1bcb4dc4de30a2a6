/*
 * Manages two downloadable JavaScript bundles kept under the app's files directory: a zip resource
 * in slot 0 that falls back to a copy of a packaged asset, and a hijack-detection script in slot
 * 1. Server config reaches each resource through updateFromJson, which records version, md5 and
 * url and then calls refresh. refresh starts an AssetCopyTask when the asset copy is stale, and a
 * FetchJsTask at most once every 15 minutes. FetchJsTask downloads, md5-checks and unpacks the
 * bundle into a per-version directory, then reports through onFetchResult, which persists the
 * fetched version. getPath then picks the newest valid directory.
 */
package com.ss.android.article.base.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.ss.android.common.util.AppHelpers;

import com.bytedance.article.common.util.ErrorCodeResolver;
import com.bytedance.article.delegate.FileCopyDelegate;
import com.bytedance.common.utility.FileTextUtils;
import com.bytedance.common.utility.concurrent.TaskExecutor;
import com.bytedance.common.utility.compat.EditorCompat;
import com.bytedance.frameworks.baselib.network.dispatcher.IRequest;
import com.bytedance.ttnet.config.TtNetStatus;
import com.bytedance.ttnet.utils.RetrofitUtils;
import com.ss.android.common.util.AppUtils;
import com.ss.android.common.util.NetworkUtils;
import com.ss.android.newmedia.AppDataBase;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public final class JsResourceManager {
    Context context;
    AppData app;

    /**
     * Keyed by slot number; the LinkedHashMap makes reset refresh slot 0 before slot 1.
     */
    Map<Integer, JsResource> loaders = new LinkedHashMap<>();

    /**
     * The zip resource's host version comes from JS_VERSION_CODE manifest metadata when the
     * isUpdateJs AB flag is set, otherwise from getJsVersion. A failed metadata read leaves it at
     * 0, so any fetched version above 0 can then win in getPath.
     */
    public JsResourceManager(Context context, AppData appData) {
        this.context = context.getApplicationContext();
        this.app = appData;
        int defaultVersion = 0;
        if (!app.getAbSettings().isUpdateJs()) {
            defaultVersion = this.app.getVideoCellShowPlayCountEnabled().getJsVersion();
        } else {
            try {
                defaultVersion = AppHelpers.getMetaInt(context, "JS_VERSION_CODE");
            } catch (Exception e) {
            }
        }
        loaders.put(Integer.valueOf(0), new ZipJsResource(defaultVersion));
        loaders.put(Integer.valueOf(1), new HijackJsResource());
    }

    /**
     * Asks every registered resource to refresh; null entries are skipped.
     */
    final void reset() {
        if (loaders != null) {
            for (Map.Entry<Integer, JsResource> entry : loaders.entrySet()) {
                JsResource loader = entry.getValue();
                if (loader != null) {
                    loader.refresh();
                }
            }
        }
    }

    /**
     * Copies a packaged asset to outputDir/outputName in 4 KB chunks and returns true only when
     * the whole copy was written, flushed and closed. An empty argument, a missing asset or any
     * read or write failure yields false.
     */
    public final boolean copyAssetToFile(String assetURL, String outputDir, String outputName) {
        boolean z = false;
        if (!(AppHelpers.isEmpty(assetURL) || AppHelpers.isEmpty(outputDir) || AppHelpers.isEmpty(outputName))) {
            InputStream assetStream;
            File directory;
            try {
                assetStream = this.context.getAssets().open(assetURL.substring("file:///android_asset/".length()));
                directory = new File(outputDir);
                if (!directory.exists()) {
                    directory.mkdirs();
                }
            } catch (Throwable e) {
                e.printStackTrace();
                return z;
            }
            OutputStream outputStream = null;
            try {
                try {
                    File file = new File(directory, outputName);
                    outputStream = new FileOutputStream(file);
                    byte[] buffer = new byte[4096];
                    while (true) {
                        // read returns -1 at end of stream, and the loop also stops on a
                        // zero-length read.
                        int len = assetStream.read(buffer);
                        if (len <= 0) {
                            break;
                        }
                        outputStream.write(buffer, 0, len);
                    }
                    outputStream.flush();
                } catch (Throwable e) {
                    e.printStackTrace();
                    if (outputStream != null) {
                        outputStream.close();
                    }
                    if (assetStream != null) {
                        assetStream.close();
                    }
                    // A failure mid-copy closes both streams and reports false; the partly written
                    // file is not removed here.
                    return false;
                }
                outputStream.close();
                if (assetStream != null) {
                    assetStream.close();
                }
                z = true;
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return z;
    }

    /**
     * Holds the state of one downloadable bundle: the server-announced version, md5 and url (zip
     * fields), the last successfully fetched version and md5 (fetched fields), and the version of
     * the asset copy. The preference keys are fields so that HijackJsResource can rename them.
     */
    class ZipJsResource implements JsResource {
        int assetVersion;
        protected String assetVersionKey;
        String assetUrl;
        private String assetDirName;
        File assetDir;
        /**
         * Set by refresh before it starts an AssetCopyTask and cleared in that task's
         * onPostExecute, so only one asset copy runs at a time.
         */
        boolean copying;
        public String dirName;
        private long lastDirCheckTime;
        private long lastFetchTime;
        private long lastVerifyTime;
        /**
         * Version shipped with the app. getPath serves the asset copy unless both the fetched and
         * the announced versions exceed it.
         */
        public int hostVersion;
        public String fileName;
        private boolean fetching;
        protected String fetchedMd5;
        private int fetchedVersion;
        private String zipMd5;
        protected String md5Key;
        protected String savedMd5Key;
        protected String savedVersionKey;
        protected String urlKey;
        private String zipUrl;
        private int zipVersion;
        protected String versionKey;
        private File versionDir;

        public ZipJsResource(int defaultVersion) {
            this.hostVersion = 5700;
            this.dirName = "ss_js_res";
            this.fileName = "android.js.dat";
            this.assetDirName = "asset";
            this.assetUrl = "file:///android_asset/android.js.dat";
            this.versionDir = null;
            this.fetching = false;
            this.lastFetchTime = 0;
            this.lastDirCheckTime = 0;
            this.lastVerifyTime = 0;
            this.assetDir = null;
            this.copying = false;
            this.versionKey = "zip_js_version";
            this.md5Key = "zip_js_md5";
            this.urlKey = "zip_js_url";
            this.savedVersionKey = "saved_zip_js_version";
            this.savedMd5Key = "saved_zip_js_md5";
            this.assetVersionKey = "asset_js_version";
            this.hostVersion = defaultVersion;
            try {
                // assetDir is filesDir/ss_js_res/asset. dirName is read here before
                // HijackJsResource reassigns it, so the hijack resource's asset directory also
                // lies under ss_js_res.
                this.assetDir = new File(new File(JsResourceManager.this.context.getFilesDir(), this.dirName), this.assetDirName);
            } catch (Throwable th) {
                th.printStackTrace();
            }
        }

        @Override
        public final void load(SharedPreferences sp) {
            this.zipVersion = sp.getInt(this.versionKey, 0);
            this.zipMd5 = sp.getString(this.md5Key, "");
            this.zipUrl = sp.getString(this.urlKey, "");
            this.fetchedVersion = sp.getInt(this.savedVersionKey, 0);
            this.fetchedMd5 = sp.getString(this.savedMd5Key, "");
            this.assetVersion = sp.getInt(this.assetVersionKey, 0);
        }

        @Override
        public final void save(SharedPreferences.Editor editor) {
            editor.putInt(this.versionKey, this.zipVersion);
            editor.putString(this.md5Key, this.zipMd5);
            editor.putString(this.urlKey, this.zipUrl);
            editor.putInt(this.assetVersionKey, this.assetVersion);
        }

        @Override
        public final boolean updateFromJson(JSONObject info) {
            if (JsResourceManager.this.app.getAbSettings().isUpdateJs() && !(this instanceof HijackJsResource)) {
                return applyArticleAssetsUrl(info);
            }
            boolean updated = false;
            boolean refetch = false;
            int version = info.optInt(this.versionKey, 0);
            if (version > 0 && version != this.zipVersion) {
                this.zipVersion = version;
                updated = true;
                refetch = true;
            }
            String md5 = info.optString(this.md5Key, "");
            if (md5 != null) {
                // Lower-casing makes an upper-case md5 sent by the server compare equal to a
                // stored lower-case one.
                md5 = md5.toLowerCase(Locale.getDefault());
            }
            if (!AppHelpers.equal(this.zipMd5, md5)) {
                this.zipMd5 = md5;
                updated = true;
                refetch = true;
            }
            String url = info.optString(this.urlKey, "");
            if (!AppHelpers.equal(this.zipUrl, url)) {
                this.zipUrl = url;
                updated = true;
                refetch = true;
            }
            if (refetch) {
                this.lastFetchTime = 0;
            }
            if (updated) {
                refresh();
            }
            return updated;
        }

        // Version and md5 are parsed from the file name: <name>_<version>_<md5>.<ext>
        private boolean applyArticleAssetsUrl(JSONObject info) {
            // Example: a URL ending in /app_1234_abcd.zip gives segments app, 1234 and abcd, so
            // version 1234 and md5 abcd.
            String url = info.optString("fe_article_assets", getDefaultUrl());
            // An unchanged URL returns false without touching the version or md5.
            if (AppHelpers.equal(this.zipUrl, url)) {
                return false;
            }
            int version = -1;
            String md5 = null;
            if (!TextUtils.isEmpty(url)) {
                try {
                    // A name with fewer than three segments, a non-numeric version, or a URL
                    // lacking a slash or dot leaves version at -1 and md5 null, so the defaults
                    // below are used.
                    String[] segments = url.substring(url.lastIndexOf("/") + 1, url.lastIndexOf(".")).split("_");
                    if (segments.length >= 3) {
                        version = Integer.parseInt(segments[1]);
                        md5 = segments[2];
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            this.zipUrl = url;
            if (version < 0) {
                version = getDefaultVersion();
            }
            this.zipVersion = version;
            if (md5 == null) {
                md5 = getDefaultMd5();
            }
            this.zipMd5 = md5;
            this.lastFetchTime = 0;
            refresh();
            return true;
        }

        @Override
        public final boolean unpack(File srcFile, File dstDir) throws Exception {
            try {
                FileCopyDelegate.getInstance().copyFile(srcFile, dstDir);
                return isValidDir(dstDir);
            } catch (Exception ex) {
                ex.printStackTrace();
                return false;
            }
        }

        @Override
        public boolean isValidDir(File checkDir) {
            boolean z = false;
            if ((new File(checkDir, "v55/js/android.js").isFile() && (new File(checkDir, "v55/js/android.js").length() > 0)) && (new File(checkDir, "v55/js/lib.js").isFile() && (new File(checkDir, "v55/js/lib.js").length() > 0))) {
                z = new File(checkDir, "v55/css/android.css").isFile() && new File(checkDir, "v55/css/android.css").length() > 0;
            }
            return z;
        }

        @Override
        public void onFetchResult(Boolean success, boolean updated, int version, String md5) {
            boolean succeeded;
            this.fetching = false;
            if (success != null) {
                succeeded = success.booleanValue();
            } else {
                succeeded = false;
            }
            boolean resetVersion = !succeeded && updated;
            new StringBuilder("fetch js result: ").append(succeeded).append(" ").append(resetVersion).append(" ").append(this.zipVersion)
                    .append(" ").append(this.fetchedVersion);
            if (succeeded) {
                if (version == this.fetchedVersion && md5.equals(this.fetchedMd5)) {
                    return;
                }
                this.fetchedVersion = version;
                this.fetchedMd5 = md5;
            }
            if (resetVersion) {
                this.fetchedVersion = 0;
                this.fetchedMd5 = null;
            }
            try {
                SharedPreferences.Editor edit = AppDataBase.getAppSettingPrefsCompat(JsResourceManager.this.context).edit();
                edit.putInt(this.savedVersionKey, this.fetchedVersion);
                edit.putString(this.savedMd5Key, this.fetchedMd5);
                EditorCompat.apply(edit);
            } catch (Exception e) {
            }
        }

        @Override
        public void refresh() {
            if (isEnabled()) {
                try {
                    if (!this.copying) {
                        int assetsVersion = JsResourceManager.this.app.getVideoCellShowPlayCountEnabled().getJsVersion();
                        if (this.assetVersion < assetsVersion || !isValidDir(this.assetDir)) {
                            this.copying = true;
                            TaskExecutor.execute(new AssetCopyTask(this, JsResourceManager.this, assetsVersion), new Void[0]);
                        }
                    }
                } catch (Throwable th) {
                }
            }
            if (!this.fetching && !AppHelpers.isEmpty(this.zipMd5) && !AppHelpers.isEmpty(this.zipUrl)) {
                long now = System.currentTimeMillis();
                if (now - this.lastFetchTime >= 900000 && (!ErrorCodeResolver.isRemoteUrl(this.zipUrl) || NetworkUtils.isNetworkAvailable(JsResourceManager.this.context))) {
                    // fetching and lastFetchTime are set before the task starts, so a second
                    // refresh cannot start a duplicate; onFetchResult clears fetching.
                    this.fetching = true;
                    this.lastFetchTime = now;
                    TaskExecutor.execute(new FetchJsTask(this, this.zipVersion, this.zipMd5, this.zipUrl, this.fetchedVersion, this.fetchedMd5), new Void[0]);
                }
            }
        }

        @Override
        public final String getFileName() {
            return this.fileName;
        }

        @Override
        public final String getDirName() {
            return this.dirName;
        }

        // Falls back to the unpacked asset copy unless a newer downloaded version exists and checks out
        @Override
        public String getPath() {
            if (this.hostVersion >= this.fetchedVersion) {
                return this.assetDir.getAbsolutePath();
            }
            if (this.hostVersion >= this.zipVersion) {
                return this.assetDir.getAbsolutePath();
            }
            long now = System.currentTimeMillis();
            try {
                // versionDir is rebuilt when fetchedVersion changes, which is detected by parsing
                // the cached directory's name.
                if (this.versionDir == null || AppHelpers.parseInt(this.versionDir.getName(), -1) != this.fetchedVersion) {
                    this.versionDir = new File(new File(JsResourceManager.this.context.getFilesDir(), this.dirName), String.valueOf(this.fetchedVersion));
                }
                if (now - this.lastDirCheckTime > 20000) {
                    this.lastDirCheckTime = now;
                    if (!this.versionDir.exists()) {
                        this.lastDirCheckTime = 0;
                        return this.assetDir.getAbsolutePath();
                    }
                }
                if (now - this.lastVerifyTime > 60000) {
                    this.lastVerifyTime = now;
                    if (!isValidDir(this.versionDir)) {
                        this.lastVerifyTime = 0;
                        return this.assetDir.getAbsolutePath();
                    }
                }
                return this.versionDir.getAbsolutePath();
            } catch (Exception e) {
                return this.assetDir.getAbsolutePath();
            }
        }

        @Override
        public String getLoadedPath() {
            return null;
        }

        /**
         * Used by applyArticleAssetsUrl when the URL file name cannot be parsed.
         */
        protected int getDefaultVersion() {
            return -1;
        }

        protected String getDefaultMd5() {
            return null;
        }

        protected String getDefaultUrl() {
            return null;
        }

        /**
         * Gates only the asset copy in refresh; fetching is not affected.
         */
        protected boolean isEnabled() {
            return true;
        }
    }

    /**
     * Downloads and unpacks one resource version into filesDir/<dirName>/<version>, then reports
     * the result and the updated flag to the resource's onFetchResult on the main thread. The
     * archive itself is kept at filesDir/<dirName>/<fileName> and reused when its md5 already
     * matches.
     */
    final class FetchJsTask extends AsyncTask<Void, Void, Boolean> {
        private JsResourceManager outer;
        private JsResource resource;
        private int savedVersion;
        private String savedMd5;
        private int version;
        private String url;
        private String expectedMd5;
        /**
         * Set only when the saved version equals the target but the existing archive or directory
         * could not be confirmed; onFetchResult then resets the fetched version if this fetch
         * fails.
         */
        private boolean updated = false;

        public FetchJsTask(JsResource jsResource, int version, String expectedMd5, String url, int savedVersion, String savedMd5) {
            this.outer = JsResourceManager.this;
            this.resource = jsResource;
            this.version = version;
            this.expectedMd5 = expectedMd5;
            this.url = url;
            this.savedVersion = savedVersion;
            this.savedMd5 = savedMd5;
        }

        @Override
        protected final Boolean doInBackground(Void... voidArr) {
            return fetch();
        }

        @Override
        protected final void onPostExecute(Boolean bool) {
            this.resource.onFetchResult(bool, this.updated, this.version, this.expectedMd5);
        }

        private Boolean fetch() {
            // A missing version, md5 or url, or no network, fails without touching the disk.
            if (this.version <= 0 || AppHelpers.isEmpty(this.expectedMd5) || AppHelpers.isEmpty(this.url)) {
                return false;
            }
            if (!NetworkUtils.isNetworkAvailable(this.outer.context)) {
                return false;
            }
            try {
                new StringBuilder("try fetch js:").append(this.version).append(" ").append(this.savedVersion);
                File dir = new File(this.outer.context.getFilesDir(), this.resource.getDirName());
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                if (!dir.isDirectory()) {
                    return false;
                }
                File file = new File(dir, this.resource.getFileName());
                boolean isDownload = true;
                File versionDir = new File(dir, String.valueOf(this.version));
                // For a new version, the download is skipped when the archive already on disk has
                // the expected md5, but it is still unpacked into the new version directory. An
                // md5 failure, such as a missing file, just means a download.
                if (this.savedVersion != this.version) {
                    try {
                        String md5 = FileTextUtils.md5Hex(file);
                        if (md5 != null && md5.equals(this.expectedMd5)) {
                            isDownload = false;
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // For the same version, an archive matching the saved md5 together with a
                    // valid version directory means nothing to do, and the method returns success
                    // after pruning.
                    try {
                        String md5 = FileTextUtils.md5Hex(file);
                        if (md5 != null && md5.equals(this.savedMd5)) {
                            isDownload = false;
                        }
                        if (!isDownload && versionDir.isDirectory() && this.resource.isValidDir(versionDir)) {
                            // Current version is already in place: remove directories of other versions
                            try {
                                File[] subs = dir.listFiles();
                                for (File sub : subs) {
                                    // Only directories with numeric names above 0 are pruned, so
                                    // the asset directory, whose name parses to 0, is kept.
                                    int subVersion = AppHelpers.parseInt(sub.getName(), 0);
                                    if (subVersion > 0 && subVersion != this.version && sub.isDirectory()) {
                                        AppUtils.clearDir(sub.getAbsolutePath());
                                        sub.delete();
                                    }
                                }
                            } catch (Exception e) {
                            }
                            return true;
                        }
                    } catch (Exception e) {
                    }
                    // Reached when the archive or version directory did not check out; the code
                    // goes on to download if needed and unpack again.
                    this.updated = true;
                }
                // A downloaded archive must be a file whose md5 equals expectedMd5, or the fetch
                // fails.
                if (isDownload) {
                    if (!RetrofitUtils.downloadFile(1048576, this.url, dir.getAbsolutePath(), null, this.resource.getFileName(), null, null, null, null, null, null)) {
                        return false;
                    }
                    if (!file.isFile()) {
                        return false;
                    }
                    String md5 = FileTextUtils.md5Hex(file);
                    if (!this.expectedMd5.equals(md5)) {
                        return false;
                    }
                }
                // Success needs both a successful unpack and a valid version directory.
                if (this.resource.unpack(file, versionDir)) {
                    return this.resource.isValidDir(versionDir);
                }
                return false;
            } catch (Exception e2) {
                new StringBuilder("fetch js exception: ").append(e2);
                return false;
            }
        }
    }

    /**
     * Variant for the hijack-detection script, with its own directory, file name and pref keys,
     * validating only detect.js. Its asset copy is disabled through isEnabled, and a hostVersion
     * of -1 makes getPath look at the downloaded directory for any version of 0 or above. After
     * refresh or a fetch result, loadHijackJs resolves the script on a HijackLoadThread, and
     * getLoadedPath exposes it while hijack detection is enabled.
     */
    final class HijackJsResource extends ZipJsResource {
        private JsResourceManager owner;

        @Override
        protected final boolean isEnabled() {
            return false;
        }

        public String localPath = null;
        public String loadedMd5 = null;
        public AtomicBoolean loading = new AtomicBoolean(false);

        public HijackJsResource() {
            // super(-1) runs the ZipJsResource constructor with the zip names first, so the keys
            // are reassigned here.
            super(-1);
            this.owner = JsResourceManager.this;
            this.hostVersion = -1;
            this.dirName = "ss_hijack_res";
            this.fileName = "detect.js.dat";
            this.versionKey = "hijack_js_version";
            this.md5Key = "hijack_js_md5";
            this.urlKey = "hijack_js_url";
            this.savedVersionKey = "saved_hijack_js_version";
            this.savedMd5Key = "saved_hijack_js_md5";
        }

        @Override
        public final boolean isValidDir(File checkDir) {
            File file = new File(checkDir, "detect.js");
            if (!file.isFile() || file.length() <= 0) {
                return false;
            }
            return true;
        }

        @Override
        protected final int getDefaultVersion() {
            return 103;
        }

        @Override
        protected final String getDefaultMd5() {
            return "45e603126faf059eb95592f74625768e";
        }

        @Override
        protected final String getDefaultUrl() {
            return "http://static.example/site/download/app/js/103/detect.js.dat";
        }

        @Override
        public final String getPath() {
            String dir = super.getPath();
            if (!AppHelpers.isEmpty(dir)) {
                File file = new File(dir);
                File jsFile = new File(file, "detect.js");
                if (jsFile.exists()) {
                    return jsFile.getAbsolutePath();
                }
            }
            return null;
        }

        @Override
        public final void refresh() {
            if (TtNetStatus.getInstance(this.owner.context).isHijackDetectEnabled()) {
                super.refresh();
                loadHijackJs();
            }
        }

        @Override
        public final void onFetchResult(Boolean success, boolean updated, int version, String md5) {
            super.onFetchResult(success, updated, version, md5);
            loadHijackJs();
        }

        @Override
        public final String getLoadedPath() {
            return TtNetStatus.getInstance(this.owner.context).isHijackDetectEnabled() ? this.localPath : null;
        }

        /**
         * Starts a load only when none is running and either no path or md5 is loaded yet or the
         * loaded md5 differs from the fetched one. The loading flag is set before the thread
         * starts, and HijackLoadThread clears it when done.
         */
        private void loadHijackJs() {
            if (!this.loading.get()) {
                try {
                    if (AppHelpers.isEmpty(this.localPath) || AppHelpers.isEmpty(this.loadedMd5) || !this.loadedMd5.equals(this.fetchedMd5)) {
                        String path = getPath();
                        if (!AppHelpers.isEmpty(path)) {
                            this.loading.getAndSet(true);
                            new HijackLoadThread(this, "LoadHijackJsThread", IRequest.Priority.NORMAL, path).start();
                        }
                    }
                } catch (Throwable th) {
                    th.printStackTrace();
                }
            }
        }
    }

    /**
     * Contract shared by both resources. JsResourceManager drives it through reset, FetchJsTask
     * through unpack, isValidDir and onFetchResult, and AssetCopyTask through unpack and
     * isValidDir.
     */
    interface JsResource {
        void refresh();

        void save(SharedPreferences.Editor editor);

        void load(SharedPreferences sharedPreferences);

        void onFetchResult(Boolean bool, boolean z, int i, String str);

        boolean isValidDir(File file);

        boolean unpack(File file, File file2) throws Exception;

        boolean updateFromJson(JSONObject jSONObject);

        String getFileName();

        String getDirName();

        String getPath();

        String getLoadedPath();
    }
}
