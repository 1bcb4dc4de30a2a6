/*
 * Copies the native libraries for one CPU ABI out of a plugin archive into a directory.
 * extractLibs prepares the directory by deleting any ".so" files already in it, which it finds
 * with SuffixFilter, then opens the archive and passes it to extractMatchingLibs. That method
 * groups the "lib/<arch>/" entries by arch and picks the first entry of supportedAbis that the
 * archive contains, or "armeabi" if none match. It then writes each chosen entry under its bare
 * file name. The static block fills supportedAbis once, when the class loads, and every extraction
 * then uses it.
 */
package com.bytedance.common.plugin.framework.lib;

import android.annotation.SuppressLint;

import com.bytedance.common.databinding.AccountSyncAdapter;
import com.bytedance.common.plugin.framework.util.PluginUtil;
import com.bytedance.common.utility.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class NativeLibExtractor {

    private static String tag = NativeLibExtractor.class.getSimpleName();

    // ABIs to look for in the plugin, in order of preference
    private static Set<String> supportedAbis;

    static {
        // The iteration order of this set decides which ABI wins in extractMatchingLibs, because
        // the first match stops the search.
        Set<String> abis = AccountSyncAdapter.abiResolver.getSupportedAbis();

        if (Logger.debug()) {
            abis.toString();
        }

        // An empty resolver result still leaves the selection loop one candidate, "armeabi", which
        // is the same arch that entries directly under "lib/" are filed under.
        if (abis.size() > 0) {
            supportedAbis = abis;
        } else {
            supportedAbis = new LinkedHashSet<>();
            supportedAbis.add("armeabi");
        }

    }

    /**
     * Failures never reach the caller: any exception, including the IOException below, is caught
     * and only logged with Logger.d. mkdir creates only the last path level, so a missing parent
     * makes the isDirectory check fail.
     */
    public static void extractLibs(File pluginFile, File nativeLibDir) {
        try {
            nativeLibDir.mkdir();
            if (!nativeLibDir.isDirectory()) {
                throw new IOException("Failed to create lib directory "
                        + nativeLibDir.getPath());
            }

            // Old libraries are removed first so that a library missing from the new archive, or
            // built for another ABI, does not stay in the directory. If listFiles returns null,
            // extraction still goes ahead.
            File[] oldFiles = nativeLibDir.listFiles(new SuffixFilter(".so"));
            if (oldFiles == null) {
                StringBuilder sb = new StringBuilder();
                sb.append("Failed to list plugin lib dir content (").append(nativeLibDir.getPath()).append(").");
            } else {
                for (File old : oldFiles) {
                    StringBuilder sb = new StringBuilder();
                    sb.append("Trying to delete old file ").append(old.getPath())
                            .append(" of size ").append(old.length());
                    // A file that cannot be deleted does not stop the loop or the extraction.
                    if (!old.delete()) {
                        StringBuilder failed = new StringBuilder();
                        failed.append("Failed to delete old file ")
                                .append(old.getPath());
                    } else {
                        StringBuilder deleted = new StringBuilder();
                        deleted.append("Deleted old file ").append(old.getPath());
                    }
                }
            }

            ZipFile pluginZip = new ZipFile(pluginFile);

            extractMatchingLibs(pluginZip, nativeLibDir);
        } catch (Exception e) {
            Logger.d(tag, e.getMessage());
        }
    }

    /**
     * Returns true when an arch group was chosen and written, and false when the archive has no
     * "lib/" files. extractLibs ignores this result.
     */
    @SuppressLint("DefaultLocale")
    private static boolean extractMatchingLibs(
            ZipFile pluginZip, File nativeLibDir) throws IOException {

        // Group the zip's "lib/<arch>/..." entries by arch
        Map<String, List<ZipEntry>> arch2entries =
                new HashMap<>();
        Enumeration<? extends ZipEntry> entries = pluginZip.entries();
        while (entries.hasMoreElements()) {
            ZipEntry e = entries.nextElement();

            String name = e.getName();
            // Stripping a leading slash lets "/lib/x86/a.so" be handled the same as
            // "lib/x86/a.so".
            if (name.startsWith("/")) {
                name = name.substring(1);
            }
            if (!name.startsWith("lib/")) {
                continue;
            }
            if (e.isDirectory()) {
                continue;
            }
            // The search starts after "lib/", so it finds the slash that ends the arch name. For
            // "lib/arm64-v8a/libfoo.so", idx2 is 13 and arch is "arm64-v8a". For "lib/libfoo.so",
            // idx2 is -1 and the file is filed under "armeabi".
            int idx2 = name.indexOf('/', 4);
            String arch;
            if (idx2 > 0) {
                arch = name.substring(4, idx2).toLowerCase();
            } else {
                arch = "armeabi";
            }
            List<ZipEntry> list = arch2entries.get(arch);
            if (list == null) {
                list = new LinkedList<>();
                arch2entries.put(arch, list);
            }

            list.add(e);
        }

        List<ZipEntry> nativeLibEntries = null;
        // Example: supportedAbis is {arm64-v8a, armeabi-v7a} and the archive holds armeabi-v7a and
        // armeabi. arm64-v8a is missing, so armeabi-v7a is chosen, and the armeabi entries are not
        // extracted.
        for (String abi : supportedAbis) {
            if (abi != null) {
                if (arch2entries.containsKey(abi)) {
                    if (Logger.debug()) {
                        String msg = "get arch = " + abi + " lib so";
                    }
                    nativeLibEntries = arch2entries.get(abi);
                    break;
                }
            }
        }

        // No supported ABI was present in the archive, so the "armeabi" group is used if it
        // exists.
        if (nativeLibEntries == null) {
            nativeLibEntries = arch2entries.get("armeabi");
        }
        boolean found = false;
        if (nativeLibEntries != null) {
            if (!nativeLibDir.exists()) {
                nativeLibDir.mkdirs();
            }
            for (ZipEntry e : nativeLibEntries) {
                String name = e.getName();
                // Subdirectories are flattened: "lib/x86/sub/a.so" becomes "a.so". Two entries
                // with the same file name overwrite each other, and the later one in enumeration
                // order wins.
                name = name.substring(name.lastIndexOf('/') + 1);
                File libFile = new File(nativeLibDir, name);
                PluginUtil.writeToFile(pluginZip.getInputStream(e), libFile);
            }
            // A non-null list always holds at least one entry, because a list is created only when
            // an entry is about to be added.
            found = true;
        }

        return found;
    }

}
