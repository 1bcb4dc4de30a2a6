/*
 * Gathers static helpers for a plugin host that reads uninstalled APK archives, builds Resources
 * over extra asset paths, checks signing certificates, sorts processes by role, and handles file
 * and JSON chores. Most archive queries go through getPkgInfo, which calls getArchivePackageInfo.
 * That call fills in signatures with readSignatures and readCertificates when the package parser
 * leaves them empty. makeNewResource uses mergeRes to see which asset paths an AssetManager
 * already holds before adding new ones. The static applyMethod and processType are resolved once
 * per class load and then shared by every caller.
 */
package com.bytedance.common.plugin.framework.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.bytedance.common.plugin.HookManager;
import com.bytedance.common.plugin.PluginAdapter;
import com.bytedance.common.plugin.component.MyResources;
import com.bytedance.common.plugin.framework.model.ProcessType;
import com.bytedance.common.utility.Logger;
import com.bytedance.common.utility.reflect.Reflector;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.channels.ReadableByteChannel;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import org.json.JSONArray;

public class PluginUtil {
    /**
     * Holds SharedPreferences.Editor.apply once it is found by reflection; it stays null when the
     * method is missing, and then apply() falls back to commit().
     */
    private static Method applyMethod = null;

    // 代表该进程的类型：MAIN WORK OTHER
    private static ProcessType processType = null;

    static {
        // Runs once at class load, so apply() never has to repeat the method lookup; a
        // NoSuchMethodException is swallowed on purpose and leaves applyMethod null.
        try {
            applyMethod = android.content.SharedPreferences.Editor.class.getMethod("apply");
        } catch (NoSuchMethodException unused) {
        }
    }

    /**
     * Returns null for a null or empty path without touching the PackageManager; otherwise it
     * parses the file as an archive, so the APK does not need to be installed.
     */
    public static PackageInfo getPkgInfo(Context context, String apkPath) throws PackageManager.NameNotFoundException {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        return getArchivePackageInfo(context.getPackageManager(), new File(apkPath));
    }

    /**
     * Returns the first activity declared in the archive; this is the same as calling the index
     * overload with 0.
     */
    public static ActivityInfo getActivityInfo(Context context, String apkPath) throws PackageManager.NameNotFoundException {
        return getActivityInfo(getPkgInfo(context, apkPath), 0);
    }

    public static ActivityInfo getActivityInfo(Context context, String apkPath, int index) throws PackageManager.NameNotFoundException {
        return getActivityInfo(getPkgInfo(context, apkPath), index);
    }

    /**
     * The caller must pass a non-null PackageInfo whose activities array is non-null and has the
     * index, or an exception is thrown here.
     */
    public static ActivityInfo getActivityInfo(PackageInfo packageInfo, int index) {
        return packageInfo.activities[index];
    }

    public static Drawable getAppIcon(Context context, String apkPath) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pkgInfo = getPkgInfo(context, apkPath);
        if (pkgInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
        // A parsed archive's ApplicationInfo does not point at the APK. Setting sourceDir and
        // publicSourceDir lets the PackageManager load the icon from that file's resources. The
        // same step is repeated in the label, package name and ApplicationInfo helpers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            applicationInfo.sourceDir = apkPath;
            applicationInfo.publicSourceDir = apkPath;
        }
        return packageManager.getApplicationIcon(applicationInfo);
    }

    public static CharSequence getAppName(Context context, String apkPath) throws PackageManager.NameNotFoundException {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo pkgInfo = getPkgInfo(context, apkPath);
        if (pkgInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            applicationInfo.sourceDir = apkPath;
            applicationInfo.publicSourceDir = apkPath;
        }
        return packageManager.getApplicationLabel(applicationInfo);
    }

    public static CharSequence getPackageName(Context context, String apkPath) throws PackageManager.NameNotFoundException {
        PackageInfo pkgInfo = getPkgInfo(context, apkPath);
        if (pkgInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            applicationInfo.sourceDir = apkPath;
            applicationInfo.publicSourceDir = apkPath;
        }
        return applicationInfo.packageName;
    }

    /**
     * The varargs let a caller pass an already parsed PackageInfo and skip parsing the archive a
     * second time; only the first element is used. Either way the returned ApplicationInfo has its
     * source dirs pointed at apkPath.
     */
    public static ApplicationInfo getApplicationInfo(Context context, String apkPath, PackageInfo... packageInfoArr) throws PackageManager.NameNotFoundException {
        PackageInfo pkgInfo;
        if (packageInfoArr == null || packageInfoArr.length == 0) {
            pkgInfo = getPkgInfo(context, apkPath);
        } else {
            pkgInfo = packageInfoArr[0];
        }
        if (pkgInfo == null) {
            return null;
        }
        ApplicationInfo applicationInfo = pkgInfo.applicationInfo;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            applicationInfo.sourceDir = apkPath;
            applicationInfo.publicSourceDir = apkPath;
        }
        return applicationInfo;
    }

    @SuppressWarnings("TryWithIdenticalCatches")
    public static Application getPluginApplication(Context context, String apkPath) throws PackageManager.NameNotFoundException {
        PackageInfo pkgInfo = getPkgInfo(context, apkPath);
        if (pkgInfo == null) {
            return null;
        }
        // The Application class is loaded from the given context's class loader, not from the
        // archive. The class must already be reachable through that loader, or the
        // ClassNotFoundException branch returns null.
        ClassLoader classLoader = context.getClassLoader();
        if (classLoader != null) {
            try {
                Application application = (Application) classLoader.loadClass(pkgInfo.applicationInfo.className).newInstance();
                // attachBaseContext is protected, so it is called by reflection with the
                // application context. The new object then has a base context before anyone uses
                // it; no other lifecycle call is made here.
                Reflector.on((Object) application).call("attachBaseContext", new Class[]{Context.class}, context.getApplicationContext());
                return application;
            } catch (InstantiationException e) {
                return null;
            } catch (IllegalAccessException e2) {
                return null;
            } catch (ClassNotFoundException e3) {
                return null;
            } catch (Throwable unused) {
                return null;
            }
        } else {
            throw new IllegalArgumentException("Not found ClassLoader in plugin!");
        }
    }

    /**
     * The fixed index 3 assumes a set number of frames above the caller on the stack. Moving this
     * call into another helper shifts which frame is returned.
     */
    public static StackTraceElement getCurrentStackTraceElement() {
        return Thread.currentThread().getStackTrace()[3];
    }

    /**
     * Reads one frame further up than getCurrentStackTraceElement, so it gives the frame that
     * called the method that called this.
     */
    public static StackTraceElement getCallerStackTraceElement() {
        return Thread.currentThread().getStackTrace()[4];
    }

    /**
     * The preferences file name comes from the plugin adapter held by HookManager, so that adapter
     * must be set before this is called.
     */
    public static SharedPreferences getPluginPreferences(Context context) {
        return context.getSharedPreferences(HookManager.getPluginAdapter().getPreferencesName(), 4);
    }

    /**
     * Uses the asynchronous apply when the reflective lookup found it. If the lookup failed or the
     * invoke throws, it falls back to the synchronous commit(), so the edits are still written.
     */
    public static void apply(android.content.SharedPreferences.Editor editor) {
        if (applyMethod != null) {
            try {
                applyMethod.invoke(editor);
                return;
            } catch (InvocationTargetException e) {
            } catch (IllegalAccessException e2) {
            }
        }
        editor.commit();
    }

    public static boolean signEquals(Context context, Signature[] signatureArr, Signature[] signatureArr2) {
        // Arrays of different lengths are rejected before anything else. The later set comparison
        // ignores order and duplicates, so {A, B} matches {B, A}.
        if (signatureArr == null || signatureArr2 == null || signatureArr.length != signatureArr2.length) {
            return false;
        }
        try {
            // In a debug build, or when the adapter's channel is "local_test", the certificate
            // contents are not compared and the method returns true.
            if (Logger.isDebug()) {
                return true;
            }
            PluginAdapter pluginAdapter = HookManager.getPluginAdapter();
            context.getApplicationContext();
            if ("local_test".equals(pluginAdapter.getChannel())) {
                return true;
            }
            HashSet hashSet = new HashSet();
            for (Signature signature : signatureArr) {
                hashSet.add(signature);
            }
            HashSet hashSet2 = new HashSet();
            for (Signature signature2 : signatureArr2) {
                hashSet2.add(signature2);
            }
            // Signature defines equals and hashCode over its encoded bytes, so set equality
            // compares certificate contents and not object identity.
            return hashSet.equals(hashSet2);
        } catch (Exception unused) {
            return false;
        }
    }

    /**
     * Asset cookies are numbered from 1. The loop asks for each cookie's path until it gets an
     * empty name or the reflective call throws, and adds every path to the caller's set. It
     * returns that same set, so insertion order is kept when a LinkedHashSet is passed.
     */
    public static Set<String> mergeRes(AssetManager assetManager, Set<String> set) {
        int cookie = 1;
        try {
            while (true) {
                String path = (String) Reflector.on((Object) assetManager).call("getCookieName", new Class[]{Integer.TYPE}, Integer.valueOf(cookie)).get();
                if (TextUtils.isEmpty(path)) {
                    break;
                }
                set.add(path);
                if (Logger.isDebug()) {
                    StringBuilder sb = new StringBuilder("getPath = ");
                    sb.append(path);
                    sb.append(" cookie = ");
                    sb.append(cookie);
                }
                cookie++;
            }
        } catch (Exception unused) {
        }
        return set;
    }

    public static Resources makeNewResource(Resources resources, String... strArr) {
        Resources resources2 = null;
        try {
            AssetManager assetManager = AssetManager.class.newInstance();
            Reflector reflector = Reflector.on((Object) assetManager);
            // A fresh AssetManager may already hold paths. Collecting them first means a requested
            // path already present is not added a second time.
            Set<String> mergeRes = mergeRes(assetManager, new LinkedHashSet());
            for (String str : strArr) {
                if (!mergeRes.contains(str)) {
                    ((Integer) reflector.call("addAssetPath", new Class[]{String.class}, str).get()).intValue();
                }
            }
            mergeRes(assetManager, new HashSet());
            // A MiuiResources instance is rebuilt through its own hidden constructor, so the
            // result has the same runtime class as the base. Every other class gets a MyResources
            // that keeps a link to the base Resources.
            if (resources == null || !resources.getClass().getName().equals("android.content.res.MiuiResources")) {
                // A null base Resources throws here. The outer catch turns that into a null
                // return, as it does for any reflective failure.
                resources2 = new MyResources(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
                try {
                    ((MyResources) resources2).setmBaseResources(resources);
                } catch (Exception unused) {
                }
            } else {
                Constructor declaredConstructor = Class.forName("android.content.res.MiuiResources").getDeclaredConstructor(AssetManager.class, DisplayMetrics.class, Configuration.class);
                declaredConstructor.setAccessible(true);
                return (Resources) declaredConstructor.newInstance(assetManager, resources.getDisplayMetrics(), resources.getConfiguration());
            }
        } catch (Exception unused2) {
        }
        return resources2;
    }

    /**
     * The result is cached in the static field after the first call. A null context sets OTHER,
     * and that value then sticks for every later call.
     */
    public static ProcessType getProcessType(Context context) {
        if (context == null) {
            processType = ProcessType.OTHER;
        }
        if (processType != null) {
            return processType;
        }
        String processName = HookManager.getPluginAdapter().getCurrentProcessName(context);
        // A process whose name equals the package name is MAIN. Any other name with a colon, such
        // as "com.example:push", is WORK. Anything else, including a null name, is OTHER.
        if (processName == null || !processName.equals(context.getPackageName())) {
            if (isWorkProcess(processName)) {
                processType = ProcessType.WORK;
            } else {
                processType = ProcessType.OTHER;
            }
        } else {
            processType = ProcessType.MAIN;
        }
        return processType;
    }

    /**
     * Only the presence of a colon is checked, so "a:b" and ":x" both count as work processes.
     */
    public static boolean isWorkProcess(String processName) {
        return processName != null && processName.indexOf(":") != -1;
    }

    @SuppressWarnings("ConstantValue")
    public static void logForActivityThread(Context context, String caller) {
        Map map = null;
        try {
            Object activityThread = Reflector.onClass("android.app.ActivityThread").invoke("currentActivityThread").get();
            if (activityThread != null) {
                Reflector reflector = Reflector.on(activityThread);
                new StringBuilder("from ").append(caller).append(" activityThread = ").append(String.valueOf(activityThread));
                map = (Map) reflector.getField("mPackages", new Class[0]);
                if (Logger.isDebug() && map != null) {
                    for (Object packageName : map.keySet()) {
                        // The map values are WeakReferences, so get() may return null if that
                        // loaded APK has been collected.
                        Object loadedApk = ((WeakReference) map.get(packageName)).get();
                        new StringBuilder("from ").append(caller).append(" key = ").append(String.valueOf(packageName));
                        new StringBuilder("from ").append(caller).append(" value = ").append(String.valueOf(loadedApk));
                        if (packageName.equals(context.getPackageName())) {
                            Resources resources = (Resources) Reflector.on(loadedApk).getField("mResources", new Class[0]);
                            AssetManager assets = resources.getAssets();
                            new StringBuilder("from ").append(caller).append(" Resources = ").append(String.valueOf(resources));
                            new StringBuilder("from ").append(caller).append(" AssetManager isUpToDate = ").append(Reflector.on(assets).invoke("isUpToDate"));
                            // Cookie numbering starts at 1. The loop stops at the first empty name
                            // or at any failure of the reflective call.
                            int cookie = 1;
                            while (true) {
                                String cookieName;
                                try {
                                    cookieName = (String) Reflector.on(assets).call("getCookieName", new Class[]{Integer.TYPE}, Integer.valueOf(cookie)).get();
                                    if (TextUtils.isEmpty(cookieName)) {
                                        break;
                                    }
                                } catch (Exception unused) {
                                    break;
                                }
                                try {
                                    File file = new File(cookieName);
                                    if (Logger.isDebug()) {
                                        new StringBuilder("file = ").append(cookieName).append(" modifyTime ").append(file.lastModified());
                                    }
                                } catch (Exception unused) {
                                }
                                cookie++;
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A plain file is deleted directly. Anything else goes to deleteDirectory, which returns false
     * for a path that does not exist.
     */
    public static boolean deleteFile(File file) {
        if (file == null) {
            return false;
        }
        if (file.isFile() && file.exists()) {
            return file.delete();
        }
        return deleteDirectory(file);
    }

    /**
     * Deletes depth first. The results of deleting each child are ignored, so the return value
     * only reports whether the directory itself was removed, and that fails if any child remained.
     */
    private static boolean deleteDirectory(File file) {
        if (file == null || !file.exists() || !file.isDirectory()) {
            return false;
        }
        String[] list = file.list();
        for (String file2 : list) {
            File file3 = new File(file, file2);
            if (file3.isDirectory()) {
                deleteDirectory(file3);
            } else {
                file3.delete();
            }
        }
        return file.delete();
    }

    @SuppressWarnings("ReassignedVariable")
    public static void writeToFile(InputStream inputStream, File file) throws IOException {
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(new FileOutputStream(file));
        byte[] bArr = new byte[1024];
        while (true) {
            int read = inputStream.read(bArr, 0, 1024);
            if (read != -1) {
                bufferedOutputStream.write(bArr, 0, read);
            } else {
                bufferedOutputStream.close();
                return;
            }
        }
    }

    /**
     * Writes the whole array from position 0 of a new or truncated file through a channel transfer
     * of exactly bArr.length bytes. All three resources are closed in the finally block even if
     * the transfer throws.
     */
    public static void writeToFile(byte[] bArr, File file) throws IOException {
        ReadableByteChannel readableByteChannel = null;
        FileOutputStream fileOutputStream = null;
        FileChannel fileChannel = null;
        try {
            readableByteChannel = Channels.newChannel(new ByteArrayInputStream(bArr));
            fileOutputStream = new FileOutputStream(file);
            fileChannel = fileOutputStream.getChannel();
            fileChannel.transferFrom(readableByteChannel, 0, (long) bArr.length);
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
            if (readableByteChannel != null) {
                readableByteChannel.close();
            }
            if (fileChannel != null) {
                fileChannel.close();
            }
        }
    }

    /**
     * Overwrites or creates the target with the full contents of the source by using transferTo.
     * I/O errors are printed and not thrown, so a caller cannot tell from here whether the copy
     * worked.
     */
    public static void copyFile(File file, File file2) {
        FileInputStream fileInputStream = null;
        FileOutputStream fileOutputStream = null;
        FileChannel fileChannel = null;
        FileChannel fileChannel2 = null;
        try {
            fileInputStream = new FileInputStream(file);
            fileOutputStream = new FileOutputStream(file2);
            fileChannel = fileInputStream.getChannel();
            fileChannel2 = fileOutputStream.getChannel();
            fileChannel.transferTo(0, fileChannel.size(), fileChannel2);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (fileChannel != null) {
                    fileChannel.close();
                }
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                if (fileChannel2 != null) {
                    fileChannel2.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
            }
        }
    }

    private static PackageInfo getArchivePackageInfo(PackageManager packageManager, File file) {
        if (packageManager == null) {
            return null;
        }
        // If the parser gives back a PackageInfo without signatures, they are rebuilt below from
        // the JAR certificates. A read error is only logged, and signatures stays null.
        PackageInfo packageInfo = packageManager.getPackageArchiveInfo(file.getAbsolutePath(), 69);
        if (packageInfo != null && packageInfo.signatures == null) {
            try {
                packageInfo.signatures = readSignatures(file);
            } catch (IOException e) {
                Logger.logException("Plugin", "Error retrieving signatures of " + file + ".", e);
            }
        }
        return packageInfo;
    }

    /**
     * Uses the AndroidManifest.xml certificates as the reference set. Every other non-directory
     * entry outside META-INF must carry the same certificate set, ignoring order. Once one entry
     * differs or has none, the reference becomes null, the loop ends, and the method returns null.
     */
    private static Signature[] readSignatures(File file) throws IOException {
        Signature[] signatureArr = null;
        try {
            JarFile jarFile = new JarFile(file);
            JarEntry jarEntry = jarFile.getJarEntry("AndroidManifest.xml");
            Certificate[] readCertificates = readCertificates(jarFile, jarEntry);
            Enumeration<JarEntry> entries = jarFile.entries();
            while (readCertificates != null && entries.hasMoreElements()) {
                JarEntry entry = entries.nextElement();
                // META-INF entries hold the signature files themselves and are not signed entries,
                // so they are skipped.
                if (entry.isDirectory() || entry.getName().startsWith("META-INF/")) {
                    continue;
                }
                Certificate[] entryCerts = readCertificates(jarFile, entry);
                if (entryCerts == null || !new HashSet<Certificate>(Arrays.asList(entryCerts)).equals(new HashSet<Certificate>(Arrays.asList(readCertificates)))) {
                    readCertificates = null;
                }
            }
            jarFile.close();
            if (readCertificates != null && readCertificates.length > 0) {
                signatureArr = new Signature[readCertificates.length];
                for (int i = 0; i < readCertificates.length; i++) {
                    // Each certificate becomes a Signature built from its encoded bytes. Those are
                    // the same bytes signEquals later compares.
                    signatureArr[i] = new Signature(readCertificates[i].getEncoded());
                }
            } else {
                Logger.logMessage("Plugin", "Package has no certificates!");
            }
        } catch (CertificateEncodingException e) {
            new StringBuilder("Exception reading ").append(file);
        }
        return signatureArr;
    }

    /**
     * A JarEntry only reports its certificates after its data has been read to the end, so the
     * stream is drained into a throwaway 4096-byte buffer before getCertificates is called.
     */
    private static Certificate[] readCertificates(JarFile jarFile, JarEntry jarEntry) {
        byte[] bArr = new byte[4096];
        Certificate[] certificateArr = null;
        try {
            InputStream inputStream = jarFile.getInputStream(jarEntry);
            while (inputStream.read(bArr, 0, bArr.length) != -1) {
            }
            inputStream.close();
            // A missing entry, such as an archive without a manifest, leaves the result null, and
            // the caller then treats the package as unsigned.
            if (jarEntry != null) {
                certificateArr = jarEntry.getCertificates();
            }
        } catch (IOException e) {
            new StringBuilder("Exception reading ").append(jarEntry.getName()).append(" in ").append(jarFile.getName());
        } catch (RuntimeException e2) {
            new StringBuilder("Exception reading ").append(jarFile.getName());
        }
        return certificateArr;
    }

    /**
     * Streams the file through MD5 in 1024-byte reads and returns 32 lowercase hex digits. Any
     * failure, such as a missing file, returns null.
     */
    public static String fileToMD5(File file) {
        InputStream fileInputStream = null;
        String md5 = null;
        int count = 0;
        try {
            fileInputStream = new FileInputStream(file);
            byte[] bArr = new byte[1024];
            MessageDigest instance = MessageDigest.getInstance("MD5");
            // count starts at 0 so the loop runs at least once. A zero-length read is skipped, and
            // -1 ends the loop after the last chunk has been digested.
            while (count != -1) {
                count = fileInputStream.read(bArr);
                if (count > 0) {
                    instance.update(bArr, 0, count);
                }
            }
            md5 = bytes2Hex(instance.digest());
        } catch (Exception e) {
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception unused) {
                }
            }
        }
        return md5;
    }

    /**
     * Each byte becomes two lowercase hex digits, and a negative byte is formatted as its unsigned
     * value. For example {0x0a, -1} gives "0aff", and an empty array gives "".
     */
    public static String bytes2Hex(byte[] bArr) {
        String hex = null;
        if (bArr == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : bArr) {
                sb.append(String.format("%02x", Byte.valueOf(b)));
            }
            hex = sb.toString();
        } catch (Throwable unused) {
        }
        return hex;
    }

    /**
     * A null or empty list gives an empty JSONArray and never null; elements are added in list
     * order.
     */
    public static JSONArray toJsonArray(List<String> list) {
        JSONArray jSONArray = new JSONArray();
        if (!(list == null || list.isEmpty())) {
            for (String s : list) {
                jSONArray.put(s);
            }
        }
        return jSONArray;
    }

    /**
     * Each element is read with optString, so entries that are not strings come back as their
     * string form. A null or empty array gives an empty, modifiable list.
     */
    public static List<String> toList(JSONArray jSONArray) {
        ArrayList arrayList = new ArrayList();
        if (jSONArray != null && jSONArray.length() > 0) {
            int length = jSONArray.length();
            for (int i = 0; i < length; i++) {
                arrayList.add(jSONArray.optString(i));
            }
        }
        return arrayList;
    }
}
