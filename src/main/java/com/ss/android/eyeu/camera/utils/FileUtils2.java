/*
 * Lays out the app's files on disk: a base folder picked at startup, per-category folders for
 * stickers, filters, beauty and reshape resources, public camera folders, and single-copy output
 * files. initBaseDir must succeed first, since the category path helpers return null until then
 * and EffectPreset resolves its paths once at class load. copyBuiltinAssets then copies and
 * unpacks bundled assets into the layout that StickerItem and FilterItem read back, where
 * <base>/<category>/<name>/ holds both a zip and its unpacked contents. Paths are built as
 * strings, and their folders are created as a side effect of asking for them.
 */
package com.ss.android.eyeu.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.eyeu.common.main.AppPrefs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class FileUtils2 {
    /**
     * Root for all category folders. It stays null until initBaseDir succeeds, and each category
     * path helper returns null while it is null.
     */
    private static File baseDir = null;
    /**
     * Per-kind camera folder paths, filled on the first resolveCameraDir call for that kind and
     * reused for the rest of the process.
     */
    private static String videoDirCache;
    private static String photoDirCache;
    /**
     * Paths of the built-in filter folders, appended by copyBuiltinAssets.
     */
    private static List<String> filterNames;

    static {
        videoDirCache = null;
        photoDirCache = null;
        filterNames = new ArrayList<String>();
    }

    /**
     * Prefers the app's external files folder when the storage state is "mounted", else uses the
     * internal files folder. A non-null value from an earlier call is kept when storage is not
     * mounted now. Must run before copyBuiltinAssets, the path helpers and the first use of
     * EffectPreset.
     */
    public static boolean initBaseDir(Context context) {
        String state = Environment.getExternalStorageState();
        if (state != null && state.equals("mounted")) {
            baseDir = context.getExternalFilesDir((String) null);
        }

        if (baseDir == null) {
            baseDir = context.getFilesDir();
        }

        return baseDir != null;
    }

    /**
     * Copies or unpacks the bundled assets of five folders in a fixed order; each later folder is
     * handled only if listing the one before it did not fail. Errors on single files are printed
     * and skipped. Without forceCopy, existing files are kept.
     */
    public static void copyBuiltinAssets(Context context) {
        boolean forceCopy = false;
        AppPrefs pref = (AppPrefs) AppPrefs.getInstance();
        // A stored version other than 3, including the default 1 on first run, forces every copy
        // and unzip to overwrite. It then stores 3, so later runs only fill in what is missing.
        if (3 != pref.getPrefs().getInt("builtin_effect_version", 1)) {
            forceCopy = true;
            SharedPreferences.Editor editor = pref.getPrefs().edit();
            editor.putInt("builtin_effect_version", 3).apply();
            EditorCompat.apply(editor);
        }

        String[] names = null;

        int i;
        int count;
        String sharePath;
        String shareDir;
        String shareFile;
        String name;
        try {
            names = context.getAssets().list("sensetime");
        } catch (IOException e) {
            e.printStackTrace();
            names = null;
        }

        if (names != null) {
            String[] sensetimeNames = names;
            count = names.length;

            for (i = 0; i < count; ++i) {
                sharePath = sensetimeNames[i];
                shareDir = null;
                // Without a base folder this folder's files are skipped, but the loop continues.
                if (baseDir != null) {
                    File sensetimeDir = new File(baseDir, "sensetime");
                    if (!sensetimeDir.exists()) {
                        sensetimeDir.mkdirs();
                    }

                    shareDir = sensetimeDir.getAbsolutePath();
                }

                if (shareDir != null) {
                    copyAssetFile(context, "sensetime" + File.separator + sharePath, shareDir + File.separator + sharePath, forceCopy);
                }
            }

            try {
                names = context.getAssets().list("stickers");
            } catch (IOException e) {
                e.printStackTrace();
                names = null;
            }

            if (names != null) {
                String[] stickerNames = names;
                count = names.length;

                for (i = 0; i < count; ++i) {
                    name = stickerNames[i];
                    // PNG icons land at stickers/<name>/<name>.png, so cat.png becomes
                    // stickers/cat/cat.png, which is where StickerItem looks for its icon.
                    if (name.endsWith(".png")) {
                        shareFile = getStickerDir(name);
                        if (shareFile != null) {
                            copyAssetFile(context, "stickers" + File.separator + name, shareFile, forceCopy);
                        }
                    } else if (name.endsWith(".zip")) {
                        shareDir = getUnzipDir("stickers", name);
                        String shareZipPath = getUnzipFilePath("stickers", name);
                        if (shareDir != null && shareZipPath != null) {
                            try {
                                copyAssetFile(context, "stickers" + File.separator + name, shareZipPath, forceCopy);
                                // A second stream is opened because copyAssetFile reads the asset
                                // through its own; unzipStream closes this one.
                                InputStream stickerStream = context.getAssets().open("stickers" + File.separator + name);
                                unzipStream(stickerStream, shareDir, forceCopy);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }

                try {
                    names = context.getAssets().list("beauty");
                } catch (IOException e) {
                    e.printStackTrace();
                    names = null;
                }

                if (names != null) {
                    String[] beautyNames = names;
                    count = names.length;

                    for (i = 0; i < count; ++i) {
                        name = beautyNames[i];
                        // Only zips are used here, and they are unpacked without keeping a copy of
                        // the zip.
                        if (name.endsWith(".zip")) {
                            shareDir = getUnzipDir("beauty", name);
                            if (shareDir != null) {
                                try {
                                    InputStream beautyStream = context.getAssets().open("beauty" + File.separator + name);
                                    unzipStream(beautyStream, shareDir, forceCopy);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    try {
                        names = context.getAssets().list("reshape");
                    } catch (IOException e) {
                        e.printStackTrace();
                        names = null;
                    }

                    if (names != null) {
                        String[] reshapeNames = names;
                        count = names.length;

                        for (i = 0; i < count; ++i) {
                            name = reshapeNames[i];
                            // Reshape zips are handled the same way as beauty zips.
                            if (name.endsWith(".zip")) {
                                shareDir = getUnzipDir("reshape", name);
                                if (shareDir != null) {
                                    try {
                                        InputStream reshapeStream = context.getAssets().open("reshape" + File.separator + name);
                                        unzipStream(reshapeStream, shareDir, forceCopy);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        }

                        try {
                            names = context.getAssets().list("filter");
                        } catch (IOException e) {
                            e.printStackTrace();
                            names = null;
                        }

                        if (names != null) {
                            String[] filter = names;
                            count = names.length;

                            for (i = 0; i < count; ++i) {
                                name = filter[i];
                                // Filter PNGs and zips follow the same layout as stickers, under
                                // the filter folder.
                                if (name.endsWith(".png")) {
                                    shareFile = getFilterDir(name);
                                    if (shareFile != null) {
                                        copyAssetFile(context, "filter" + File.separator + name, shareFile, forceCopy);
                                    }
                                } else if (name.endsWith(".zip")) {
                                    shareDir = getUnzipDir("filter", name);
                                    String shareZipPath = getUnzipFilePath("filter", name);
                                    if (shareDir != null && shareZipPath != null) {
                                        try {
                                            copyAssetFile(context, "filter" + File.separator + name, shareZipPath, forceCopy);
                                            InputStream filterStream = context.getAssets().open("filter" + File.separator + name);
                                            unzipStream(filterStream, shareDir, forceCopy);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }

                            // Directories of the built-in filters Filter_01 .. Filter_19
                            for (i = 1; i <= 19; ++i) {
                                // Single-digit indexes are zero-padded: i = 5 gives Filter_05 and
                                // i = 12 gives Filter_12, each under <base>/filter/filter. Entries
                                // are appended on every call, and nothing in this class clears the
                                // list.
                                if (i < 10) {
                                    filterNames.add(getUnzipDir("filter", "filter.zip") + File.separator + "Filter_0" + i);
                                } else {
                                    filterNames.add(getUnzipDir("filter", "filter.zip") + File.separator + "Filter_" + i);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Deletes children depth-first before the folder itself, since File.delete fails on a
     * non-empty folder. Missing files are ignored.
     */
    public static void deleteRecursively(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File[] children = file.listFiles();
                int count = children.length;

                for (int i = 0; i < count; ++i) {
                    File item = children[i];
                    deleteRecursively(item);
                }

                file.delete();
            }
        }

    }

    /**
     * Drops the text after the last dot to name a subfolder, creates that subfolder, and returns
     * the file path inside it. For example, cat.png gives <base>/stickers/cat/cat.png, a.b.png
     * gives stickers/a.b/a.b.png, and a name with no dot is used for both parts.
     */
    public static String getStickerDir(String fileName) {
        if (baseDir == null) {
            return null;
        } else {
            String subDir = fileName;
            if (fileName.contains(".")) {
                subDir = fileName.substring(0, fileName.lastIndexOf("."));
            }

            File file = new File(baseDir.getAbsolutePath() + File.separator + "stickers" + File.separator + subDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            return (new File(file, fileName)).getAbsolutePath();
        }
    }

    /**
     * Uses the same layout as getStickerDir, under the filter folder.
     */
    public static String getFilterDir(String fileName) {
        if (baseDir == null) {
            return null;
        } else {
            String subDir = fileName;
            if (fileName.contains(".")) {
                subDir = fileName.substring(0, fileName.lastIndexOf("."));
            }

            File file = new File(baseDir.getAbsolutePath() + File.separator + "filter" + File.separator + subDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            return (new File(file, fileName)).getAbsolutePath();
        }
    }

    /**
     * Returns the folder a zip unpacks into, creating it; getUnzipDir("stickers", "cat.zip") gives
     * <base>/stickers/cat.
     */
    public static String getUnzipDir(String path, String zipFileName) {
        if (baseDir == null) {
            return null;
        } else {
            String subDir = zipFileName;
            if (zipFileName.contains(".")) {
                subDir = zipFileName.substring(0, zipFileName.lastIndexOf("."));
            }

            File file = new File(baseDir.getAbsolutePath() + File.separator + path + File.separator + subDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            return file.getAbsolutePath();
        }
    }

    /**
     * Returns where the zip itself is kept, inside that same folder; for the same arguments this
     * is <base>/stickers/cat/cat.zip.
     */
    public static String getUnzipFilePath(String path, String zipFileName) {
        if (baseDir == null) {
            return null;
        } else {
            String subDir = zipFileName;
            if (zipFileName.contains(".")) {
                subDir = zipFileName.substring(0, zipFileName.lastIndexOf("."));
            }

            File file = new File(baseDir.getAbsolutePath() + File.separator + path + File.separator + subDir);
            if (!file.exists()) {
                file.mkdirs();
            }

            return (new File(file, zipFileName)).getAbsolutePath();
        }
    }

    /**
     * Returns true without copying when the target exists and forceCopy is false. Otherwise it
     * copies in 4 KB chunks, and on an IOException it deletes the partial target and returns
     * false.
     */
    private static boolean copyAssetFile(Context context, String srcFilePath, String dstFilePath, boolean forceCopy) {
        File file = new File(dstFilePath);
        new StringBuilder("copyFileIfNeed ").append(srcFilePath).append(" -> ").append(dstFilePath).append(", exists=").append(file.exists()).append(", force=").append(forceCopy);
        if (!forceCopy && file.exists()) {
            return true;
        } else {
            try {
                InputStream is = context.getApplicationContext().getAssets().open(srcFilePath);
                if (is == null) {
                    Log.e("FileUtils", "the src is not existed");
                    return false;
                }

                OutputStream os = new FileOutputStream(file);
                byte[] buffer = new byte[4096];

                int count;
                while ((count = is.read(buffer)) > 0) {
                    os.write(buffer, 0, count);
                }

                is.close();
                os.close();
            } catch (IOException e) {
                file.delete();
                return false;
            }

            return true;
        }
    }

    /**
     * Public entry point that never overwrites existing files.
     */
    public static void unzipStream(InputStream is, String dstDir) throws Exception {
        unzipStream(is, dstDir, false);
    }

    /**
     * Extracts each entry of the zip read from is into dstDir, first replacing a plain file at
     * dstDir with a folder. Every entry path is checked by resolveEntryFile, so a bad entry aborts
     * the extraction with an IOException.
     */
    private static void unzipStream(InputStream is, String dstDir, boolean overwrite) throws Exception {
        ZipInputStream zipinputstream = new ZipInputStream(is);
        File unzipDir = new File(dstDir);
        if (unzipDir.exists()) {
            if (unzipDir.isFile()) {
                unzipDir.delete();
                unzipDir.mkdirs();
            }
        } else {
            unzipDir.mkdirs();
        }

        while (true) {
            ZipEntry zipentry = zipinputstream.getNextEntry();
            if (zipentry == null) {
                break;
            }

            String entryName = zipentry.getName();
            if (zipentry.isDirectory()) {
                // Directory entry names end with a slash, which is dropped, so img/ becomes img.
                entryName = entryName.substring(0, entryName.length() - 1);
                File f = resolveEntryFile(dstDir, entryName);
                if (!f.exists()) {
                    f.mkdirs();
                }
                continue;
            }

            // An already extracted file means the archive was unpacked before.
            File unzipfile = resolveEntryFile(dstDir, entryName);
            // Unless overwriting, stops at the first existing file, so an archive cut short before
            // that file is never completed.
            if (unzipfile.exists() && !overwrite) {
                break;
            }

            // Creates missing parent folders, since an entry's file may come before any entry for
            // its folder.
            unzipfile.getParentFile().mkdirs();
            unzipfile.createNewFile();
            FileOutputStream fileoutputstream = new FileOutputStream(unzipfile);
            byte[] buffer = new byte[1024];

            int count;
            while ((count = zipinputstream.read(buffer)) != -1) {
                fileoutputstream.write(buffer, 0, count);
                fileoutputstream.flush();
            }

            fileoutputstream.close();
        }

        // Closing the zip stream also closes the stream that was passed in.
        zipinputstream.close();
    }

    /**
     * Canonicalizes both paths so that .. segments and links are resolved, then accepts the entry
     * only if it is dstDir itself or lies below it. With dstDir /d, entry a/b.png resolves to
     * /d/a/b.png and passes, while ../x resolves to /x and throws. Comparing against dirPath plus
     * a separator stops a sibling such as /d2 from passing.
     */
    private static File resolveEntryFile(String dstDir, String entryName) throws IOException {
        String dirPath = new File(dstDir).getCanonicalPath();
        File entryFile = new File(dstDir + File.separator + entryName);
        String entryPath = entryFile.getCanonicalPath();
        if (!entryPath.equals(dirPath) && !entryPath.startsWith(dirPath + File.separator)) {
            throw new IOException("Zip entry is outside of the target dir: " + entryName);
        }
        return entryFile;
    }

    public static File getVideoDir() {
        return resolveCameraDir(true);
    }

    public static File getPhotoDir() {
        return resolveCameraDir(false);
    }

    /**
     * Returns the cached folder for the requested kind; otherwise it picks one by device brand,
     * creates it and caches its path, with photo and video cached separately. Any case that sets
     * no folder falls back to DCIM/Camera.
     */
    private static File resolveCameraDir(boolean forVideo) {
        File ans;
        if (!forVideo && photoDirCache != null) {
            ans = new File(photoDirCache);
        } else if (forVideo && videoDirCache != null) {
            ans = new File(videoDirCache);
        } else {
            File dcim = Environment.getExternalStoragePublicDirectory("DCIM");
            ans = null;
            // For the first brand, the folder is used only if it already exists on external
            // storage; otherwise the fallback applies.
            if (0 == Build.BRAND.compareToIgnoreCase("vivo")) {
                File vivoDir = new File(Environment.getExternalStorageDirectory(), "相机");
                if (vivoDir.exists()) {
                    ans = vivoDir;
                }
            } else if (0 == Build.BRAND.compareToIgnoreCase("Meizu")) {
                // For the second brand, videos go to DCIM/Video and photos go straight into DCIM.
                if (forVideo) {
                    ans = new File(dcim, "Video");
                } else {
                    ans = dcim;
                }
            } else {
                // Other devices use a folder under eyeu on external storage only when the system
                // property read below starts with the checked version prefix; a null or empty
                // value counts as no match.
                String emuiVersion = getSystemProperty("ro.build.version.emui");
                boolean isEmui3 = !TextUtils.isEmpty(emuiVersion) && emuiVersion.startsWith("EmotionUI_3.");
                if (isEmui3) {
                    File cameraDir0 = new File(Environment.getExternalStorageDirectory(), "eyeu");
                    ans = new File(cameraDir0, "狸猫相机");
                }
            }

            if (ans == null) {
                ans = new File(dcim, "Camera");
            }

            // The path is cached after mkdirs regardless of its result.
            ans.mkdirs();
            if (forVideo) {
                videoDirCache = ans.getAbsolutePath();
            } else {
                photoDirCache = ans.getAbsolutePath();
            }
        }

        return ans;
    }

    /**
     * Fixed path in internal storage, so each call names the same file.
     */
    public static String getLastImagePath(Context context) {
        return getInternalFilePath(context, "lastImage.jpg");
    }

    /**
     * Creates the folder on demand under internal storage.
     */
    public static String getGifImagesDir(Context context) {
        File dir = new File(getInternalFilePath(context, "imagesForGif"));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        return dir.getAbsolutePath();
    }

    // Removes earlier outputs matching regExp and returns the path for the new file.
    private static String prepareOutputFile(Context context, String fileName, String regExp) {
        // Picks the folder by the same rule as initBaseDir, but reads it afresh instead of using
        // baseDir.
        String state = Environment.getExternalStorageState();
        File dirFile = null;
        if (state != null && state.equals("mounted")) {
            dirFile = context.getExternalFilesDir((String) null);
        }

        if (dirFile == null) {
            dirFile = context.getFilesDir();
        }

        // Only direct children are matched, and a matching folder is deleted with its contents.
        // The new file is not created here.
        if (dirFile.exists() && dirFile.isDirectory()) {
            for (File file : dirFile.listFiles()) {
                if (file.getName().matches(regExp)) {
                    deleteRecursively(file);
                }
            }
        }

        return (new File(dirFile, fileName)).getAbsolutePath();
    }

    /**
     * Names the file by the current second, as finalVideo_<yyyyMMdd_HHmmss>.mp4. Since \w matches
     * the digits and underscore of the stamp, any earlier final video is removed first, so at most
     * one is kept.
     */
    public static String getFinalVideoPath(Context context) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = (new StringBuffer("finalVideo_")).append(timestamp).append(".mp4").toString();
        String regExp = "finalVideo_\\w*.mp4";
        return prepareOutputFile(context, fileName, regExp);
    }

    /**
     * Same scheme as getFinalVideoPath, for the cover image.
     */
    public static String getFinalVideoCoverPath(Context context) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = (new StringBuffer("finalVideoCover_")).append(timestamp).append(".jpg").toString();
        String regExp = "finalVideoCover_\\w*.jpg";
        return prepareOutputFile(context, fileName, regExp);
    }

    /**
     * Same scheme as getFinalVideoPath, for the final image.
     */
    public static String getFinalImagePath(Context context) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = (new StringBuffer("finalImage_")).append(timestamp).append(".jpg").toString();
        String regExp = "finalImage_\\w*.jpg";
        return prepareOutputFile(context, fileName, regExp);
    }

    /**
     * Same scheme as getFinalVideoPath, for the GIF.
     */
    public static String getFinalGifPath(Context context) {
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String fileName = (new StringBuffer("finalGif_")).append(timestamp).append(".gif").toString();
        String regExp = "finalGif_\\w*.gif";
        return prepareOutputFile(context, fileName, regExp);
    }

    /**
     * Returns an empty string when the internal files folder is null. The local baseDir hides the
     * static field.
     */
    private static String getInternalFilePath(Context context, String fileName) {
        StringBuilder builder = new StringBuilder();
        File baseDir = context.getFilesDir();
        if (baseDir != null) {
            builder.append(baseDir.getAbsolutePath());
            builder.append(File.separator).append(fileName);
        }

        return builder.toString();
    }

    /**
     * Runs the getprop shell command and returns the first line of its output. It returns "" if
     * the command fails and null if the command prints nothing.
     */
    private static String getSystemProperty(String propName) {
        String line = "";
        BufferedReader input = null;

        try {
            java.lang.Process process = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
            line = input.readLine();
            input.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }

        return line;
    }
}
