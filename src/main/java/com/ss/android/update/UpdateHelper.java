package com.ss.android.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

/**
 * The app's update check: asks the update URL of UpdateConfig for the latest version, tells
 * whether it is newer than the installed one, downloads its package ahead where the server allows
 * it, and offers it to the user. What the last check found is kept for the whole process, so every
 * checker sees it.
 * The reply: {"message": "success", "data": {"update_version_code": 620, "version": "6.2.0",
 * "whats_new": "...", "download_url": "...", "pre_download": 1, "pre_download_delay_days": 1,
 * "pre_download_delay_second": -1, "hint": 1, "delay_seconds": 10}}.
 */
public class UpdateHelper {
    private static Context context;
    private static UpdateHook hook;
    private static int currentVersionCode;
    private static volatile int latestVersionCode;
    private static volatile String latestVersionName;
    private static volatile String whatsNew;
    private static volatile String downloadUrl;
    private static volatile boolean preDownloadAllowed;
    private static volatile int preDownloadDelayDays;
    private static volatile long preDownloadDelaySecond = -1;
    private static volatile boolean hintAllowed = true;
    private static volatile int delaySeconds = 10;
    private static volatile boolean downloading;

    /**
     * Told when the app may check for updates, and when a check has finished.
     */
    public interface UpdateHook {
        void setUpdateEnabled(boolean enable);

        void scheduleUpdateCheck();

        void onUpdateFinished();
    }

    protected UpdateHelper() {
    }

    public static void init(Context appContext, UpdateHook updateHook) {
        if (appContext == null) {
            return;
        }
        context = appContext.getApplicationContext();
        hook = updateHook;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersionCode = info.versionCode;
        } catch (Exception ignored) {
        }
        if (hook != null) {
            hook.setUpdateEnabled(!TextUtils.isEmpty(UpdateConfig.checkUrl));
        }
    }

    public static UpdateHelper getInstance() {
        return UpdateManager.getInstance();
    }

    /**
     * Asks the server; returns false when the check could not be made (no URL, no answer, a reply
     * that is no success). Call it off the main thread.
     */
    public boolean checkUpdate() {
        String url = UpdateConfig.checkUrl;
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url).buildUpon()
                    .appendQueryParameter("version_code", String.valueOf(currentVersionCode))
                    .build();
            JSONObject json = new JSONObject(new String(fetch(uri.toString()), "UTF-8"));
            if (!"success".equals(json.optString("message"))) {
                return false;
            }
            JSONObject data = json.optJSONObject("data");
            if (data == null) {
                return false;
            }
            apply(data);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (hook != null) {
                hook.onUpdateFinished();
            }
        }
    }

    static void apply(JSONObject data) {
        latestVersionCode = data.optInt("update_version_code", 0);
        latestVersionName = data.optString("version");
        whatsNew = data.optString("whats_new");
        downloadUrl = data.optString("download_url");
        preDownloadAllowed = data.optInt("pre_download", 0) == 1;
        preDownloadDelayDays = data.optInt("pre_download_delay_days", 0);
        preDownloadDelaySecond = data.optLong("pre_download_delay_second", -1);
        hintAllowed = data.optInt("hint", 1) == 1;
        delaySeconds = data.optInt("delay_seconds", 10);
    }

    /** Whether the server's latest version is newer than the installed one. */
    public boolean hasUpdate() {
        return latestVersionCode > currentVersionCode && !TextUtils.isEmpty(downloadUrl);
    }

    public int getVersionCode() {
        return latestVersionCode;
    }

    public boolean isPreDownloadAllowed() {
        return preDownloadAllowed;
    }

    public int getPreDownloadDelayDays() {
        return preDownloadDelayDays;
    }

    public long getPreDownloadDelaySecond() {
        return preDownloadDelaySecond;
    }

    public boolean isHintAllowed() {
        return hintAllowed;
    }

    /** How long after the start the app checks for an update, in seconds. */
    public int getDelaySeconds() {
        return delaySeconds;
    }

    public boolean isDownloading() {
        return downloading;
    }

    /**
     * The package of the latest version, once downloaded whole (and, where UpdateConfig asks,
     * signed like the installed app); else null.
     */
    public File getDownloadedFile() {
        File file = packageFile();
        if (file == null || !file.isFile() || downloading) {
            return null;
        }
        if (UpdateConfig.checkSignature && !sameSignature(file)) {
            return null;
        }
        return file;
    }

    /** Downloads the latest version's package in the background. */
    public void startPreDownload() {
        final File file = packageFile();
        final String url = downloadUrl;
        if (file == null || TextUtils.isEmpty(url) || !hasUpdate()) {
            return;
        }
        synchronized (UpdateHelper.class) {
            if (downloading) {
                return;
            }
            downloading = true;
        }
        new Thread("UpdatePreDownload") {
            @Override
            public void run() {
                File part = new File(file.getPath() + ".part");
                try {
                    OutputStream out = new FileOutputStream(part);
                    try {
                        out.write(fetch(url));
                    } finally {
                        out.close();
                    }
                    if (!part.renameTo(file)) {
                        part.delete();
                    }
                } catch (Exception e) {
                    part.delete();
                } finally {
                    downloading = false;
                }
            }
        }.start();
    }

    /** Offers the latest version to the user. */
    public void showUpdateHint(Context activityContext) {
        showUpdateDialog(activityContext, "update", "update_hint");
    }

    public void showUpdateDialog(final Context activityContext, String category, String label) {
        if (activityContext == null || !hasUpdate()) {
            return;
        }
        String title = TextUtils.isEmpty(latestVersionName) ? String.valueOf(latestVersionCode) : latestVersionName;
        new AlertDialog.Builder(activityContext)
                .setTitle(title)
                .setMessage(whatsNew)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        install(activityContext);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private void install(Context activityContext) {
        File file = getDownloadedFile();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        if (file != null) {
            // the installer reads the cache file by a content URI granted to it
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file), "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent.setData(Uri.parse(downloadUrl));
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activityContext.startActivity(intent);
        } catch (Exception ignored) {
        }
    }

    private static File packageFile() {
        if (context == null || latestVersionCode <= 0) {
            return null;
        }
        return new File(context.getCacheDir(), "update_" + latestVersionCode + ".apk");
    }

    private static boolean sameSignature(File file) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(file.getPath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || installed.signatures == null) {
                return false;
            }
            Signature[] a = archive.signatures;
            Signature[] b = installed.signatures;
            return Arrays.equals(a, b);
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] fetch(String url) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(15000);
        try {
            if (conn.getResponseCode() != 200) {
                throw new java.io.IOException("status " + conn.getResponseCode());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
