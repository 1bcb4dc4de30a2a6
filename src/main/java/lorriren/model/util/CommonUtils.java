/*
 * Collects stateless static helpers for: URL decoding and file-name extraction that pass null
 * through, cache-directory choice, APK checking and install launching, device-ROM detection, and
 * numeric checks. It also holds Func1- and Predicate-based map and filter over lists, sets and
 * strings. Several helpers catch exceptions and return a fallback value instead of throwing.
 */
package lorriren.model.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.ss.android.common.util.CommonHelpers;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import rx.functions.Func1;

import solid.util.Predicate;

public class CommonUtils {
    @Nullable
    public static String decodeUrl(@Nullable String url) {
        if (url == null) {
            return null;
        }
        try {
            // Malformed escapes such as "%zz" throw, and the input is then returned undecoded;
            // "a+b" decodes to "a b".
            return URLDecoder.decode(url, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return url;
        }
    }

    @Nullable
    public static String extractFileName(@Nullable String path) {
        if (path == null) {
            return null;
        }
        int lastIndexOfSlash = path.lastIndexOf("/");
        // Covers a trailing slash and the empty string. For "", both lastIndexOf and length-1 are
        // -1, so the result is null, and "dir/" also gives null. "dir/a.jpg" gives "a.jpg", and
        // "a.jpg" is returned whole.
        if (lastIndexOfSlash >= path.length() - 1) {
            return null;
        }
        if (lastIndexOfSlash >= 0) {
            return path.substring(lastIndexOfSlash + 1);
        }
        return path;
    }

    @Nullable
    public static String getExternalCachePath(Context context) {
        File dir;
        // Uses the external cache only when external storage is mounted; getExternalCacheDir may
        // still return null, which becomes a null result.
        if ("mounted".equals(Environment.getExternalStorageState())) {
            dir = context.getExternalCacheDir();
        } else {
            dir = context.getCacheDir();
        }
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static boolean isApkValid(Context context, @NonNull File file, long size) {
        // The exact size match comes first, so a partial download fails without being parsed; the
        // archive must then parse and report a versionCode of at least 5.
        if (file.length() == size) {
            PackageInfo packageInfo = context.getPackageManager().getPackageArchiveInfo(file.getAbsolutePath(), 1);
            if (packageInfo != null && packageInfo.versionCode >= 5) {
                return true;
            }
        }
        return false;
    }

    public static void installApk(Context context, File apkFile) {
        Intent install = new Intent("android.intent.action.VIEW");
        install.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        // Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(install);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static boolean isMiUI() {
        try {
            // Returns true when that class can be loaded; otherwise ClassNotFoundException reaches
            // the catch and the result is false.
            if (Class.forName("miui.os.Build") != null) {
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isFlyme() {
        try {
            return Build.DISPLAY.contains("Flyme") || Build.USER.equals("flyme");
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isHuawei() {
        try {
            return Build.DISPLAY.contains("Huawei") || Build.ID.contains("Huawei");
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isDigital(String num) {
        boolean isDigital = false;
        try {
            // Parses as a base-10 long: "-12" gives true, while "12.5", "", null and values beyond
            // the long range throw and give false.
            Long.parseLong(num, 10);
            isDigital = true;
            return isDigital;
        } catch (Exception e) {
            return isDigital;
        }
    }

    public static <R, T> R map(T t, @NonNull Func1<T, R> mapper) {
        return mapper.call(t);
    }

    @NonNull
    public static <R, T> List<R> mapAll(List<? extends T> ts, @NonNull Func1<T, R> mapper) {
        if (CommonHelpers.isEmpty(ts)) {
            // Empty results are immutable Collections instances, while non-empty ones are new
            // mutable collections, so callers must not add to an empty result.
            return Collections.emptyList();
        }
        ArrayList<R> list = new ArrayList(ts.size());
        for (T t : ts) {
            list.add(mapper.call(t));
        }
        return list;
    }

    @NonNull
    public static <R, T> Set<R> mapAll(Set<? extends T> ts, @NonNull Func1<T, R> mapper) {
        if (CommonHelpers.isEmpty(ts)) {
            return Collections.emptySet();
        }
        // Mapped values that are equal collapse, so the result can be smaller than the input.
        Set<R> set = new HashSet(ts.size());
        for (T t : ts) {
            set.add(mapper.call(t));
        }
        return set;
    }

    public static <T> List<T> filter(@NonNull List<T> list, @NonNull Predicate<T> predicate) {
        // Always returns a new list in input order; the input list is left unchanged.
        List<T> result = new ArrayList();
        for (T e : list) {
            if (predicate.apply(e)) {
                result.add(e);
            }
        }
        return result;
    }

    public static <T> Set<T> filter(@NonNull Set<T> set, @NonNull Predicate<T> predicate) {
        Set<T> result = new HashSet();
        for (T e : set) {
            if (predicate.apply(e)) {
                result.add(e);
            }
        }
        return result;
    }

    public static String filter(String text, Predicate<Character> predicate) {
        // text must be non-null, because its length is read first.
        StringBuilder builder = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (predicate.apply(Character.valueOf(c))) {
                builder.append(c);
            }
        }
        return builder.toString();
    }

    public static void printStacktrace(@NonNull String msg) {
        try {
            // Throwing and then catching prints the current stack trace under msg without
            // interrupting the caller.
            throw new Throwable(msg);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }
}
