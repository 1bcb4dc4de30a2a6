package lorriren.model.util;

import android.support.v4.util.Pair;

import com.ss.android.common.util.CommonHelpers;

public final class AndroidSourcePaths {
    public static String encode(String folder, String asset) {
        StringBuilder builder = new StringBuilder();
        if (CommonHelpers.isEmpty(folder)) {
            if (!CommonHelpers.isEmpty(asset)) {
                builder.append("android://sdcard/").append(asset);
            }
        } else {
            builder.append("android://sdcard");
            if (!folder.startsWith("/")) {
                builder.append("/");
            }
            builder.append(folder);
            if (!builder.toString().endsWith("/")) {
                builder.append("/");
            }
            if (!CommonHelpers.isEmpty(asset)) {
                builder.append(asset);
            }
        }
        return builder.toString();
    }

    public static Pair<String, String> decode(String path) {
        if (CommonHelpers.isEmpty(path)) {
            return Pair.create("", "");
        }
        if (!path.startsWith("android://sdcard/")) {
            return Pair.create(path, "");
        }
        // keeps the leading "/" after "android://sdcard"
        String pathBody = path.substring(16);
        int lastSep = pathBody.lastIndexOf("/");
        // For "/DCIM/Camera/a.jpg", lastSep is 12, which gives ("DCIM/Camera", "a.jpg"); a
        // trailing slash, as in "/DCIM/", gives ("DCIM", ""). A lastSep of 0 means a file directly
        // under the root, so "/a.jpg" gives ("", "a.jpg").
        if (lastSep > 0) {
            if (lastSep < pathBody.length() - 1) {
                return Pair.create(pathBody.substring(1, lastSep), pathBody.substring(lastSep + 1));
            }
            return Pair.create(pathBody.substring(1, lastSep), "");
        } else if (pathBody.length() > 1) {
            return Pair.create("", pathBody.substring(1));
        } else {
            return Pair.create("", "");
        }
    }
}
