/*
 * Loads an image with a thumbnail fallback, builds timestamped output file names, and flags
 * devices whose model is in a fixed list.
 */
package com.ss.android.bling.editor;

import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;

import com.ss.android.common.util.MiscHelpers;

import java.io.File;

import solid.util.FileUtils2;

public final class BitmapUtils {
    /**
     * 需要特殊处理的设备型号
     */
    private static final String[] MODEL_BLACKLIST = new String[] {
            "Coolpad 8970L",
    };

    /**
     * 该设备是否是黑名单
     */
    boolean blacklisted = false;

    public BitmapUtils() {
        // Build.MODEL must match a listed model exactly, and the loop stops at the first hit.
        for (String blackModel : MODEL_BLACKLIST) {
            if (TextUtils.equals(Build.MODEL, blackModel)) {
                blacklisted = true;
                break;
            }
        }
    }

    /**
     * The thumbnail is decoded when the file is missing, when full decoding returns null or when
     * it throws, and that result is returned unchecked.
     */
    public static Bitmap loadBitmapSafely(String filePath, String thumbnailFilePath) {
        Bitmap bitmap;
        if (FileUtils2.fileExists(filePath)) {
            try {
                bitmap = MiscHelpers.decodeFile(filePath);
                if (bitmap == null) {
                    bitmap = MiscHelpers.decodeThumbnail(thumbnailFilePath);
                }
            } catch (Exception e) {
                e.printStackTrace();
                bitmap = MiscHelpers.decodeThumbnail(thumbnailFilePath);
            }
        } else {
            bitmap = MiscHelpers.decodeThumbnail(thumbnailFilePath);
        }
        return bitmap;
    }

    public static String createOutputFileName(String sourceFilePath) {
        File file = new File(sourceFilePath);
        String name = FileUtils2.getNameWithoutExtension(file);
        // The millisecond timestamp keeps repeated saves of one source from sharing a name, and
        // the original extension is appended after a dot.
        name += "_bling_" + System.currentTimeMillis();
        String extension = FileUtils2.getExtension(file);
        return FileUtils2.identity(name) + "." + extension;
    }
}
